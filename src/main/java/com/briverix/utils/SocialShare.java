/*
 * Shows a bottom popup grid of six share targets and posts content through the Umeng social SDK.
 * getInstance stores the activity and root view in static fields and creates the single instance
 * once; the constructor registers platform handlers using the activity of that first call.
 * createShareDialog stores the content, builds a grid whose items are greyed out when the target
 * client is not detected, and dims the window. A tap dismisses the popup and calls performShare,
 * which sets the content and posts to the chosen platform. Any dismissal restores full window
 * alpha.
 */
package com.briverix.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import net.briverix.android.briverix.R;

public class SocialShare {

	/**
	 * Static fields overwritten on every getInstance call; handlers built in the constructor keep
	 * the activity passed first.
	 */
	private static SocialShare mInstance = null;
	private static Activity mActivity = null;
	private static View mRootView = null;
	
	private ShareData shareData;
	
	/**
	 * These three arrays are indexed by the ShareChannel positions and must keep the same order
	 * and length; getCount uses mShareTextRes, so a new channel needs an entry in all three.
	 */
	private final int[] mShareImageRes = {
		R.drawable.share_weibo,
		R.drawable.share_weixin,
		R.drawable.share_friend_circle,
		R.drawable.share_qq,
		R.drawable.share_qq_space,
		R.drawable.share_sms
	};
	
	private final int[] mUnShareImageRes = {
		R.drawable.unshare_weibo,
		R.drawable.unshare_weixin,
		R.drawable.unshare_friend_circle,
		R.drawable.unshare_qq,
		R.drawable.unshare_qq_space,
		R.drawable.unshare_sms
	};
	
	private final int[] mShareTextRes = {
		R.string.weibo,
		R.string.weixin_friend,
		R.string.weixin_friend_circle,
		R.string.qq_friend,
		R.string.qq_space,
		R.string.sms
	};
	
	/**
	 * The SDK controller through which share content, media and posts are sent.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	private String mShareUrl = "/feast/";
	
	SocializeListeners.SnsPostListener snsPostListener  = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {

		}
	};
	
	public UMSocialService getController(){
		return mController;
	}
	
	/**
	 * Each call replaces the shared activity and root view even when the instance already exists;
	 * createShareDialog relies on both being set.
	 */
	public static SocialShare getInstance(Activity activity, View rootView) {
		mActivity = activity;
		mRootView = rootView;
		
		if (mInstance == null) {
			mInstance = new SocialShare();
		}
		
		return mInstance;
	}
	
	/**
	 * Registering the handlers here lets the adapter's isEnabled look them up through the SDK
	 * config before any share happens.
	 */
	private SocialShare() {
		// 设置新浪SSO handler
		mController.getConfig().setSinaCallbackUrl("https://api.weibo.com/oauth2/default.html");
		SinaSsoHandler sinaSsoHandler=new SinaSsoHandler();
		sinaSsoHandler.addToSocialSDK();
		
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(mActivity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();
		
		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mActivity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		// 添加QQ平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
        
		// 添加短信
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
	}
	
	public void createShareDialog(String title, final String url, final String description, byte[] imageData){
		// Replaced on each dialog; the click listener reads the field at tap time rather than
		// capturing these arguments.
		shareData = new ShareData(url, title, description, imageData);
		View view = LayoutInflater.from(mActivity).inflate(R.layout.share_dialog, null);
		GridView shareList = (GridView) view.findViewById(R.id.gv_share_dialog);
		BaseAdapter mShareListAdapter = new BaseAdapter() {
			
			@Override
			public int getCount() {
				return mShareTextRes.length;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public boolean isEnabled(int position) {
				// Returns whether the target client appears installed. Weibo is checked by package
				// name, and the other positions fetch the handler stored in the SDK config under
				// the given key. GridView delivers no clicks for disabled positions.
				boolean ret = false;
				UMSsoHandler umSsoHandler = null;
				switch (position) {
				case ShareChannel.SHARE_TO_WEIBO:
					try {
						return OSUtil.isAppInstalled(mActivity, "com.sina.weibo");
					} catch (Throwable t) {
						t.printStackTrace();
						android.util.Log.i("share_dialog", "package permission denied");
					}
					break;
				case ShareChannel.SAHRE_TO_WEIXIN:
					umSsoHandler = mController.getConfig().getSsoHandler(10086);
					break;
				case ShareChannel.SHARE_TO_FRIEND_CIRCLE:
					umSsoHandler = mController.getConfig().getSsoHandler(10085);
					break;
				case ShareChannel.SHARE_TO_QQ:
					umSsoHandler = mController.getConfig().getSsoHandler(5658);
					break;
				case ShareChannel.SHARE_TO_QQ_SPACE:
					umSsoHandler = mController.getConfig().getSsoHandler(5657);
					break;
				case ShareChannel.SHARE_TO_SMS:
					umSsoHandler = mController.getConfig().getSsoHandler(10091);
					break;
				default:
					break;
				}
				// using umSsoHandler to check if the client was installed or not
				try {
					// A null handler, from the Weibo case after its check throws or from an
					// unknown position, throws here, and the catch falls back to the adapter's
					// default.
					ret = umSsoHandler.isClientInstalled();
				} catch (Throwable t) {
					ret = super.isEnabled(position);
					t.printStackTrace();
					android.util.Log.i("share_dialog", "package permission denied");
				}
				
				return ret;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh item view is inflated on each call instead of reusing convertView.
				View contentView = LayoutInflater.from(mActivity).inflate(R.layout.share_item, null);
				TextView text = (TextView) contentView.findViewById(R.id.share_item_text);
				ImageView image = (ImageView) contentView.findViewById(R.id.share_item_image);
				
				text.setText(mShareTextRes[position]);
				// Example: position 3 shows share_qq with black text when enabled, and unshare_qq
				// with light grey text when disabled.
				if (isEnabled(position)) {
					image.setImageResource(mShareImageRes[position]);
					text.setTextColor(Color.BLACK);
				} else {
					text.setTextColor(Color.LTGRAY);
					image.setImageResource(mUnShareImageRes[position]);
				}
				return contentView;
			}
		};
		
		// The popup is created as focusable, so it takes key input and the back key dismisses it.
		shareList.setAdapter(mShareListAdapter);
		// 创建PopupWindow对象
        final PopupWindow sharePopupWindow = new PopupWindow(view,
        		ListPopupWindow.MATCH_PARENT,
        		ListPopupWindow.WRAP_CONTENT, true);
		shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismissing first runs the dismiss listener, which restores window alpha before
				// the share UI appears.
				if(sharePopupWindow != null && sharePopupWindow.isShowing()){
                	sharePopupWindow.dismiss();
                }
				performShare(position, shareData);
			}
		});

        sharePopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		sharePopupWindow.setTouchable(true);
		// PopupWindow only dismisses on an outside touch when it has a background drawable, so an
		// empty bitmap drawable is supplied.
		sharePopupWindow.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), (Bitmap) null));

		sharePopupWindow.setOnDismissListener(new poponDismissListener());
		sharePopupWindow.setOutsideTouchable(true);
		// Anchored at the bottom of the window that contains mRootView.
		sharePopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
		// Dims the activity to half opacity until poponDismissListener sets it back to 1.
		backgroundAlpha(0.5f);
	}

	/**
	 * Description and image are set for every channel first; some cases then override them. Weibo
	 * appends the URL straight after the description with no separator, and SMS sends only the
	 * URL. QQ takes its title from a string resource instead of shareData.title, and QZone sets no
	 * title.
	 */
	private void performShare(int shareChannel, ShareData shareData){
		mController.setShareContent(shareData.description);
		// The image is built from the raw bytes passed to createShareDialog.
		mController.setShareMedia(new UMImage(mActivity.getApplicationContext(), shareData.imageData));
		
		switch (shareChannel) {
		case ShareChannel.SHARE_TO_WEIBO: {
			// Weibo both sets an SSO handler on the config and registers a second handler that
			// carries the target URL.
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			mController.setShareContent(shareData.description + shareData.url);
			
			SinaSsoHandler sinaSsoHandler=new SinaSsoHandler();
			sinaSsoHandler.setTargetUrl(shareData.url);
			sinaSsoHandler.addToSocialSDK();
			mController.postShare(mActivity, SHARE_MEDIA.SINA, snsPostListener);
			break;
		}
		case ShareChannel.SAHRE_TO_WEIXIN: {
			UMWXHandler wxHandler = new UMWXHandler(mActivity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
			wxHandler.setTargetUrl(shareData.url);
			wxHandler.addToSocialSDK();
			// The title is set on the handler after it is registered with the SDK.
			wxHandler.setTitle(shareData.title);
			mController.postShare(mActivity, SHARE_MEDIA.WEIXIN, snsPostListener);
			break;
		}
		case ShareChannel.SHARE_TO_FRIEND_CIRCLE: {
			UMWXHandler wxCircleHandler = new UMWXHandler(mActivity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			wxCircleHandler.setTitle(shareData.title);
			wxCircleHandler.setRefreshTokenAvailable(true);
			wxCircleHandler.setTargetUrl(shareData.url);
			mController.postShare(mActivity, SHARE_MEDIA.WEIXIN_CIRCLE, snsPostListener);
			break;
		}
		case ShareChannel.SHARE_TO_QQ: {
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			qqSsoHandler.addToSocialSDK();
			qqSsoHandler.setTitle(mActivity.getString(R.string.wx_circle_share_title));
			qqSsoHandler.setTargetUrl(shareData.url);
			mController.postShare(mActivity, SHARE_MEDIA.QQ, snsPostListener);
			break;
		}
		case ShareChannel.SHARE_TO_QQ_SPACE: {
			QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
			qZoneSsoHandler.addToSocialSDK();
	        qZoneSsoHandler.setTargetUrl(shareData.url);
	        mController.postShare(mActivity, SHARE_MEDIA.QZONE, snsPostListener);
			break;
		}
		case ShareChannel.SHARE_TO_SMS: {
			SmsHandler smsHandler = new SmsHandler();
			smsHandler.addToSocialSDK();
			mController.setShareContent(shareData.url);
			mController.postShare(mActivity, SHARE_MEDIA.SMS, snsPostListener);
			break;
		}
		default:
			break;
		}
	}
	
	/**
     * 此方法用于设置背景的灰度值.
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mActivity.getWindow().setAttributes(lp);
    }
	
	/**
	 * Runs on every dismissal, whether by an item tap, an outside touch or the back key, so the
	 * window is never left dimmed.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
}
