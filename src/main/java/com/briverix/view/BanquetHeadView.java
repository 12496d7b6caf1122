/*
 * Builds a scrolling home-page header from one Banquents result: an auto-advancing image banner,
 * then horizontal rows of recommended feasts, collections, followed feasts and hot sellers.
 * setData copies the result's lists into fields and uses the show* checks to choose which sections
 * to build. Each row comes from the same row layout, which has two containers: a scrolling one
 * that ends in a "more" tail item and shows a more button, and a plain one. Feast cards are filled
 * through ViewHolder, and taps start detail, web view or profile activities through mContext. The
 * banner pages come from BannerPagerAdapter; a single-thread scheduled executor posts to handler
 * every five seconds to advance the pager, and BannerPagerChangeListener pauses and resumes that
 * timer around drags and moves the focused dot.
 */
package com.briverix.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.briverix.adapter.FixedSpeedScroller;
import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.BanquentDetail;
import com.briverix.android.briverix.model.Banquent.BanquentStatus;
import com.briverix.android.briverix.model.Banquent.Banquents;
import com.briverix.android.briverix.model.Banquent.PersonInfo;
import com.briverix.android.briverix.model.Banquent.Recommend;
import com.briverix.android.briverix.model.Banquent.Seller;
import com.briverix.android.briverix.model.Cities;
import com.briverix.android.briverix.network.Router;
import com.briverix.listener.AttendeeAvatarListener;
import com.briverix.utils.CacheUtils;
import com.briverix.utils.DensityUtil;
import com.briverix.utils.ScreenUtils;
import com.briverix.utils.StrUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.briverix.android.briverix.BanquetDetailActivity;
import net.briverix.android.briverix.CommonWebViewActivity;
import net.briverix.android.briverix.R;
import net.briverix.android.briverix.UserInformationActivityNew;

/**
 * Extends LinearLayout so each section can be appended with addView. setData clears and refills
 * the children on every call, but the banner container is built only once and is added again on
 * each call.
 */
public class BanquetHeadView extends LinearLayout{  
    
    private View mContentView;  
    /**
     * Set by each setData call and read by every click handler when it runs, so taps use the
     * context from the latest call.
     */
    private Context mContext;
    /**
     * Set only by the three-argument constructor, which the other two chain into; the banner code
     * inflates with it. Inside setData the parameter of the same name hides this field.
     */
    private Context context;
    /**
     * These four lists are replaced on every setData call, and each section reads its list only
     * after the matching show* check has passed.
     */
    private List<Banquent> mFollow;
    private List<Banquents.Topic> mCollection;
    private List<Recommend> mRecommend;
    private List<Seller> mSellers;
    /**
     * Passed to every scrolling row while setData builds it, so it has to be set first; rows that
     * already exist keep the value they were given.
     */
    private ViewPager viewPager;
    
/**
 * The only constructor that stores context; the two shorter ones end here with null attributes and
 * style 0.
 */
public BanquetHeadView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public BanquetHeadView(Context context) {  
        this(context, null);
    }  
  
    public BanquetHeadView(Context context, AttributeSet attrs) {  
        this(context, attrs, 0);
    }
    
    /**
     * Only stores the pager; rows built by later setData calls receive it.
     */
    public void setViewPager(ViewPager viewPager){
    	this.viewPager=viewPager;
    }
    
    /**
     * Parsed from the cached selected city on each setData call and added to the recommend and
     * hot-seller URLs. When no city is cached it keeps its previous value, which is 0 before any
     * city has been read.
     */
    private int mCityID;
  
