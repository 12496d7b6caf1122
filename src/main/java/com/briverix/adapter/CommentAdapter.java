/*
 * Lists banquet reviews, with an optional summary row at position 0 that is built from a
 * SellerComment when isShowEvaluate is true. Each review row shows the avatar, name, rating, an
 * event line with its date, text capped at three lines, and a row of thumbnails sized to the
 * screen width. When a review has more images than fit, the last slot becomes a darkened tile
 * showing the total count. The thumbnail geometry is computed once from screenWidth in the
 * constructor. getItem, getView and onItemClick all shift positions by one for the header.
 * onItemClick only works if the caller registers the adapter as the list's listener.
 */
package com.briverix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briverix.android.briverix.model.Banquent.Review;
import com.briverix.android.briverix.model.Banquent.SellerComment;
import com.briverix.listener.AttendeeAvatarListener;
import com.briverix.utils.DensityUtil;
import com.briverix.view.ReviewRatingBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.briverix.android.briverix.BanquetCommentDetailActivity;
import net.briverix.android.briverix.BigImageActivity;
import net.briverix.android.briverix.R;

/**
 * 酒会评论列表适配器
 */
public class CommentAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	/**
	 * Source of the header row. When it is null, the header keeps its layout defaults.
	 */
	private SellerComment mComment;
	private List<Review> mReviewList;
	private Context mContext;
	private LinearLayout.LayoutParams mParams;
	/**
	 * Set by initData: mImageNum is how many thumbnails fit on one row, and mSurplusSpace is the
	 * right margin given to each, capped at maxSpaceWidth.
	 */
	private int mScreenWidth,mSurplusSpace,mImageNum, maxSpaceWidth;
	/**
	 * Indexed by Date.getDay(), so index 0 is read as Sunday and the array needs seven entries.
	 */
	private String[] weekDays;
	/**
	 * When true, position 0 is the summary row and every review sits one position later.
	 */
	private boolean isShowEvaluate;

	public CommentAdapter(List<Review> reviewList,Context context, int screenWidth) {
		// Without a SellerComment the header is switched off, so positions map straight to
		// reviews.
		this(reviewList, null, context, screenWidth, false);
	}

	public CommentAdapter(List<Review> reviewList,SellerComment comment,Context context, int screenWidth, boolean isShowEvaluate) {
		this.mReviewList = reviewList;
		this.mContext = context;
		this.mScreenWidth = screenWidth;
		this.isShowEvaluate = isShowEvaluate;
		this.mComment = comment;
		initData();
	}
	
	private void initData(){
		weekDays = mContext.getResources().getStringArray(R.array.week_days);
		maxSpaceWidth = DensityUtil.dip2px(mContext, 15);
		int spaceWidth = DensityUtil.dip2px(mContext, 5);// 图片之间的间隔（dp）
		int imageWidth = DensityUtil.dip2px(mContext, 66);//图片的宽(dp)
		// Adds one spare gap to the width because n images need only n-1 gaps between them. For
		// example, at 2px per dp: space 10, image 132 and screen 720 give 730 / 142 = 5 images.
		// screenWidth must be at least one image wide, because the next line divides by this
		// count.
		mImageNum = (spaceWidth + mScreenWidth) / (spaceWidth + imageWidth);
		// Shares the leftover width among the images as extra gap. Continuing the example: 730 %
		// 142 = 20, 20 / 5 = 4, plus 10 gives 14px, which is under the 30px cap.
		mSurplusSpace = (spaceWidth + mScreenWidth) % (spaceWidth + imageWidth) / mImageNum + spaceWidth;
		mSurplusSpace = mSurplusSpace > maxSpaceWidth ? maxSpaceWidth : mSurplusSpace;
		// Every thumbnail and the count tile share this one LayoutParams object, so they all get
		// the same size and rightMargin.
		mParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
	}
	
	/**
	 * 根据TextView的长度,与TextView的一行最大的宽度比较，获取TextView可以显示的行数。
	 */
	private int getLines(TextView tv, String content) {
		// Uses the whole screen width as the line width. For example, 1500px of text on a 720px
		// screen gives ceil(2.08) = 3 lines; empty text gives 0.
		float width = tv.getPaint().measureText(content);
		int lines = (int) Math.ceil(width / mScreenWidth);
		// 可能有换下一行的动作，所以不能超过3行
		if (lines > 3) {
			lines = 3;
		}
		return lines;
	}
	
	public void setIsShowEvaluate(boolean isShowEvaluate) {
		this.isShowEvaluate = isShowEvaluate;
	}

	public boolean isShowEvaluate() {
		return isShowEvaluate;
	}
	
	private boolean showEvaluate(){
		return isShowEvaluate;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but the header row is still counted when it is shown.
		int count = mReviewList != null ? mReviewList.size() : 0;
		if (showEvaluate()) {
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Same header offset as in getView; the header row stands for the SellerComment.
		if (showEvaluate()) {
			return position == 0 ? mComment : mReviewList.get(position - 1);
		}
		return mReviewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0 && showEvaluate()) {
			// The header is inflated fresh on every call and is never tagged. If it later comes
			// back as a recycled convertView for a review row, the null-tag branch below replaces
			// it.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.evaluate,null);
			if (mComment != null ) {
				TextView numView = (TextView) convertView.findViewById(R.id.host_evalutaion_num);
				numView.setText(String.format(mContext.getString(R.string.receive_comments),mComment.getCount()));
				ReviewRatingBar rRatingBar = (ReviewRatingBar) convertView.findViewById(R.id.host_comment_ratingbar);
				// Unboxes the score, so the SellerComment must carry a non-null score.
				rRatingBar.setRating(mComment.getScore().floatValue());
				TextView scoreView = (TextView) convertView.findViewById(R.id.evaluate_score);
				scoreView.setText(String.valueOf(mComment.getScore()));
				TextView craftView = (TextView) convertView.findViewById(R.id.craft_score);
				craftView.setText(String.format(mContext.getString(R.string.craft_score), mComment.getCookScore()));
				TextView envView = (TextView) convertView.findViewById(R.id.environment_score);
				envView.setText(String.format(mContext.getString(R.string.environment_score),mComment.getEnvScore()));
				TextView attitudeView = (TextView) convertView.findViewById(R.id.receive_guests_score);
				attitudeView.setText(String.format(mContext.getString(R.string.guestes_score),mComment.getAttitudeScore()));
			}
		}else{
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.banquet_comment_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				if (holder == null) {
					// Here convertView is a recycled header with no ViewHolder, so a review row is
					// inflated in its place.
					convertView = LayoutInflater.from(mContext).inflate(R.layout.banquet_comment_item, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				}
			}
			if (showEvaluate()) {
				// Removes the header slot so the position becomes an index into mReviewList.
				position--;
			}
			Review review = mReviewList.get(position);
			ImageLoader.getInstance().displayImage(review.getReviewer().getAvatarURLSmall().get(),holder.head, PhotoUtils.avatarImageOptions);
			// AttendeeAvatarListener is given the reviewer through this tag.
			holder.head.setTag(mReviewList.get(position).getReviewer());
			holder.head.setOnClickListener(new AttendeeAvatarListener(mContext));
			holder.name.setText(review.getReviewer().getNickName());
			holder.stars.setRating(review.getScore().floatValue());
			// A review whose banquet is missing has no title and no date, so the line stays empty.
			String issueSting = review.getEvent().getTitle() == null ? "" : mContext.getString(R.string.participate_activities)+review.getEvent().getTitle()+"  "+formatDate(review.getEvent().getTime());
			holder.issue.setText(issueSting);
			holder.issue.setLines(getLines(holder.issue, issueSting));
			holder.comment.setText(review.getContent());
			holder.comment.setLines(getLines(holder.comment, review.getContent()));
			// setLines fixes the height from getLines; maxLines and the end ellipsis then cut
			// longer text at three lines.
			holder.comment.setMaxLines(3);
			holder.comment.setEllipsize(TextUtils.TruncateAt.END);
			// A recycled row still holds the previous review's thumbnails, so they are cleared
			// before new ones are added.
			holder.images.removeAllViews();
			final ArrayList<String> imageUrls = review.getImageUrls();
			// getImageUrls must return a list, not null.
			if (imageUrls.isEmpty()) {
				holder.images.setVisibility(View.GONE);
			}else{
				holder.images.setVisibility(View.VISIBLE);
				// Takes the smaller of the image count and mImageNum; for example, 7 URLs with
				// mImageNum 5 shows 5 thumbnails.
				int count = imageUrls.size() >= mImageNum ? mImageNum : imageUrls.size();
				for (int i = 0; i < count; i++) {
					String url = imageUrls.get(i);
					final ImageView imageView = new ImageView(mContext);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					mParams.rightMargin = mSurplusSpace;
					imageView.setLayoutParams(mParams);
					// The tag holds the thumbnail's index, which the click handler sends to
					// BigImageActivity as the image to open first, along with the full URL list.
					imageView.setTag(i);
					ImageLoader.getInstance().displayImage(url, imageView, PhotoUtils.normalImageOptions);
					imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,BigImageActivity.class);
							intent.putExtra("current_image_index", Integer.parseInt(imageView.getTag().toString()));
							intent.putExtra("cloud_images", imageUrls);
							// NEW_TASK allows startActivity to be called from a context that may
							// not be an Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					});
					holder.images.addView(imageView);
					
				}
				// With more images than slots, the last thumbnail is replaced by a tile showing
				// that image darkened, with the total count on top. For example, with 7 URLs and
				// mImageNum 5, slots 0 to 3 stay and slot 4 becomes the tile showing 7. The tile
				// has no click listener.
				if (imageUrls.size() > mImageNum ) {
					RelativeLayout relativeLayout = new RelativeLayout(mContext);
					ImageView moreView = new ImageView(mContext);
					TextView moreTipView = new TextView(mContext);
					relativeLayout.setLayoutParams(mParams);
					moreTipView.setLayoutParams(mParams);
					moreView.setLayoutParams(mParams);
					moreView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ImageLoader.getInstance().displayImage(imageUrls.get(mImageNum-1), moreView, PhotoUtils.normalImageOptions);
					moreView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
					moreTipView.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
					moreTipView.setTextColor(mContext.getResources().getColor(R.color.host_guest_end_divider));
					moreTipView.setText(String.format(mContext.getString(R.string.total_image_count),imageUrls.size()));
					relativeLayout.addView(moreView);
					relativeLayout.addView(moreTipView);
					// Removes the plain thumbnail at mImageNum-1 so the row keeps exactly
					// mImageNum slots once the tile is added.
					holder.images.removeViewAt(mImageNum-1);
					holder.images.addView(relativeLayout);
				}
			}
			
		}
		return convertView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(showEvaluate()){
			// Applies the same header offset as getView, so a tap on the header gives -1.
			position--;
		}
		// the evaluate header row has no review behind it
		if (position < 0) {
			return;
		}
		Review reivew = mReviewList.get(position);
		Intent intent = new Intent(mContext, BanquetCommentDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("review_detail", reivew);
		mContext.startActivity(intent);
	}
	
	class ViewHolder {
		@ViewInject(R.id.banquet_comment_item_head)
		ImageView head;
		@ViewInject(R.id.banquet_comment_item_user_name)
		TextView name;
		@ViewInject(R.id.banquet_comment_item_stars)
		ReviewRatingBar stars;
		@ViewInject(R.id.banquet_comment_item_issue)
		TextView issue;
		@ViewInject(R.id.banquet_comment_item_comment)
		TextView comment;
		@ViewInject(R.id.banquet_comment_item_image)
		LinearLayout images;

		public ViewHolder(View convertView) {
			ViewUtils.inject(this, convertView);
		}
	}
	
	private String formatDate(Date date){
		// With no date, the event line ends right after the title.
		if (date == null) return "";
		// Uses the Date getters in the device's local time. getMonth is zero-based, hence the +1,
		// and getDay (0 to 6) indexes weekDays.
		return String.format(mContext.getString(R.string.month_day), date.getMonth()+1,date.getDate())+" "
				+weekDays[date.getDay()]+" "+String.format(mContext.getString(R.string.banquet_format_time),date.getHours(), date.getMinutes())
				+" ";
	}


}
