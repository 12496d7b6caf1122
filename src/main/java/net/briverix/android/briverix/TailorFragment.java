/*
 * Shows the user's tailoring orders in a paged list under a header with a description image, a
 * history link and a start button. Pages are fetched from the router's tailor module by cursor: a
 * refresh resets the cursor and replaces the adapter data, while load-more appends the next page.
 * A load is triggered in four cases: on first view setup when a user is logged in, on resume after
 * a login, when the parent activity sends message 1 through the handler handed over in onAttach,
 * or on a swipe. Tapping an order opens TailorDetailActivity for a result, and the list reloads if
 * that screen reports a change.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briverix.adapter.TailorAdapter;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.Banquent.BanquentType;
import com.briverix.android.briverix.model.tailor.TailorOrder;
import com.briverix.android.briverix.model.tailor.TailorOrderList;
import com.briverix.android.briverix.network.Router;
import com.briverix.view.RefreshAndInitListView;

public class TailorFragment extends ChildFragment implements RefreshAndInitListView.MyListViewListener{

	private final String TAG = "TailorFragment";
	private LinearLayout headViewContainer;
	private Context mContext;
	private HeadViewHolder headViewHolder;
	private SwipeRefreshLayout mRefreshLayout;
	private RefreshAndInitListView mListView;
	private QueryBanquetActivity parentActivity;
	private BanquentType mBanquetType;
	private TailorAdapter mAdapter;
	private TailorFragment fragment = this;
	/**
	 * Request code for the detail screen, matched again in onActivityResult so results from other
	 * launches are ignored.
	 */
	private final int REQUEST_DETAIL = 101;
	private Handler mHandler;
	
	private Integer lastedId = null;
	/**
	 * Cursor for the next page request: 0 means the first page, and the server returns -1 in
	 * getNextCursor when no pages remain.
	 */
	private int nextCursor = 0;
	/**
	 * Page size sent with every order-list request.
	 */
	private int count = 10;
	/**
	 * Guards the load in onResume so it runs once per login; the start button clears it when no
	 * user is found, so the list loads once the user returns logged in.
	 */
	private boolean isLogin = false;
	
	public TailorFragment() {
		super();
		// Built in the constructor so the handler already exists when onAttach passes it to the
		// parent activity. A message with what == 1 schedules a full refresh 200 ms later;
		// returning false lets the Handler's own handleMessage run as well.
		mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							networkStep(true);
						}
					}, 200);
				}
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		//在结束定制流程 时判断是否登陆
		if (Router.getInstance().getCurrentUser().isPresent()&&(!isLogin)) {	
			new Handler().postDelayed(new Runnable() {
				public void run() {
					networkStep(true);
				}
			}, 200);
			isLogin = true;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a QueryBanquetActivity; any other activity throws
		// ClassCastException here.
		parentActivity = (QueryBanquetActivity)activity;
		parentActivity.setTailorHandler(mHandler);
	}

	@Override
	protected void initViews(LayoutInflater inflater) {
		mContext = getActivity();
		// The arguments bundle must carry a BanquentType under "banquet_type"; its link URL feeds
		// the header image.
		mBanquetType = (BanquentType) getArguments().getSerializable("banquet_type");
	
		mContentView = inflater.inflate(R.layout.fragment_tailor,null);
		
		//新建头布局
		headViewContainer = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.head_tailor,null);
		headViewHolder = new HeadViewHolder(headViewContainer);
		ImageLoader.getInstance().displayImage(mBanquetType.getLinkUrl(), headViewHolder.descImage, PhotoUtils.normalImageOptions);
		
		//新建列表
		mRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.swipe_refresh_tailor);
		mListView = (RefreshAndInitListView) mContentView.findViewById(R.id.list_view_tailor);
		// The header is added before setAdapter, the order older ListView versions require, so the
		// list wraps the adapter and counts the header as position 0.
		mListView.addHeaderView(headViewContainer);
		mAdapter = new TailorAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions include the header, whose item from the wrapping adapter is null, so
				// the null check skips clicks on the header.
				TailorOrder bean = (TailorOrder) parent.getAdapter().getItem(position);
				if (bean != null) {
					Intent intent = new Intent(mContext, TailorDetailActivity.class);
					intent.putExtra("status", bean.getStatus());
					intent.putExtra("orderId", bean.getId());
					fragment.startActivityForResult(intent, REQUEST_DETAIL);
				}
			}
		});
		
		// The swipe layout handles pull-to-refresh. Load-more stays off until a page comes back
		// with a cursor other than -1.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setListViewListener( this);
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				networkStep(true);
			}
		});
		registerHeadViewClickEvent();
		//在打开主界面时 判断是否登陆
		if (Router.getInstance().getCurrentUser().isPresent()) {	
			new Handler().postDelayed(new Runnable() {
				public void run() {
					networkStep(true);
				}
			}, 200);
			isLogin = true;
		}
	}
	
  @Override
  public void networkStep(final boolean bRefresh) {

    if(bRefresh) {
      // Example: a refresh requests (0, 10); if the reply's cursor is 10, the next load-more
      // requests (10, 10).
      nextCursor = 0;
      mRefreshLayout.setRefreshing(true);
      lastedId = null;
    }

    Router.getInstance().getTailorModule().getOrderList(nextCursor,count,
	          new OneParameterExpression<TailorOrderList>() {
	            @Override
	            public void action(TailorOrderList tailorOrderList) {
	            	mRefreshLayout.setRefreshing(false);
	            	
	            	// A refresh replaces the adapter contents, and a load-more appends the page
	            	// after the rows already shown.
	            	if(bRefresh)
	            		mAdapter.setData(tailorOrderList.getItems());
	            	else
	            		mAdapter.addData(tailorOrderList.getItems());
	            	
	            	nextCursor = tailorOrderList.getNextCursor();
	              
	            	// -1 marks the last page, so load-more is switched off; any other cursor
	            	// switches it back on.
	            	if (nextCursor == -1) {
	            		mListView.setPullLoadEnable(false);
	            	}else {
	            		mListView.setPullLoadEnable(true);
					}
	            }
	          }
	          , new OneParameterExpression<String>() {
	            @Override
	            public void action(String s) {
	            	// On failure only the spinner stops; nextCursor is unchanged, so the next
	            	// load-more asks for the same page again.
	            	mRefreshLayout.setRefreshing(false);
	            }
          });
    }
  
  //刷新方法
	@Override
	public void onRefresh() {
		networkStep(true);
	}

	//拉取更多
	@Override
	public void onLoadMore() {
		networkStep(false);
	}
	/**
	 * xUtils fills these fields from the header layout by id when the holder is built.
	 */
	public class HeadViewHolder {
		
		@ViewInject(R.id.desc_img_head_tailor)
		ImageView descImage;
		
		@ViewInject(R.id.history_head_tailor)
		LinearLayout history;
		
		@ViewInject(R.id.start_head_tailor)
		Button startTailor;
		
		public HeadViewHolder(View convertView) {
			ViewUtils.inject(this, convertView);
		}
	}
	
	/**
	 * Wires the header's image, history and start controls; it needs headViewHolder, so it runs
	 * after the holder is created.
	 */
	private void registerHeadViewClickEvent(){
		//点击图片跳转到微信公众号的图文消息
		headViewHolder.descImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CommonWebViewActivity.class);
	    		intent.putExtra("content_url","http://mp.weixin.qq.com/s?__biz=MzA5OTIxMTkzNA==&mid=402512301&idx=1&sn=248728d432bb31f21ae36fa89a659e35#rd");
	    		// NEW_TASK is added because the launch goes through the stored context instead of
	    		// the fragment.
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		mContext.startActivity(intent);
			}
		});
		//查看定制历史
		headViewHolder.history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CommonWebViewActivity.class);
	    		intent.putExtra("content_url","http://mobile.feastapp.example/feast/customization/list");
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		mContext.startActivity(intent);
			}
		});
		//开始定制
		headViewHolder.startTailor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//访问路由判断是否登录
				if(!Router.getInstance().getCurrentUser().isPresent()){
					// Clearing the flag lets onResume load the list once the user comes back
					// logged in.
					isLogin = false;
					//没登陆跳转到登陆界面
					((QueryBanquetActivity)getActivity()).notifyLogin(null);
				}else{
					//登陆之后的跳转
				Intent intent = new Intent(mContext, TailorEditActivity.class);
				mContext.startActivity(intent);
				}
			}
		});
	}

	//从详情页返回且有修改时刷新列表
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Only result code 1001 from the detail screen is handled, and in that case the data
	        // intent must be non-null for the modified flag to be read.
	        if(requestCode == REQUEST_DETAIL && resultCode == 1001) {
	            boolean modified = data.getBooleanExtra("modified", false);
	            if(modified) {
	                 networkStep(true);
	            }
	        }
	    }
}