    /**
     * Builds every section from banquents and appends them in this order: banner, the first
     * recommend group, collections, followed feasts, the remaining recommend groups, then hot
     * sellers. The sections of an earlier call are removed first. It returns at once if
     * either argument is null. Call setViewPager before this, because each row gets viewPager
     * while it is being built.
     */
    public void setData(Context context, Banquents banquents){  
        if (banquents == null || context == null) {
            return;
        }  
  
        // Assigned before any row is built, because the avatar listener created below and every
        // click handler use it.
        mContext = context;
        // Drops the sections from the previous call. The banner container is one of them, but
        // mBannerContainer still holds it, so displayBanner can add the same container again.
        removeAllViews();
        // mTmpBanners is used only by showBanner and by the first banner build; later calls do not
        // rebuild the pages because displayBanner reuses its container.
        mTmpBanners = banquents.getBanners();  
        mCollection = banquents.getCollectionBanners();  
        mRecommend = banquents.getRecommendFeasts();
        mFollow = banquents.getFollowingFeasts();
        mSellers = banquents.getRecommendSellers();
        // CacheUtils returns the city as JSON text, and Gson maps it onto Cities.City so its ID
        // can be read.
        String cs = CacheUtils.getSelectedCity(context);
    	if( cs != null){
    		Gson gson = new Gson();
			Cities.City selectedCity = gson.fromJson(cs ,Cities.City.class);
			mCityID = selectedCity.getCityId();
    	}
    	
        // Sections stack from top to bottom in the order they are added below.
        setOrientation(LinearLayout.VERTICAL);
        // One listener serves the avatar heads in every row; the tag on each head tells it which
        // master was tapped.
        mAvatarListener = new AttendeeAvatarListener(mContext);
        // Skipped when the banner list is null or empty.
        if (showBanner()) {
			addView(displayBanner());
		}
        
        // Only the first recommend group is shown here, between the banner and the collections;
        // groups 1 and up follow the followed feasts. Group 0 must also hold at least one feast,
        // or no row is made for it.
        if(showRecommend()&&this.mRecommend.get(0).getFeasts().size()>0) {
        	// Every section inflates this row layout. It holds two containers: the scrolling
        	// MyHorizontalScrollView with its inner list, and a plain HorizontalScrollView with
        	// its own list. Only one of them is made visible for each row.
        	View mMoreItemContainer = LayoutInflater
					.from(context).inflate(R.layout.tailor_my_horizontal_list,
							null);
			MyHorizontalScrollView myHorizontalScrollView=(MyHorizontalScrollView) mMoreItemContainer
					.findViewById(R.id.tailor_myhorizontal_list);
			myHorizontalScrollView.setViewPager(viewPager);
			HorizontalScrollView horizontalScrollView = (HorizontalScrollView) mMoreItemContainer
					.findViewById(R.id.tailor_horizontal_list);
			TextView LlistTitle=(TextView) mMoreItemContainer
					.findViewById(R.id.tailor_horizontal_list_kind);
			LinearLayout myLinearlayout = (LinearLayout) mMoreItemContainer
					.findViewById(R.id.tailor_myhorizontal_list_item);
			LinearLayout linearLayout = (LinearLayout) mMoreItemContainer
					.findViewById(R.id.tailor_horizontal_list_item);
			Button LlistMoreBtn=(Button) mMoreItemContainer
					.findViewById(R.id.tailor_horizontal_more_btn);
			// The row title comes from the group itself, not from a fixed string.
			LlistTitle.setText(this.mRecommend.get(0).getTitle());
			// This build-time copy of the URL goes to myHorizontalScrollView.init after the cards
			// are added, and it does not change later.
			String finalUrl = "http://mobile.banquet-app.example/recommend/" +mRecommend.get(0).getID()+"/feasts"+"?cityID="+mCityID;
			LlistMoreBtn.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	// Rebuilt when the button is tapped, so it uses mRecommend and mCityID as they
                	// are at that moment. After a later setData call these can differ from the
                	// copy given to init.
                	String finalUrl = "http://mobile.banquet-app.example/recommend/" +mRecommend.get(0).getID()+"/feasts"+"?cityID="+mCityID;
                	Intent intent = new Intent(mContext,
                            CommonWebViewActivity.class);
                    intent.putExtra("content_url", finalUrl);
                    // mContext does not have to be an Activity; this flag lets startActivity work
                    // from a non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    
                }
            });
			// Both branches set Size to the feast count; the size test only chooses the container.
			// For example, 3 feasts use the scrolling list with the more button, and 1 feast uses
			// the plain list without it.
			int Size=0;
			
			if (this.mRecommend.get(0).getFeasts().size()>1) {
				Size=this.mRecommend.get(0).getFeasts().size();
				myLinearlayout.removeAllViews();
				myHorizontalScrollView.setVisibility(View.VISIBLE);
				myLinearlayout.setVisibility(View.VISIBLE);
				horizontalScrollView.setVisibility(View.GONE);
				linearLayout.setVisibility(View.GONE);
				LlistMoreBtn.setVisibility(View.VISIBLE);
			}else {
				Size=this.mRecommend.get(0).getFeasts().size();
				linearLayout.removeAllViews();
				horizontalScrollView.setVisibility(View.VISIBLE);
				linearLayout.setVisibility(View.VISIBLE);	
				myHorizontalScrollView.setVisibility(View.GONE);
				 myLinearlayout.setVisibility(View.GONE);
				 LlistMoreBtn.setVisibility(View.GONE);
			}
        // Each pass builds one card, fills it through ViewHolder, sets its labels from the feast
        // type and status, adds it to the chosen list, and measures it so mHeight holds the latest
        // card's height.
        for (int i = 0; i <Size; i++) {
        	// Kept for the click listener below, which sends this exact feast to the detail
        	// screen.
        	Banquent  banquent=mRecommend.get(0).getFeasts().get(i);
            View recommendView = LayoutInflater.from(context).inflate(
                    R.layout.banquet_list_recommend_item, null);
            // xUtils injection fills the holder's fields by looking up the annotated IDs in this
            // card view.
            ViewHolder holder = new ViewHolder(recommendView);

            // Universal Image Loader loads both pictures asynchronously: the cover with
            // PhotoUtils' normal options and the avatar with its avatar options.
            ImageLoader.getInstance().displayImage(
                    mRecommend.get(0).getFeasts().get(i).getSurfaceImageUrl(),
                    holder.image, PhotoUtils.normalImageOptions);

            ImageLoader.getInstance().displayImage(
            		mRecommend.get(0).getFeasts().get(i).getMaster().getAvatarURLSmall().get(),
                    holder.head, PhotoUtils.avatarImageOptions);
            // The tag carries the feast's master, so the shared avatar listener can tell whose
            // avatar was tapped.
            holder.head.setTag(mRecommend.get(0).getFeasts().get(i)
                    .getMaster());
            holder.head.setOnClickListener(mAvatarListener);

            holder.title.setText(mRecommend.get(0).getFeasts().get(i).getTitle());
            mRecommend.get(0).getFeasts().get(i).getCharacteristic();
            // A null or empty CBD name hides the address with INVISIBLE rather than GONE, so the
            // address keeps its space and the card's layout stays the same.
            if(!TextUtils.isEmpty(this.mRecommend.get(0).getFeasts().get(i)
 					.getSite().getCbdName())){
            	holder.address.setVisibility(View.VISIBLE);
   			 holder.address.setText(this.mRecommend.get(0).getFeasts().get(i)
					.getSite().getCbdName());
            }else{
   			 holder.address.setVisibility(View.INVISIBLE);
            }
             
            // intValue drops any fraction, so a price of 88.9 is shown as 88.
            holder.price.setText(String.valueOf(mRecommend.get(0).getFeasts().get(i).getPrice().intValue()));
            BanquentDetail detail = this.mRecommend.get(0).getFeasts().get(i).getDetail();
            
            // Type 1 gets the adventure label, the date, a capacity text and a status overlay.
            // Type 2 gets the exclusive label and a stock check. Any other type leaves those views
            // as the card layout defines them.
            int typeId = mRecommend.get(0).getFeasts().get(i).getTypeId();
            switch(typeId) {
                case 1:
                    holder.type.setText(R.string.adventure_single);
                    holder.type.setBackgroundColor(context.getResources().getColor(R.color.light_yellow));
                    holder.unit.setText(R.string.price_unit);
                    holder.adventureContent.setVisibility(View.VISIBLE);
                    holder.date.setVisibility(View.VISIBLE);
                    holder.date.setText(StrUtil.getInstance(context).formatBanquetDate(mRecommend.get(0).getFeasts().get(i).getTime()));
                    // With equal limits the text shows one bound and the order count; otherwise it
                    // shows both bounds and the count. For example, limits 6 and 6 use the simple
                    // text, and limits 4 and 10 use the multi text.
                    if(detail.getLowerLimit()==detail.getUpperLimit()){
                    	holder.capacity.setText(String.format(context.getString(R.string.banquent_capacity_simple), detail.getUpperLimit(),detail.getOrderCount()));
                    }else{
                    	holder.capacity.setText(String.format(context.getString(R.string.banquent_capacity_muilt), detail.getLowerLimit(),detail.getUpperLimit(),detail.getOrderCount()));
                    }
                    
                    // The gray tint and a visible overlay are the default for every status. Only
                    // Selling removes them below, so the other three cases just choose the overlay
                    // image.
                    holder.image.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    holder.status.setVisibility(View.VISIBLE);
                    switch(BanquentStatus.fromString(detail.getStatus())) {
                    case Selling:
                        holder.image.clearColorFilter();
                        holder.status.setVisibility(View.GONE);
                        holder.group_status_tv.setVisibility(View.GONE);
                        // When orders reach the lower limit, the text switches to seats left. With
                        // lower 4 and upper 10, 6 orders show 10 - 6 = 4 left with the group
                        // badge. 2 orders show 4 - 2 = 2 still needed and hide the badge and
                        // divider.
                        if(detail.getOrderCount() >= detail.getLowerLimit()) {
                            holder.capacity.setText(String.format(context.getString(R.string.banquet_left_enough), detail.getUpperLimit() - detail.getOrderCount()));
                            holder.group_status.setVisibility(View.VISIBLE);
                            holder.divider.setVisibility(View.VISIBLE);
                            holder.capacity.setVisibility(View.VISIBLE);
                        } else {
                        	  holder.capacity.setText(String.format(context.getString(R.string.launch_lack_number), detail.getLowerLimit() - detail.getOrderCount()));
                            holder.group_status.setVisibility(View.GONE);
                            holder.divider.setVisibility(View.GONE);
                          
                            holder.capacity.setVisibility(View.VISIBLE);
                        }
                        break;
                    // OverTime with enough orders shows the booked count with the badge. Without
                    // enough orders it hides the capacity and shows the not-launched text instead.
                    case OverTime:
                        holder.status.setImageResource(R.drawable.over_time_big);
                        if(detail.getOrderCount() >= detail.getLowerLimit()) {
                            holder.group_status.setVisibility(View.VISIBLE);
                            holder.divider.setVisibility(View.VISIBLE);
                            holder.capacity.setVisibility(View.VISIBLE);
                            holder.group_status_tv.setVisibility(View.GONE);
                            holder.capacity.setText(String.format(context.getString(R.string.capacity_book), detail.getOrderCount()));
                        } else {
                            holder.group_status.setVisibility(View.GONE);
                            holder.divider.setVisibility(View.GONE);
                            holder.capacity.setVisibility(View.GONE);
                            holder.group_status_tv.setVisibility(View.VISIBLE);
                            holder.group_status_tv.setText(R.string.has_not_launched);
                        }
                        break;
                    // SoldOut always shows the sold count and hides the badge, whatever the lower
                    // limit is.
                    case SoldOut:
                        holder.status.setImageResource(R.drawable.sold_out_big);
                        holder.capacity.setVisibility(View.VISIBLE);
                        holder.capacity.setText(String.format(context.getString(R.string.capacity_sold_out), detail.getOrderCount()));
                        holder.group_status.setVisibility(View.GONE);
                        holder.divider.setVisibility(View.GONE);
                        holder.group_status_tv.setVisibility(View.GONE);
                        break;
                    // End follows the same split as OverTime, but with the joined-count text and
                    // the end overlay.
                    case End:
                        holder.status.setImageResource(R.drawable.end_big);
                        if(detail.getOrderCount() >= detail.getLowerLimit()) {
                            holder.capacity.setText(String.format(context.getString(R.string.capacity_joined), detail.getOrderCount()));
                            holder.group_status.setVisibility(View.VISIBLE);
                            holder.divider.setVisibility(View.VISIBLE);
                            holder.group_status_tv.setVisibility(View.GONE);
                            holder.capacity.setVisibility(View.VISIBLE);
                        } else {
                            holder.capacity.setVisibility(View.GONE);
                            holder.divider.setVisibility(View.GONE);
                            holder.group_status.setVisibility(View.GONE);
                            holder.group_status_tv.setVisibility(View.VISIBLE);
                            holder.group_status_tv.setText(R.string.has_not_launched);
                        }
                        break;
                    }
                    
                    break;
                case 2:
                    holder.type.setText(R.string.exclusive_single);
                    holder.type.setBackgroundColor(context.getResources().getColor(R.color.blue));
                    // For this type the unit text is formatted with the upper limit, and no date
                    // or capacity block is shown.
                    holder.unit.setText(String.format(context.getString(R.string.exclusive_price), detail.getUpperLimit()));
                    holder.date.setVisibility(View.GONE);
                    holder.adventureContent.setVisibility(View.GONE);
                    // Unlike type 1, the card starts untinted with no overlay, and only the stock
                    // check below can add them.
                    holder.image.clearColorFilter();
                    holder.status.setVisibility(View.GONE);
                    // without any sku on sale the banquet counts as out of stock
                    boolean sold = true;
                    // The loop stops at the first Selling sku. A null or empty sku list leaves
                    // sold true.
                    if (null != detail.getSkus() && detail.getSkus().size() != 0) {
                        for (BanquentDetail.BanquetSku sku : detail.getSkus()) {
                            if (BanquentStatus.fromString(sku.getStatus()) == BanquentStatus.Selling) {
                                sold = false;
                                break;
                            }
                        }
                    }
                    if (sold) {
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setImageResource(R.drawable.out_of_stock);
                        holder.image.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    }
                    break;
                
            }
            // The card opens the detail screen with the feast captured for it and the sendAnalysis
            // flag set to true.
            recommendView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                		Intent intent = new Intent(mContext, BanquetDetailActivity.class);
                		intent.putExtra("banquet", banquent);
                        intent.putExtra("sendAnalysis", true);
                		mContext.startActivity(intent);
                }
            });
            
            // The same size test as above, so each card goes into whichever list was made visible.
            if (mRecommend.get(0).getFeasts().size()>1) {
            	myLinearlayout.addView(recommendView);
            }else {
            	linearLayout.addView(recommendView);
            }
            
            // With UNSPECIFIED specs the card reports its natural height. Only the last card's
            // height is kept, and the tail item below uses it.
            int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			recommendView.measure(w, h);
			mHeight = recommendView.getMeasuredHeight();
        }
        
        // Only the scrolling variant gets a tail item. Its height is set to mHeight so it lines up
        // with the cards, and init receives the list, the tail and the build-time URL.
        if (mRecommend.get(0).getFeasts().size()>1) {
			View MmoreItem = LayoutInflater.from(context).inflate(
					R.layout.tailor_horizontal_list_more_item, null);
			LinearLayout linear = (LinearLayout) MmoreItem.findViewById(R.id.linear);
			
			linear.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, mHeight));
			myLinearlayout.addView(MmoreItem);
			myHorizontalScrollView.init(myLinearlayout, MmoreItem,
					finalUrl);
		}
        
        	// The row is added whichever container it uses.
        	addView(mMoreItemContainer);
          
        }
        
        // Collections always use the plain container and have no more button, however many there
        // are.
        if(showCollection()) {
        	 View mMoreItemContainer = LayoutInflater
					.from(context).inflate(R.layout.tailor_my_horizontal_list,
							null);
			MyHorizontalScrollView myHorizontalScrollView=(MyHorizontalScrollView) mMoreItemContainer
					.findViewById(R.id.tailor_myhorizontal_list);
			// This section casts the plain container's ID to MyHorizontalListView, while the other
			// sections cast the same ID to HorizontalScrollView. Both casts succeed only if the
			// layout's view is a MyHorizontalListView that extends HorizontalScrollView.
			MyHorizontalListView horizontalScrollView = (MyHorizontalListView) mMoreItemContainer
					.findViewById(R.id.tailor_horizontal_list);
			horizontalScrollView.setViewPager(viewPager);
			TextView LlistTitle=(TextView) mMoreItemContainer
					.findViewById(R.id.tailor_horizontal_list_kind);
			LinearLayout myLinearlayout = (LinearLayout) mMoreItemContainer
					.findViewById(R.id.tailor_myhorizontal_list_item);
			LinearLayout linearLayout = (LinearLayout) mMoreItemContainer
					.findViewById(R.id.tailor_horizontal_list_item);
			Button LlistMoreBtn=(Button) mMoreItemContainer
					.findViewById(R.id.tailor_horizontal_more_btn);
			LlistMoreBtn.setVisibility(View.GONE);
			// A fixed title, not taken from the data.
			LlistTitle.setText("专题");
			myHorizontalScrollView.setVisibility(View.GONE);
			horizontalScrollView.setVisibility(View.VISIBLE);
			
			
			linearLayout.removeAllViews();	
			
            for (int i = 0; i <  mCollection.size(); i++) {
            	// Copied into a final local so that each card's listener keeps its own collection
            	// ID.
            	final int id=mCollection.get(i).getID();
            	View recommendView;
            	recommendView = LayoutInflater.from(context).inflate(
                                R.layout.banquet_list_subject_item, null);
				
                ImageView top_Imgaview = (ImageView) recommendView
                        .findViewById(R.id.banquet_subject_item_image);
                
                TextView top_title = (TextView) recommendView
                        .findViewById(R.id.banquet_subject_item_title);
                
                top_title.setText(mCollection.get(i).getTitle());
                
                ImageLoader.getInstance().displayImage(
                        mCollection.get(i).getImageUrl(), top_Imgaview,
                        PhotoUtils.normalImageOptions);
                // The card is added before its listener is set; this order has no effect, because
                // the listener is only read on a tap.
                linearLayout.addView(recommendView);
                recommendView.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Opens the collection page for this card's ID in the web view.
                        String finalUrl = "http://mobile.banquet-app.example/feast/collection/"+id;
                        Intent intent = new Intent(mContext,
                                CommonWebViewActivity.class);
                        intent.putExtra("content_url", finalUrl);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        
                    }
                });
            }
             
            
        	addView(mMoreItemContainer);
            
        }
        
        // Followed feasts use the same card code as the recommend rows. Only the source list, the
        // title and the more URL are different.
        if (showFollow()) {
        	 View mMoreItemContainer = LayoutInflater
					.from(context).inflate(R.layout.tailor_my_horizontal_list,
							null);
			MyHorizontalScrollView myHorizontalScrollView=(MyHorizontalScrollView) mMoreItemContainer
					.findViewById(R.id.tailor_myhorizontal_list);
			myHorizontalScrollView.setViewPager(viewPager);
			HorizontalScrollView horizontalScrollView = (HorizontalScrollView) mMoreItemContainer
					.findViewById(R.id.tailor_horizontal_list);
			TextView LlistTitle=(TextView) mMoreItemContainer
					.findViewById(R.id.tailor_horizontal_list_kind);
			LinearLayout myLinearlayout = (LinearLayout) mMoreItemContainer
					.findViewById(R.id.tailor_myhorizontal_list_item);
			LinearLayout linearLayout = (LinearLayout) mMoreItemContainer
					.findViewById(R.id.tailor_horizontal_list_item);
			Button LlistMoreBtn=(Button) mMoreItemContainer
					.findViewById(R.id.tailor_horizontal_more_btn);
			// The access token is read here for the build-time copy given to init, and again when
			// the button is tapped, so the button sends the token that is current at that moment.
			String finalUrl = "https://mobile.banquet-app.example/following/feasts?token="+ Router.getInstance().getAccessToken().get();
			LlistMoreBtn.setOnClickListener(new OnClickListener() {
               
               @Override
               public void onClick(View v) {
               	String finalUrl = "https://mobile.banquet-app.example/following/feasts?token="+ Router.getInstance().getAccessToken().get();
               	Intent intent = new Intent(mContext,
                           CommonWebViewActivity.class);
                   intent.putExtra("content_url", finalUrl);
                   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   mContext.startActivity(intent);
                   
               }
           });
			int Size=0;
			// A fixed title, not taken from the data.
			LlistTitle.setText("关注");
			// More than one followed feast selects the scrolling container and the more button;
			// exactly one uses the plain container.
			if (this.mFollow.size()>1) {
				Size=this.mFollow.size();
				myLinearlayout.removeAllViews();
				myHorizontalScrollView.setVisibility(View.VISIBLE);
				myLinearlayout.setVisibility(View.VISIBLE);
				horizontalScrollView.setVisibility(View.GONE);
				linearLayout.setVisibility(View.GONE);
				LlistMoreBtn.setVisibility(View.VISIBLE);
			}else {
				Size=this.mFollow.size();
				linearLayout.removeAllViews();
				horizontalScrollView.setVisibility(View.VISIBLE);
				linearLayout.setVisibility(View.VISIBLE);	
				myHorizontalScrollView.setVisibility(View.GONE);
				 myLinearlayout.setVisibility(View.GONE);
				 LlistMoreBtn.setVisibility(View.GONE);
			}
       // Same card filling as in the first recommend row, but reading from mFollow.
       for (int i = 0; i <Size; i++) {
       	Banquent  banquent=mFollow.get(i);
           View recommendView = LayoutInflater.from(context).inflate(
                   R.layout.banquet_list_recommend_item, null);
           ViewHolder holder = new ViewHolder(recommendView);

           ImageLoader.getInstance().displayImage(
                   mFollow.get(i).getSurfaceImageUrl(),
                   holder.image, PhotoUtils.normalImageOptions);

           ImageLoader.getInstance().displayImage(
           		mFollow.get(i).getMaster().getAvatarURLSmall().get(),
                   holder.head, PhotoUtils.avatarImageOptions);
           // The master becomes the tag that the shared avatar listener reads.
           holder.head.setTag(mFollow.get(i)
                   .getMaster());
           holder.head.setOnClickListener(mAvatarListener);

           holder.title.setText(mFollow.get(i).getTitle());
           mFollow.get(i).getCharacteristic();
           // As in the recommend cards, an empty CBD name keeps the address's space but hides its
           // text.
           if(!TextUtils.isEmpty(this.mFollow.get(i)
					.getSite().getCbdName())){
           	holder.address.setVisibility(View.VISIBLE);
			 holder.address.setText(this.mFollow.get(i)
					.getSite().getCbdName());
           }else{
			 holder.address.setVisibility(View.INVISIBLE);
           }
            
           holder.price.setText(String.valueOf(mFollow.get(i).getPrice().intValue()));
           BanquentDetail detail = this.mFollow.get(i).getDetail();
           
           int typeId = mFollow.get(i).getTypeId();
           switch(typeId) {
               case 1:
                   holder.type.setText(R.string.adventure_single);
                   holder.type.setBackgroundColor(context.getResources().getColor(R.color.light_yellow));
                   holder.unit.setText(R.string.price_unit);
                   holder.adventureContent.setVisibility(View.VISIBLE);
                   holder.date.setVisibility(View.VISIBLE);
                   holder.date.setText(StrUtil.getInstance(context).formatBanquetDate(mFollow.get(i).getTime()));
                   // Equal lower and upper limits choose the simple capacity text.
                   if(detail.getLowerLimit()==detail.getUpperLimit()){
                   	holder.capacity.setText(String.format(context.getString(R.string.banquent_capacity_simple), detail.getUpperLimit(),detail.getOrderCount()));
                   }else{
                   	holder.capacity.setText(String.format(context.getString(R.string.banquent_capacity_muilt), detail.getLowerLimit(),detail.getUpperLimit(),detail.getOrderCount()));
                   }
                   
                   // Tinted and overlaid by default; only the Selling case below removes both.
                   holder.image.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                   holder.status.setVisibility(View.VISIBLE);
                   switch(BanquentStatus.fromString(detail.getStatus())) {
                   case Selling:
                       holder.image.clearColorFilter();
                       holder.status.setVisibility(View.GONE);
                       holder.group_status_tv.setVisibility(View.GONE);
                       // Example: with lower 5 and upper 8, 5 orders meet the limit and show 8 - 5
                       // = 3 left.
                       if(detail.getOrderCount() >= detail.getLowerLimit()) {
                           holder.capacity.setText(String.format(context.getString(R.string.banquet_left_enough), detail.getUpperLimit() - detail.getOrderCount()));
                           holder.group_status.setVisibility(View.VISIBLE);
                           holder.divider.setVisibility(View.VISIBLE);
                           holder.capacity.setVisibility(View.VISIBLE);
                       } else {
                       	  holder.capacity.setText(String.format(context.getString(R.string.launch_lack_number), detail.getLowerLimit() - detail.getOrderCount()));
                           holder.group_status.setVisibility(View.GONE);
                           holder.divider.setVisibility(View.GONE);
                         
                           holder.capacity.setVisibility(View.VISIBLE);
                       }
                       break;
                   case OverTime:
                       holder.status.setImageResource(R.drawable.over_time_big);
                       // Below the lower limit, an over-time feast shows the not-launched text
                       // instead of a count.
                       if(detail.getOrderCount() >= detail.getLowerLimit()) {
                           holder.group_status.setVisibility(View.VISIBLE);
                           holder.divider.setVisibility(View.VISIBLE);
                           holder.capacity.setVisibility(View.VISIBLE);
                           holder.group_status_tv.setVisibility(View.GONE);
                           holder.capacity.setText(String.format(context.getString(R.string.capacity_book), detail.getOrderCount()));
                       } else {
                           holder.group_status.setVisibility(View.GONE);
                           holder.divider.setVisibility(View.GONE);
                           holder.capacity.setVisibility(View.GONE);
                           holder.group_status_tv.setVisibility(View.VISIBLE);
                           holder.group_status_tv.setText(R.string.has_not_launched);
                       }
                       break;
                   case SoldOut:
                       holder.status.setImageResource(R.drawable.sold_out_big);
                       holder.capacity.setVisibility(View.VISIBLE);
                       holder.capacity.setText(String.format(context.getString(R.string.capacity_sold_out), detail.getOrderCount()));
                       holder.group_status.setVisibility(View.GONE);
                       holder.divider.setVisibility(View.GONE);
                       holder.group_status_tv.setVisibility(View.GONE);
                       break;
                   case End:
                       holder.status.setImageResource(R.drawable.end_big);
                       if(detail.getOrderCount() >= detail.getLowerLimit()) {
                           holder.capacity.setText(String.format(context.getString(R.string.capacity_joined), detail.getOrderCount()));
                           holder.group_status.setVisibility(View.VISIBLE);
                           holder.divider.setVisibility(View.VISIBLE);
                           holder.group_status_tv.setVisibility(View.GONE);
                           holder.capacity.setVisibility(View.VISIBLE);
                       } else {
                           holder.capacity.setVisibility(View.GONE);
                           holder.divider.setVisibility(View.GONE);
                           holder.group_status.setVisibility(View.GONE);
                           holder.group_status_tv.setVisibility(View.VISIBLE);
                           holder.group_status_tv.setText(R.string.has_not_launched);
                       }
                       break;
                   }
                   
                   break;
               case 2:
                   holder.type.setText(R.string.exclusive_single);
                   holder.type.setBackgroundColor(context.getResources().getColor(R.color.blue));
                   holder.unit.setText(String.format(context.getString(R.string.exclusive_price), detail.getUpperLimit()));
                   holder.date.setVisibility(View.GONE);
                   holder.adventureContent.setVisibility(View.GONE);
                   holder.image.clearColorFilter();
                   holder.status.setVisibility(View.GONE);
                   // without any sku on sale the banquet counts as out of stock
                   boolean sold = true;
                   // No Selling sku, or no skus at all, marks the exclusive feast as out of stock.
                   if (null != detail.getSkus() && detail.getSkus().size() != 0) {
                       for (BanquentDetail.BanquetSku sku : detail.getSkus()) {
                           if (BanquentStatus.fromString(sku.getStatus()) == BanquentStatus.Selling) {
                               sold = false;
                               break;
                           }
                       }
                   }
                   if (sold) {
                       holder.status.setVisibility(View.VISIBLE);
                       holder.status.setImageResource(R.drawable.out_of_stock);
                       holder.image.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                   }
                   break;
               
           }
           // The feast captured for this card goes to the detail screen.
           recommendView.setOnClickListener(new OnClickListener() {

               @Override
               public void onClick(View v) {
               		Intent intent = new Intent(mContext, BanquetDetailActivity.class);
               		intent.putExtra("banquet", banquent);
                       intent.putExtra("sendAnalysis", true);
               		mContext.startActivity(intent);
               }
           });
           
           // Uses the same threshold as the branch above, so each card lands in the visible list.
           if (mFollow.size()>1) {
           	myLinearlayout.addView(recommendView);
           }else {
           	linearLayout.addView(recommendView);
           }
           
           int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			// The measured height is kept in mHeight for this row's tail item.
			recommendView.measure(w, h);
			mHeight = recommendView.getMeasuredHeight();
       }
       
       // Only a scrolling row gets the tail item, sized to the last card and wired to the
       // build-time URL.
       if (mFollow.size()>1) {
			View MmoreItem = LayoutInflater.from(context).inflate(
					R.layout.tailor_horizontal_list_more_item, null);
			LinearLayout linear = (LinearLayout) MmoreItem.findViewById(R.id.linear);
			
			linear.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, mHeight));
			myLinearlayout.addView(MmoreItem);
			myHorizontalScrollView.init(myLinearlayout, MmoreItem,
					finalUrl);
		}
       
       	addView(mMoreItemContainer);
        }
        
        // Groups after the first each become their own row, in list order, after the followed
        // feasts. A group with no feasts is skipped without a row.
        if (showRecommend()&&this.mRecommend.size()>1) {
        	for (int j = 1; j < mRecommend.size(); j++) {
        		if(this.mRecommend.get(j).getFeasts().size()>0) {
        			// Captured as final so the button's tap-time URL uses this group's ID.
        			final int id=mRecommend.get(j).getID();
                	 View mMoreItemContainer = LayoutInflater
            					.from(context).inflate(R.layout.tailor_my_horizontal_list,
            							null);
            			MyHorizontalScrollView myHorizontalScrollView=(MyHorizontalScrollView) mMoreItemContainer
            					.findViewById(R.id.tailor_myhorizontal_list);
            			myHorizontalScrollView.setViewPager(viewPager);
            			HorizontalScrollView horizontalScrollView = (HorizontalScrollView) mMoreItemContainer
            					.findViewById(R.id.tailor_horizontal_list);
            			TextView LlistTitle=(TextView) mMoreItemContainer
            					.findViewById(R.id.tailor_horizontal_list_kind);
            			LinearLayout myLinearlayout = (LinearLayout) mMoreItemContainer
            					.findViewById(R.id.tailor_myhorizontal_list_item);
            			LinearLayout linearLayout = (LinearLayout) mMoreItemContainer
            					.findViewById(R.id.tailor_horizontal_list_item);
            			Button LlistMoreBtn=(Button) mMoreItemContainer
            					.findViewById(R.id.tailor_horizontal_more_btn);
            			// Each later group's row uses that group's own title.
            			LlistTitle.setText(mRecommend.get(j).getTitle());
            			// The build-time copy of the URL for init; the click handler below
            			// rebuilds it from id and the current mCityID.
            			String finalUrl = "http://mobile.banquet-app.example/recommend/" +id+"/feasts"+"?cityID="+mCityID;
            			LlistMoreBtn.setOnClickListener(new OnClickListener() {
                           
                           @Override
                           public void onClick(View v) {
                           	String finalUrl = "http://mobile.banquet-app.example/recommend/" +id+"/feasts"+"?cityID="+mCityID;
                           	Intent intent = new Intent(mContext,
                                       CommonWebViewActivity.class);
                               intent.putExtra("content_url", finalUrl);
                               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                               mContext.startActivity(intent);
                               
                           }
                       });
            			int Size=0;
            			
            			// More than one feast in this group selects the scrolling container;
            			// exactly one uses the plain container.
            			if (this.mRecommend.get(j).getFeasts().size()>1) {
            				Size=this.mRecommend.get(j).getFeasts().size();
            				myLinearlayout.removeAllViews();
            				myHorizontalScrollView.setVisibility(View.VISIBLE);
            				myLinearlayout.setVisibility(View.VISIBLE);
            				horizontalScrollView.setVisibility(View.GONE);
            				linearLayout.setVisibility(View.GONE);
            				LlistMoreBtn.setVisibility(View.VISIBLE);
            			}else {
            				Size=this.mRecommend.get(j).getFeasts().size();
            				linearLayout.removeAllViews();
            				horizontalScrollView.setVisibility(View.VISIBLE);
            				linearLayout.setVisibility(View.VISIBLE);	
            				myHorizontalScrollView.setVisibility(View.GONE);
            				 myLinearlayout.setVisibility(View.GONE);
            				 LlistMoreBtn.setVisibility(View.GONE);
            			}
                   // The same card code as the first recommend row, reading from group j.
                   for (int i = 0; i <Size; i++) {
                   	Banquent  banquent=mRecommend.get(j).getFeasts().get(i);
                       View recommendView = LayoutInflater.from(context).inflate(
                               R.layout.banquet_list_recommend_item, null);
                       ViewHolder holder = new ViewHolder(recommendView);

                       ImageLoader.getInstance().displayImage(
                               mRecommend.get(j).getFeasts().get(i).getSurfaceImageUrl(),
                               holder.image, PhotoUtils.normalImageOptions);

                       ImageLoader.getInstance().displayImage(
                       		mRecommend.get(j).getFeasts().get(i).getMaster().getAvatarURLSmall().get(),
                               holder.head, PhotoUtils.avatarImageOptions);
                       holder.head.setTag(mRecommend.get(j).getFeasts().get(i)
                               .getMaster());
                       holder.head.setOnClickListener(mAvatarListener);

                       holder.title.setText(mRecommend.get(j).getFeasts().get(i).getTitle());
                       mRecommend.get(j).getFeasts().get(i).getCharacteristic();
                       if(!TextUtils.isEmpty(this.mRecommend.get(j).getFeasts().get(i)
              					.getSite().getCbdName())){
                       	holder.address.setVisibility(View.VISIBLE);
             			 holder.address.setText(this.mRecommend.get(j).getFeasts().get(i)
              					.getSite().getCbdName());
                       }else{
             			 holder.address.setVisibility(View.INVISIBLE);
                       }
                        
                       holder.price.setText(String.valueOf(mRecommend.get(j).getFeasts().get(i).getPrice().intValue()));
                       BanquentDetail detail = this.mRecommend.get(j).getFeasts().get(i).getDetail();
                       
                       int typeId = mRecommend.get(j).getFeasts().get(i).getTypeId();
                       switch(typeId) {
                           case 1:
                               holder.type.setText(R.string.adventure_single);
                               holder.type.setBackgroundColor(context.getResources().getColor(R.color.light_yellow));
                               holder.unit.setText(R.string.price_unit);
                               holder.adventureContent.setVisibility(View.VISIBLE);
                               holder.date.setVisibility(View.VISIBLE);
                               holder.date.setText(StrUtil.getInstance(context).formatBanquetDate(mRecommend.get(j).getFeasts().get(i).getTime()));
                               if(detail.getLowerLimit()==detail.getUpperLimit()){
                               	holder.capacity.setText(String.format(context.getString(R.string.banquent_capacity_simple), detail.getUpperLimit(),detail.getOrderCount()));
                               }else{
                               	holder.capacity.setText(String.format(context.getString(R.string.banquent_capacity_muilt), detail.getLowerLimit(),detail.getUpperLimit(),detail.getOrderCount()));
                               }
                               
                               holder.image.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                               holder.status.setVisibility(View.VISIBLE);
                               // The status switch is the same as in the other feast rows: gray
                               // and overlaid by default, with only Selling clearing both.
                               switch(BanquentStatus.fromString(detail.getStatus())) {
                               case Selling:
                                   holder.image.clearColorFilter();
                                   holder.status.setVisibility(View.GONE);
                                   holder.group_status_tv.setVisibility(View.GONE);
                                   if(detail.getOrderCount() >= detail.getLowerLimit()) {
                                       holder.capacity.setText(String.format(context.getString(R.string.banquet_left_enough), detail.getUpperLimit() - detail.getOrderCount()));
                                       holder.group_status.setVisibility(View.VISIBLE);
                                       holder.divider.setVisibility(View.VISIBLE);
                                       holder.capacity.setVisibility(View.VISIBLE);
                                   } else {
                                   	  holder.capacity.setText(String.format(context.getString(R.string.launch_lack_number), detail.getLowerLimit() - detail.getOrderCount()));
                                       holder.group_status.setVisibility(View.GONE);
                                       holder.divider.setVisibility(View.GONE);
                                     
                                       holder.capacity.setVisibility(View.VISIBLE);
                                   }
                                   break;
                               case OverTime:
                                   holder.status.setImageResource(R.drawable.over_time_big);
                                   if(detail.getOrderCount() >= detail.getLowerLimit()) {
                                       holder.group_status.setVisibility(View.VISIBLE);
                                       holder.divider.setVisibility(View.VISIBLE);
                                       holder.capacity.setVisibility(View.VISIBLE);
                                       holder.group_status_tv.setVisibility(View.GONE);
                                       holder.capacity.setText(String.format(context.getString(R.string.capacity_book), detail.getOrderCount()));
                                   } else {
                                       holder.group_status.setVisibility(View.GONE);
                                       holder.divider.setVisibility(View.GONE);
                                       holder.capacity.setVisibility(View.GONE);
                                       holder.group_status_tv.setVisibility(View.VISIBLE);
                                       holder.group_status_tv.setText(R.string.has_not_launched);
                                   }
                                   break;
                               case SoldOut:
                                   holder.status.setImageResource(R.drawable.sold_out_big);
                                   holder.capacity.setVisibility(View.VISIBLE);
                                   holder.capacity.setText(String.format(context.getString(R.string.capacity_sold_out), detail.getOrderCount()));
                                   holder.group_status.setVisibility(View.GONE);
                                   holder.divider.setVisibility(View.GONE);
                                   holder.group_status_tv.setVisibility(View.GONE);
                                   break;
                               case End:
                                   holder.status.setImageResource(R.drawable.end_big);
                                   if(detail.getOrderCount() >= detail.getLowerLimit()) {
                                       holder.capacity.setText(String.format(context.getString(R.string.capacity_joined), detail.getOrderCount()));
                                       holder.group_status.setVisibility(View.VISIBLE);
                                       holder.divider.setVisibility(View.VISIBLE);
                                       holder.group_status_tv.setVisibility(View.GONE);
                                       holder.capacity.setVisibility(View.VISIBLE);
                                   } else {
                                       holder.capacity.setVisibility(View.GONE);
                                       holder.divider.setVisibility(View.GONE);
                                       holder.group_status.setVisibility(View.GONE);
                                       holder.group_status_tv.setVisibility(View.VISIBLE);
                                       holder.group_status_tv.setText(R.string.has_not_launched);
                                   }
                                   break;
                               }
                               
                               break;
                           case 2:
                               holder.type.setText(R.string.exclusive_single);
                               holder.type.setBackgroundColor(context.getResources().getColor(R.color.blue));
                               holder.unit.setText(String.format(context.getString(R.string.exclusive_price), detail.getUpperLimit()));
                               holder.date.setVisibility(View.GONE);
                               holder.adventureContent.setVisibility(View.GONE);
                               holder.image.clearColorFilter();
                               holder.status.setVisibility(View.GONE);
                               // without any sku on sale the banquet counts as out of stock
                               boolean sold = true;
                               // The same stock rule as the other exclusive cards: without a
                               // Selling sku the card is grayed and marked out of stock.
                               if (null != detail.getSkus() && detail.getSkus().size() != 0) {
                                   for (BanquentDetail.BanquetSku sku : detail.getSkus()) {
                                       if (BanquentStatus.fromString(sku.getStatus()) == BanquentStatus.Selling) {
                                           sold = false;
                                           break;
                                       }
                                   }
                               }
                               if (sold) {
                                   holder.status.setVisibility(View.VISIBLE);
                                   holder.status.setImageResource(R.drawable.out_of_stock);
                                   holder.image.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                               }
                               break;
                           
                       }
                       recommendView.setOnClickListener(new OnClickListener() {

                           @Override
                           public void onClick(View v) {
                           		Intent intent = new Intent(mContext, BanquetDetailActivity.class);
                           		intent.putExtra("banquet", banquent);
                                   intent.putExtra("sendAnalysis", true);
                           		mContext.startActivity(intent);
                           }
                       });
                       
                       // Each card goes into the list chosen by this group's size.
                       if (mRecommend.get(j).getFeasts().size()>1) {
                       	myLinearlayout.addView(recommendView);
                       }else {
                       	linearLayout.addView(recommendView);
                       }
                       
                       int w = View.MeasureSpec.makeMeasureSpec(0,
            					View.MeasureSpec.UNSPECIFIED);
            			int h = View.MeasureSpec.makeMeasureSpec(0,
            					View.MeasureSpec.UNSPECIFIED);
            			recommendView.measure(w, h);
            			// The last card of this group sets the height of this group's tail item.
            			mHeight = recommendView.getMeasuredHeight();
                  }
                  
                  // The tail is built per group, so each scrolling group gets its own more item
                  // and URL.
                  if (mRecommend.get(j).getFeasts().size()>1) {
            			View MmoreItem = LayoutInflater.from(context).inflate(
            					R.layout.tailor_horizontal_list_more_item, null);
            			LinearLayout linear = (LinearLayout) MmoreItem.findViewById(R.id.linear);
            			
            			linear.setLayoutParams(new LinearLayout.LayoutParams(
            					LayoutParams.WRAP_CONTENT, mHeight));
            			myLinearlayout.addView(MmoreItem);
            			myHorizontalScrollView.init(myLinearlayout, MmoreItem,
            					finalUrl);
            		}
                  
                  	// Added inside the loop, so every group that has feasts adds one row.
                  	addView(mMoreItemContainer);
        			
				}
			}
        }
        
        
        // Hot sellers use their own card layout with an image, a nickname and a host count, and no
        // ViewHolder.
        if(showSellers()) {
        	View mMoreItemContainer = LayoutInflater
					.from(context).inflate(R.layout.tailor_my_horizontal_list,
							null);
			MyHorizontalScrollView myHorizontalScrollView=(MyHorizontalScrollView) mMoreItemContainer
					.findViewById(R.id.tailor_myhorizontal_list);
			myHorizontalScrollView.setViewPager(viewPager);
			HorizontalScrollView horizontalScrollView = (HorizontalScrollView) mMoreItemContainer
					.findViewById(R.id.tailor_horizontal_list);
			TextView LlistTitle=(TextView) mMoreItemContainer
					.findViewById(R.id.tailor_horizontal_list_kind);
			LinearLayout myLinearlayout = (LinearLayout) mMoreItemContainer
					.findViewById(R.id.tailor_myhorizontal_list_item);
			LinearLayout linearLayout = (LinearLayout) mMoreItemContainer
					.findViewById(R.id.tailor_horizontal_list_item);
			Button LlistMoreBtn=(Button) mMoreItemContainer
					.findViewById(R.id.tailor_horizontal_more_btn);
			// The build-time copy of the hot-seller URL; the button rebuilds it at tap time with
			// the current mCityID.
			String finalUrl = "http://mobile.banquet-app.example/hot/host?cityID="+mCityID;
			LlistMoreBtn.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	String finalUrl = "http://mobile.banquet-app.example/hot/host?cityID="+mCityID;
                	Intent intent = new Intent(mContext,
                            CommonWebViewActivity.class);
                    intent.putExtra("content_url", finalUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    
                }
            });
			int Size=0;
			// A fixed title, not taken from the data.
			LlistTitle.setText("热门料理人");
			// The number of 120 dp cards that fit across the screen, rounded down by the integer
			// division. If the screen width is 1080 and dip2px gives 360, count is 3.
			int count=ScreenUtils.getWidth(mContext)/DensityUtil.dip2px(mContext, 120);
			Log.i("===", ""+count+"====================");
			// Unlike the feast rows, the threshold here is count rather than two: with count 3,
			// three or more sellers use the scrolling container and the more button.
			if (this.mSellers.size()>=count) {
				Size=this.mSellers.size();
				myLinearlayout.removeAllViews();
				horizontalScrollView.setVisibility(View.GONE);
				linearLayout.setVisibility(View.GONE);
				myHorizontalScrollView.setVisibility(View.VISIBLE);
				myLinearlayout.setVisibility(View.VISIBLE);
				LlistMoreBtn.setVisibility(View.VISIBLE);
			}else {
				Size=this.mSellers.size();
				linearLayout.removeAllViews();
				horizontalScrollView.setVisibility(View.VISIBLE);
				linearLayout.setVisibility(View.VISIBLE);	
				myHorizontalScrollView.setVisibility(View.GONE);
				 myLinearlayout.setVisibility(View.GONE);
				 LlistMoreBtn.setVisibility(View.GONE);
			}
        for (int i = 0; i <Size; i++) {
        	// seller and userID are final so the click handler below can use them.
        	final Seller  seller=mSellers.get(i);
        	final int userID = mSellers.get(i).getUserId();
                View hckView = LayoutInflater.from(context).inflate(
                        R.layout.banquet_list_hot_cooker, null);
                ImageView cookerImage = (ImageView) hckView
                        .findViewById(R.id.banquet_hot_cooker_item_image);
                TextView cookerName = (TextView) hckView
                        .findViewById(R.id.banquet_hot_cooker_name);
                TextView cookerIntroduce = (TextView) hckView
                        .findViewById(R.id.banquet_hot_cooker_introduce);
                ImageLoader.getInstance().displayImage(
                		mSellers.get(i).getImageUrl(), cookerImage,
                        PhotoUtils.normalImageOptions);
                cookerName.setText(mSellers.get(i).getNickname());
                // The intro text wraps the seller's host count in fixed text.
                cookerIntroduce.setText("举办了"
                        + mSellers.get(i).getHostCount() + "场");
                hckView.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // At tap time the profile is read from the attendee cache by user ID and
                        // parsed with Gson. It is then passed to the profile screen along with the
                        // ID.
                        Gson gson = new Gson();
                        String userInfoStr = CacheUtils.getAttendee(userID, mContext);
                        PersonInfo userInfo = gson.fromJson(userInfoStr,
                                PersonInfo.class);
                        Intent intent = new Intent(mContext,
                                UserInformationActivityNew.class);
                        intent.putExtra("user_info", userInfo);
                        intent.putExtra("attendee_id", userID);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });
                // The same count threshold chooses the list for each card.
                if (mSellers.size()>=count) {
                	myLinearlayout.addView(hckView);
                }else {
        			linearLayout.addView(hckView);
                }
                
                int w = View.MeasureSpec.makeMeasureSpec(0,
    					View.MeasureSpec.UNSPECIFIED);
    			int h = View.MeasureSpec.makeMeasureSpec(0,
    					View.MeasureSpec.UNSPECIFIED);
    			hckView.measure(w, h);
    			// The seller card's natural height sizes this row's tail item.
    			mHeight = hckView.getMeasuredHeight();
            }
        
        
        // The tail item is added only in the scrolling case, matching the container chosen above.
        if (mSellers.size()>=count) {
			View MmoreItem = LayoutInflater.from(context).inflate(
					R.layout.tailor_horizontal_list_more_item, null);
			LinearLayout linear = (LinearLayout) MmoreItem.findViewById(R.id.linear);
			
			linear.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, mHeight));
			myLinearlayout.addView(MmoreItem);
			myHorizontalScrollView.init(myLinearlayout, MmoreItem,
					finalUrl);
		}
        
        	addView(mMoreItemContainer);
            
        }
        
    }  
  
    /**
     * A null list and an empty list both mean the collections row is skipped.
     */
    private boolean showCollection() {  
        if (mCollection == null || mCollection.size() == 0) {
            return false;  
        }  
          
        return true;  
    }  
    
    /**
     * Only checks that groups exist; setData also checks each group's feast count before making
     * its row.
     */
    private boolean showRecommend(){
    	 if (mRecommend == null || mRecommend.size() == 0) {
             return false;  
         }  
           
         return true;  
    }
    /**
     * A null or empty followed list skips the followed row.
     */
    private boolean showFollow(){
   	 if (mFollow == null || mFollow.size() == 0) {
            return false;  
        }  
          
        return true;  
   }
    /**
     * A null or empty seller list skips the hot-seller row.
     */
    private boolean showSellers(){
    	 if (mSellers == null || mSellers.size() == 0) {
             return false;  
         }  
           
         return true;  
    }
    
    /**
     * Reads mTmpBanners, the list from the latest setData, not the copy in mBanners.
     */
    private boolean showBanner() {
        if (mTmpBanners == null || mTmpBanners.size() == 0) {
            return false;
        }
  
        return true;
    }  
    /**
     * Replaced on each setData call by a listener created with that call's mContext.
     */
    private AttendeeAvatarListener mAvatarListener;

    /**
     * Holds the views of one feast card. The constructor fills the annotated fields from the card
     * view by their IDs.
     */
    public class ViewHolder{
        @ViewInject(R.id.banquet_recommend_item_user_head)
        RoundImageView head;
  
        @ViewInject(R.id.banquet_recommend_item_image)
        ImageView image;
  
        @ViewInject(R.id.banquet_recommend_item_title)
        TextView title;
  
        @ViewInject(R.id.banquet_recommend_item_type)
        TextView type;
  
        @ViewInject(R.id.banquet_recommend_item_price)
        TextView price;
  
        @ViewInject(R.id.banquet_recommend_item_price_unit)
        TextView unit;
  
        /**
         * The status overlay image drawn over the cover.
         */
        @ViewInject(R.id.banquet_recommend_list_item_status_bg)
        ImageView status;
  
        /**
         * The badge shown when orders reach the lower limit.
         */
        @ViewInject(R.id.banquet_recommend_item_group_status)
        ImageView group_status;
  
        /**
         * The text shown in place of the badge when a feast ended or timed out without enough
         * orders.
         */
        @ViewInject(R.id.banquet_recommend_item_group_status_tv)
        TextView group_status_tv;
  
        /**
         * Shown for type 1 feasts and hidden for type 2.
         */
        @ViewInject(R.id.recommend_adventure_capacity_content)
        LinearLayout adventureContent;
  
        @ViewInject(R.id.banquet_recommend_item_capacity)
        TextView capacity;
        
        @ViewInject(R.id.banquet_recommend_item_address)
        TextView address;
  
        @ViewInject(R.id.banquet_recommend_item_date)
        TextView date;
  
        @ViewInject(R.id.divider)
        View divider;
        

        /**
         * The injection has to run before any field is read, which is why the card code creates
         * the holder right after inflating the card.
         */
        public ViewHolder(View convertView) {
            ViewUtils.inject(this, convertView);  
        }  
    } 

    /**
     * Set only by getCount, when it doubles a two-banner list. While it is set, displayBanner
     * halves the dot count and onPageSelected reduces the dot index by two, so both go back to the
     * two real banners.
     */
    private boolean isLessThan2 = false;
    
    /**
     * Scratch value: the natural height of the most recently measured card, used for each row's
     * tail item.
     */
    private int mHeight;
    // 显示轮播图
    private View mBannerContainer;

    /**
     * Handler checks this for null and does nothing until a banner has been built.
     */
    private MyViewPager bannerViewPager;

    /**
     * Holds one dot for each real banner; onPageSelected uses the dot index to find a child.
     */
    private LinearLayout dotContainer;

    /**
     * Created again on each displayBanner call; only the first call uses it to add dots.
     */
    private LinearLayout.LayoutParams mBannerDotLp;

    /**
     * Shared by the auto-advance step and the swipe listener, both on the view's thread; the
     * timer moves on from this page.
     */
    private int currentItem = 0;

    private BannerPagerAdapter mBannerAdapter;

    /**
     * The list the adapter and the click handlers read; a copy of mTmpBanners made when the
     * banner is first built, so the adapter's doubling leaves the caller's list alone.
     */
    private ArrayList<Banquents.Banner> mBanners;

    /**
     * The banner list from the latest setData, as given; it is only read to decide whether to show
     * the banner and for the first copy.
     */
    private ArrayList<Banquents.Banner> mTmpBanners;

    /**
     * Null while the timer is stopped. The page listener and MSG_RESUME check for null before
     * starting it again.
     */
    private ScheduledExecutorService scheduledExecutorService;
 
    /**
     * Each dot uses dotWidth for both its width and height, with 20 px margins on the left and
     * right.
     */
    private View displayBanner() {
        int dotWidth = (int) context.getResources().getDimension(
                R.dimen.food_detail_image_index_height);
        mBannerDotLp = new LinearLayout.LayoutParams(dotWidth, dotWidth);
        mBannerDotLp.rightMargin = 20;
        mBannerDotLp.leftMargin = 20;
        // Only the first call builds anything. Later calls return the same container, with the
        // pages and dots from the first banner list.
        if (mBannerContainer == null) {
            mBannerContainer = LayoutInflater.from(context).inflate(
                    R.layout.banquet_banner, null);
            bannerViewPager = (MyViewPager) mBannerContainer
                    .findViewById(R.id.banquet_banner_viewpager);
            dotContainer = (LinearLayout) mBannerContainer
                    .findViewById(R.id.banquet_dot_container);
            mBanners = new ArrayList<Banquents.Banner>(mTmpBanners);
            // The page cache is emptied before the new adapter starts filling it by banner index.
            imageViews.clear();
            mBannerAdapter = new BannerPagerAdapter();
            bannerViewPager.setAdapter(mBannerAdapter);
            dotContainer.removeAllViews();
            // count starts as the number of list entries. With two banners doubled to four, 4 / 2
            // gives two dots.
            int count = mBanners.size();  
            if (isLessThan2) {
                count = count / 2;
            }
            // A single banner gets no dots, no page listener and no timer, and getCount reports
            // one page for it.
            if (count > 1) {
                for (int j = 0; j < count; j++) {
                    View dot = new View(context);
                    dot.setBackgroundResource(R.drawable.dot_normal);
                    dotContainer.addView(dot, mBannerDotLp);
                }
                // The first dot starts focused, to match currentItem 0.
                dotContainer.getChildAt(0).setBackgroundResource(R.drawable.dot_focused);
                bannerViewPager.setOnPageChangeListener(new BannerPagerChangeListener());
                // The first automatic advance comes five seconds after this.
                startBanner();
                // Sets 200 ms as the usual scroll time, which handler also returns to after each
                // automatic advance.
                resetScrollDuration(200);
            }

        }
        return mBannerContainer;
    }
 
    /**
     * Installed into bannerViewPager at most once; while it is null, the reflection has not yet
     * succeeded.
     */
    private FixedSpeedScroller mBannerScroller;

    /**
     * Replaces ViewPager's private mScroller by reflection the first time it is called, and after
     * that only changes the duration. If the field cannot be found or set, it prints the error and
     * returns with mBannerScroller still null, so the next call tries again.
     */
    private void resetScrollDuration(int duration) {
        if (mBannerScroller == null) {
            try {
                // Relies on ViewPager keeping a private field with exactly this name.
                Field mField = ViewPager.class.getDeclaredField("mScroller");
                mField.setAccessible(true);

                mBannerScroller = new FixedSpeedScroller(
                        bannerViewPager.getContext(), new AccelerateInterpolator());
                mField.set(bannerViewPager, mBannerScroller);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        mBannerScroller.setmDuration(duration);
    }
 
    /**
     * shutdown stops any further ticks from starting. Setting the field to null lets MSG_RESUME
     * and the page listener start the timer again. A second call does nothing.
     */
    public void stopBanner() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    } 

    /**
     * Creates a new executor on every call and schedules mRun: first after five seconds, then five
     * seconds after each run finishes.
     */
    public void startBanner() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleWithFixedDelay(mRun, 5, 5, TimeUnit.SECONDS);
    }
 
    /**
     * This runs on the executor thread, so it leaves the index and the page change to handler,
     * which runs on the thread that owns the views.
     */
    private Runnable mRun = new Runnable(){
        @Override  
        public void run() {
            handler.sendEmptyMessage(MSG_SHOW);  
        }
    };
  
    /**
     * Message codes for handler: MSG_SHOW advances the banner, MSG_PAUSE stops the timer, and
     * MSG_RESUME starts it only if it is stopped.
     */
    public static final int MSG_RESUME = 0x97;
    public static final int MSG_PAUSE = 0x98;
    public static final int MSG_SHOW = 0x99;
    /**
     * Created during construction with no Looper given, so it runs on the Looper of the thread
     * that built this view.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW:
                    if (bannerViewPager == null) {
                        break;
                    }
                    try {
                        // An automatic advance scrolls over 1000 ms, and the duration goes back to
                        // 200 straight after the call.
                        resetScrollDuration(1000);
                        // The pre-increment makes the first tick move from page 0 to page 1. With
                        // Integer.MAX_VALUE pages the index just keeps growing.
                        bannerViewPager.setCurrentItem(++currentItem, true);// 切换当前显示的图片
                        resetScrollDuration(200);
                    } catch (Throwable e) {
                    }
                    break;
                case MSG_RESUME:
                    // The null check keeps a running timer from getting a second executor.
                    if (null == scheduledExecutorService) {
                        startBanner();
                    }
                    break;
                case MSG_PAUSE:
                    stopBanner();
                    break;
            }
        }  
    };
 
    /**
     * Pauses the timer while the user drags, resumes it when the pager settles, and moves the
     * focused dot to the selected page's banner.
     */
    private class BannerPagerChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * The index of the dot that is currently focused, so it can be reset when another page is
         * selected.
         */
        private int oldPosition = 0;

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:// 停止轮播
                    // Dragging posts MSG_PAUSE, which shuts the timer down.
                    handler.sendEmptyMessage(MSG_PAUSE);
                    break;
                case ViewPager.SCROLL_STATE_IDLE:// 开始轮播
                    // When the pager settles after a drag the timer is gone, so MSG_RESUME
                    // restarts it. When it settles after an automatic advance the timer is still
                    // running, and nothing is posted.
                    if (scheduledExecutorService == null) {
                        handler.sendEmptyMessage(MSG_RESUME);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            try {
                // The timer's next step then continues from wherever the user swiped to.
                currentItem = position;
                
                // Maps the endless page index back to a dot. With three banners, position 5 gives
                // 5 % 3 = 2. With two banners doubled to four, position 7 gives 7 % 4 = 3, then 3
                // % 2 = 1, the second dot.
                int rulePos = position % mBanners.size();
                if(isLessThan2) {
                    rulePos = rulePos % 2;
                }
                dotContainer.getChildAt(oldPosition).setBackgroundResource(
                        R.drawable.dot_normal);
                dotContainer.getChildAt(rulePos).setBackgroundResource(
                        R.drawable.dot_focused);
                oldPosition = rulePos; 
            } catch (Throwable e) {
                // If the dot lookup throws, both indices go back to 0.
                currentItem = 0;
                oldPosition = 0;
            }  
        } 
    } 
 
    /**
     * Page views cached by banner index and reused for every pager position that maps to that
     * index.
     */
    private ArrayList<View> imageViews = new ArrayList<View>();  
    
    /**
     * Shows the banners as a very long run of pages so the pager can keep moving forward.
     * destroyItem does nothing, so pages are only moved between parents in instantiateItem.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        /**
         * Returns 0 for no banners, one page for one banner, and Integer.MAX_VALUE otherwise. A
         * list of exactly two is first doubled in place to four and isLessThan2 is set. Since the
         * size is then four, later calls take the last branch and do not double it again.
         */
        @Override
        public int getCount() {
            int count = 0;  
            if (mBanners == null || mBanners.size() == 0) {
                count = 0;
            } else if (mBanners.size() == 2) {
                mBanners.addAll(mBanners);
                isLessThan2 = true;
                count = Integer.MAX_VALUE;
            } else if (mBanners.size() == 1) {
                count = mBanners.size();
            } else {
                count = Integer.MAX_VALUE;
            }
            return count;
        } 
  
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        } 

        @Override
        public Object instantiateItem(ViewGroup container, final int pos) {
            // Reduces the page index to a banner index; for example, page 10 with 4 entries gives
            // 2.
            final int positionReality = pos % mBanners.size();  
            View view = null;
            // get throws for an index that is not cached yet; the catch leaves view null, so a new
            // page is built.
            try {
                view = imageViews.get(positionReality);
            } catch (Throwable e) {  
            }  
 
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.image_progress_item, null);
                ImageView iv = (ImageView) view.findViewById(R.id.banquet_image_item);
                final TasksCompletedView pb = (TasksCompletedView) view
                        .findViewById(R.id.banquet_image_progress_item);
                final TextView tv = (TextView) view.findViewById(R.id.image_load_fail_tv);

                // Loads with no display options. The listener drives the progress view and shows
                // the failure text if loading fails.
                ImageLoader.getInstance().displayImage(
                        mBanners.get(positionReality).getImageUrl(), iv, null,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // The progress view starts at zero for each load.
                                pb.setProgress(0);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
                                pb.setVisibility(View.GONE);
                                tv.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                    Bitmap loadedImage) {
                                pb.setVisibility(View.GONE);
                                tv.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        }, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri, View view,
                                    int current, int total) {
                                // An integer percentage; for example, 512 of 2048 gives 25.
                                int p = current * 100 / total;
                                pb.setProgress(p);
                            }
                        });
                iv.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Reads the banner by its index when tapped and opens its link in the web
                        // view, passing its identifier as well.
                        Banquents.Banner banner = mBanners.get(positionReality);
                        Intent intent = new Intent(mContext,
                                CommonWebViewActivity.class);
                        intent.putExtra("content_url", banner.getLinkUrl());

                        intent.putExtra("bannerIdentifier",
                                banner.getIdentifer());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });
                // Appended to the cache, so its index is its place in creation order.
                imageViews.add(view);
            }

            // The same view may already be in the pager under another position. A view can have
            // only one parent, so it is detached before it is added here.
            try {
                ViewGroup parentView = (ViewGroup) view.getParent();
                if (parentView != null) {  
                    parentView.removeView(view);
                }
            } catch (Throwable e) {
            } 
            container.addView(view);
            return view;
        } 
  
        /**
         * With this empty, the pager never removes pages itself; the reparenting in
         * instantiateItem handles reuse.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

    }
  
  
}
