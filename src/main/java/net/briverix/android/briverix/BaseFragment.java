package net.briverix.android.briverix;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments. The content view is kept across view re-creation and handed back
 * as is.
 */
public abstract class BaseFragment extends Fragment {

    protected View mContentView;
    protected Context mActivityContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivityContext = context;
    }

    /**
     * Returns the content view made earlier, detached from its old parent. On the first call it
     * reads the arguments through initData and returns null, for the subclass to build the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView != null) {
            detachContentView();
            return mContentView;
        }
        initData(getArguments());
        return null;
    }

    protected void detachContentView() {
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
    }

    protected void initData(Bundle arguments) {
    }

    /**
     * Whether this fragment holds child pages of its own.
     */
    public abstract boolean isParent();
}
