package net.briverix.android.briverix;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.android.briverix.network.Router;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.entity.SimpleLocation;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Adds a place of the seller: the region is picked with PlaceChooseActivity, the street address
 * typed in, and the place is sent to the server for review. RESULT_OK once the server holds it.
 */
@ContentView(R.layout.activity_add_host_address)
public class AddHostAddressActivity extends BaseActivity implements View.OnClickListener {

    private static final int CHOOSE_PLACE = 119;

    @ViewInject(R.id.toolbar)
    private Toolbar mToolbar;
    @ViewInject(R.id.add_host_address_region)
    private TextView mRegionView;
    @ViewInject(R.id.add_host_address_detail)
    private EditText mAddressEditor;
    @ViewInject(R.id.add_host_address_submit)
    private Button mSubmitBtn;

    private SimpleLocation mProvince;
    private SimpleLocation mCity;
    private SimpleLocation mCounty;

    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_host_address);
        mRegionView.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_host_address_region:
                startActivityForResult(new Intent(this, PlaceChooseActivity.class), CHOOSE_PLACE);
                break;
            case R.id.add_host_address_submit:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_PLACE && resultCode == RESULT_OK) {
            mProvince = (SimpleLocation) data.getSerializableExtra("province_location");
            mCity = (SimpleLocation) data.getSerializableExtra("city_location");
            mCounty = (SimpleLocation) data.getSerializableExtra("country_location");
            mRegionView.setText(mProvince.getName() + mCity.getName() + mCounty.getName());
        }
    }

    private void submit() {
        String address = mAddressEditor.getText().toString().trim();
        if (mCounty == null || address.isEmpty()) {
            Toast.makeText(this, R.string.add_host_address_incomplete, Toast.LENGTH_SHORT).show();
            return;
        }
        createDialog(getString(R.string.saving));
        Router.getAccountModule().addSellerPlace(mProvince.getId(), mCity.getId(), mCounty.getId(),
                address, new LambdaExpression() {
                    @Override
                    public void action() {
                        finalizeDialog();
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new OneParameterExpression<String>() {
                    @Override
                    public void action(String error) {
                        finalizeDialog();
                        Toast.makeText(AddHostAddressActivity.this, R.string.notify_net2, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
