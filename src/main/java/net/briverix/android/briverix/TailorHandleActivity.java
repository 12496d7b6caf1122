/*
 * Shows one tailoring solution as a web page, with the seller's avatar and name. It shows either
 * accept and refuse buttons, when the status extra is empty, or a status label. registerViews
 * reads the launch extras, finishes at once if a required one is missing, and appends the access
 * token to the page URL. Accept passes the order details to TailorOrderActivity, while refuse
 * opens a dialog whose confirm sends the reason; a successful refusal returns RESULT_OK with
 * isModified. The phone menu item opens a bottom popup with two rows, one to call and one to chat
 * with customer service, and the window is dimmed while the popup is open.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.utils.Constants;
import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.briverix.model.user.TinyUser;
import com.briverix.android.briverix.network.Router;
import com.briverix.listener.AttendeeAvatarListener;
import com.briverix.view.RoundImageView;

@ContentView(R.layout.activity_tailor_handle)
public class TailorHandleActivity extends BaseActivity{
	
	//tool bar
	@ViewInject(R.id.toolbar_handle_tailor)
	private Toolbar mToolbar = null;
	//webview
	@ViewInject(R.id.web_handle_tailor)
	private WebView mWebView = null;
	@ViewInject(R.id.head_handle_tailor)
	private RoundImageView headImage = null;
	@ViewInject(R.id.name_handle_tailor)
	private TextView nameText = null;
	@ViewInject(R.id.progress_handle_tailor)
	private ProgressBar progressBar;
	@ViewInject(R.id.accept_handle_tailor)
	private Button acceptBtn = null;
	@ViewInject(R.id.refuse_handle_tailor)
	private Button refuseBtn = null;
	@ViewInject(R.id.status_handle_tailor)
	private TextView statusText = null;
	@ViewInject(R.id.holder_handle_tailor)
	private LinearLayout handlerHolder;
	@ViewInject(R.id.root_tailor_handle)
	private LinearLayout rootView;
	
	private WebViewClient mWvClient = null;
	private Context context = null;
	private AlertDialog dialog = null;
	
	private String contentUrl = null;
	private String status = null;
	/**
	 * Read only when status is non-empty; "paid" and "finished" replace the description looked up
	 * from the status arrays.
	 */
	private String tailorStatus = "";//paid
	private String title = "";
	private String address = "";
	private String time = "";
	/**
	 * -1 marks price as not supplied. solutionId and orderId use the same value, and the check in
	 * registerViews finishes the activity when either is -1.
	 */
	private int price = -1;
	private int fee = -1;
	private int orderId = -1;
	private int solutionId = -1;
	private TinyUser seller = null;
	private String[] solutionCode;
	private String[] solutionDesc;
	private MenuItem menuItem;

	private AttendeeAvatarListener mAvatarListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//调试版可以调试js
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
        	WebView.setWebContentsDebuggingEnabled(true);
        }
	}

	@Override
	protected void registerViews() {
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		context = this;
		tailorStatus = mIntent.getStringExtra("tailorStatus");
		contentUrl = mIntent.getExtras().getString("detailUrl");
		status = mIntent.getExtras().getString("status");
		title = mIntent.getExtras().getString("title");
		address = mIntent.getExtras().getString("address");
		time = mIntent.getExtras().getString("time");
		price = mIntent.getExtras().getInt("price",-1);
		// fee defaults to 0 when absent, unlike price, which falls back to the -1 sentinel.
		fee = mIntent.getExtras().getInt("fee",0);
		solutionId = mIntent.getExtras().getInt("solutionID",-1);
		orderId = mIntent.getExtras().getInt("orderID",-1);
		seller = (TinyUser) mIntent.getExtras().getSerializable("seller");
		// Without a URL, a status, a seller and both ids, the screen cannot load or act, so it
		// closes immediately; the return skips the view setup.
		if(contentUrl == null || status == null || seller == null || solutionId == -1 || orderId == -1){
			finish();
			return;
		}
		//set url
		contentUrl += "?token=" + Router.getInstance().getAccessToken().get();
		//set status
		solutionCode = mContext.getResources().getStringArray(R.array.solution_status_code);
		solutionDesc = mContext.getResources().getStringArray(R.array.solution_status_desc);
		// An empty status means the seller has not handled the solution yet, so the accept and
		// refuse controls are shown instead of the label.
		if(status.equals("")){
			//未处理 跳转处理界面
			handlerHolder.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.GONE);
			//接受注册点击事件
			acceptBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, TailorOrderActivity.class);
					intent.putExtra("solutionID", solutionId);
					intent.putExtra("orderID", orderId);
					intent.putExtra("title", title);
					intent.putExtra("address", address);
					intent.putExtra("time", time);
					intent.putExtra("price", price);
					intent.putExtra("fee", fee);
					startActivity(intent);
					// Finishing here removes this screen, so going back from the order screen
					// skips it.
					finish();
				}
			});
			refuseBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					createTailorRefuseDialog();
				}
			});
		}else{
			//已经处理过 设置状态
			handlerHolder.setVisibility(View.GONE);
			statusText.setVisibility(View.VISIBLE);
			// Every code is compared with status. Example: status equal to solutionCode[2] with
			// tailorStatus "pending" shows solutionDesc[2]. With no match, the label keeps its
			// layout text.
			for(int k = 0;k < solutionCode.length;k++){
				if(solutionCode[k].equals(status)){
					if(tailorStatus.equals("paid"))
						statusText.setText("已付款");
					else if(tailorStatus.equals("finished"))
						statusText.setText("已完成定制");
					else
					statusText.setText(solutionDesc[k]);
				}
			}
		}
		//load web
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		//重写 加载页面过程
		
		mWebView.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The page is hidden and the progress bar shown during each load; onPageFinished
				// reverses both.
				view.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL keeps every link inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view.setVisibility(View.VISIBLE);
				// After every finished load this calls the page's own onPageFinished JavaScript
				// function.
				view.loadUrl("javascript:onPageFinished();");
				progressBar.setVisibility(View.GONE);
			}
		});
		//alert警报框
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
		    public void onReceivedTitle(WebView view, String title) {
		        super.onReceivedTitle(view, title);
		    }
			@Override
	        public void onProgressChanged(WebView view, int newProgress) {
	            super.onProgressChanged(view, newProgress);
	            progressBar.setProgress(newProgress);
	        }
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		        // Page alerts appear as a native dialog with a fixed error title. result.confirm()
		        // is called at once, so the script continues without waiting for the button.
		        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

		        builder.setTitle(getResources().getString(R.string.data_fill_in_error))
		                .setMessage(message)
		                .setPositiveButton(getResources().getString(R.string.confirm), null);
		        builder.setCancelable(false);
		        AlertDialog dialog = builder.create();
		        dialog.show();
		        result.confirm();

		        return true;
		    }
		});
		mWebView.loadUrl(contentUrl);
		mAvatarListener = new AttendeeAvatarListener(mContext);
		// The seller is stored as the view tag so the shared AttendeeAvatarListener can tell whose
		// avatar was tapped.
		ImageLoader.getInstance().displayImage( seller.getAvatarUrl().get(), headImage, PhotoUtils.avatarImageOptions);
		headImage.setTag(seller);
		headImage.setOnClickListener(mAvatarListener);
		nameText.setText(seller.getNickName());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.tailor_tel_menu, menu);
    	menuItem = menu.findItem(R.id.tel_tailor);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
	        // The toolbar's up arrow closes the screen, just as back does once the web history is
	        // empty.
	        case android.R.id.home:
	        	finish();
	        	break;
	        case R.id.tel_tailor:
	        	showPopupwindow();
	        	break;
    	}
		return super.onOptionsItemSelected(item);
	}
	
    public void onBackPressed() {  
        // Back walks the WebView history first and leaves the activity only when no earlier page
        // exists.
        if (mWebView.canGoBack()) {  
        	mWebView.goBack();  
        } else {  
            super.onBackPressed();  
        }  
    } 
    
    @Override
    protected void onDestroy() {
    	// The field is cleared before super.onDestroy so the activity stops holding the WebView.
    	mWebView = null;
    	super.onDestroy();
    	System.gc();
    }
    
    public void createTailorRefuseDialog(){
    	
    	// Any dialog still showing is dismissed first, so only one refuse dialog exists at a time.
    	if(dialog != null && dialog.isShowing()){
   		 	dialog.dismiss();
   		 	dialog = null;
    	}
    		 
    	View view = LayoutInflater.from(context).inflate(
    			R.layout.dialog_refuse_tailor, null);
    	final EditText edit = (EditText)view.findViewById(R.id.edit_refuse_tailor_dialog);
    	Button cancel = (Button)view.findViewById(R.id.cancel_refuse_tailor_dialog);
    	Button confirm = (Button)view.findViewById(R.id.confirm_refuse_tailor_dialog);
    	cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog != null && dialog.isShowing()){
              		dialog.dismiss();
              		dialog = null;
             	}
			}
		});
    	confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog != null && dialog.isShowing()){
              		dialog.dismiss();
              		dialog = null;
             	}
				// The dialog is closed before the request starts; the reason text is sent as
				// typed, even if empty.
				refuseSolution(solutionId, edit.getText().toString());
			}
		});

    	dialog = new AlertDialog.Builder(context).setView(view).create();
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        dialog.show();
        
    }
    
    private void refuseSolution(int solution,String reason){

		createDialog("正在反馈");
		// Success closes the progress dialog and returns RESULT_OK with isModified so the caller
		// can reload. Failure only closes the progress dialog and leaves the user on this screen.
		Router.getTailorModule().refuseSolution(solution, reason,new LambdaExpression() {
            @Override
            public void action() {
            	finalizeDialog();
            	Intent intent = new Intent();
            	intent.putExtra("isModified", true);
            	setResult(Activity.RESULT_OK,intent);
            	finish();
            }
        }, new LambdaExpression() {
          @Override
          public void action() {
        	  finalizeDialog();
          }
        });
	}
    
    class PopupDismissListener implements PopupWindow.OnDismissListener{
		@Override
		public void onDismiss() {
			// Restores full opacity, undoing the 0.5 dim set when the popup was shown.
			backgroundAlpha(1f);
		}
	}
	   
	/** 
     * 设置添加屏幕的背景透明度 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha){
		// Changing alpha on the window's layout params dims the whole activity window behind the
		// popup.
		WindowManager.LayoutParams lp =getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	
    private void showPopupwindow(){
		//打开popwindow
    	View contentView =LayoutInflater.from(mContext).inflate(R.layout.customer_popupwindow, null);
    	
    	ListView listView = (ListView)contentView.findViewById(R.id.customer_service_list);
    	listView.setAdapter(new BaseAdapter() {
			
			@Override
			public int getCount() {
				// Fixed two rows: position 0 is the phone call and position 1 is online chat; the
				// click listener uses the same positions.
				return 2; 
			}
			
			@Override
			public Object getItem(int position) {
				return position;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated on every call without reusing convertView, which costs
				// little for two rows.
				View view = LayoutInflater.from(mContext).inflate(R.layout.customer_service_list_item, null);
				ImageView image = (ImageView)view.findViewById(R.id.customer_service_list_item_image);
				TextView text = (TextView)view.findViewById(R.id.customer_service_list_item_text);
				
				if(position == 0){
					image.setImageResource(R.drawable.call_phone);
					text.setText(R.string.take_phone_service_call);
				}else if(position == 1){
					image.setImageResource(R.drawable.contact_customer_online);
					text.setText(R.string.contact_customer_online);
				}
				return view;
			}
		});
		//获取popupwindow实例 宽高设置
    	final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,true);
    	//设置popupwindow 动画效果
    	popupWindow.setAnimationStyle(R.style.popwin_anim_style);
    	// 设置触动
    	popupWindow.setTouchable(true);
    	// 设置背景
    	// 此处不设置时 方法不生效
    	popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    	//设置点击其他地方是否消失
    	popupWindow.setOutsideTouchable(true);
    	//关闭后背景恢复
    	popupWindow.setOnDismissListener(new PopupDismissListener());
    	//显示
    	popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    	
    	//设置背景半透明
		backgroundAlpha(0.5f);
		// The listener is attached after the popup is shown, and it dismisses the popup after
		// either row is handled.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean canDial = true;
				if(position == 0){
					PackageManager pm = getPackageManager();
					// ACTION_CALL dials directly and needs CALL_PHONE, so the grant is checked
					// first; without it a toast is shown instead of a call.
					int permission = pm.checkPermission("android.permission.CALL_PHONE", getPackageName());
					if(permission != PackageManager.PERMISSION_GRANTED){
						canDial = false;
					}
					if(canDial){
						String number = getString(R.string.briverix_contact_phone_number);
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + number));
						startActivity(intent);
					}else{
						Toast.makeText(mContext, R.string.notice_no_dial_permission, Toast.LENGTH_SHORT).show();
					}
					
				}else if(position == 1){
					connectCustomerService();
				}
				if(popupWindow != null){
					popupWindow.dismiss();
				}
			}
    		
    	});
    }

	private void connectCustomerService() {
        // A conversation needs a logged-in user, so a logged-out user is sent to the login flow
        // and no chat is opened.
        if (!Router.getInstance().getCurrentUser().isPresent()) {
        	notifyLogin(null);
        } else {
			ChatManager
					.getInstance()
					.fetchConversationWithUserId(
							ChatManager.getDefaultServiceID(),
							new AVIMConversationCreatedCallback() {

								@Override
								public void done(AVIMConversation conv,
										AVIMException e) {
									// On success the conversation id is recorded in the local
									// rooms table before the chat screen opens; on error only a
									// toast is shown.
									if (e == null) {
										String conversationId = conv.getConversationId();
										ChatManager.getInstance().getRoomsTable()
												.insertRoom(conversationId);
										Intent chatIntent = new Intent(mContext, ChatRoomActivity.class);
										chatIntent.putExtra(Constants.CONVERSATION_ID, conversationId);
										chatIntent.putExtra("chat_title", getString(R.string.customer));
										startActivity(chatIntent);
									} else {
										Toast.makeText(mContext, R.string.create_conversation_failed,Toast.LENGTH_SHORT).show();
									}
								}

							});
        }
	}

}
