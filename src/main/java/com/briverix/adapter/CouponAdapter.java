/*
 * Lists a user's coupons, optionally preceded by a text row that opens a web page about coupons.
 * Each coupon row shows the title, face value, notice and end date. The row's background, text
 * colours and stamp follow the coupon's status. The caller marks one coupon through
 * setSelectedPosition, which redraws that row with a check mark and reduced opacity. getCount and
 * getView account for the optional first row when it is shown.
 */
package com.briverix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.android.briverix.model.user.Coupon;
import com.briverix.utils.StrUtil;

import java.util.ArrayList;

import net.briverix.android.briverix.CommonWebViewActivity;
import net.briverix.android.briverix.R;

public class CouponAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ArrayList<Coupon> couponsList = null;
	/**
	 * Page opened by the about row in CommonWebViewActivity.
	 */
	private String coupon_url = "http://coupon-info.example/about";
	/**
	 * An index into couponsList, not a list position; -1 means no coupon is selected.
	 */
	private int selectedPosition = -1;
	/**
	 * Read on every getCount and getView call. Set it before attaching the adapter, or call
	 * notifyDataSetChanged after changing it.
	 */
	public boolean isShowAbout;
	
	public CouponAdapter(Context context, ArrayList<Coupon> items) {
		this.mContext = context;
		this.couponsList = items;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void setSelectedPosition(int position){
		this.selectedPosition = position;
		// Redraws the list so the old row loses its mark and the new one gains it.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		if(couponsList != null){
			count = couponsList.size();
		}
		if (showAbout()) {
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return couponsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (position == 0 && showAbout()) {
			// The about row is built new each time and never tagged. When it comes back as a
			// recycled convertView, the null tag sends getView into the inflate path.
			TextView aboutView = new TextView(mContext);
			view = aboutView;
			aboutView.setText(R.string.about_coupon);
			aboutView.setTextColor(mContext.getResources().getColor(R.color.blue));
			aboutView.setGravity(Gravity.CENTER_HORIZONTAL);
			// These padding values are in pixels, not dp.
			aboutView.setPadding(0,10,0,10);
			aboutView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,CommonWebViewActivity.class);
					intent.putExtra("content_url", coupon_url);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			});
			return view;
		}else{
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.coupon_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				if(holder == null){
					// Recursing with a null convertView inflates and tags a proper coupon row.
					return getView(position, null, parent);
				}
			}
			if (showAbout()) {
				// From here on, position is the coupon index, which is what selectedPosition is
				// compared against.
				position--;
			}
			Coupon item = couponsList.get(position);
			holder.title.setText(item.getTitle());
			holder.denomination.setText(item.getDenomination()+"");
			holder.condition.setText(item.getNotice());
			holder.endTime.setText(String.format(mContext.getString(R.string.coupon_endtime) ,StrUtil.formatDate(item.getEndTime())));
			// Both branches set visibility and alpha because a recycled row keeps whatever state
			// it last had.
			if (selectedPosition == position) {
				holder.checkedImg.setVisibility(View.VISIBLE);
				holder.itemLayout.setAlpha(.8f);
			}else {
				holder.checkedImg.setVisibility(View.GONE);
				holder.itemLayout.setAlpha(1);
			}
			// The stamp is hidden first and shown again only for Used and Expired coupons.
			holder.status.setVisibility(View.GONE);
			
			// Waiting coupons use the usable background and one text colour. Used and expired
			// coupons share another background and colour, and differ only in their stamp image.
			switch (item.getStatus()) {
			case Waiting:
				holder.itemLayout.setBackgroundResource(R.drawable.bg_coupon_usable);
				holder.condition.setTextColor(mContext.getResources().getColor(R.color.gray_ae));
				holder.endTime.setTextColor(mContext.getResources().getColor(R.color.gray_ae));
				break;
			case Used:
				holder.itemLayout.setBackgroundResource(R.drawable.bg_coupon_already);
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setImageResource(R.drawable.already_used);
				holder.condition.setTextColor(mContext.getResources().getColor(R.color.gray_ec));
				holder.endTime.setTextColor(mContext.getResources().getColor(R.color.gray_ec));
				break;
			case Expired:
				holder.itemLayout.setBackgroundResource(R.drawable.bg_coupon_already);
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setImageResource(R.drawable.already_expired);
				holder.condition.setTextColor(mContext.getResources().getColor(R.color.gray_ec));
				holder.endTime.setTextColor(mContext.getResources().getColor(R.color.gray_ec));
				break;
			default:
				break;
			}
			view = convertView;
		}
		return view;
	}
	
	class ViewHolder{
		@ViewInject(R.id.item_layout)
		private View itemLayout;
		@ViewInject(R.id.coupon_denomination)
		private TextView denomination;
		@ViewInject(R.id.coupon_title)
		private TextView title;
		@ViewInject(R.id.coupon_condition)
		private TextView condition;
		@ViewInject(R.id.coupon_endtime)
		private TextView endTime;
		@ViewInject(R.id.coupon_statues)
		private ImageView status;
		@ViewInject(R.id.coupon_checked)
		private ImageView checkedImg;
		
		public ViewHolder(View view){
			ViewUtils.inject(this, view);
		}
	}
	
	public boolean showAbout(){
		return isShowAbout;
	}

}
