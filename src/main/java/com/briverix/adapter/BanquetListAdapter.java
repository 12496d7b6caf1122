/*
 * Fills a list of banquet rows, each with cover image, title, price, a type label and a
 * type-specific info and capacity line, plus a badge and grey tint for items that are not on sale.
 * setData replaces the list, optionally cut to a limit, and addData appends to it; both call
 * notifyDataSetChanged. Tapping a row starts the detail screen with the item and its position. The
 * first tap also registers a broadcast receiver that writes favorite state back into the entry at
 * the broadcast's position. unregisterReceiver releases the receiver, and isRefresh shifts tapped
 * positions back by one.
 */
package com.briverix.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.BanquentDetail;
import com.briverix.android.briverix.model.Banquent.BanquentStatus;
import com.briverix.android.briverix.model.Banquent.Banquents;
import com.briverix.utils.BanquetReceiver;
import com.briverix.utils.StrUtil;

import java.util.ArrayList;
import java.util.List;

import net.briverix.android.briverix.BanquetDetailActivity;
import net.briverix.android.briverix.R;

public class BanquetListAdapter extends BaseAdapter
        implements AdapterView.OnItemClickListener
{
    
    private Context        mContext;
    
    private List<Banquent> mBanquetList;
    
    /**
     * When true, onItemClick subtracts one from the tapped position, so list position 1 maps to
     * data index 0.
     */
    private boolean        isRefresh = false;
    
    /**
     * Only its list is read, in setData.
     */
    private Banquents             mBanquets;
    
    /**
     * Ensures the receiver is registered at most once, and unregistered only after it has been
     * registered.
     */
    private boolean        mReceiverRegistered = false;
    
    /**
     * This constructor leaves mBanquetList null, so getCount returns 0 until setData or addData
     * supplies items.
     */
    public BanquetListAdapter(Context ctx) {
        this.mContext = ctx;
    }
    
    public BanquetListAdapter(Context ctx, List<Banquent> banquetList)
    {
        this.mContext = ctx;
        this.mBanquetList = banquetList;
    }
    
    @Override
    public int getCount()
    {
        return ((mBanquetList == null) ? 0 : mBanquetList.size());
    }
    
    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, not the Banquent at that position.
        return position;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.banquet_history_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so every view state set below must be set for each item, otherwise a
        // row keeps values from an earlier item.
        Banquent banquetItem = mBanquetList.get(position);
        
        // 显示图片
        ImageLoader.getInstance().displayImage(
                banquetItem.getSurfaceImageUrl(),
                holder.image, PhotoUtils.normalImageOptions);
        // The grey tint and visible badge are the starting state for every row; only the Selling
        // case and in-stock type 2 items clear them.
        holder.image.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        
        holder.status.setVisibility(View.VISIBLE);
        // 显示标题
        holder.title.setText(banquetItem.getTitle());
        // 显示价格
        holder.price.setText(String.valueOf(banquetItem.getPrice()));
        // Both type branches read detail without a null check.
        BanquentDetail detail = banquetItem.getDetail();
        
        // Type 1 shows a start date, a per-unit price and seat counts. Type 2 shows the site
        // address, a price with the upper limit, and stock taken from its SKUs.
        switch (banquetItem.getTypeId())
        {
            case 1:
                // 显示类型
                holder.type.setText(R.string.adventure_single);
                holder.type.setBackgroundColor(mContext.getResources().getColor(
                        R.color.light_yellow));
                // 显示开宴时间
                holder.info.setText(StrUtil.getInstance(mContext).formatStartDate(
                        detail.getTime()));
                holder.unit.setText(R.string.price_unit);
                switch (BanquentStatus.fromString(detail.getStatus()))
                {
                    case Selling:
                        holder.image.clearColorFilter();
                        holder.status.setVisibility(View.GONE);
                        // Once orders reach the lower limit, the row shows seats left (upper minus
                        // orders); before that it shows how many more are needed (lower minus
                        // orders). With lower 4 and upper 10, 6 orders show 4 left and 2 orders
                        // show 2 more needed.
                        if (detail.getOrderCount() >= detail.getLowerLimit())
                        {
                            holder.capacity.setText(String.format(
                                    mContext.getString(R.string.banquet_left_enough),
                                    (detail.getUpperLimit() - detail.getOrderCount())));
                        }
                        else
                        {
                            holder.capacity.setText(String.format(
                                    mContext.getString(R.string.launch_lack_number),
                                    (detail.getLowerLimit() - detail.getOrderCount())));
                        }
                        break;
                    // Overtime and ended items show the order count only if the lower limit was
                    // reached; otherwise they show the not-launched text.
                    case OverTime:
                        holder.status.setImageResource(R.drawable.over_time_sm);
                        if (detail.getOrderCount() >= detail.getLowerLimit())
                        {
                            holder.capacity.setText(String.format(
                                    mContext.getString(R.string.capacity_book),
                                    detail.getOrderCount()));
                        }
                        else
                        {
                            holder.capacity.setText(R.string.has_not_launched);
                        }
                        break;
                    case SoldOut:
                        holder.status.setImageResource(R.drawable.sold_out__sm);
                        holder.capacity.setText(String.format(
                                mContext.getString(R.string.capacity_sold_out),
                                detail.getOrderCount()));
                        break;
                    case End:
                        holder.status.setImageResource(R.drawable.end_sm);
                        if (detail.getOrderCount() >= detail.getLowerLimit())
                        {
                            holder.capacity.setText(String.format(
                                    mContext.getString(R.string.capacity_joined), detail
                                            .getOrderCount()));
                        }
                        else
                        {
                            holder.capacity.setText(R.string.has_not_launched);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                
                // 显示类型
                holder.type.setText(R.string.exclusive_single);
                holder.type.setBackgroundColor(mContext.getResources().getColor(
                        R.color.blue));
                // 显示地点
                holder.info.setText(banquetItem.getSite().getAddress());
                // 显示单位和价格
                holder.unit.setText(String.format(mContext
                        .getString(R.string.exclusive_price), (detail.getUpperLimit())));
                // 不显示库存
                holder.capacity.setText("");
                
                holder.image.clearColorFilter();
                holder.status.setVisibility(View.GONE);
                
                // The item counts as in stock if any SKU status parses to Selling. A null or empty
                // SKU list counts as out of stock, which puts the grey tint and out-of-stock badge
                // back.
                boolean hasInStock = false;
                if (detail.getSkus() != null && detail.getSkus().size() != 0)
                {
                    for (BanquentDetail.BanquetSku sku : detail.getSkus())
                    {
                        if (BanquentStatus.fromString(sku.getStatus()) == BanquentStatus.Selling)
                        {
                            hasInStock = true;
                            break;
                        }
                    }
                }
                if (!hasInStock)
                {
                    holder.status.setVisibility(View.VISIBLE);
                    holder.image.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    holder.status.setImageResource(R.drawable.out_of_stock);
                }
                
                break;
            default:
                break;
        }
        return convertView;
    }
    
    class ViewHolder
    {
        public ViewHolder(View v) {
            ViewUtils.inject(this, v);
        }
        
        @ViewInject(R.id.banquet_list_item_image)
        ImageView image;
        
        @ViewInject(R.id.banquet_list_item_title)
        TextView  title;
        
        @ViewInject(R.id.banquet_list_item_type)
        TextView  type;
        
        @ViewInject(R.id.banquet_list_item_date)
        TextView  info;
        
        @ViewInject(R.id.banquet_list_item_capacity)
        TextView  capacity;
        
        @ViewInject(R.id.banquet_list_item_price)
        TextView  price;

        @ViewInject(R.id.banquet_list_item_price_unit)
        TextView  unit;
        
        @ViewInject(R.id.banquet_list_item_status)
        ImageView status;
        
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Undoes the one-row offset so the index points into mBanquetList.
        if (isRefresh)
        {
            position -= 1;
        }
        
        Intent intent = new Intent(mContext, BanquetDetailActivity.class);
        Banquent item = mBanquetList.get(position);
        intent.putExtra("banquet", item);
        intent.putExtra("position", position);
        // Android requires this flag when startActivity is called from a context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Listens for favorite changes on the detail screen, which are matched back to this row by
        // the "position" extra. The receiver is registered once, at the first tap, until
        // unregisterReceiver().
        if (!mReceiverRegistered) {
            mContext.registerReceiver(this.broadcastReceiver,
                    new IntentFilter(BanquetReceiver.ACTION_COLLECTION_CHANGE));
            mReceiverRegistered = true;
        }
        mContext.startActivity(intent);
    }
    
    /**
     * Unregisters the receiver that the first tap registered; the screen calls it when it is
     * destroyed.
     */
    public void unregisterReceiver()
    {
        if (mReceiverRegistered)
        {
            // Uses the same context and receiver object that were registered in onItemClick.
            mContext.unregisterReceiver(this.broadcastReceiver);
            mReceiverRegistered = false;
        }
    }
    
    public void setData(Banquents banquents)
    {
        this.mBanquets = banquents;
        // The adapter keeps the Banquents' own list, not a copy, so later addData calls append
        // into it.
        this.mBanquetList = mBanquets.getBanquentList();
        notifyDataSetChanged();
    }
    
    public void setData(Banquents banquents, int limit)
    {
        this.mBanquets = banquents;
        this.mBanquetList = mBanquets.getBanquentList();
        // A list longer than limit is cut to a subList view of its first limit items; for example,
        // 12 items with limit 5 show 5, and 3 items with limit 5 show all 3.
        if (mBanquetList.size() > limit)
        {
            mBanquetList = mBanquets.getBanquentList().subList(0, limit);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Updates the model entry only and does not call notifyDataSetChanged; getView shows no
     * favorite fields.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(BanquetReceiver.ACTION_COLLECTION_CHANGE))
            {
                // The position defaults to 0 when the extra is absent; the range check below
                // discards positions that do not fit the current list.
                int position = intent.getIntExtra("position", 0);
                boolean isFavorite = intent.getBooleanExtra(
                        "favorite", false);
                int favorCount = intent.getIntExtra(
                        "favorite_count", 0);
                if (mBanquetList == null || position < 0 || position >= mBanquetList.size())
                {
                    return;
                }
                mBanquetList.get(position).setFavorited(isFavorite);
                mBanquetList.get(position).setFavoriteCount(favorCount);
                
            }
        }
        
    };
    
    public void addData(Banquents banquents)
    {
        // A null list is created here so that an adapter built without data can be filled by
        // appending.
        if (mBanquetList == null)
        {
            mBanquetList = new ArrayList<Banquent>();
        }
        mBanquetList.addAll(banquents.getBanquentList());
        notifyDataSetChanged();
    }
    
    public void setRefresh(boolean isRefresh)
    {
        // Set this to match whether the hosting list puts an extra row before the data, since
        // onItemClick uses it to offset tapped positions.
        this.isRefresh = isRefresh;
    }
}
