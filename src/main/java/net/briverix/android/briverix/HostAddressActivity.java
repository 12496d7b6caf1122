/*
 * Shows the seller's places as a list of addresses and lets the user add one through
 * AddHostAddressActivity. registerViews sets up the toolbar and starts networkStep, whose fetch
 * callback hands the places to resetAddress. That method sorts the places on a worker thread and
 * prefixes each address with location names from the local database. It then posts the list to
 * mHandler, which stores it in mSellerPlaceList and attaches or refreshes mAdapter on the main
 * thread. A successful return from the add screen runs networkStep again, so the whole list is
 * fetched and rebuilt.
 */
package net.briverix.android.briverix;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.Banquent.Places;
import com.briverix.android.briverix.model.Banquent.Site;
import com.briverix.android.briverix.network.Router;
import com.briverix.db.DBOpenHelper;
import com.briverix.utils.AdapterViewHeightCalculator;
import com.briverix.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@ContentView(R.layout.activity_host_address)
public class HostAddressActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.host_address_list)
    private ListView mListView;
    @ViewInject(R.id.add_new_address_btn)
    private Button mAddAddressBtn;

    /**
     * Rows that mAdapter shows. This is null until the first list arrives through mHandler, and
     * each delivery replaces the whole list.
     */
    private ArrayList<Site> mSellerPlaceList;
    /**
     * Request code passed to startActivityForResult in onClick and matched again in
     * onActivityResult.
     */
    public final static int ADD_ADDRESS = 118;
    /**
     * Pixel width that getLines divides by. It is set once in registerViews.
     */
    private int listWidth;

    /**
     * The handler is created on the main thread along with the activity, so handleMessage runs
     * there. Message 0 carries the prepared ArrayList of Site from resetAddress.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // The worker may finish after the user has left the screen, so a finishing
                    // activity ignores the list.
                    if (!isFinishing() && mListView != null) {
                        mSellerPlaceList = (ArrayList<Site>) msg.obj;
                        // The adapter is attached only once data exists. Later deliveries just
                        // notify it of the new list.
                        if (mListView.getAdapter() == null) {
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        // This runs after the adapter holds the new rows, so the height is worked
                        // out from the current data.
                        AdapterViewHeightCalculator.setListViewHeightBasedOnChildren(mListView);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void registerViews() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;

        // Example: if dip2px gives 270 pixels for 90dp on a 1080-pixel-wide screen, listWidth is
        // 810.
        listWidth = width - DensityUtil.dip2px(mContext,90);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.address_management);
        mAddAddressBtn.setOnClickListener(this);
        // The first fetch starts as soon as the views are ready.
        networkStep();
    }
    private void networkStep(){
        Router.getAccountModule().fetchSellerPlaces(new OneParameterExpression<Places>() {
            @Override
            public void action(Places places) {
                // The returned list is prepared off the main thread and replaces the shown one
                // only in the handler, so the adapter never sees it change unnotified.
                resetAddress(places.getPlaces());
            }
        },null);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.add_new_address_btn:
                intent = new Intent(this,AddHostAddressActivity.class);
                // The result comes back in onActivityResult under ADD_ADDRESS.
                startActivityForResult(intent,ADD_ADDRESS);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed add fetches again. A cancelled one keeps the current rows.
        if(requestCode == ADD_ADDRESS && resultCode == RESULT_OK){
            networkStep();
        }
    }

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Before the first delivery the list is null, and the ListView shows no rows.
            return mSellerPlaceList != null ? mSellerPlaceList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mSellerPlaceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row gets a ViewHolder stored as its tag, and a reused row
            // reads that holder back.
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.host_address_item,null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // The address here already carries the location prefix that resetAddress added.
            Site place = mSellerPlaceList.get(position);

            String address = place.getAddress();
            holder.address.setText(address);

            // Reviewing places show the status view and gray text. Passed places hide it and use
            // black. Other statuses change neither view.
            switch (place.getPlaceStatus()){
                case reviewing:
                    holder.status.setVisibility(View.VISIBLE);
                    holder.address.setTextColor(getResources().getColor(R.color.gray_ae));
                    break;
                case passed:
                    holder.status.setVisibility(View.GONE);
                    holder.address.setTextColor(getResources().getColor(R.color.black));
                    break;
                default: break;
            }

            // The line count is set from the measured text width instead of being left to
            // wrapping; see getLines.
            holder.address.setLines(getLines(holder.address, address));
            return convertView;
        }
    };

    /**
     * Builds the same prefixed address as resetAddress: province and city, then the county looked
     * up with -1 as the first id, then the street address. It returns the result without changing
     * the Site.
     */
    private String getPlaceInfo(Site place){
        DBOpenHelper mDBHelper = DBOpenHelper.getmInstance(mContext);
        String address = mDBHelper.getLocationByIds(place.getProvinceId(), place.getCityId());
        address += mDBHelper.getLocationByIds(-1,place.getCountyId()) + place.getAddress();
        return address;
    }

    /**
     * Database lookups run on a new single-thread executor, off the main thread. Each Site's
     * address is rewritten in place with the province, city and county names prefixed, and the
     * list is handed to the handler with message 0.
     */
    private void resetAddress(final ArrayList<Site> places){
        // Each call creates a fresh executor, so each fetch gets its own worker thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Sorting first means the rows reach the handler already in display order.
                placeSort(places);

                for (Site site : places) {
                    DBOpenHelper mDBHelper = DBOpenHelper.getmInstance(mContext);
                    String address = mDBHelper.getLocationByIds(site.getProvinceId(), site.getCityId());
                    address += mDBHelper.getLocationByIds(-1,site.getCountyId());
                    address += site.getAddress();
                    // The Site objects themselves are changed, so this long form is what the
                    // adapter later reads with getAddress.
                    site.setAddress(address);
                }
                // obtainMessage puts the list in msg.obj for handler case 0, which runs on the
                // main thread.
                mHandler.obtainMessage(0, places).sendToTarget();
            }
        });
        // Its thread ends once this one task is done.
        executor.shutdown();
    }

    /**
     * Passed places sort ahead of the others. Collections.sort is stable, so the passed places,
     * and the others, keep the server's order.
     */
    private void placeSort(ArrayList<Site> places){
        Collections.sort(places, new Comparator<Site>() {
            @Override
            public int compare(Site place01, Site place02) {
                // Example: reviewing A, passed B, reviewing C sorts to B, A, C. B compares below
                // both of the others, and A and C compare equal.
                if(place01.getPlaceStatus() == Site.PlaceStatus.passed && place02.getPlaceStatus() != Site.PlaceStatus.passed){
                    return -1;
                }else if((place01.getPlaceStatus() == Site.PlaceStatus.passed) == (place02.getPlaceStatus() == Site.PlaceStatus.passed)){
                    return 0;
                }
                return 1;
            }
        });
    }

    private int getLines(TextView view, String content) {
        // Example: with listWidth 810, text measuring 1000 pixels gives ceil(1.23) = 2 lines.
        float width = view.getPaint().measureText(content);
        return (int) Math.ceil(width / listWidth);
    }

    /**
     *使用ViewHolder
     */
    class ViewHolder{
        @ViewInject(R.id.address_content)
        TextView address;
        @ViewInject(R.id.address_status)
        TextView status;
        public ViewHolder(View view){
            // Fills address and status from the row's views, using their ViewInject ids.
            ViewUtils.inject(this,view);
        }
    }
}
