package net.briverix.android.briverix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.network.Router;
import com.briverix.controller.ActivityTask;
import com.briverix.controller.PreferenceManager;
import com.briverix.utils.BanquetReceiver;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;

/**
 * Base of the app's screens. onCreate sets the @ContentView layout, fills the @ViewInject fields,
 * sets the shared fields below and then calls registerViews().
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected ActivityTask mContext;
    protected Intent mIntent;
    protected PreferenceManager mPreferMng;

    private ProgressDialog mProgressDialog;
    private BanquetReceiver mBanquetReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mContext = (ActivityTask) getApplication();
        mContext.getActivitiesList().add(this);
        mIntent = getIntent();
        mPreferMng = PreferenceManager.getInstance(this);
        registerViews();
    }

    /**
     * Sets up the screen; the views are injected by then.
     */
    protected abstract void registerViews();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void createDialog() {
        createDialog(getString(R.string.base_dialog_loading));
    }

    public void createDialog(String msg) {
        createDialog(msg, true);
    }

    /**
     * Shows a progress dialog with msg, replacing any one already shown.
     */
    public void createDialog(String msg, boolean cancelable) {
        finalizeDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * Closes the progress dialog; does nothing when none is shown.
     */
    public void finalizeDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Tells the user that signing in is needed for what they asked for; msg replaces the default
     * text when given.
     */
    public void notifyLogin(String msg) {
        if (msg == null) {
            msg = getString(R.string.base_login_needed);
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Signs the current user in to chat; callers check that a user is signed in. The chat action
     * that needed it can be tried again once the dialog closes.
     */
    public void loginChat() {
        ChatManager chatManager = ChatManager.getInstance();
        chatManager.init(this);
        chatManager.setupManagerWithUserId(Router.getInstance().getCurrentUser().get().getIdentifier() + "");
        createDialog();
        chatManager.openClient(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                finalizeDialog();
                if (e != null) {
                    Toast.makeText(BaseActivity.this, R.string.chat_login_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Keeps the favourite state of the banquets in list up to date with changes made on their
     * detail screens, until unregisterBanquetReceiver().
     */
    public void registerBanquetReceiver(ArrayList<Banquent> list) {
        unregisterBanquetReceiver();
        mBanquetReceiver = new BanquetReceiver(list);
        registerReceiver(mBanquetReceiver, BanquetReceiver.getIntentFilter());
    }

    public void unregisterBanquetReceiver() {
        if (mBanquetReceiver != null) {
            unregisterReceiver(mBanquetReceiver);
            mBanquetReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        mContext.getActivitiesList().remove(this);
        super.onDestroy();
    }
}
