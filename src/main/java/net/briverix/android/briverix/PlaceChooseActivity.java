/*
 * Presents a three-level place picker in a single list: province entries first, then the entries
 * under the chosen province, then the entries under the chosen second-level entry, each read
 * through DBOpenHelper. changeLocation is the one place that switches level. It reads a Bundle
 * holding the level and the parent SimpleLocation, swaps the locations list and the toolbar title,
 * and refreshes the shared adapter. onItemClick builds the next Bundle from the tapped item, and
 * onBackPressed builds the previous one, so moving between levels never starts a new activity.
 * Tapping a COUNTRY_TYPE item returns all three chosen locations as a RESULT_OK intent and
 * finishes.
 */
package net.briverix.android.briverix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.db.DBOpenHelper;
import com.briverix.entity.SimpleLocation;

import java.util.ArrayList;

@ContentView(R.layout.activity_place_choose)
public class PlaceChooseActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.toolbar)
    private Toolbar mToolbar;

	@ViewInject(R.id.place_list)
	private ListView mListView;

	/**
	 * Backing data for mAdapter. It is replaced whole on each level change, and the adapter reads
	 * this field on every call rather than keeping its own reference.
	 */
	private ArrayList<SimpleLocation> locations;

	/**
	 * These codes are compared both with mLocationType and with SimpleLocation.getType(), so the
	 * rows DBOpenHelper returns must carry these same values.
	 */
	public static final int PROVINCE_TYPE = 1;
	public static final int CITY_TYPE = 2;
	public static final int COUNTRY_TYPE = 3;
	/**
	 * Level currently on screen; onBackPressed uses it to choose which level to rebuild.
	 */
	private int mLocationType;
	
	/**
	 * Parents remembered across level changes, so the final result can carry province and city
	 * alongside the tapped item, and back from the third level can rebuild the city list.
	 */
	private SimpleLocation mProvinceLocation;
	private SimpleLocation mCityLocation;

	@Override
	protected void registerViews() {
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// An empty Bundle makes changeLocation fall back to PROVINCE_TYPE, so the screen always
		// opens on the province list.
		changeLocation(new Bundle());

		mListView.setOnItemClickListener(this);
	}

	private void changeLocation(Bundle data) {

		mLocationType = data.getInt("location_type", PROVINCE_TYPE);

		switch (mLocationType) {
		case PROVINCE_TYPE:
			locations = getProvinceList();
			getSupportActionBar().setTitle("请选择所在省市");
			break;

		case CITY_TYPE:
			// If the province extra is absent, locations and the title keep their previous values
			// while mLocationType already reads CITY_TYPE.
			mProvinceLocation = (SimpleLocation) data
					.getSerializable("province_location");
			if (mProvinceLocation != null) {
				getSupportActionBar().setTitle(mProvinceLocation.getName());
				locations = getCityByProvince(mProvinceLocation.getId());
			}
			break;
		case COUNTRY_TYPE:
			mCityLocation = (SimpleLocation) data
					.getSerializable("city_location");
			if (mCityLocation != null) {
				getSupportActionBar().setTitle(mCityLocation.getName());
				locations = getCountyByCity(mCityLocation.getId());
			}
			break;
		default:
			break;
		}
		// The adapter is attached only on the first call. Later calls just notify it, because
		// getCount and getView read the reassigned locations field directly.
		if (mListView.getAdapter() == null)
			mListView.setAdapter(mAdapter);
		else
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SimpleLocation localData = (SimpleLocation) parent
				.getItemAtPosition(position);

		Bundle data;
		Intent intent;
		// Branches on the tapped item's own type rather than mLocationType, so the next level
		// follows from what was tapped.
		switch (localData.getType()) {

		case PROVINCE_TYPE:
			data = new Bundle();
			data.putInt("location_type", CITY_TYPE);
			data.putSerializable("province_location", localData);
			changeLocation(data);
			break;

		case CITY_TYPE:
			data = new Bundle();
			data.putInt("location_type", COUNTRY_TYPE);
			data.putSerializable("city_location", localData);
			changeLocation(data);
			break;
		case COUNTRY_TYPE:
			intent = new Intent();
			// The intent only carries the result to setResult; the class set on it is not started
			// from here.
			intent.setClass(mContext, AddHostAddressActivity.class);
			intent.putExtra("province_location", mProvinceLocation);
			intent.putExtra("city_location", mCityLocation);
			intent.putExtra("country_location", localData);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}

	}

	@Override
	public void onBackPressed() {
		Bundle data = new Bundle();
		// From the third level, back rebuilds the remembered province's city list; from the second
		// level it rebuilds the province list. Only at the province level does the default back
		// handling run, and changeLocation is still called afterwards with an empty Bundle.
		if (mLocationType == COUNTRY_TYPE) {
			data.putInt("location_type", CITY_TYPE);
			data.putSerializable("province_location", mProvinceLocation);

		} else if (mLocationType == CITY_TYPE) {
			data.putInt("location_type", PROVINCE_TYPE);
		} else {
			super.onBackPressed();
		}
		changeLocation(data);
	}
	
	private ArrayList<SimpleLocation> getProvinceList(){
		return DBOpenHelper.getmInstance(mContext).getProvinceList();
	}
	
	private ArrayList<SimpleLocation> getCityByProvince(int provinceId){
		return DBOpenHelper.getmInstance(mContext).getCitiesByProvinceId(provinceId);
	}
	
	private ArrayList<SimpleLocation> getCountyByCity(int cityId){
		return DBOpenHelper.getmInstance(mContext).getCitiesByProvinceId(cityId);
	}

	/**
	 * One adapter instance serves every level; it holds no data of its own and reads locations on
	 * each call.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// A null list reports zero rows, so an empty list is shown before any data is loaded.
			return locations != null ? locations.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return locations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled; the ViewHolder stored in the tag saves
			// repeated view lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.location_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SimpleLocation location = locations.get(position);
			holder.address.setText(location.getName());
			// Third-level rows hide the arrow because tapping them finishes the picker instead of
			// opening a deeper list.
			if (location.getType() == COUNTRY_TYPE)
				holder.nextImg.setVisibility(View.GONE);
			else
				holder.nextImg.setVisibility(View.VISIBLE);

			return convertView;
		}
	};

	/**
	 * Holds the two row views, which xUtils fills by annotation injection against the inflated
	 * row.
	 */
	class ViewHolder {

		@ViewInject(R.id.location_lv_item_text)
		TextView address;
		@ViewInject(R.id.location_lv_item_image)
		ImageView nextImg;

		public ViewHolder(View convertView) {
			ViewUtils.inject(this, convertView);
		}
	}

}
