package net.briverix.android.briverix;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.briverix.utils.OSUtil;

/**
 * Hosts one fragment chosen by the "content_name" extra. Only "my_circle" and "my_collection" are
 * handled; any other value, or none, leaves the container empty.
 */
@ContentView(R.layout.activity_fragment_container)
public class FragmentContainerActivity extends BaseActivity {

    @ViewInject(R.id.fragment_container_toolbar)
    Toolbar mToolbar;

    String mContentType;

    Fragment mTargetFragment;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void registerViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContentType = mIntent.getStringExtra("content_name");

        if (mContentType != null) {

            switch (mContentType) {

                case "my_circle":
                    mTargetFragment = MyFriendsFragment.getInstance();
                    getSupportActionBar().setTitle(R.string.special_focus);
                    break;

                case "my_collection":
                    mTargetFragment = MyCollectionFragment.newInstance();
                    getSupportActionBar().setTitle(R.string.my_collection);
                    break;
            }

            if (mTargetFragment != null) {

                // View.setElevation exists only from API 21, hence the level check alongside
                // @TargetApi.
                if (mTargetFragment instanceof ParentFragment && OSUtil.getAPILevel() >= Build.VERSION_CODES.LOLLIPOP) {

                    mToolbar.setElevation(0);

                }

                // After a recreation the fragment manager has already put the earlier one back.
                if (getSupportFragmentManager().findFragmentById(R.id.fragment_container_layout) == null) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.fragment_container_layout, mTargetFragment)
                            .commit();
                }

            }

        }

    }

}
