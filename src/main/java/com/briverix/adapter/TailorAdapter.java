/*
 * Shows a user's tailor orders as a single card. setData puts a null placeholder at index 0, which
 * is drawn as the card's title row, followed by the orders; addData appends further orders.
 * getView sets margins so the first row opens the card and the last row closes it. It also turns
 * each order's status code into text through two parallel string arrays. onItemClick must be
 * registered by the caller; it opens TailorDetailActivity for the tapped order and ignores the
 * title row.
 */
package com.briverix.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.android.briverix.model.tailor.TailorOrder;
import com.briverix.utils.StrUtil;

import java.util.ArrayList;

import net.briverix.android.briverix.R;
import net.briverix.android.briverix.TailorDetailActivity;

public class TailorAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private final String TAG = "TailorAdapter";
    
    /**
     * Parallel arrays: the description at index i belongs to the code at index i, so statusDesc
     * must be at least as long as statusCode and in the same order.
     */
    private String[] statusCode,statusDesc;
	private ArrayList<TailorOrder> tailors;
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * Twice the card margin in pixels, used as the side margin; half of it is the title row's top
	 * margin.
	 */
	int marginValue = 0;
	public TailorAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		tailors = new ArrayList<TailorOrder>();
		marginValue = mContext.getResources()
				.getDimensionPixelOffset(R.dimen.card_margin)* 2;
		statusCode = mContext.getResources().getStringArray(R.array.tailor_status_code);
		statusDesc = mContext.getResources().getStringArray(R.array.tailor_status_desc);
	}

	@Override
	public int getCount() {
		// Includes the null title slot at index 0 once setData has received orders.
		return tailors.size();
	}

	@Override
	public Object getItem(int position) {
		return tailors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_tailor, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
			if (vh == null) {
				// A recycled view without a holder is replaced by recursing with no convertView.
				return getView(position, null, parent);
			}
		}
		
		// Index 0 holds the null placeholder, so only the title part is shown and no order is
		// read.
		if (position == 0) {
			vh.title.setVisibility(View.VISIBLE);
			vh.content.setVisibility(View.GONE);
			vh.divider.setVisibility(View.VISIBLE);
			// Each branch changes and reapplies the layout params, because a recycled row may
			// still carry the margins of another position.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.holder.getLayoutParams();
			params.setMargins(marginValue, marginValue/2, marginValue, 0);
			vh.holder.setLayoutParams(params);
		} else {
			vh.title.setVisibility(View.GONE);
			vh.content.setVisibility(View.VISIBLE);
			
			// The last row hides its divider and gets a bottom margin to close the card. For
			// example, setData with 3 orders makes size 4, so position 3 is last; with a single
			// order, position 1 is last.
			if (position == tailors.size()-1) {
				vh.divider.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.holder.getLayoutParams();
				params.setMargins(marginValue, 0, marginValue, marginValue);
				vh.holder.setLayoutParams(params);
			} else {
				vh.divider.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.holder.getLayoutParams();
				params.setMargins(marginValue, 0, marginValue, 0);
				vh.holder.setLayoutParams(params);
			}
			
			vh.date.setText(StrUtil.getInstance(mContext).formatTailorDate(tailors.get(position).getDates()));
			vh.category.setText(tailors.get(position).getDiningType());
			
			// Shown when no code matches. getStatus must be non-null. The loop does not stop at a
			// match, so if a code appears twice the later entry wins.
			String status = "error";
			for(int i = 0;i < statusCode.length;i++){
			    if(tailors.get(position).getStatus().equals(statusCode[i])){
			        status = statusDesc[i];
			    }
			}
			vh.status.setText(status);
		}
		return convertView;
	}
	
	public class ViewHolder {
		@ViewInject(R.id.holder_item_tailor)
		LinearLayout holder;
		@ViewInject(R.id.title_item_tailor)
		LinearLayout title;
		@ViewInject(R.id.content_item_tailor)
		LinearLayout content;
		@ViewInject(R.id.img_item_tailor)
		ImageView img;
		@ViewInject(R.id.date_item_tailor)
		TextView date;
		@ViewInject(R.id.category_item_tailor)
		TextView category;
		@ViewInject(R.id.status_item_tailor)
		TextView status;
		@ViewInject(R.id.divider_item_tailor)
		View divider;
		
		public ViewHolder(View convertView) {
			ViewUtils.inject(this, convertView);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i(TAG, "position: " + position);
		// Reads through the list's adapter so the index matches the drawn rows. The title row
		// returns null and is skipped.
		TailorOrder bean = (TailorOrder) parent.getAdapter().getItem(position);
		if (bean != null) {
			Intent intent = new Intent(mContext, TailorDetailActivity.class);
			intent.putExtra("status", bean.getStatus());
			intent.putExtra("orderId", bean.getId());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
	
	public void setData(ArrayList<TailorOrder> tailors) {
		this.tailors.clear();
		// Empty input leaves the list empty with no title row, so nothing is shown.
		if (tailors.size() > 0) {
			this.tailors.add(0, null);
			this.tailors.addAll(tailors);
		}
		notifyDataSetChanged();
	}
	
	public void addData(ArrayList<TailorOrder> tailors) {
		// Relies on setData having already put the title slot at index 0, since position 0 is
		// always drawn as the title.
		this.tailors.addAll(tailors);
		notifyDataSetChanged();
	}
}
