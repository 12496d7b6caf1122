/*
 * Shows one of three seller banquet lists, chosen by the "position" argument: 0 loads sold
 * banquets, 1 loads drafts and 2 loads unreleased banquets, each through the Router's banquet
 * module. networkStep fetches one page of REFRESH_COUNT items starting at the cursor in
 * mLastCusor. A refresh clears the cursor and replaces banquentList, while a load-more appends to
 * it; both then update mAdapter, the empty view and whether load-more is enabled. mAdapter binds
 * each row and wires its two buttons to tab-specific actions, most of which reload the list on
 * success and send local refresh broadcasts. A local receiver, registered in onCreateView and
 * removed in onDestroyView, only sets needRefresh, and onResume does the reload when that flag is
 * set.
 */
package net.briverix.android.briverix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.Banquent.Attendee;
import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.Banquents;
import com.briverix.android.briverix.model.Banquent.NewBanquetStatus;
import com.briverix.android.briverix.network.Router;
import com.briverix.utils.AlertDialogUtil;
import com.briverix.view.RefreshAndInitListView;
import com.briverix.view.RefreshAndInitListView.MyListViewListener;

import java.util.ArrayList;
import java.util.Date;

/**
 * Overrides networkStep and initViews from ChildFragment; initViews does nothing here, because the
 * views are inflated and looked up in onCreateView.
 */
public class SellerBanquetListFragment extends ChildFragment {

	/**
	 * Rows shown by mAdapter. A refresh swaps in the response's list instance, so code must read
	 * this field each time rather than keep an earlier reference.
	 */
	private ArrayList<Banquent> banquentList = new ArrayList<Banquent>();
	private SwipeRefreshLayout mRefreshLayout;
	private RefreshAndInitListView mBanquentListView;
	private View mContentView;
	private BaseActivity mActivity = null;
	private Context mContext = null;
	/**
	 * 0, 1 or 2, taken from the "position" argument. getView sends any index other than 0 and 2
	 * down the draft branch.
	 */
	private int mTabIndex = 0;
	private View mEmptyView;
	/**
	 * Null asks for the first page. After each successful load it holds the response's next
	 * cursor, and null or -1 means there is no further page.
	 */
	private Integer mLastCusor = null;
	/**
	 * Page size sent with every request, and also the threshold below which a returned page is
	 * treated as the last one.
	 */
	private final int REFRESH_COUNT = 20;
	/**
	 * Set by the receiver when a broadcast concerns this tab. It is cleared only by a successful
	 * load, so a failed reload is retried on the next onResume.
	 */
	private boolean needRefresh = false;
	private BroadcastReceiver mRefreshReceiver;
	private Attendee mAttendee;
	private TextView mBanquentNotice;
	private Button manageTipBtn;

