/*
 * Shows a sequence of detail items in a RecyclerView as bold centred titles, grey body text and
 * full-width images, building each row view in code instead of inflating a layout. getItemViewType
 * turns each item's Type into its enum ordinal, and onCreateViewHolder matches that ordinal to
 * build a styled TextView or ImageView wrapped in the matching holder. onBindViewHolder then picks
 * the fill step by holder class, setting text or loading the image URL through ImageLoader. Title
 * margins are fixed when the view is created, but text and image margins are set on every bind
 * because they depend on the row's position and the next item's type.
 */
package com.briverix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briverix.android.briverix.model.Banquent.BanquetDetailDescribeItem;
import com.briverix.utils.DensityUtil;

import java.util.ArrayList;

import net.briverix.android.briverix.R;

/**
 * 雅宴图文详情数据适配器
 */
public class BanquetDetailDescribeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //上下文
    private Context context = null;
    //数据集
    private ArrayList<BanquetDetailDescribeItem> dataList = null;

    //构造函数
    public BanquetDetailDescribeAdapter(Context context, ArrayList<BanquetDetailDescribeItem> dataList){
        this.context = context;
        this.dataList = dataList;
    }

    //创建不同类型的视图
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null when viewType matches none of the three ordinals checked below.
        RecyclerView.ViewHolder holder = null;
        //标题视图
        if (viewType == BanquetDetailDescribeItem.Type.TITLE.ordinal()){
            TextView title = new TextView(parent.getContext());
            // LinearLayout.LayoutParams is a MarginLayoutParams, so setMargin below takes effect
            // on these views.
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            //设置字体大小
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            //字体颜色
            title.setTextColor(parent.getContext().getResources().getColor(R.color.tv_deep_gray));
            //加粗
            title.getPaint().setFakeBoldText(true);
            //设置边距
            setMargin(title, DensityUtil.dip2px(context, 20),DensityUtil.dip2px(context, 25),DensityUtil.dip2px(context, 20),DensityUtil.dip2px(context, 20));
            //居中
            title.setGravity(Gravity.CENTER);
            //行间距
            title.setLineSpacing(5f, 1.5f);

            //生成视图持有者
            holder = new TitleViewHolder(title);
        }//文字视图
        else if(viewType == BanquetDetailDescribeItem.Type.TEXT.ordinal()){
            // Body text gets no margin here; onBindViewHolder sets it, because its bottom margin
            // depends on whether the row is the last one.
            TextView text = new TextView(parent.getContext());
            text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            //设置字体大小
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            //字体颜色
            text.setTextColor(parent.getContext().getResources().getColor(R.color.tv_light_gray));
            text.getPaint().setFakeBoldText(false);
            //行间距
            text.setLineSpacing(5f, 1.5f);

            //生成视图持有者
            holder = new TextViewHolder(text);
        }//图片视图
        else if(viewType == BanquetDetailDescribeItem.Type.IMAGE.ordinal()){
            ImageView img = new ImageView(parent.getContext());
            img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The image fills the row width, and CENTER_CROP crops any part of the picture that
            // falls outside the view bounds.
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);

            //生成视图持有者
            holder = new ImageViewHolder(img);
        }

        return holder;
    }

    //绑定视图持有者
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //标题视图
        if (holder instanceof TitleViewHolder ){
            ((TitleViewHolder) holder).title.setText(dataList.get(position).getData());
        }
        //文字视图
        if (holder instanceof TextViewHolder){
            // Margins are set again on every bind because a recycled holder keeps the margin from
            // its previous position. The top margin is 0 since the row above already leaves a
            // bottom gap, and the last row gets a 25dp bottom margin instead of 20dp.
            if (position == dataList.size()-1){
                setMargin(((TextViewHolder) holder).text, DensityUtil.dip2px(context, 20),DensityUtil.dip2px(context, 0),DensityUtil.dip2px(context, 20),DensityUtil.dip2px(context, 25));
            }else {
                setMargin(((TextViewHolder) holder).text, DensityUtil.dip2px(context, 20),DensityUtil.dip2px(context, 0),DensityUtil.dip2px(context, 20),DensityUtil.dip2px(context, 20));
            }
            ((TextViewHolder) holder).text.setText(dataList.get(position).getData());
        }
        //图片视图
        if (holder instanceof ImageViewHolder ){
            // For example, items [IMAGE, IMAGE, TEXT] give position 0 a 10dp bottom margin and
            // position 1 a 25dp one. In the else branch position is below size-1, so reading
            // position+1 stays in range.
            if (position == dataList.size()-1){
                setMargin(((ImageViewHolder) holder).image, DensityUtil.dip2px(context, 20),DensityUtil.dip2px(context, 0),DensityUtil.dip2px(context, 20),DensityUtil.dip2px(context, 25));
            }else {
                //判断下一个是否是IMAGE类型，是就设置一个margin，不是就设置另一个margin
                if(dataList.get(position+1).getType() == BanquetDetailDescribeItem.Type.IMAGE){
                    setMargin(((ImageViewHolder) holder).image, DensityUtil.dip2px(context, 20),DensityUtil.dip2px(context, 0),DensityUtil.dip2px(context, 20),DensityUtil.dip2px(context, 10));
                }
                else{
                    setMargin(((ImageViewHolder) holder).image, DensityUtil.dip2px(context, 20),DensityUtil.dip2px(context, 0),DensityUtil.dip2px(context, 20),DensityUtil.dip2px(context, 25));
                }
            }
            //图片加载
            ImageLoader.getInstance().displayImage(dataList.get(position).getData(), ((ImageViewHolder) holder).image, PhotoUtils.normalImageOptions);
        }



    }

    @Override
    public int getItemCount() {
        // dataList is read without a null check, so the constructor needs a non-null list.
        return dataList.size();
    }

    /**
     * override the getItemViewType method to get the correct type
     * @param position position
     * @return view type
     */
    @Override
    public int getItemViewType(int position) {
        // The ordinal returned here is the viewType that onCreateViewHolder compares against
        // TITLE, TEXT and IMAGE.
        return dataList.get(position).getType().ordinal();
    }

    /**
     * Each holder casts the item view itself, because onCreateViewHolder makes the bare TextView
     * or ImageView the whole row.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TitleViewHolder(View itemView)
        {
            super(itemView);
            title = (TextView) itemView;
        }
    }

    private class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public TextViewHolder(View itemView)
        {
            super(itemView);
            text = (TextView) itemView;
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageViewHolder(View itemView)
        {
            super(itemView);
            image = (ImageView) itemView;
        }
    }
    //设置margin
    private void setMargin(View v, int left, int top, int right, int bottom) {
        // Views whose layout params lack margins are left unchanged, but all three row types get
        // LinearLayout params, so they pass. requestLayout makes the new margins apply to a view
        // that is already laid out.
        if(v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)  {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }
}
