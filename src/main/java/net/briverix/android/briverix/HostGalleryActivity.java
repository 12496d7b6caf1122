/*
 * Lets the user pick up to a given number of images from a host gallery loaded over the network,
 * and returns their URLs to the caller. registerViews reads the limit from the launching intent,
 * sizes a three-column grid, attaches mGalleryAdapter and fetches the gallery. On success the
 * callback fills mGalleryItems and refreshes the grid; on failure it swaps the grid for an empty
 * view. Taps toggle URLs in mSelectedImage, which both the tap handler and getView read to draw
 * the selected state. The confirm button sends that list back with RESULT_OK.
 */
package net.briverix.android.briverix;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.Banquent.HostGallery;
import com.briverix.android.briverix.network.Router;
import com.briverix.view.ImageItem;

import java.util.ArrayList;

@ContentView(R.layout.activity_multi_image_choose)
public class HostGalleryActivity extends BaseActivity {

    @ViewInject(R.id.multi_image_choose_toolbar)
    private Toolbar mToolbar = null;
    @ViewInject(R.id.multi_image_choose_grid_view)
    private GridView mGridView = null;
    @ViewInject(R.id.multi_image_choose_sure_btn)
    private Button mSureBtn = null;

    @ViewInject(R.id.image_choose_empty_view)
    private LinearLayout mEmptyView;
    /**
     * Upper bound on selections, read from the max_images_size extra. A value of 0 closes the
     * screen in registerViews.
     */
    private int mMaxValue = 0;
    private Integer mNextCursor = null;
    /**
     * Chosen URLs in tap order. The list holds no duplicates and never more than mMaxValue
     * entries, because a URL is added only when it is unselected and the limit is not yet reached.
     */
    private ArrayList<String> mSelectedImage = new ArrayList<>();

    /**
     * Null until the fetch succeeds. getCount treats null as an empty grid.
     */
    private ArrayList<HostGallery.GalleryItem> mGalleryItems;
    private AbsListView.LayoutParams itemLayoutParams;

    private View.OnClickListener mSureBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With nothing chosen, the click does nothing and the screen stays open.
            if (mSelectedImage == null || mSelectedImage.size() == 0) {
                return;
            }
            Intent intent = new Intent();
            // The caller reads the URLs from the selected_image extra.
            intent.putExtra("selected_image", mSelectedImage);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private AdapterView.OnItemClickListener mGalleryListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String imageUrl = mGalleryItems.get(position).getUrl();
            // An item without a URL has nothing to hand back, so it can't be selected.
            if (imageUrl == null) {
                return;
            }
            boolean isSelected = selectedImageContainsCurrentImage(imageUrl);
            if (isSelected) {
                // Tapping a chosen image deselects it. The limit check applies only when adding.
                mSelectedImage.remove(imageUrl);
            } else {
                // Example: with mMaxValue 3 and three images chosen, a fourth tap shows the note
                // and leaves the selection unchanged.
                if (mSelectedImage.size() >= mMaxValue) {
                    String limitNote = String.format(
                            getString(R.string.image_count_upper_limit),
                            mMaxValue
                    );
                    Toast.makeText(mContext, limitNote, Toast.LENGTH_SHORT).show();
                    return;
                }
                mSelectedImage.add(imageUrl);
            }
            // The clicked cell is redrawn directly here. getView draws the same state from
            // mSelectedImage when cells are rebound.
            isSelected = !isSelected;
            ((ImageItem) view).setIndicatorImageVisibility(isSelected ?
                    ImageItem.VISIBLE : ImageItem.INVISIBLE);
            ((ImageItem) view).setImageFilter(isSelected);

            // The button text fills sure_with_num with the current count and the limit. The button
            // stays enabled only while at least one image is chosen.
            mSureBtn.setText(
                    String.format(
                            getString(R.string.sure_with_num),
                            mSelectedImage.size(),
                            mMaxValue
                    )
            );
            if (mSelectedImage.size() > 0) {
                mSureBtn.setEnabled(true);
            } else {
                mSureBtn.setEnabled(false);
            }
        }
    };
    private BaseAdapter mGalleryAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mGalleryItems == null ? 0 : mGalleryItems.size();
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
            ImageItem imageItem;
            // New cells get the shared itemLayoutParams, so every cell has the square size
            // computed in registerViews.
            if (convertView == null) {
                imageItem = new ImageItem(mContext);
                imageItem.setLayoutParams(itemLayoutParams);
                convertView = imageItem;
            } else {
                imageItem = (ImageItem) convertView;
            }

            String imageUrl = mGalleryItems.get(position).getUrl();
            imageItem.setImageUrl(imageUrl);

            // Selection is looked up by URL, so a recycled cell shows the state of the image it
            // now holds.
            boolean isSelected = selectedImageContainsCurrentImage(imageUrl);
            imageItem.setIndicatorImageVisibility(isSelected ?
                    ImageItem.VISIBLE : ImageItem.INVISIBLE);
            imageItem.setImageFilter(isSelected);
            return convertView;
        }
    };

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing intent or a missing extra leaves mMaxValue at 0.
        if (mIntent != null) {
            mMaxValue = mIntent.getIntExtra(
                    "max_images_size",
                    0
            );
        }
        // With no limit there is nothing to pick, so the screen closes before any view is set up.
        if (mMaxValue == 0) {
            finish();
            return;
        }

        mSureBtn.setText(
                String.format(
                        getString(R.string.sure_with_num),
                        mSelectedImage.size(),
                        mMaxValue
                )
        );
        // The button starts disabled because nothing is chosen yet.
        mSureBtn.setEnabled(mSelectedImage.size() != 0);
        mSureBtn.setOnClickListener(mSureBtnListener);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int horizontalSpace = getResources().getDimensionPixelSize(
                R.dimen.sticky_item_horizontalSpacing
        );
        // Three equal columns share the width left after two horizontal gaps. For example, 1080
        // pixels with 12-pixel spacing gives (1080 - 24) / 3 = 352 pixels per square cell.
        int itemWidth = (dm.widthPixels - horizontalSpace * 2) / 3;
        itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);

        mGridView.setAdapter(mGalleryAdapter);
        mGridView.setOnItemClickListener(mGalleryListener);

        // The gallery is requested once. The success callback replaces mGalleryItems instead of
        // appending to it.
        Router.getBanquentModule().fetchHostGallery(
                mNextCursor,
                50,
                new OneParameterExpression<HostGallery>(){
                    @Override
                    public void action(HostGallery hostGallery) {
                        mGalleryItems = hostGallery.getItems();
                        mGalleryAdapter.notifyDataSetChanged();
                    }
                },
                new OneParameterExpression<String>(){
                    @Override
                    public void action(String str) {
                        // On failure the grid and confirm button are hidden and the empty view is
                        // shown, so nothing can be selected or returned.
                        mGridView.setVisibility(View.GONE);
                        mSureBtn.setVisibility(View.GONE);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    private boolean selectedImageContainsCurrentImage(String imageUrl) {
        // A null URL or a null list counts as not selected. Otherwise the URLs are compared one by
        // one with equals.
        if (mSelectedImage != null && imageUrl != null) {
            for (String selectedImageUrl : mSelectedImage) {
                if (selectedImageUrl.equals(imageUrl)) {
                    return true;
                }
            }
        }
        return false;
    }
}