	public static SellerBanquetListFragment newInstance(int position) {
		SellerBanquetListFragment f = new SellerBanquetListFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	protected void initViews(LayoutInflater inflater) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Bundle argument = getArguments();
		if (argument != null) {
			mTabIndex = argument.getInt("position");
		}
		// Matches the "refresh_tab" extra by substring: tabs 0 and 2 react to "banquet" and tab 1
		// to "draft". An intent without the extra is ignored. The receiver only raises a flag, so
		// the reload waits for the next onResume.
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String message = intent.getStringExtra("refresh_tab");
				if (message != null
						&& ((mTabIndex == 0 && message.contains("banquet"))
						|| (mTabIndex == 1 && message.contains("draft")) || (mTabIndex == 2 && message
						.contains("banquet")))) {
					needRefresh = true;
				}
			}
		};
		mContentView = inflater.inflate(R.layout.fragment_seller_banquent_active,
				null);
		// The application context is used for toasts, broadcasts and the package manager, so those
		// calls do not depend on the activity staying alive.
		mActivity = (BaseActivity) getActivity();
		mContext = mActivity.getApplicationContext();
		// Must be loaded before the first getView, since formatDate indexes this array.
		weekDays = getResources().getStringArray(R.array.week_days);
		mEmptyView = mContentView
				.findViewById(R.id.fragment_seller_banquent_null_ll);
		manageTipBtn = (Button) mContentView.findViewById(R.id.activity_manage_tips_bt);
		manageTipBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, CommonWebViewActivity.class);
				intent.putExtra("content_url", "http://mobile.banquet-app.example/guide/feast");
				startActivity(intent);
			}
		});
		// Runs before any networkStep call, because networkStep and its callbacks use
		// mRefreshLayout and mBanquentListView.
		findViews();
		// The first load is a refresh, posted 200 ms after the view is returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				networkStep(true);
			}
		}, 200);

		// Paired with unRegisterReceiver in onDestroyView. Both do nothing when getActivity() is
		// null.
		registerReceiver();
		return mContentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Only reloads after a matching broadcast, or when the last attempt after one failed.
		if (needRefresh)
			networkStep(true);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		unRegisterReceiver();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Uses the same LocalBroadcastManager instance that registerReceiver used, so the same
	 * receiver object is removed.
	 */
	private void unRegisterReceiver() {
		final Context context = getActivity();
		if (context != null) {
			LocalBroadcastManager broadcastManager = LocalBroadcastManager
					.getInstance(context);
			broadcastManager.unregisterReceiver(mRefreshReceiver);
		}
	}

	private void registerReceiver() {
		final Context context = getActivity();
		if (context != null) {
			LocalBroadcastManager broadcastManager = LocalBroadcastManager
					.getInstance(context);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("net.briverix.android.refresh.seller.banquet");
			broadcastManager.registerReceiver(mRefreshReceiver, intentFilter);
		}
	}

	@Override
	public void networkStep(final boolean bRefresh) {
		if (bRefresh) {
			mRefreshLayout.setRefreshing(true);

			mLastCusor = null;
		}
		if (mTabIndex == 1) {

			Router.getBanquentModule().sellerDraft(mLastCusor, REFRESH_COUNT,
					new OneParameterExpression<Banquents>() {
						@Override
						public void action(Banquents banquents) {
							onNetWorkRequestSuccess(banquents, bRefresh);
						}
					}, new OneParameterExpression<String>() {
						@Override
						public void action(String r) {
							onNetWorkRequestFailed(bRefresh);
						}
					});

		} else if (mTabIndex == 0) {

			Router.getBanquentModule().mySoldBanquet(mLastCusor,
					REFRESH_COUNT, new OneParameterExpression<Banquents>() {
						@Override
						public void action(Banquents banquents) {
							onNetWorkRequestSuccess(banquents, bRefresh);
						}
					}, new OneParameterExpression<String>() {
						@Override
						public void action(String r) {
							onNetWorkRequestFailed(bRefresh);
						}
					});

		} else if (mTabIndex == 2) {

			Router.getBanquentModule().myUnreleasedBanquet(mLastCusor,
					REFRESH_COUNT, new OneParameterExpression<Banquents>() {
						@Override
						public void action(Banquents banquents) {
							onNetWorkRequestSuccess(banquents, bRefresh);
						}
					}, new OneParameterExpression<String>() {
						@Override
						public void action(String r) {
							onNetWorkRequestFailed(bRefresh);
						}
					});

		}
	}

	/**
	 * Stops whichever indicator this request started and leaves banquentList, the cursor and
	 * needRefresh as they are. The empty view follows the rows already held.
	 */
	private void onNetWorkRequestFailed(boolean bRefresh) {
		if (bRefresh) {
			mRefreshLayout.setRefreshing(false);
		} else {
			mBanquentListView.stopLoadMore();
		}
		if (banquentList.isEmpty())
			mEmptyView.setVisibility(View.VISIBLE);
		else
			mEmptyView.setVisibility(View.GONE);
	}

	/**
	 * Stores the next cursor before deciding load-more. For example, 20 rows with next cursor 40
	 * enable load-more; 20 rows with cursor -1 disable it; a refresh swaps the list, while a
	 * load-more appends.
	 */
	private void onNetWorkRequestSuccess(Banquents banquents, boolean bRefresh) {
		mLastCusor = banquents.getNextCursor();
		if (bRefresh) {
			banquentList = banquents.getBanquentList();
			mRefreshLayout.setRefreshing(false);
		} else {
			banquentList.addAll(banquents.getBanquentList());
			mBanquentListView.stopLoadMore();
		}
		if (mLastCusor == null || mLastCusor == -1) {
			mBanquentListView.setPullLoadEnable(false);
		} else {
			mBanquentListView.setPullLoadEnable(true);
		}
		// The adapter is notified in both cases, so an emptied list drops its old rows.
		if (banquentList.isEmpty()) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
		if (mLastCusor == null || mLastCusor == -1) {
			mBanquentListView.setPullLoadEnable(false);
		} else {
			mBanquentListView.setPullLoadEnable(true);
		}
		// Runs after the cursor checks, so a short page wins: 12 rows with a next cursor of 40
		// still turn load-more off.
		if (banquents.getBanquentList() == null
				|| banquents.getBanquentList().size() < REFRESH_COUNT) {
			mBanquentListView.setPullLoadEnable(false);
		}
		needRefresh = false;
	}

	/**
	 * Connects the list to mAdapter and routes both refresh gestures into networkStep: the swipe
	 * layout refreshes and the list's load-more continues.
	 */
	private void findViews() {
		mRefreshLayout = (SwipeRefreshLayout) mContentView
				.findViewById(R.id.banquent_active_fragment_swipe_refresh);
		mBanquentListView = (RefreshAndInitListView) mContentView
				.findViewById(R.id.banquet_active_list);
		mBanquentListView.setAdapter(mAdapter);
		mBanquentListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// Tab 0 opens a detail preview. Tab 1 opens the regular editor for type id 1
					// and the exclusive editor otherwise. Tab 2 previews a banquet that is
					// auditing and otherwise opens the editor with not_draft set.
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
											int position, long id) {

						// positions are shifted by one for the list header
						Banquent banquent = banquentList.get(position - 1);
						Intent intent = new Intent();
						if (mTabIndex == 0) {

							intent.putExtra("b_preview", true);
							intent.putExtra("banquet", banquent);
							intent.putExtra("banquet_id", banquent.getIdentifier());
							intent.setClass(getActivity(), BanquetDetailActivity.class);

						} else if (mTabIndex == 1) {
							if(banquent.getTypeId()==1) {
								intent.setClass(getActivity(), EditBanquetActivity.class);
								intent.putExtra("banquet", banquent);
							}
							else{
								intent.setClass(getActivity(), EditExclusiveBanquetActivity.class);
								intent.putExtra("banquet", banquent);
							}
						} else if (mTabIndex == 2) {
							if (banquent
									.getSellerBanquetStatus()
									.equals(NewBanquetStatus.auditing.toString())) {
								intent.setClass(getActivity(),
										BanquetDetailActivity.class);
								intent.putExtra("b_preview", true);
								intent.putExtra("banquet", banquent);
								intent.putExtra("banquet_id", banquent.getIdentifier());
							} else {
								if(banquent.getTypeId()==1) {
									intent.setClass(getActivity(), EditBanquetActivity.class);
									intent.putExtra("not_draft", true);
									intent.putExtra("banquet", banquent);
								}
								else{
									intent.setClass(getActivity(), EditExclusiveBanquetActivity.class);
									intent.putExtra("not_draft", true);
									intent.putExtra("banquet", banquent);
								}
							}
						}
						startActivity(intent);
					}

				});
		// The list's own pull-to-refresh stays off because the SwipeRefreshLayout handles refresh.
		// Load-more starts off until a successful response enables it.
		mBanquentListView.setPullRefreshEnable(false);
		mBanquentListView.setPullLoadEnable(false);
		mBanquentListView.setListViewListener(new MyListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// Continues from mLastCusor and appends the results.
				networkStep(false);
			}
		});
		mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				networkStep(true);
			}
		});

	}

	/**
	 * Field initializers run at construction, so this adapter exists before findViews attaches it
	 * in onCreateView.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return banquentList == null ? 0 : banquentList.size();
		}

		@Override
		public Object getItem(int position) {
			return banquentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; nothing else uses the id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			final Banquent banquent;
			String startdate;
			String enddate;
			int publishStatusId;

			// A recycled row reuses its holder. That is why every branch below sets visibility and
			// text again instead of relying on defaults.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.seller_banquent_history_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			banquent = banquentList.get(position);

			// ImageLoader loads the cover into the recycled ImageView using the shared normal
			// options.
			ImageLoader.getInstance().displayImage(banquent.getSurfaceImageUrl(),
					holder.image, PhotoUtils.normalImageOptions);

			// A null or empty title shows the placeholder string.
			if (banquent.getTitle() == null || banquent.getTitle().length() == 0) {
				holder.title.setText(R.string.non_banquet_title);
			} else {
				holder.title.setText(banquent.getTitle());
			}
			// formatDate returns an empty string for a null date, but the check below replaces the
			// text whenever either time is missing.
			startdate = formatDate(banquent.getTime());
			enddate = formatDate(banquent.getEndTime());
			// A range is shown only when both times exist and fall on the same calendar day. In
			// every other case the start text is replaced by the no-time string, even when a start
			// time exists.
			if (banquent.getTime() != null
					&& banquent.getEndTime() != null
					&& banquent.getTime().getYear() == banquent.getEndTime().getYear()
					&& banquent.getTime().getMonth() == banquent.getEndTime().getMonth()
					&& banquent.getTime().getDate() == banquent.getEndTime().getDate()) {
				// Appends the end's time of day to the start date.
				startdate +=  " ~ " + String.format(getString(R.string.banquet_format_time), banquent.getEndTime().getHours(), banquent.getEndTime().getMinutes());
			} else {
				startdate = getString(R.string.non_banquet_time);
			}
			// Any status value that is not listed shows the string_null text.
			switch (NewBanquetStatus.fromString(banquent
					.getSellerBanquetStatus())) {
				case selling:
					publishStatusId = R.string.selling;
					break;
				case notSelling:
					publishStatusId = R.string.stop_selling;
					break;
				case auditCanceled:
					publishStatusId = R.string.audit_canceled;
					break;
				case auditNotPassed:
					publishStatusId = R.string.audit_not_passed;
					break;
				case auditing:
					publishStatusId = R.string.auditing;
					break;
				case closed:
					publishStatusId = R.string.closed;
					break;
				default:
					publishStatusId = R.string.string_null;
					break;
			}
			holder.publishStatus.setText(publishStatusId);
			// In every branch the visibility of both buttons and of the date line is set, so no
			// state carries over from a recycled row.
			if (mTabIndex == 0) {
				// Sold banquets with type id 1 offer re-create on the left button and unpublish on
				// the right.
				if(banquent.getTypeId()==1) {
					holder.leftBtn.setVisibility(View.VISIBLE);
					holder.rightBtn.setVisibility(View.VISIBLE);
					holder.leftBtn.setText(R.string.rebuild);
					holder.rightBtn.setText(R.string.un_publish);
					holder.rightBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							final AlertDialogUtil alertDialogUtil = AlertDialogUtil.getInstance();
							// When orders exist, the dialog offers a call to the contact number
							// and never unpublishes. When there are none, confirming unpublishes.
							if (banquent.getDetail().getOrderCount() > 0) {
								alertDialogUtil.createPromptDialog(getActivity(), getResources().getString(R.string.un_publish), getResources().getString(R.string.unpublish_banquet_content));
								alertDialogUtil.setButtonText(getResources().getString(R.string.take_phone_service_call), getResources().getString(R.string.cancel));
								alertDialogUtil.showDialog();
								alertDialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
									@Override
									public void CancelOnClick() {
										alertDialogUtil.dismissDialog();
									}

									@Override
									public void ConfirmOnClick() {
										PackageManager pm = mContext.getPackageManager();
										// Checks the CALL_PHONE grant through the package manager.
										// Without it a toast is shown instead of a call, and the
										// dialog closes in both cases.
										boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.CALL_PHONE", mContext.getPackageName()));
										if (permission) {
											String briverix_phone = getString(R.string.briverix_contact_phone_number);
											Intent intent = new Intent();
											intent.setAction("android.intent.action.CALL");
											intent.setData(Uri.parse("tel:" + briverix_phone));
											startActivity(intent);
										} else {
											Toast.makeText(mContext, R.string.notice_no_dial_permission, Toast.LENGTH_SHORT).show();
										}
										alertDialogUtil.dismissDialog();
									}
								});
							} else {
								alertDialogUtil.createPromptDialog(getActivity(), getResources().getString(R.string.un_publish), getResources().getString(R.string.unpublish_banquet_non_order_content));
								alertDialogUtil.setButtonText(getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));
								alertDialogUtil.showDialog();
								alertDialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
									@Override
									public void CancelOnClick() {
										alertDialogUtil.dismissDialog();
									}

									@Override
									public void ConfirmOnClick() {
										// cancelPublishBanquet reloads this list on success. The
										// "banquet" refresh broadcast flags tabs 0 and 2, so the
										// other tab reloads when it resumes.
										cancelPublishBanquet(banquent.getIdentifier());
										final Intent broadIntent = new Intent("net.briverix.android.briverix.cancel.publish");
										LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadIntent);
										Intent refreshIntent = new Intent("net.briverix.android.refresh.seller.banquet");
										refreshIntent.putExtra("refresh_tab", "banquet");
										LocalBroadcastManager.getInstance(mContext).sendBroadcast(refreshIntent);
										alertDialogUtil.dismissDialog();
									}
								});
							}
						}
					});

					holder.leftBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The copy has its time, end time and deadline cleared before it is
							// sent as a new draft. On success the editor opens with the banquet
							// the server returned. A failure is told in a toast.
							Banquent b = banquent.clone();
							b.setTime(null);
							b.setEndTime(null);
							b.setDeadLine(null);
							Router.getBanquentModule()
									.createAdventureDraft(b,
											new OneParameterExpression<Banquents>() {
												@Override
												public void action(
														Banquents banquents) {
													// Sent before the activity check, so the draft tab
													// is flagged even if this list has already been
													// left.
													Intent refreshIntent = new Intent("net.briverix.android.refresh.seller.banquet");
													refreshIntent.putExtra("refresh_tab", "draft");
													LocalBroadcastManager.getInstance(mContext).sendBroadcast(refreshIntent);
													// The list was left before the draft came back.
													if (getActivity() == null) {
														return;
													}
													Intent intent = new Intent(
															getActivity(),
															EditBanquetActivity.class);
													intent.putExtra("banquet",
															banquents.getBanquent());
													startActivity(intent);
												}

											},
											new OneParameterExpression<String>() {
												@Override
												public void action(String r) {
													Toast.makeText(mContext, R.string.banquet_detail_operation_failed, Toast.LENGTH_SHORT).show();
												}
											});
						}
					});
					holder.date.setVisibility(View.VISIBLE);
					holder.date.setText(startdate);
				} else {
					// Sold banquets of other types get an edit button for the date only, plus
					// unpublish. Their date line is hidden.
					holder.leftBtn.setVisibility(View.VISIBLE);
					holder.rightBtn.setVisibility(View.VISIBLE);
					holder.leftBtn.setText(R.string.edit);
					holder.leftBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									getActivity(),
									EditExclusiveBanquetPropertiesActivity.class);
							// edit_one_item together with the date item limits the properties
							// editor to that single field.
							intent.putExtra("edit_item", EditExclusiveBanquetPropertiesActivity.EditItem.date);
							intent.putExtra("edit_banquet", banquent);
							intent.putExtra("edit_one_item", true);
							intent.putExtra("from_seller_fragment", true);
							startActivity(intent);
						}
					});
					holder.rightBtn.setText(R.string.un_publish);
					holder.rightBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							final AlertDialogUtil alertDialogUtil = AlertDialogUtil.getInstance();
								alertDialogUtil.createPromptDialog(getActivity(), getResources().getString(R.string.un_publish), getResources().getString(R.string.un_publish_dia_content));
								alertDialogUtil.setButtonText(getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));
								alertDialogUtil.showDialog();
								alertDialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
									@Override
									public void CancelOnClick() {
										alertDialogUtil.dismissDialog();
									}

									@Override
									public void ConfirmOnClick() {
										cancelPublishBanquet(banquent.getIdentifier());
										final Intent broadIntent = new Intent("net.briverix.android.briverix.cancel.publish");
										LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadIntent);
										Intent refreshIntent = new Intent("net.briverix.android.refresh.seller.banquet");
										refreshIntent.putExtra("refresh_tab", "banquet");
										LocalBroadcastManager.getInstance(mContext).sendBroadcast(refreshIntent);
										alertDialogUtil.dismissDialog();
									}
								});
						}
					});
					holder.date.setVisibility(View.GONE);
				}
			} else if (mTabIndex == 2) {
				// A banquet in audit offers only cancel-audit. Success reloads this list; failure
				// changes nothing.
				if (banquent
						.getSellerBanquetStatus()
						.equals(NewBanquetStatus.auditing.toString())) {
					holder.rightBtn.setVisibility(View.GONE);
					holder.leftBtn.setVisibility(View.VISIBLE);
					holder.leftBtn.setText(R.string.cancel_auditing);
					holder.leftBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Router.getBanquentModule().cancelAudit(
									banquent.getIdentifier(),
									new LambdaExpression() {
										@Override
										public void action() {
											networkStep(true);
										}
									}, new OneParameterExpression<String>() {
										@Override
										public void action(String r) {
										}
									});
						}
					});
				} else {
					// Unreleased banquets not in audit can be deleted or edited; the edit opens
					// the editor that matches the type id, with not_draft set.
					holder.leftBtn.setVisibility(View.VISIBLE);
					holder.rightBtn.setVisibility(View.VISIBLE);
					holder.rightBtn.setText(R.string.delete);
					holder.rightBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							final AlertDialogUtil alertDialogUtil = AlertDialogUtil.getInstance();
							alertDialogUtil.createPromptDialog(getActivity(), getResources().getString(R.string.alert), getResources().getString(R.string.delete_alert));
							alertDialogUtil.setButtonText(getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));
							alertDialogUtil.showDialog();
							alertDialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
								@Override
								public void CancelOnClick() {
									alertDialogUtil.dismissDialog();
								}

								@Override
								public void ConfirmOnClick() {
									// The delete reloads this list on success. The broadcast
									// carries no refresh_tab extra, so the receiver here does not
									// flag it.
									deleteUnReleaseBanquet(banquent.getIdentifier());
									Intent refreshIntent = new Intent("net.briverix.android.refresh.seller.banquet");
									LocalBroadcastManager.getInstance(mContext).sendBroadcast(refreshIntent);
									alertDialogUtil.dismissDialog();
								}
							});
						}
					});
					holder.leftBtn.setText(R.string.edit);
					holder.leftBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if(banquent.getTypeId()==1) {
								final Intent intent = new Intent();
								intent.setClass(mContext, EditBanquetActivity.class);
								intent.putExtra("banquet", banquent);
								intent.putExtra("not_draft", true);
								startActivity(intent);
							}
							else {
								final Intent intent = new Intent();
								intent.setClass(mContext, EditExclusiveBanquetActivity.class);
								intent.putExtra("banquet", banquent);
								intent.putExtra("not_draft", true);
								startActivity(intent);
							}
						}
					});
				}
				// In tab 2 only type id 1 shows the date line.
				if(banquent.getTypeId() == 1) {
					holder.date.setText(startdate);
					holder.date.setVisibility(View.VISIBLE);
				}
				else{
					holder.date.setVisibility(View.GONE);
				}
			} else {
				// Drafts show only a delete button. Type id 1 also shows the date line.
				if(banquent.getTypeId() == 1) {
					holder.leftBtn.setVisibility(View.VISIBLE);
					holder.rightBtn.setVisibility(View.GONE);
					holder.leftBtn.setText(R.string.delete);
					holder.leftBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							final AlertDialogUtil alertDialogUtil = AlertDialogUtil.getInstance();
							alertDialogUtil.createPromptDialog(getActivity(), getResources().getString(R.string.alert), getResources().getString(R.string.delete_alert));
							alertDialogUtil.setButtonText(getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));
							alertDialogUtil.showDialog();
							alertDialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
								@Override
								public void CancelOnClick() {
									alertDialogUtil.dismissDialog();
								}

								@Override
								public void ConfirmOnClick() {
									// deleteDraft reloads the list on success. The broadcast
									// without an extra leaves needRefresh unchanged here.
									deleteDraft(banquent.getIdentifier());
									Intent refreshIntent = new Intent("net.briverix.android.refresh.seller.banquet");
									LocalBroadcastManager.getInstance(mContext).sendBroadcast(refreshIntent);
									alertDialogUtil.dismissDialog();
								}
							});
						}
					});
					holder.date.setText(startdate);
					holder.date.setVisibility(View.VISIBLE);
				}
				else{
					holder.leftBtn.setVisibility(View.VISIBLE);
					holder.rightBtn.setVisibility(View.GONE);
					holder.leftBtn.setText(R.string.delete);
					holder.leftBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							final AlertDialogUtil alertDialogUtil = AlertDialogUtil.getInstance();
							alertDialogUtil.createPromptDialog(getActivity(), getResources().getString(R.string.alert), getResources().getString(R.string.delete_alert));
							alertDialogUtil.setButtonText(getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));
							alertDialogUtil.showDialog();
							alertDialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
								@Override
								public void CancelOnClick() {
									alertDialogUtil.dismissDialog();
								}

								@Override
								public void ConfirmOnClick() {
									deleteDraft(banquent.getIdentifier());
									Intent refreshIntent = new Intent("net.briverix.android.refresh.seller.banquet");
									LocalBroadcastManager.getInstance(mContext).sendBroadcast(refreshIntent);
									alertDialogUtil.dismissDialog();
								}
							});
						}
					});
					holder.date.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
	};

	/**
	 * ViewUtils.inject fills each annotated field with the child view that has the given id.
	 */
	class ViewHolder {
		@ViewInject(R.id.seller_banquet_history_item_image)
		ImageView image;
		@ViewInject(R.id.seller_banquet_history_item_title)
		TextView title;
		@ViewInject(R.id.seller_banquet_history_item_date)
		TextView date;
		@ViewInject(R.id.seller_banquet_status_finished)
		TextView publishStatus;
		@ViewInject(R.id.left_btn)
		Button leftBtn;
		@ViewInject(R.id.right_btn)
		Button rightBtn;

		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

	/**
	 * Returns the current field, which a later refresh replaces with a new instance.
	 */
	public ArrayList<Banquent> getBanquentList() {
		return banquentList;
	}

	/**
	 * Shows the activity's dialog before the request and finalizes it in both callbacks. Success
	 * also reloads the list as a refresh.
	 */
	public void cancelPublishBanquet(Integer Id) {
		((BaseActivity) getActivity()).createDialog();
		Router.getBanquentModule().cancelPublishBanquet(Id,
				new LambdaExpression() {
					@Override
					public void action() {
						((BaseActivity) getActivity()).finalizeDialog();
						networkStep(true);
					}
				}, new OneParameterExpression<String>() {
					@Override
					public void action(String r) {
						((BaseActivity) getActivity()).finalizeDialog();
					}
				});
	}

	/**
	 * Success reloads the list as a refresh; failure changes nothing.
	 */
	public void deleteDraft(Integer Id) {
		Router.getBanquentModule().deleteDraft(Id, new LambdaExpression() {
			@Override
			public void action() {
				networkStep(true);
			}
		}, new OneParameterExpression<String>() {
			@Override
			public void action(String r) {
			}
		});
	}

	/**
	 * Same pattern as deleteDraft, but for unreleased banquets.
	 */
	public void deleteUnReleaseBanquet(Integer Id) {
		Router.getBanquentModule().deleteUnReleaseBanquet(Id,
				new LambdaExpression() {
					@Override
					public void action() {
						networkStep(true);
					}
				}, new OneParameterExpression<String>() {
					@Override
					public void action(String r) {
					}
				});
	}

	/**
	 * Darkens an ImageView while it is pressed. Returning true takes the whole gesture, so the
	 * view's own touch handling, including click, does not run.
	 */
	public OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					changeLight((ImageView) v, 0);
					break;
				case MotionEvent.ACTION_DOWN:
					changeLight((ImageView) v, -80);
					break;
				// Any movement restores full brightness, so the dark state lasts only while the
				// finger stays still.
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_CANCEL:
					changeLight((ImageView) v, 0);
					break;
				default:
					break;
			}
			return true;
		}
	};

	/**
	 * The 4x5 matrix keeps each channel and adds brightness to red, green and blue while leaving
	 * alpha alone. With -80, a red value of 200 becomes 120, and a value of 0 restores the
	 * original colours.
	 */
	private void changeLight(ImageView imageview, int brightness) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness,
				0, 0, 1, 0, brightness, 0, 0, 0, 1, 0});
		imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	/**
	 * Joins the month-day text, the weekday name and the time of day with spaces and adds a
	 * trailing space. A null date yields an empty string.
	 */
	private String formatDate(Date date) {
		if (date == null) {
			return "";
		} else {
			// getMonth() is zero-based, hence the +1. getDay() returns 0 to 6 with Sunday as 0 and
			// indexes weekDays directly, so the week_days array needs seven entries starting with
			// Sunday.
			return String.format(getString(R.string.month_day), date.getMonth() + 1, date.getDate()) + " " + weekDays[date.getDay()] + " " + String.format(this.getString(R.string.banquet_format_time), date.getHours(), date.getMinutes()) + " ";
		}
	}

	/**
	 * Long-click handler that shows its indicator text as a toast near the pressed view. Returning
	 * true consumes the long click.
	 */
	private class FloatButtonIndicator implements View.OnLongClickListener {

		private String indicator = null;

		public FloatButtonIndicator(String indicator) {
			this.indicator = indicator;
		}

		@Override
		public boolean onLongClick(View v) {
			int[] location = new int[]{0, 0};
			DisplayMetrics metric = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels;
			int height = metric.heightPixels;
			v.getLocationInWindow(location); // 获取在当前屏幕内的绝对坐标
			int btnHgith = v.getHeight();

			Toast toast = Toast.makeText(mContext, indicator, Toast.LENGTH_SHORT);
			// With gravity BOTTOM|RIGHT, the offsets count from the right and bottom edges. For a
			// width of 1080, x 900, a height of 1920, a top of 1700 and a view height of 90, the
			// offsets are 180 and 160, so the toast's bottom sits two-thirds of the way down the
			// view.
			toast.setGravity(Gravity.BOTTOM | Gravity.RIGHT, width - location[0], height - location[1] - btnHgith * 2 / 3);
			toast.show();
			return true;

		}

	}

	/**
	 * Weekday names filled in onCreateView and indexed by Date.getDay() in formatDate.
	 */
	private String[] weekDays;
}
