/*
 * An Android activity that edits one part of a banquet listing at a time: images, title,
 * description, menu, price and capacity, dates, address, highlight or requirement. registerViews
 * reads the listing and the starting step from the intent, and changeUI builds the editing view
 * for that step. The toolbar action copies the edited values into mBanquet and then either returns
 * the listing to the caller or saves a draft through Router and moves on to the next step that
 * getNextEditItem finds incomplete. New grid images are sent to UploadingImageService, and the
 * result comes back as a broadcast handled by mUploadReceiver; pictures inside the description are
 * uploaded one after another with UpyunUploadTask. All these paths share mBModified, coverIndex
 * and the parallel image and description lists.
 */
package net.briverix.android.briverix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.upyun.block.api.listener.CompleteListener;
import com.briverix.android.util.functional.ImageUrlUtil;
import com.briverix.android.util.functional.LambdaExpression;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.BanquentDetail;
import com.briverix.android.briverix.model.Banquent.BanquentMenu;
import com.briverix.android.briverix.model.Banquent.Banquents;
import com.briverix.android.briverix.model.Banquent.HostGallery;
import com.briverix.android.briverix.model.Banquent.Site;
import com.briverix.android.briverix.network.Router;
import com.briverix.controller.FileManager;
import com.briverix.entity.SimpleImage;
import com.briverix.utils.AdapterViewHeightCalculator;
import com.briverix.utils.AlertDialogUtil;
import com.briverix.utils.UpyunUploadTask;
import com.briverix.view.DraggableGridViewPager;
import com.briverix.view.RecyclerImageView;
import com.briverix.view.calendar.CalendarSelectedDateInfo;
import com.briverix.view.calendar.DatePickerController;
import com.briverix.view.calendar.DayPickerView;
import com.briverix.view.calendar.SimpleMonthAdapter;
import com.briverix.view.rangeseekbar.RangeSeekBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.activity_edit_vip_banquet_property)
public class EditExclusiveBanquetPropertiesActivity extends BaseActivity implements DatePickerController {
	@ViewInject(R.id.edit_banquet_properties_content_container) private FrameLayout mContentParentView;
	@ViewInject(R.id.edit_banquet_properties_notice_text_view) private TextView mNoticeText;
	@ViewInject(R.id.edit_banquet_properties_notice) private LinearLayout mNoticeTextContainer;
	@ViewInject(R.id.edit_banquet_property_toolbar) private Toolbar mToolbar;

	/**
	 * IMG_FROM_ALBUM and IMG_FROM_CAMERA are request codes for pictures placed inside the
	 * description, while IMG_LOAD_FINISH, IMG_UPLOAD_FINISH and IMG_SAVE are message codes that
	 * mHandler handles on the main thread.
	 */
	private final int IMG_FROM_ALBUM = 1000;
	private final int IMG_FROM_CAMERA = 1001;
	private final int IMG_LOAD_FINISH = 1002;
    private final int IMG_UPLOAD_FINISH = 1003;
	private final int IMG_SAVE = 1004;

	@ViewInject(R.id.edit_banquet_properties_root_view)
	private View rootView=null;

	/**
	 * The declaration order of the constants is the order in which the steps are walked by nextOne
	 * and getNextEditItem. It is also the index into the mTitles and mNotices resource arrays, so
	 * reordering the constants changes the titles and notices too.
	 */
	public enum EditItem {
		image, title, description, menu, capacity, date, address, highLight,requirement;
		boolean isComplete = false;

		/**
		 * Maps an ordinal back to its constant; any value outside 0 to 8 falls past the switch and
		 * yields null.
		 */
		static EditItem fromInteger(int i) {
			switch (i) {
			case 0:
				return image;
			case 1:
				return title;
			case 2:
				return description;
			case 3:
				return menu;
			case 4:
				return capacity;
			case 5:
				return date;
			case 6:
				return address;
			case 7:
				return highLight;
				case 8:
					return requirement;
			}

			return null;
		}

		/**
		 * Steps one constant forward in declaration order, e.g. capacity (4) gives date (5), and
		 * requirement (8) gives null.
		 */
		EditItem nextOne() {
			return fromInteger(ordinal() + 1);
		}

	}

    /**
     * The step currently shown; registerViews overwrites it with the intent's "edit_item" extra.
     */
    private EditItem mCurrentEditItem = EditItem.title;
    /**
     * Scratch objects rebuilt for every selected date whenever the date step is saved; only the
     * skus list built from them is kept.
     */
    private BanquentDetail banquentDetail;
    private BanquentDetail.BanquetSku banquetSku ;
    private ArrayList<BanquentDetail.BanquetSku> skus;
    /**
     * Local picks from the device, rebuilt from mBanquetImages by obtainSimpleImageData; entry j
     * pairs with entry j of mSelectedUrls when resetImageUrls maps them to uploaded paths.
     */
    private ArrayList<SimpleImage> mSelectedImage = new ArrayList<SimpleImage>();
    /**
     * Remote paths from UpyunUploadTask.banquetImage, one for each entry of mSelectedImage and in
     * the same order.
     */
    private ArrayList<String> mSelectedUrls = new ArrayList<String>();
    /**
     * Position of the cover picture within mBanquetImages; the delete and rearrange handlers shift
     * it so it keeps pointing at the same picture.
     */
    private int coverIndex = 0;

    /**
     * Filled by the createEditableView watcher for the step being edited; the save paths copy them
     * into mBanquet.
     */
    private String mBanquetTitle;
    private String mBanquetDescription;
    private String mBanquetCharacteristic;
    private String mBanquetRequirement;
    private ArrayList<BanquentMenu> mBanquentMenus;
    private ArrayList<Site> mSellerPlaces;
    private Banquent mBanquet;
    private String[] mTitles;
    private String[] mNotices;

    /**
     * When true the toolbar action saves just this step and returns to the caller; when false the
     * activity walks the incomplete steps one by one.
     */
    private boolean bEditOneItem = false;
    /**
     * Cleared by changeUI at the start of every step and set by the editors; it decides whether
     * leaving asks to save and whether the next step is reached through a draft save.
     */
    private boolean mBModified = false;
    private MenuItem mMenuItem;
    /**
     * Remembered so that onCreateOptionsMenu can apply them when the menu item does not exist yet
     * at the time changeUI runs.
     */
    private boolean mMenuItemEnabled = true;
    private int mMenuItemTitleRes = R.string.next_step;

    private EditText mCountEditor;
    private EditText mPriceEditor;
    private TextView continueTime;
    private TextView beginTime;
    private TextView averagePrice;
    private LinearLayout mEditHolder;
    private RelativeLayout upToBookingDateLayout;
    private RelativeLayout continueTimeLayout;
    private RelativeLayout beginTimeLayout;
    private TextView upToBookingTime;
    private String mLastContinueTime;
    private String mLastDeadLineTime;
    private String strContinueTime;
    private LayoutInflater mInflater;
    private View mContentView;
    /**
     * Index into mSellerPlaces; it starts at the first place, and mLastSelectedAddress stays -1
     * unless checkSelectedPlace finds the listing's current site.
     */
    private int mSelectedAddress = 0;
    private int mLastSelectedAddress = -1;
    /**
     * Holds both String entries (pictures already stored remotely) and SimpleImage entries (local
     * picks not yet uploaded); the grid adapter draws each kind differently.
     */
    private ArrayList<Serializable> mBanquetImages = new ArrayList<Serializable>();
    /**
     * Row of the menu being edited in AddMenuActivity, used when EDIT_CATEGORY_MENU returns; -1
     * means no row.
     */
    private int mEditMenuPosition = -1;
    /**
     * True while UploadingImageService is uploading grid images; it is handed back to the caller
     * and lets the image step count as complete.
     */
    private boolean isUploading = false;
    private Intent serviceIntent = null;
    private boolean hasPersonalGallery = true;
    /**
     * One entry for each calendar day that has tables; months in it are 0-based, as the date step
     * and the save code convert them.
     */
    private ArrayList<CalendarSelectedDateInfo> calendarSelectedDateInfoArrayList = new ArrayList<CalendarSelectedDateInfo>();
    private DayPickerView dayPickerView;
    /**
     * Non-null while the table-count popup is open; onDayOfMonthSelected opens a new popup only
     * when this is null.
     */
    private PopupWindow popupWindow;
    /**
     * Whether the popup's confirm button sets tables on the marked days (true) or removes the
     * circled days (false).
     */
    private boolean isOpen = false;
    private boolean fromSellerFragment = false;
    private boolean notDraft = false;
    private RangeSeekBar rangeSeekBar;
    /**
     * Number of description pictures still loading while a stored description is rebuilt; the
     * editor stays hidden until it reaches 0.
     */
    private int initialImageCount = 0;
    private String imageFolderTemp;
    /**
     * One {article index, local file path} pair for each description picture that still has to be
     * uploaded.
     */
    private ArrayList<String[]> imgPathList = new ArrayList<String[]>();
    /**
     * Maps a picked file path to the scaled PNG copy written by saveBitmap, or to itself when
     * writing the copy failed.
     */
    private HashMap<String, String> imgPathMap = new HashMap<String, String>();
    /**
     * Item 0 is the first text block and has no picture; every later item is a picture followed by
     * its own text block.
     */
    private ArrayList<ArticleItem> article = new ArrayList<ArticleItem>();
    /**
     * The text block that has focus and its index in article; addArticleItemView inserts a new
     * picture right after it.
     */
    private EditText currentEditText = null;
    private int currentPosition = 0;
    private EditText mEventEdit;
    /**
     * File name given to the camera so the result can be found in photoDir when IMG_FROM_CAMERA
     * returns.
     */
    private String tokenPhotoName = null;
    private File photoDir = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    /**
     * Tells the IMG_UPLOAD_FINISH handler whether to save and return to the caller (true) or save
     * and move to the next step (false).
     */
    private boolean isBackResult = false;


    private static final int CHOOSE_IMAGE_REQ = 30001;
    private static final int ADD_IMAGE_DESCRPTIONS = 30002;
    private static final int CHOOSE_IMAGE_FROM_GALLERY_REQ = 30003;
    private static final int ADD_CATEGORY_MENU = 30004;
    private static final int EDIT_CATEGORY_MENU = 30005;
    /**
     * Price limit, capacity limit and the zero value that the capacity step refuses.
     */
    public static final int MAX_PRICE = 99999;
    public static final int MAX_COUNT = 999;
    public static final int MIN = 0;
    /**
     * Type sent to UploadingImageService and echoed back in its broadcast, choosing whether the
     * receiver returns to the caller or moves to the next step.
     */
    public static final int BACK_UPLOAD_IMAGE = 20000;
    public static final int NEXT_UPLOAD_IMAGE = 20001;

	@Override
	protected void registerViews(){
		// The toolbar is looked up by id and installed as the action bar before the title is set
		// by changeUI.
		mToolbar = (Toolbar) findViewById(R.id.edit_banquet_property_toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Extras: the step to open, the listing, single-step mode, whether an upload is already
        // running, whether the screen was opened from the seller fragment, and whether the listing
        // is published rather than a draft.
        if(mIntent != null) {
            // Without an "edit_item" extra this is null and changeUI builds nothing.
            mCurrentEditItem = (EditItem) mIntent.getSerializableExtra("edit_item");
            mBanquet = (Banquent) mIntent.getSerializableExtra("edit_banquet");
            bEditOneItem = mIntent.getBooleanExtra("edit_one_item", false);
            isUploading = mIntent.getBooleanExtra("edit_image_upload", false);
            fromSellerFragment = mIntent.getBooleanExtra("from_seller_fragment", false);
            notDraft = mIntent.getBooleanExtra("not_draft", false);
        }

        // A blank listing is used when none was passed, so later getters have an object to work
        // on.
        if(mBanquet == null) {
            mBanquet = new Banquent();
        }
        // The receiver picks up the upload service's success broadcast and stays registered until
        // onDestroy.
        serviceIntent = new Intent(this.mContext,UploadingImageService.class);
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.briverix.android.banquet.upload.image.success");
        registerReceiver(mUploadReceiver, filter);
        coverIndex = mBanquet.getCoverIndex();
        mInflater = LayoutInflater.from(this);
        // Both arrays are read by EditItem ordinal, so they need one entry per constant in
        // declaration order.
        mTitles = getResources().getStringArray(R.array.edit_exclusive_banquet_properties_title);
        mNotices = getResources().getStringArray(R.array.edit_exclusive_banquet_item_notices);
        skus = new ArrayList<BanquentDetail.BanquetSku>();
        // Must come after mInflater, mTitles and mNotices are set, because changeUI uses all
        // three.
        changeUI(mCurrentEditItem);

        // Fetched ahead of time so that tapping the grid's add cell already knows whether to offer
        // the gallery choice.
        checkPersonalGallery();

        // The folder where saveBitmap writes scaled description pictures; a delete is tried on the
        // existing path before mkdirs, and onDestroy removes the folder with deleteDir.
        imageFolderTemp=FileManager.getAppRootPath()+"/imageToUpload";
        File file = new File(imageFolderTemp);
        if(file.exists()){
            file.delete();
        }
        file.mkdirs();
	}

    /**
     * In step-by-step mode, leaving with unsaved changes offers the save dialog, and otherwise the
     * listing is returned as it is. In single-step mode the normal back handling runs, so no
     * result is set here.
     */
    @Override
    public void onBackPressed(){
        try {
            // getCurrentFocus may be null, which makes this throw; the catch only logs it.
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        // Runs first so that the date step and a changed address count as modified.
        checkItemStatus(mCurrentEditItem);
        if(!bEditOneItem) {
            if (mCurrentEditItem == EditItem.description) {
                // The description editor does not rely on mBModified: the blocks are joined into
                // the stored format and compared with the saved description, so typing and then
                // undoing a change asks nothing.
                String desc = changeToMarkdownFormat();
                if (desc != null && !desc.equals(mBanquet.getDesc())) {
                    createSaveDraftDialog(mCurrentEditItem);
                } else {
                    onBackResult();
                }
            } else if (mBModified) {
                this.createSaveDraftDialog(mCurrentEditItem);
            } else {
                onBackResult();
            }
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Hands the listing, the modified flag and the upload flag back to the caller with RESULT_OK
     * and closes the screen.
     */
    private void onBackResult(){
        Intent intent = new Intent();
        intent.putExtra("edit_banquet", mBanquet);
        intent.putExtra("has_modified", mBModified);
        intent.putExtra("edit_image_upload", isUploading);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * hasPersonalGallery is cleared only when the reply reports zero items; a null reply or a
     * failed request leaves it true, so the add cell then still offers the choice dialog.
     */
    private void checkPersonalGallery(){
        Router.getBanquentModule().fetchHostGallery(null, 50, new OneParameterExpression<HostGallery>() {
            @Override
            public void action(HostGallery hostGallery) {
                if (hostGallery != null) {
                    if (hostGallery.getItemCount() == 0) {
                        hasPersonalGallery = false;
                    }
                }
            }
        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);


        // Cancelled pickers and editors change nothing.
        if(resultCode != RESULT_OK)
            return;

        switch(requestCode) {
            case IMG_FROM_ALBUM:
                // The "p_" prefix marks a local file; addArticleItemView scales such files and
                // finishModified collects them for upload.
                String path = data.getStringExtra("path");
                addArticleItemView("p_" + path);
                mBModified=true;
                break;
            case IMG_FROM_CAMERA:
                // The camera writes to the file named in EXTRA_OUTPUT, so the path is rebuilt from
                // photoDir and tokenPhotoName instead of being read from the returned intent.
                if(tokenPhotoName != null) {
                    path = photoDir.getAbsolutePath() + File.separatorChar + tokenPhotoName;
                    addArticleItemView("p_" + path);
                    mBModified=true;
                }
                break;

            case CHOOSE_IMAGE_REQ: {
                ArrayList<SimpleImage> addSimpleImages = data.getParcelableArrayListExtra("selected_image");
                if(addSimpleImages != null && addSimpleImages.size() > 0) {
                    mBanquetImages.addAll(data.<SimpleImage>getParcelableArrayListExtra("selected_image"));
                    mImageAdapter.notifyDataSetChanged();
                    mBModified = true;
                    obtainSimpleImageData();
                    // Descriptions are padded with empty strings so that both lists keep the same
                    // length, e.g. 3 images plus 2 picks gives 5 images and 5 descriptions.
                    while(mImageDescriptions.size()<mBanquetImages.size()){
                        mImageDescriptions.add("");
                    }
                }
                getSupportActionBar().setTitle(String.format(getString(R.string.edit_banquet_image_num), this.getImageCount()));
            }
            break;
            case ADD_IMAGE_DESCRPTIONS: {
                // The description editor returns the whole list and the chosen cover, and both
                // replace the current values.
                mImageDescriptions = data.getStringArrayListExtra("image_description");
                mBanquet.setImageDescriptions(mImageDescriptions);
                coverIndex = data.getIntExtra("cover_index",0);
                mBanquet.setCoverImageByPosition(coverIndex);
                mBModified = true;
                mImageAdapter.notifyDataSetChanged();
            }
            break;
            case CHOOSE_IMAGE_FROM_GALLERY_REQ: {
                ArrayList<String> addGalleryImages = data.getStringArrayListExtra("selected_image");
                if(addGalleryImages != null && addGalleryImages.size() > 0) {
                    mBanquetImages.addAll(addGalleryImages);
                    mImageAdapter.notifyDataSetChanged();
                    mBModified = true;
                    while(mImageDescriptions.size()<mBanquetImages.size()){
                        mImageDescriptions.add("");
                    }
                }
                getSupportActionBar().setTitle(String.format(getString(R.string.edit_banquet_image_num), getImageCount()));
            }
            break;
            case ADD_CATEGORY_MENU: {
                // A menu whose category already exists is merged into that entry by
                // checkExistCategoryMenu instead of being appended.
                BanquentMenu banquentMenu = (BanquentMenu) data.getSerializableExtra("category_menu");
                if(!checkExistCategoryMenu(banquentMenu)){
                    mBanquentMenus.add(banquentMenu);
                }
                mBModified = true;
                mMenuListAdapter.notifyDataSetChanged();
            }
            break;
            case EDIT_CATEGORY_MENU: {
                BanquentMenu editBanquentMenu = (BanquentMenu) data.getSerializableExtra("category_menu");
                if(mEditMenuPosition != -1){
                    // The edited menu first replaces its row. If another row has the same
                    // category, the dishes are merged there and this row is removed; e.g. rows 0
                    // (category 3) and 1 (category 5), with row 1 edited to category 3, leaves one
                    // row holding both dish lists.
                    mBanquentMenus.set(mEditMenuPosition, editBanquentMenu);
                    if(checkExistCategoryMenu(editBanquentMenu, mEditMenuPosition)){
                        mBanquentMenus.remove(mEditMenuPosition);
                    }
                }
                mBModified = true;
                mMenuListAdapter.notifyDataSetChanged();
            }
            break;
        }

    }

    /**
     * Replaces the content with the editor for the given step. The step's view is built first,
     * then the toolbar title, the notice, the entry animation and the action title are set from
     * the listing's completeness.
     */
    private void changeUI(EditItem editItem){
        try {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        if(editItem != null) {
            // The container is emptied and the action disabled and unmodified, so every step
            // starts clean; each editor enables the action again once its content is valid.
            mContentParentView.removeAllViews();
            mContentParentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setMenuEnabled(false);
            mBModified = false;
            switch(editItem) {
                case title: {
                    mContentParentView.setBackgroundColor(Color.WHITE);
                    // Title editor: at most 30 characters on 2 lines, prefilled with the stored
                    // title.
                    mContentView = createEditableView(getString(R.string.input_banquet_name), 30, 2,mBanquet.getTitle());
                }
                break;
                case description: {
                    mContentView= mInflater.inflate(R.layout.activity_event_describe, null);
                    mContentParentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mEditHolder = (LinearLayout)mContentView.findViewById(R.id.edit_holder_event_describe);
                    mEventEdit = (EditText)mContentView.findViewById(R.id.edit_event_describe);
                    // Only the first block gets this watcher; later blocks get their own watcher
                    // in addArticleItemView.
                    mEventEdit.addTextChangedListener(mDescriptionTextWatcher);
                    // The first block becomes article item 0 with no picture, and initArticle then
                    // rebuilds the stored pictures and text after it.
                    ArticleItem item = new ArticleItem(null, mEventEdit);
                    article.add(item);
                    registerFocusChange(item);
                    currentEditText = mEventEdit;
                    initArticle();
                }
                break;
                case menu: {
                    mBanquentMenus = mBanquet.getFormedMenu();
                    mContentParentView.setBackgroundColor(Color.TRANSPARENT);
                    mContentView = mInflater.inflate(R.layout.edit_banquet_property_menu, null);

                    ListView listView = (ListView) mContentView.findViewById(R.id.banquet_property_menu_list_view);
                    // Assigned before setAdapter, because ListView.setAdapter calls getCount and
                    // the adapter's getCount shows or hides this view.
                    mEmptyMenuContent = mContentView.findViewById(R.id.menu_empty_content);
                    Button button = (Button)mContentView.findViewById(R.id.add_menu_category_btn);
                    button.setOnClickListener(mViewListener);
                    listView.setAdapter(mMenuListAdapter);
                    listView.setOnItemClickListener(mMenuItemClickListener);
                }
                    break;
                case capacity: {
                    mContentParentView.setBackgroundColor(Color.TRANSPARENT);
                    mContentView=mInflater.inflate(R.layout.edit_vip_banquet_price_count_layout, null);
                    mCountEditor = (EditText)mContentView.findViewById(R.id.count_et);
                    mPriceEditor = (EditText)mContentView.findViewById(R.id.price_et);
                    averagePrice = (TextView)mContentView.findViewById(R.id.average_price);
                    // Prefilled only when price and capacity are both non-zero; e.g. price 1000
                    // and 12 seats shows an average of 83.33.
                    if(mBanquet.getOriginalPrice() !=0 && mBanquet.getUpperLimit() !=0){
                        mCountEditor.setText(""+mBanquet.getUpperLimit());
                        mPriceEditor.setText(""+mBanquet.getOriginalPrice());
                        averagePrice.setVisibility(View.VISIBLE);
                        double p = Double.valueOf(mPriceEditor.getText().toString())/Double.valueOf(mCountEditor.getText().toString());
                        DecimalFormat df = new DecimalFormat("0.00");
                        String str = String.format(getString(R.string.price_estimate), df.format(p));
                        averagePrice.setText(str);
                    }
                    // The listeners are added after the prefill, so loading stored values does not
                    // mark the step as modified.
                    mCountEditor.addTextChangedListener(mCapacityTextWatcher);
                    mPriceEditor.addTextChangedListener(mCapacityTextWatcher);
                }
                    break;
                case date: {
                    mContentParentView.setBackgroundColor(Color.WHITE);
                    mContentView=mInflater.inflate(R.layout.edit_banquet_vip_property_date, null);
                    dayPickerView = (DayPickerView) mContentView.findViewById(R.id.pickerView);
                    dayPickerView.setController(this);

                    if(mBanquet.getDetail().getSkus() != null){
                        skus = mBanquet.getDetail().getSkus();
                    }else{
                        skus = new ArrayList<BanquentDetail.BanquetSku>();
                    }
                    for(BanquentDetail.BanquetSku s : skus){
                        // Stored dates are "year-month-day" with a 1-based month, so a month part
                        // of "3" becomes month 2 for the calendar.
                        String[] result = s.getDate().split("-");
                        int count = s.getCount();
                        CalendarSelectedDateInfo calendarSelectedDateInfo = new CalendarSelectedDateInfo(Integer.valueOf(result[0]), Integer.valueOf(result[1]) - 1, Integer.valueOf(result[2]), count,false);
                        if(s.getLowerTime() != null && s.getUpperTime() != null) {
                            calendarSelectedDateInfo.setLowerTime(s.getLowerTime());
                            calendarSelectedDateInfo.setUpperTime(s.getUpperTime());
                        }
                        if(s.getOrderCount()!=null){
                            calendarSelectedDateInfo.setOrderCount(s.getOrderCount());
                        }
                        calendarSelectedDateInfo.setSkuId(s.getSkuId());
                        // Days that already have orders are locked: they cannot be changed, are
                        // not marked for editing and get no circle.
                        if(s.getOrderCount()!=null&& s.getOrderCount() >0){
                            calendarSelectedDateInfo.setChangeable(false);
                            calendarSelectedDateInfo.setIsEdit(false);
                            calendarSelectedDateInfo.setIsDrawCircle(false);
                        }else{
                            calendarSelectedDateInfo.setChangeable(true);
                        }
                        calendarSelectedDateInfoArrayList.add(calendarSelectedDateInfo);
                    }
                    dayPickerView.getmAdapter().setCalendarSelectedDateInfoArrayList(calendarSelectedDateInfoArrayList);
                    dayPickerView.getmAdapter().setIsShowForSeller(true);
                    dayPickerView.getmAdapter().notifyDataSetChanged();
                    // The date step counts as modified as soon as it opens, and its action starts
                    // enabled.
                    mBModified = true;
                    setMenuEnabled(true);
                }
                    break;
                case address: {
                    // The seller's places come from the intent's "sellerPlaces" extra, and
                    // checkSelectedPlace marks the listing's current site.
                    mSellerPlaces = (ArrayList<Site>) mIntent.getExtras().get("sellerPlaces");
                    checkSelectedPlace(mSellerPlaces);
                    mContentParentView.setBackgroundColor(Color.TRANSPARENT);
                    mContentView = mInflater.inflate(R.layout.choose_address, null);
                    ListView mAddressList = (ListView) mContentView.findViewById(R.id.host_address_list);
                    mAddressList.setBackgroundColor(Color.WHITE);
                    mAddressList.setAdapter(mAddressAdapter);
                    // Sizes the list to the total height of its rows so every place is shown.
                    AdapterViewHeightCalculator.setListViewHeightBasedOnChildren(mAddressList);
                    mAddressList.setOnItemClickListener(mAddressListener);
                    setMenuEnabled(true);
                }
                    break;
                case image: {
                    // Stored URLs are appended to mBanquetImages, which may already hold entries
                    // from earlier in this activity.
                    mBanquetImages.addAll(mBanquet.getImageUrls());
                    mContentParentView.setBackgroundColor(Color.TRANSPARENT);
                    mContentView = mInflater.inflate(R.layout.edit_banquet_property_image, null);
                    mImageGrid = (DraggableGridViewPager) mContentView.findViewById(R.id.edit_banquet_property_image);
                    mImageGrid.setBackgroundColor(Color.WHITE);
                    mImageGrid.setAdapter(mImageAdapter);
                    mImageGrid.setOnTouchListener(onTouchListener);
                    mImageGrid.setOnItemClickListener(mGridListener);
                    mImageGrid.setOnItemLongClickListener(onItemLongClickListener);
                    mImageGrid.setOnRearrangeListener(onRearrangeListener);
                    // The description list is taken from the listing and is kept parallel to
                    // mBanquetImages by index from here on.
                    mImageDescriptions = mBanquet.getImageDescriptions();
                }
                    break;
                case highLight: {
                    mContentView = createEditableView(getString(R.string.input_banquet_high_light), 30, 2,mBanquet.getCharacteristic());
                }
                    break;
                case requirement: {
                    mContentView = createEditableView(getString(R.string.input_banquet_requirement), 30, 2,mBanquet.getRequirement());
                }
                    break;
                default: {
                    // Any constant without its own case closes the screen.
                    finish();
                }
                return;
            }

            if (mContentView != null) {
                if(editItem == EditItem.image){
                    // The image step shows the picture count in the title instead of the fixed
                    // title.
                    getSupportActionBar().setTitle(String.format(getString(R.string.edit_banquet_image_num), this.getImageCount()));
                }else {
                    getSupportActionBar().setTitle(mTitles[editItem.ordinal()]);
                }
                mNoticeText.setText(mNotices[editItem.ordinal()]);
                android.widget.FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mContentParentView.addView(mContentView, lps);
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.edit_banquet_property_view_anim);
                mContentView.startAnimation(animation);
                mNoticeTextContainer.startAnimation(animation);

                // With nothing incomplete the action reads "finish". With one item incomplete it
                // reads "finish" only when that item is the current step; with one left elsewhere
                // the title is left as it was. Otherwise it reads "next step".
                int unCompleteBaseInfoCount = mBanquet.getUnCompleteExclusiveBansInfoCount();
                if(unCompleteBaseInfoCount == 0){
                    setMenuTitleRes(R.string.finish);
                }else if(unCompleteBaseInfoCount == 1){
                    if(getNextEditItem(mCurrentEditItem, false) == mCurrentEditItem){
                        setMenuTitleRes(R.string.finish);
                    }
                }else{
                    setMenuTitleRes(R.string.next_step);
                }
                // The picture action is null until onCreateOptionsMenu runs, which then applies
                // the same rule itself.
                if(mPicMenuItem != null) {
                    if(mCurrentEditItem == EditItem.description) {
                        mPicMenuItem.setVisible(true);
                    } else {
                        mPicMenuItem.setVisible(false);
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Applies the enabled state and title remembered by setMenuEnabled and setMenuTitleRes,
        // since changeUI may have run before the menu existed.
        getMenuInflater().inflate(R.menu.edit_banquet_property, menu);
        mPicMenuItem = menu.findItem(R.id.menu_picture);
        mPicMenuItem.setVisible(false);
        if(mCurrentEditItem == EditItem.description) {
            mPicMenuItem.setVisible(true);
        }
        mMenuItem = menu.findItem(R.id.menu_edit_banquet_property);
        mMenuItem.setEnabled(mMenuItemEnabled);
        mMenuItem.setTitle(mMenuItemTitleRes);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sends the picked files' remote paths, the whole image list, the cover, the descriptions, the
     * type and the listing id; the service echoes the type back in its broadcast.
     */
    private void startUploadService(int type){
        serviceIntent.putExtra("selected_urls", mSelectedUrls);
        serviceIntent.putExtra("banquet_image_urls", mBanquetImages);
        serviceIntent.putExtra("banquet_cover_image", coverIndex);
        serviceIntent.putExtra("banquet_image_descriptions", mImageDescriptions);
        serviceIntent.putExtra("type", type);
        serviceIntent.putExtra("banquet_id",mBanquet.getIdentifier());
        startService(serviceIntent);
    }

    /**
     * Applies the uploaded image list, the cover and the descriptions from the service's broadcast
     * to the listing.
     */
    private void updateBanquetImage(ArrayList<String> imageUrls,ArrayList<String> imageDescriptions, int imageCoverIndex){
        mBanquet.addImageUrls(imageUrls, imageDescriptions);
        mBanquet.setCoverImageByPosition(imageCoverIndex);
        mBanquet.setImageDescriptions(imageDescriptions);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The main action: in single-step mode it copies this step into the listing and returns;
		// otherwise it copies the step, saves a draft when something changed and moves to the next
		// incomplete step.
		if (item.getItemId() == R.id.menu_edit_banquet_property) {
            if(bEditOneItem){
                if(mCurrentEditItem.equals(EditItem.image)) {
                    // With no local picks the grid's URLs are written straight into the listing.
                    // With picks, an upload runs first and the return happens when the
                    // BACK_UPLOAD_IMAGE broadcast reaches mUploadReceiver.
                    if(mSelectedImage == null || mSelectedImage.size() == 0){
                        resetImageUrls();
                        mBanquet.setCoverImageByPosition(coverIndex);
                        mBanquet.completeImageDescription(mImageDescriptions);
                    }else{
                        createDialog(getString(R.string.on_uploading), false);
                        obtainSimpleImageData();
                        mSelectedUrls = UpyunUploadTask.banquetImage(mSelectedImage.size());
                        startUploadService(BACK_UPLOAD_IMAGE);
                        return super.onOptionsItemSelected(item);
                    }
                }else if(mCurrentEditItem.equals(EditItem.title)) {
                    // Still null when the prefilled text was not changed, so the stored value stays.
                    if(checkStringNone(mBanquetTitle)) {
                        mBanquet.setTitle(mBanquetTitle);
                    }
                }else if(mCurrentEditItem.equals(EditItem.description)) {
                    mBanquet.setDesc(changeToMarkdownFormat());
                }else if(mCurrentEditItem.equals(EditItem.highLight)) {
                    if(checkStringNone(mBanquetCharacteristic)) {
                        mBanquet.setCharacteristic(mBanquetCharacteristic);
                    }
                }else if(mCurrentEditItem.equals(EditItem.requirement)) {
                    if(checkStringNone(mBanquetRequirement)) {
                        mBanquet.setRequirement(mBanquetRequirement);
                    }
                }else if(mCurrentEditItem.equals(EditItem.capacity)) {
                    int price = Integer.valueOf(mPriceEditor.getText().toString());
                    int count = Integer.valueOf(mCountEditor.getText().toString());
                    // The same checks, in the same order, as the step-by-step save below.
                    int refused = price > MAX_PRICE ? R.string.max_price : price == MIN ? R.string.min_price
                            : count > MAX_COUNT ? R.string.max_count : count == MIN ? R.string.min_count : 0;
                    // Returning false keeps the screen open so the values can be corrected; e.g. a
                    // price of 120000 shows the maximum-price message.
                    if (refused != 0) {
                        Toast.makeText(mContext, refused, Toast.LENGTH_LONG).show();
                        return false;
                    }
                    mBanquet.setOriginalPrice(price);
                    mBanquet.setUpperLimit(count);
                }else if(mCurrentEditItem.equals(EditItem.address)) {
                    // mSelectedAddress indexes mSellerPlaces and defaults to the first place.
                    mBanquet.setSite(mSellerPlaces.get(mSelectedAddress));
                }else if(mCurrentEditItem.equals(EditItem.menu)) {
                    mBanquet.setMenus(mBanquentMenus);
                }else if(mCurrentEditItem.equals(EditItem.date)) {
                    ArrayList<BanquentDetail.BanquetSku> skus = new ArrayList<BanquentDetail.BanquetSku>();
                    for(CalendarSelectedDateInfo calendarSelectedDateInfo : calendarSelectedDateInfoArrayList){
                        banquentDetail = new BanquentDetail();
                        banquetSku =banquentDetail.new BanquetSku();
                        // Months go back to 1-based with no zero padding, e.g. month 2, day 8
                        // becomes "…-3-8".
                        banquetSku.setDate(calendarSelectedDateInfo.getYear() + "-" + (calendarSelectedDateInfo.getMonth() + 1) + "-" + calendarSelectedDateInfo.getDay());
                        banquetSku.setSkuId(calendarSelectedDateInfo.getSkuId());
                        banquetSku.setCount(calendarSelectedDateInfo.getCount());
                        banquetSku.setLowerTime(calendarSelectedDateInfo.getLowerTime());
                        banquetSku.setUpperTime(calendarSelectedDateInfo.getUpperTime());
                        skus.add(banquetSku);
                    }
                    if(skus != null){
                        mBanquet.getDetail().setSkus(skus);
                    }
                    // From the seller fragment the listing is updated directly; otherwise it is
                    // saved as a draft. In both cases onBackResult runs at once, without waiting
                    // for the request to answer.
                    if(fromSellerFragment){
                        this.createDialog();
                        Router.getBanquentModule().updateExclusive(mBanquet, new OneParameterExpression<Banquents>() {
                            @Override
                            public void action(Banquents banquents) {
                                EditExclusiveBanquetPropertiesActivity.this.finalizeDialog();
                            }
                        }, new OneParameterExpression<String>() {
                            @Override
                            public void action(String s) {
                                EditExclusiveBanquetPropertiesActivity.this.finalizeDialog();
                            }
                        });
                    }else {
                        updateExclusiveDraft(new LambdaExpression() {
                            @Override
                            public void action() {

                            }
                        }, true);
                    }
                }
                onBackResult();
                return super.onOptionsItemSelected(item);
            }
			checkItemStatus(mCurrentEditItem);
			switch(mCurrentEditItem) {
                case image:
                    // An upload already started from this step finishes in the background, and its
                    // broadcast saves the draft.
                    if(isUploading){
                        jumpToNextEditItem();
                        return super.onOptionsItemSelected(item);
                    }
                    if(mSelectedImage == null || mSelectedImage.size() == 0){
                        resetImageUrls();
                        mBanquet.setCoverImageByPosition(this.coverIndex);
                        mBanquet.completeImageDescription(mImageDescriptions);
                    }else{
                        isUploading = true;
                        // Clearing the flag makes the code after the switch move on at once; when
                        // the broadcast arrives later the current step is no longer image, so the
                        // receiver only saves the draft.
                        mBModified = false;
                        // Announces the number of images being uploaded and the listing id to any
                        // receiver of this action.
                        Intent intent = new Intent("net.briverix.android.banquet.upload.image");
                        intent.putExtra("upload_count", mSelectedImage.size());
                        intent.putExtra("banquet_id", mBanquet.getIdentifier());
                        sendBroadcast(intent);
                        obtainSimpleImageData();
                        mSelectedUrls = UpyunUploadTask.banquetImage(mSelectedImage.size());
                        startUploadService(NEXT_UPLOAD_IMAGE);
                    }
                    break;
				case title:{
					if (checkStringNone(mBanquetTitle)) {
						mBanquet.setTitle(mBanquetTitle);
					}
				}
				break;
				case description: {
                    // The description step leaves through finishModified, which uploads local
                    // pictures and then lets the IMG_UPLOAD_FINISH handler save and move to the
                    // next step.
                    isBackResult=false;
                    finishModified();
                    return super.onOptionsItemSelected(item);
                }
				case menu:{
                    mBanquet.setMenus(mBanquentMenus);
                }
				break;
				case capacity: {
                    // Checked in this order: price above 99999, price 0, capacity above 999,
                    // capacity 0; the first match shows its message and keeps the screen open.
                    if (Integer.valueOf(mPriceEditor.getText().toString()) > MAX_PRICE) {
                        Toast.makeText(mContext, R.string.max_price, Toast.LENGTH_LONG).show();
                        return false;
                    }else if(Integer.valueOf(mPriceEditor.getText().toString()) == MIN){
                        Toast.makeText(mContext, R.string.min_price, Toast.LENGTH_LONG).show();
                        return false;
                    }else if(Integer.valueOf(mCountEditor.getText().toString()) > MAX_COUNT){
                        Toast.makeText(mContext, R.string.max_count, Toast.LENGTH_LONG).show();
                        return false;
                    }else if(Integer.valueOf(mCountEditor.getText().toString()) == MIN){
                        Toast.makeText(mContext, R.string.min_count, Toast.LENGTH_LONG).show();
                        return false;
                    }else{
                        mBanquet.setOriginalPrice(Integer.valueOf(mPriceEditor.getText().toString()));
                        mBanquet.setUpperLimit(Integer.valueOf(mCountEditor.getText().toString()));
                    }
                }
				break;
				case date: {
                    ArrayList<BanquentDetail.BanquetSku> skus = new ArrayList<BanquentDetail.BanquetSku>();
                    for(CalendarSelectedDateInfo calendarSelectedDateInfo : calendarSelectedDateInfoArrayList){
                        banquentDetail = new BanquentDetail();
                        banquetSku =banquentDetail.new BanquetSku();
                        banquetSku.setDate(calendarSelectedDateInfo.getYear() + "-" + (calendarSelectedDateInfo.getMonth() + 1) + "-" + calendarSelectedDateInfo.getDay());
                        banquetSku.setSkuId(calendarSelectedDateInfo.getSkuId());
                        banquetSku.setCount(calendarSelectedDateInfo.getCount());
                        banquetSku.setLowerTime(calendarSelectedDateInfo.getLowerTime());
                        banquetSku.setUpperTime(calendarSelectedDateInfo.getUpperTime());
                        skus.add(banquetSku);
                    }
                    if(skus != null){
                        mBanquet.getDetail().setSkus(skus);
                    }
                }
				break;
				case address:{
                    Site place = mSellerPlaces.get(mSelectedAddress);
                    mBanquet.setSite(place);
                }
				break;
				case highLight: {
					if (checkStringNone(mBanquetCharacteristic)) {
						mBanquet.setCharacteristic(mBanquetCharacteristic);
					}
				}
				break;
                case requirement: {
                    if (checkStringNone(mBanquetRequirement)) {
                        mBanquet.setRequirement(mBanquetRequirement);
                    }
                }
                break;
			}
            // With changes, the draft is saved and nextEditItemExpression moves on after the
            // server answers; without changes the step is skipped forward straight away.
            if(mBModified) {
                updateExclusiveDraft(nextEditItemExpression);
            }
            else
            {
                jumpToNextEditItem();
            }
		} else if(item.getItemId() == R.id.menu_picture) {
            // The keyboard is hidden before the picture chooser slides up from the bottom.
            hideSoftInput();
            createDesEditDialog();
        }

		return super.onOptionsItemSelected(item);
	}

    private BroadcastReceiver mUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the success action is registered, and broadcasts for another listing id are
            // ignored; a missing id reads as 0.
            if(intent.getAction().equals("net.briverix.android.banquet.upload.image.success")) {
                if(intent.getIntExtra("banquet_id", 0) == mBanquet.getIdentifier()) {
                    ArrayList<String> imageUrls = intent.getStringArrayListExtra("banquet_images");
                    ArrayList<String> imageDescriptions = intent.getStringArrayListExtra("banquet_image_descriptions");
                    int coverIndex = intent.getIntExtra("banquet_cover_image", 0);
                    updateBanquetImage(imageUrls, imageDescriptions,coverIndex);
                    switch(intent.getIntExtra("type", 0)) {
                        case BACK_UPLOAD_IMAGE:{
                            // After a back-type upload in single-step mode the listing is returned
                            // at once; in step mode the draft is saved and returns only if the
                            // user is still on the image step.
                            if(bEditOneItem){
                                onBackResult();
                                isUploading = false;
                            }else{
                                if(mCurrentEditItem == EditItem.image){
                                    updateExclusiveDraft(backResultExpression, false);
                                }else{
                                    updateExclusiveDraft(null, false);
                                }
                                isUploading = false;
                            }
                        }
                        break;
                        case NEXT_UPLOAD_IMAGE:{
                            // A next-type upload moves to the next step only if the image step is
                            // still showing; otherwise it just saves the draft without a dialog.
                            if(mCurrentEditItem == EditItem.image){
                                updateExclusiveDraft(nextEditItemExpression, false);
                            }else{
                                updateExclusiveDraft(null, false);
                            }
                            isUploading = false;
                        }
                        break;
                    }
                }
            }
        }
    };

    /**
     * The search always starts from image, not from the current step, so it finds the first
     * incomplete item in declaration order; when image through date are all complete, the listing
     * is returned.
     */
    private void jumpToNextEditItem(){
        mCurrentEditItem = getNextEditItem(EditItem.image, true);
        if(mCurrentEditItem != null) {
            changeUI(mCurrentEditItem);

            if(mCurrentEditItem.equals(EditItem.date)) {
                // The date step is the last one getNextEditItem can return, so its action reads
                // "finish".
                setMenuTitleRes(R.string.finish);
            }
        } else {
            onBackResult();
        }
    }

	// Limits the minute spinner of the time picker to steps of five minutes.
	private void setTimePickerInterval(TimePicker timePicker) {
		try {
			// The minute spinner's id is read by reflection from the platform's internal R class;
			// any failure is only logged and the picker keeps its normal minutes.
			Class<?> classForId = Class.forName("com.android.internal.R$id");
			Field field = classForId.getField("minute");

			NumberPicker mMinuteSpinner = (NumberPicker) timePicker.findViewById(field.getInt(null));
			// Spinner index i shows the label i*5, e.g. index 3 shows "15".
			mMinuteSpinner.setMinValue(0);
			mMinuteSpinner.setMaxValue(11);
			List<String> displayedValues = new ArrayList<String>();
			for (int i = 0; i < 60; i += 5) {
				displayedValues.add(String.format("%02d", i));
			}
			for (int i = 0; i < 60; i += 5) {
				displayedValues.add(String.format("%02d", i));
			}
			mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[0]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Returns true only when both the price and the capacity fields hold text.
     */
    private boolean checkCapacityNull(){
        String price = mPriceEditor.getText().toString();
        String count = mCountEditor.getText().toString();
        return checkStringNone(price) && checkStringNone(count);
    }

	/**
	 * Builds a single-line-style editor with a length limit and a counter such as "13/30". Its
	 * watcher writes the text into the field of the step being edited and enables the action only
	 * while the text is non-empty.
	 */
	private View createEditableView(String hint, int maxLength, int lines, String content) {
		View view = mInflater.inflate(R.layout.edit_banquet_property_edit_text, null);
		final EditText editText = (EditText) view.findViewById(R.id.edit_banquet_property_editor);
		final TextView indicator = (TextView) view.findViewById(R.id.edit_banquet_property_indicator_text);
		editText.setHint(hint);
		editText.setLines(lines);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		// The prefill is set before the watcher is added, so loading stored text neither marks the
		// step modified nor fills the edit field.
		if (checkStringNone(content)) {
			editText.setText(content);
			indicator.setText(content.length() + "/" + maxLength);
			setMenuEnabled(true);
		} else {
			indicator.setText("0/" + maxLength);
		}
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String editContent = s.toString();
				if (checkStringNone(editContent)) {
					setMenuEnabled(true);
				} else {
					setMenuEnabled(false);
				}
				indicator.setText(editContent.length() + "/" + maxLength);
				// The step is read when the text changes, so one watcher serves the title,
				// highlight and requirement editors.
				switch (mCurrentEditItem) {
				case title:
					mBanquetTitle = editContent;
					break;
				case description:
					mBanquetDescription = editContent;
					break;
				case highLight:
					mBanquetCharacteristic = editContent;
					break;
                case requirement:
                    mBanquetRequirement = editContent;
                    break;
				}
				mBModified = true;
			}
		});
		return view;
	}

	/**
	 * Walks from editItem forward through image, title, description, menu, capacity and date and
	 * returns the first one still incomplete. Address, highlight and requirement return null,
	 * which ends the walk; e.g. with pictures and a title but no description, starting at image
	 * gives description.
	 */
	private EditItem getNextEditItem(EditItem editItem, boolean checkNextOne) {
        switch(editItem){
            case image:{
                // The image step counts as complete when the listing has pictures, local picks
                // exist or an upload is running.
                if(mBanquet.getImageCount() == 0 && (mSelectedImage == null || mSelectedImage.size() == 0) && !isUploading ){
                    return EditItem.image;
                }
            }
            break;
            case title:{
                if(!checkStringNone(mBanquet.getTitle())){
                    return EditItem.title;
                }
            }
            break;
            case description:{
                if(!checkStringNone(mBanquet.getDesc())){
                    return EditItem.description;
                }
            }
            break;
            case menu:{
                if(mBanquet.getMenus() == null || mBanquet.getMenus().size() == 0){
                    return EditItem.menu;
                }
            }
            break;
            case capacity:{
                if(mBanquet.getOriginalPrice() ==0 || mBanquet.getUpperLimit() == 0){
                    return EditItem.capacity;
                }
            }
            break;
            case date:{
                if(mBanquet.getDetail().getSkus() == null || mBanquet.getDetail().getSkus().size() == 0){
                    return EditItem.date;
                }
            }
            break;
            default:
                return null;
        }

        return getNextEditItem(editItem.nextOne(), checkNextOne);
	}

	/**
	 * True for any non-null, non-empty string; whitespace alone counts as text.
	 */
	private boolean checkStringNone(String string) {
		return string != null && !string.equals("") ;
	}


    /**
     * Confirming removes the row at the position captured when the row was drawn and refreshes the
     * list.
     */
    private void createDeleteCategoryDialog(String category, final int position){
        final AlertDialogUtil alertDialogUtil = AlertDialogUtil.getInstance();
        alertDialogUtil.createPromptDialog(this, getString(R.string.delete_category),
                String.format(getString(R.string.delete_category_notice), category));
        alertDialogUtil.setButtonText(getString(R.string.confirm), getString(R.string.cancel));
        alertDialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
            @Override
            public void CancelOnClick() {
                alertDialogUtil.dismissDialog();
            }
            @Override
            public void ConfirmOnClick() {
                mBanquentMenus.remove(position);
                mBModified = true;
                mMenuListAdapter.notifyDataSetChanged();
                alertDialogUtil.dismissDialog();
            }
        });
        alertDialogUtil.showDialog();
    }

    /**
     * Looks for another row (not position) with the same category id; if found, the new dishes are
     * appended to that row and true is returned. Passing -1 checks every row; a null list is
     * replaced by an empty one first.
     */
    private boolean checkExistCategoryMenu(BanquentMenu banquentMenu, int position){
        if(mBanquentMenus == null)
            mBanquentMenus = new ArrayList<BanquentMenu>();
        for(int i=0;i<mBanquentMenus.size();i++){
            BanquentMenu menu = mBanquentMenus.get(i);
            if(i!=position && menu.getCategoryID().equals(banquentMenu.getCategoryID())){
                menu.getDishes().addAll(banquentMenu.getDishes());
                return true;
            }
        }
        return false;
    }

    private boolean checkExistCategoryMenu(BanquentMenu banquentMenu){
        return checkExistCategoryMenu(banquentMenu, -1);
    }

    /**
     * Cancel drops the edits and returns the listing as it was. Save copies the step into the
     * listing, clearing the stored value when the field is empty, saves the draft and then
     * returns.
     */
    private void createSaveDraftDialog(final EditItem item){
        final AlertDialogUtil alertDialogUtil = AlertDialogUtil.getInstance();
        alertDialogUtil.createPromptDialog(this, getString(R.string.alert), getString(R.string.save_draft_modification));
        alertDialogUtil.setButtonText(getString(R.string.save), getString(R.string.cancel));
        alertDialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
            @Override
            public void CancelOnClick() {
                alertDialogUtil.dismissDialog();
                onBackResult();
            }

            @Override
            public void ConfirmOnClick() {
                alertDialogUtil.dismissDialog();
                switch (item) {
                    case image: {
                        // With local picks the save happens through a BACK_UPLOAD_IMAGE upload,
                        // and the receiver saves the draft and returns once the broadcast arrives.
                        if (mSelectedImage == null || mSelectedImage.size() == 0) {
                            resetImageUrls();
                            mBanquet.setCoverImageByPosition(coverIndex);
                            mBanquet.completeImageDescription(mImageDescriptions);
                        } else {
                            createDialog(getString(R.string.saving));
                            isUploading = true;
                            mBModified = false;
                            Intent intent = new Intent("net.briverix.android.banquet.upload.image");
                            intent.putExtra("upload_count", mSelectedImage.size());
                            intent.putExtra("banquet_id", mBanquet.getIdentifier());
                            sendBroadcast(intent);
                            obtainSimpleImageData();
                            mSelectedUrls = UpyunUploadTask.banquetImage(mSelectedImage.size());
                            startUploadService(BACK_UPLOAD_IMAGE);
                            return;
                        }
                    }
                    break;
                    case title: {
                        if (checkStringNone(mBanquetTitle)) {
                            mBanquet.setTitle(mBanquetTitle);
                        } else {
                            mBanquet.setTitle("");
                        }
                    }
                    break;
                    case description: {
                        // A non-empty description uploads its local pictures first; the
                        // IMG_UPLOAD_FINISH handler then sees isBackResult and saves and returns.
                        isBackResult = true;
                        if (checkStringNone(changeToMarkdownFormat())) {
                            finishModified();
                            return;
                        }else{
                            mBanquet.setDesc("");
                        }
                    }
                    break;
                    case menu:{
                        if (mBanquentMenus != null && mBanquentMenus.size() != 0) {
                            mBanquet.setMenus(mBanquentMenus);
                        } else {
                            mBanquet.setMenus(new ArrayList<BanquentMenu>());
                        }
                    }
                    break;
                    case capacity: {
                        // Price and capacity are stored only when both fields hold text; the limit
                        // checks of the action button are not applied here.
                        if (mPriceEditor.getText().toString() != null && !mPriceEditor.getText().toString().equals("") && mCountEditor.getText().toString() != null && !mCountEditor.getText().toString().equals("")) {
                            mBanquet.setOriginalPrice(Integer.valueOf(mPriceEditor.getText().toString()));
                            mBanquet.setUpperLimit(Integer.valueOf(mCountEditor.getText().toString()));
                        }
                    }
                    break;
                    case date: {
                        ArrayList<BanquentDetail.BanquetSku> skus = new ArrayList<BanquentDetail.BanquetSku>();
                        for(CalendarSelectedDateInfo calendarSelectedDateInfo : calendarSelectedDateInfoArrayList){
                            banquentDetail = new BanquentDetail();
                            banquetSku =banquentDetail.new BanquetSku();
                            banquetSku.setDate(calendarSelectedDateInfo.getYear() + "-" + (calendarSelectedDateInfo.getMonth() + 1) + "-" + calendarSelectedDateInfo.getDay());
                            banquetSku.setSkuId(calendarSelectedDateInfo.getSkuId());
                            banquetSku.setCount(calendarSelectedDateInfo.getCount());
                            banquetSku.setLowerTime(calendarSelectedDateInfo.getLowerTime());
                            banquetSku.setUpperTime(calendarSelectedDateInfo.getUpperTime());
                            skus.add(banquetSku);
                        }
                        if(skus != null){
                            mBanquet.getDetail().setSkus(skus);
                        }
                    }
                    break;
                    case address: {
                        Site place = mSellerPlaces.get(mSelectedAddress);
                        mBanquet.setSite(place);
                    }
                    break;
                    case highLight: {
                        if (checkStringNone(mBanquetCharacteristic)) {
                            mBanquet.setCharacteristic(mBanquetCharacteristic);
                        } else {
                            mBanquet.setCharacteristic("");
                        }
                    }
                    break;
                    case requirement: {
                        if (checkStringNone(mBanquetRequirement)) {
                            mBanquet.setRequirement(mBanquetRequirement);
                        } else {
                            mBanquet.setRequirement("");
                        }
                    }
                    break;
                }
                updateExclusiveDraft(backResultExpression);
            }
        });
        alertDialogUtil.showDialog();
    }

    /**
     * Callback used after a draft save to move to the next incomplete step.
     */
    private LambdaExpression nextEditItemExpression=new LambdaExpression() {
        @Override
        public void action() {
            jumpToNextEditItem();
        }
    };

    /**
     * Callback used after a draft save to return the listing to the caller.
     */
    private LambdaExpression backResultExpression=new LambdaExpression() {
        @Override
        public void action() {
            onBackResult();
        }
    };

    private void updateExclusiveDraft(LambdaExpression lambdaExpression){
        updateExclusiveDraft(lambdaExpression, true);
    }

    /**
     * Fills missing image descriptions, then sends either a published update (notDraft) or a draft
     * save. On success the callback runs and the dialog closes, and a published update also
     * finishes the screen. On error only the dialog closes and the callback does not run, so the
     * user stays on the step.
     */
    private void updateExclusiveDraft(final LambdaExpression lambdaExpression, boolean isShowDialog){
        if(isShowDialog){
            this.createDialog(getString(R.string.saving));
        }
        mBanquet.completeImageDescription(mImageDescriptions);
        if(notDraft) {
            Router.getBanquentModule().updateExclusive(mBanquet, new OneParameterExpression<Banquents>() {
                @Override
                public void action(Banquents banquents) {
                    if (lambdaExpression != null) {
                        lambdaExpression.action();
                    }
                    EditExclusiveBanquetPropertiesActivity.this.finalizeDialog();
                    finish();
                }
            }, new OneParameterExpression<String>() {
                @Override
                public void action(String s) {
                    EditExclusiveBanquetPropertiesActivity.this.finalizeDialog();
                }
            });
        } else {
            Router.getBanquentModule().updateExclusiveDraft(mBanquet, new OneParameterExpression<Banquents>() {
                @Override
                public void action(Banquents banquents) {
                    // The server's copy replaces mBanquet before the callback runs, so the next
                    // step or the returned result uses what the server sent back.
                    mBanquet = banquents.getBanquent();
                    if(lambdaExpression != null) {
                        lambdaExpression.action();
                    }
                    EditExclusiveBanquetPropertiesActivity.this.finalizeDialog();
                }
            }, new OneParameterExpression<String>() {
                @Override
                public void action(String s) {
                    EditExclusiveBanquetPropertiesActivity.this.finalizeDialog();
                }
            });
        }
    }

    /**
     * Date always counts as changed; address counts only when the selection differs from the one
     * loaded (none loaded: -1). The address case falls through to default, which does nothing.
     */
    private void checkItemStatus(EditItem item){
        switch(item) {
            case date:{
               mBModified = true;
            }
            break;
            case address:{
                if(mLastSelectedAddress != mSelectedAddress) {
                    mBModified = true;
                }
            }
            default:
                break;
        }
    }

    private MenuItem mPicMenuItem;

    /**
     * Last year the day picker offers.
     */
    @Override
    public int getMaxYear() {
        return 2060;
    }

    /**
     * Tapping a new day adds it with 0 tables, circled, and opens the popup in the closed state.
     * Tapping a day that already has an entry toggles its circle and edit mark, and opens the
     * popup in the open state. While a popup is open, further taps only toggle days, and an
     * uncounted day tapped again is removed.
     */
    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        CalendarSelectedDateInfo calendarSelectedDateInfo = new CalendarSelectedDateInfo(year, month, day, 0,true);
        // Copied before the change so the popup can tell whether the day existed before this tap;
        // contains relies on CalendarSelectedDateInfo.equals.
        ArrayList<CalendarSelectedDateInfo> tempCalendarSelectedDateInfoArrayList = (ArrayList<CalendarSelectedDateInfo>) calendarSelectedDateInfoArrayList.clone();
        if (!calendarSelectedDateInfoArrayList.contains(calendarSelectedDateInfo)) {
            calendarSelectedDateInfo.setIsDrawCircle(true);
            calendarSelectedDateInfo.setChangeable(true);
            calendarSelectedDateInfoArrayList.add(calendarSelectedDateInfo);
        } else {
            // Every entry matching year, month and day is toggled.
            for (int i = 0; i <= calendarSelectedDateInfoArrayList.size() - 1; i++) {
                if (calendarSelectedDateInfoArrayList.get(i).getDay() == day && calendarSelectedDateInfoArrayList.get(i).getMonth() == month && calendarSelectedDateInfoArrayList.get(i).getYear() == year) {
                    if(!calendarSelectedDateInfoArrayList.get(i).isDrawCircle()){
                        calendarSelectedDateInfoArrayList.get(i).setIsDrawCircle(true);
                        calendarSelectedDateInfoArrayList.get(i).setIsEdit(true);
                    }else{
                        calendarSelectedDateInfoArrayList.get(i).setIsDrawCircle(false);
                        calendarSelectedDateInfoArrayList.get(i).setIsEdit(false);
                    }
                    if(popupWindow != null && calendarSelectedDateInfoArrayList.get(i).getCount()==0){
                        calendarSelectedDateInfoArrayList.remove(calendarSelectedDateInfoArrayList.get(i));
                    }
                }
            }
        }
        dayPickerView.getmAdapter().setCalendarSelectedDateInfoArrayList(calendarSelectedDateInfoArrayList);
        dayPickerView.getmAdapter().setIsShowForSeller(true);
        dayPickerView.getmAdapter().notifyDataSetChanged();
        if (popupWindow == null) {
            if(tempCalendarSelectedDateInfoArrayList.contains(calendarSelectedDateInfo)){
                showPopupWindow(year, month, day, true);
            }else{
                showPopupWindow(year,month,day,false);
            }
        }
    }

    @Override
    public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {

    }

    /**
     * Builds the bottom popup for the marked days: a table count stepper, a time range bar and an
     * open/closed switch. isContain preselects "open" for a day that already had tables.
     */
    public void showPopupWindow(final int year, final int month, final int day,boolean isContain) {
        isOpen = false;
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.selecte_banquet_date, null);
        final TextView tableNumber = (TextView) contentView.findViewById(R.id.table_number);
        final Button confirmBt = (Button) contentView.findViewById(R.id.confirm);
        final Button cancelBt = (Button) contentView.findViewById(R.id.cancel);

        Button decreaseBtn = (Button) contentView.findViewById(R.id.decrease_btn);
        decreaseBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The count is read back from the text; decreasing stops at 1.
                int i = Integer.valueOf((String)tableNumber.getText());
                if (i > 1){
                    tableNumber.setText(String.valueOf(i-1));
                }
            }
        });
        Button increaseBtn = (Button) contentView.findViewById(R.id.increase_btn);
        increaseBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                int i = Integer.valueOf((String)tableNumber.getText());
                tableNumber.setText(String.valueOf(i+1));
                // The confirm text turns black once the count goes up from 1 or more.
                if (i>=1){
                    confirmBt.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });
        rangeSeekBar = (RangeSeekBar)contentView.findViewById(R.id.range_seek_bar);
        // The bar works in half-hour steps, so the default of 20 to 42 means 10:00 to 21:00 in the
        // conversion below.
        rangeSeekBar.setSelectedMinValue(20);
        rangeSeekBar.setSelectedMaxValue(42);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {

            }
        });

        final Button openBtn = (Button)contentView.findViewById(R.id.popup_window_open);
        final Button closeBtn = (Button)contentView.findViewById(R.id.popup_window_close);
        if(isContain){
            isOpen= true;
            openBtn.setBackgroundResource(R.drawable.bg_edit_banquet_date_open_close_btn_selected);
            openBtn.setTextColor(getResources().getColor(R.color.white));
            closeBtn.setBackgroundResource(R.drawable.bg_edit_banquet_date_open_close_btn_unselected);
            closeBtn.setTextColor(getResources().getColor(R.color.banquet_red));
        }else{
            isOpen= false;
            closeBtn.setBackgroundResource(R.drawable.bg_edit_banquet_date_open_close_btn_selected);
            closeBtn.setTextColor(getResources().getColor(R.color.white));
            openBtn.setBackgroundResource(R.drawable.bg_edit_banquet_date_open_close_btn_unselected);
            openBtn.setTextColor(getResources().getColor(R.color.banquet_red));
        }
        openBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isOpen =true;
                openBtn.setBackgroundResource(R.drawable.bg_edit_banquet_date_open_close_btn_selected);
                openBtn.setTextColor(getResources().getColor(R.color.white));
                closeBtn.setBackgroundResource(R.drawable.bg_edit_banquet_date_open_close_btn_unselected);
                closeBtn.setTextColor(getResources().getColor(R.color.banquet_red));
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isOpen =false;
                closeBtn.setBackgroundResource(R.drawable.bg_edit_banquet_date_open_close_btn_selected);
                closeBtn.setTextColor(getResources().getColor(R.color.white));
                openBtn.setBackgroundResource(R.drawable.bg_edit_banquet_date_open_close_btn_unselected);
                openBtn.setTextColor(getResources().getColor(R.color.banquet_red));
            }
        });

        // The popup is shown at the bottom of rootView, and its dismiss listener puts the window
        // alpha back to 1.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setOnDismissListener(new poponDismissListener());

        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        confirmBt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Seek bar values are half-hour steps; convert them to "HH:mm".
                int max = rangeSeekBar.getSelectedMaxValue().intValue();
                int min = rangeSeekBar.getSelectedMinValue().intValue();
                String lowerTime = null;
                String upperTime = null;

                // Values below 20 are hours below 10 and get a leading "0"; e.g. min 19 gives
                // "09:30", min 20 gives "10:00", max 42 gives "21:00" and max 5 gives "02:30".
                if(min<20){
                    if(max < 20){
                        if(min%2 == 0) {
                            lowerTime = "0" + String.valueOf(min / 2) + ":00";
                        }else{
                            lowerTime = "0" + String.valueOf(min / 2) + ":30";
                        }
                        if(max%2 == 0){
                            upperTime = "0" + String.valueOf(max/2) + ":00";
                        }else{
                            upperTime = "0"+String.valueOf(max/2) +":"+"30";
                        }
                    }else{
                        if(min%2 == 0) {
                            lowerTime = "0" + String.valueOf(min / 2) + ":00";
                        }else{
                            lowerTime = "0" + String.valueOf(min / 2) + ":30";
                        }
                        if(max%2 == 0){
                            upperTime = String.valueOf(max/2) + ":00";
                        }else{
                            upperTime = String.valueOf(max/2) +":"+"30";
                        }
                    }
                }else{
                    if(max < 20){
                        if(min%2 == 0) {
                            lowerTime = String.valueOf(min/2) + ":00";
                        }else{
                            lowerTime = String.valueOf(min/2) + ":30";
                        }
                        if(max%2 == 0){
                            upperTime = "0"+String.valueOf(max/2) + ":00";
                        }else{
                            upperTime = "0" + String.valueOf(max/2) +":30";
                        }
                    }else{
                        if(min%2 == 0) {
                            lowerTime = String.valueOf(min/2) + ":00";
                        }else{
                            lowerTime = String.valueOf(min/2) + ":30";
                        }
                        if(max%2 == 0){
                            upperTime = String.valueOf(max/2) + ":00";
                        }else{
                            upperTime = String.valueOf(max/2) + ":" + "30";
                        }
                    }
                }
                // "Open" gives every marked day the count and the time range and clears its marks.
                // "Closed" removes every circled day, including days that already had tables.
                if(isOpen) {
                    for (CalendarSelectedDateInfo calendarSelectedDateInfo : calendarSelectedDateInfoArrayList) {
                        if (calendarSelectedDateInfo.isEdit()) {
                            calendarSelectedDateInfo.setCount(Integer.valueOf((String) tableNumber.getText()));
                            calendarSelectedDateInfo.setIsEdit(false);
                            calendarSelectedDateInfo.setIsDrawCircle(false);
                            calendarSelectedDateInfo.setLowerTime(lowerTime);
                            calendarSelectedDateInfo.setUpperTime(upperTime);
                        }
                    }
                }else{
                    for(int i= calendarSelectedDateInfoArrayList.size()-1;i>=0;i--){
                        if(calendarSelectedDateInfoArrayList.get(i).isDrawCircle()){
                            calendarSelectedDateInfoArrayList.remove(calendarSelectedDateInfoArrayList.get(i));
                        }
                    }
                }
                dayPickerView.getmAdapter().setIsShowForSeller(true);
                dayPickerView.getmAdapter().notifyDataSetChanged();
                // Clearing the field lets the next calendar tap open a new popup.
                popupWindow.dismiss();
                popupWindow=null;
            }
        });
        cancelBt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Cancel clears the circles and marks, keeps the days already set and drops the
                // days tapped in this popup that never got a table count.
                for (int i = calendarSelectedDateInfoArrayList.size() - 1; i >= 0; i--) {
                    CalendarSelectedDateInfo t = calendarSelectedDateInfoArrayList.get(i);
                    t.setIsDrawCircle(false);
                    t.setIsEdit(false);
                    if (t.getCount() == 0) {
                        calendarSelectedDateInfoArrayList.remove(i);
                    }
                }
                dayPickerView.getmAdapter().setCalendarSelectedDateInfoArrayList(calendarSelectedDateInfoArrayList);
                dayPickerView.getmAdapter().setIsShowForSeller(true);
                dayPickerView.getmAdapter().notifyDataSetChanged();
                popupWindow.dismiss();
                popupWindow = null;

            }
        });

    }

    /**
     * Restores full window opacity after createEditDialog or createDesEditDialog dimmed it to 0.5.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener{

        @Override
        public void onDismiss() {

            backgroundAlpha(1f);
        }

    }

    /**
     * Sets the activity window's alpha, where 1 is fully opaque.
     */
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

	private DraggableGridViewPager mImageGrid;
	/**
	 * At most 10 pictures; pickers are told how many slots remain.
	 */
	private final int MAX_IMAGE_COUNT = 10;
	private BaseAdapter mImageAdapter = new BaseAdapter() {
		private ArrayList<String> imageUrls;

		// Cells are the pictures plus one add cell while fewer than 10 exist, e.g. 3 pictures give
		// 4 cells and 10 give 10. As a side effect the action is enabled only when at least one
		// picture exists.
		@Override
		public int getCount() {
			int showCount = 0;
            if(mBanquetImages != null) {
                showCount = mBanquetImages.size();
            }
            if(showCount >= 1){
                setMenuEnabled(true);
            }else{
                setMenuEnabled(false);
            }

            return ((showCount < MAX_IMAGE_COUNT) ? (showCount + 1) : MAX_IMAGE_COUNT);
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
			View view = mInflater.inflate(R.layout.edit_banquet_property_image_grid_item, null);
			ImageViewHolder holder = new ImageViewHolder(view);
			view.setTag(holder);
			// The cell just past the last picture is the add cell, which has no delete or cover
			// badge.
			if (position == mBanquetImages.size()) {
				holder.src.setImageResource(R.drawable.edit_image_add_bg);
				holder.deleteIcon.setVisibility(View.GONE);
				holder.cover.setVisibility(View.GONE);
			} else {
                Serializable imageOj = mBanquetImages.get(position);
                // Stored URLs are resolved by ImageUrlUtil and loaded by ImageLoader; local picks
                // show the MediaStore micro thumbnail for their numeric id.
                if(imageOj instanceof String) {
                    String url = ImageUrlUtil.imageUrl((String) imageOj);
                    ImageLoader.getInstance().displayImage(url, holder.src, PhotoUtils.normalImageOptions);
                } else if(imageOj instanceof SimpleImage) {
                    Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), Integer.parseInt(((SimpleImage) imageOj).id), MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    holder.src.setImageBitmap(bitmap);
                }
				holder.deleteIcon.setVisibility(View.VISIBLE);
				// The position travels in the tag so the shared delete listener knows which
				// picture to remove.
				holder.deleteIcon.setTag(position);
				holder.deleteIcon.setOnClickListener(deleteListener);
				if (position == coverIndex) {
					holder.cover.setVisibility(View.VISIBLE);
				} else
					holder.cover.setVisibility(View.GONE);
			}

			return view;
		}

        private View.OnClickListener deleteListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
                    // The removal runs inside a catch that only logs, so a failing removal leaves
                    // the grid as it was.
                    int position = (Integer)v.getTag();
                    mBanquetImages.remove(position);
                    obtainSimpleImageData();
                    // Descriptions are removed at the same index so they stay aligned with the
                    // images. Deleting the cover image resets the cover to the first image; deleting
                    // one before it keeps the same cover.
                    if(mImageDescriptions!=null && position < mImageDescriptions.size()) {
                        mImageDescriptions.remove(position);
                    }
                    // E.g. with the cover at 3, deleting 1 makes it 2, deleting 3 makes it 0 and
                    // deleting 5 leaves it at 3.
                    if(position == coverIndex) {
                        coverIndex=0;
                    } else if(position < coverIndex) {
                        coverIndex--;
                    }
                    mBModified = true;
                    notifyDataSetChanged();
                    getSupportActionBar().setTitle(String.format(getString(R.string.edit_banquet_image_num), getImageCount()));
                }catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }
        };

	};

	/**
	 * Views of one grid cell, bound by xUtils ViewUtils.inject from the annotated ids.
	 */
	private class ImageViewHolder {
		@ViewInject(R.id.edit_banquet_property_image_item_src)
		ImageView src;

		@ViewInject(R.id.edit_banquet_property_image_item_delete_icon)
		ImageView deleteIcon;

		@ViewInject(R.id.edit_banquet_property_image_item_cover_icon)
		ImageView cover;

		public ImageViewHolder(View parentView) {
			ViewUtils.inject(this, parentView);
		}
	}

    /**
     * Counts uploaded and local pictures alike; a null list counts as 0.
     */
    public int getImageCount() {
        int showCount = 0;
        if(mBanquetImages != null) {
            showCount = mBanquetImages.size();
        }
        return showCount;
    }

    /**
     * Opens the choice dialog when the host's gallery has any items, and otherwise goes straight
     * to the device picker with the remaining slots; a failed request shows a network message.
     */
    private void checkHostGallery(){
        Router.getBanquentModule().fetchHostGallery(null, 50, new OneParameterExpression<HostGallery>() {
            @Override
            public void action(HostGallery hostGallery) {
                if (hostGallery.getItemTotalCount() > 0) {
                    createEditDialog();
                } else {
                    Intent intent = new Intent(mContext, MultiImageChooseActivity.class);
                    intent.putExtra("edit_banquet", true);
                    intent.putExtra("max_images_size", MAX_IMAGE_COUNT - getImageCount());
                    startActivityForResult(intent, CHOOSE_IMAGE_REQ);
                }
            }
        }, new OneParameterExpression<String>() {
            @Override
            public void action(String s) {
                Toast.makeText(mContext, R.string.notify_net2, Toast.LENGTH_SHORT).show();
            }
        });
    }

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		// Reports the long press as handled.
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long itemId) {
			return true;
		}
	};

	/**
	 * Moves the picture and its description together so the two lists stay aligned, and shifts the
	 * cover to follow its picture. E.g. drag 1 to 4 with cover 3 makes it 2, cover 1 becomes 4,
	 * and cover 4 becomes 3.
	 */
	private DraggableGridViewPager.OnRearrangeListener onRearrangeListener = new DraggableGridViewPager.OnRearrangeListener() {

		@Override
		public void onRearrange(int dragPosition, int dropPosition) {
			if (getImageCount() > 0) {
                Serializable imageOj = mBanquetImages.get(dragPosition);
                String description = mImageDescriptions.get(dragPosition);
                mBanquetImages.remove(dragPosition);
                mBanquetImages.add(dropPosition, imageOj);
                mImageDescriptions.remove(dragPosition);
                mImageDescriptions.add(dropPosition, description);
                if (coverIndex == dragPosition) {
                    coverIndex = dropPosition;
                } else if (coverIndex == dropPosition) {
                    if(dragPosition < dropPosition) {
                        --coverIndex;
                    } else {
                        ++coverIndex;
                    }
                } else if(coverIndex > dragPosition && coverIndex < dropPosition) {
                    --coverIndex;
                } else if(coverIndex < dragPosition && coverIndex > dropPosition) {
                    ++coverIndex;
                }
                mBModified = true;
                mImageAdapter.notifyDataSetChanged();
			}
		}
	};

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On each touch the grid is told where the add cell is, or -1 when the grid is full;
			// returning false lets the grid handle the touch as usual.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getImageCount() < MAX_IMAGE_COUNT) {
                    mImageGrid.setAddItemPosition(getImageCount());
                } else {
                    mImageGrid.setAddItemPosition(-1);
                }
                break;
            default:
                break;
            }

            return false;
        }
    };

	private AdapterView.OnItemClickListener mGridListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
			// Tapping a picture opens the description editor with all pictures, descriptions and
			// the cover; the result comes back as ADD_IMAGE_DESCRPTIONS.
			if (position < mBanquetImages.size()) {
                Intent intent = new Intent(mContext, EditImageDescriptionActivity.class);
                intent.putExtra("edit_images_object", mBanquetImages);
                intent.putExtra("current_image_index", position);
                intent.putExtra("image_description", mImageDescriptions);
                intent.putExtra("cover_index", coverIndex);
                intent.putExtra("b_edit_description", true);
                startActivityForResult(intent, ADD_IMAGE_DESCRPTIONS);
			} else {
                // The add cell offers device or gallery when the host has a gallery, and otherwise
                // opens the device picker directly.
                if(hasPersonalGallery) {
                    createEditDialog();
                }else{
                    Intent intent = new Intent(mContext, MultiImageChooseActivity.class);
                    intent.putExtra("edit_banquet", true);
                    intent.putExtra("max_images_size", MAX_IMAGE_COUNT - getImageCount());
                    startActivityForResult(intent, CHOOSE_IMAGE_REQ);
                }
            }
		}
	};


    /**
     * Bottom popup with the choices from add_banquet_image_resources: row 0 opens the device
     * picker and row 1 the host gallery, both limited to the free slots, e.g. 7 pictures leave 3.
     * The window is dimmed while it shows.
     */
    private void createEditDialog() {
        final PopupWindow sharePopupWindow;
        View view = LayoutInflater.from(mContext).inflate(R.layout.edit_banquet_dialog, null);
        ListView editList = (ListView) view.findViewById(R.id.edit_banquet_dialog_list_view);
        TextView title = (TextView) view.findViewById(R.id.edit_banquet_dialog_title_text);
        title.setText(R.string.image_chooser);
        final String[] editPropertyRes = getResources().getStringArray(R.array.add_banquet_image_resources);
        final int listItemHeight = (int) getResources().getDimension(R.dimen.edit_banquet_list_item_height);
        final BaseAdapter editListAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return editPropertyRes.length;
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
                TextView textView = new TextView(mContext);
                ViewGroup.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listItemHeight);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(listItemHeight / 3, 0, 0, 0);
                textView.setTextSize(16);
                textView.setBackgroundResource(R.drawable.share_item_bg);
                textView.setTextColor(Color.BLACK);
                textView.setText(editPropertyRes[position]);
                return textView;
            }
        };

        editList.setAdapter(editListAdapter);
        sharePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        editList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sharePopupWindow.dismiss();
                Intent intent = new Intent();
                switch(position) {
                    case 0: {
                        intent.setClass(mContext, MultiImageChooseActivity.class);
                        intent.putExtra("edit_banquet", true);
                        intent.putExtra("max_images_size", MAX_IMAGE_COUNT - getImageCount());
                        startActivityForResult(intent, CHOOSE_IMAGE_REQ);
                    }
                    break;
                    case 1: {
                        intent.setClass(mContext, HostGalleryActivity.class);
                        intent.putExtra("max_images_size", MAX_IMAGE_COUNT - getImageCount());
                        startActivityForResult(intent, CHOOSE_IMAGE_FROM_GALLERY_REQ);
                    }
                    break;
                }
            }
        });
        editList.setAdapter(editListAdapter);

        sharePopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        sharePopupWindow.setTouchable(true);
        sharePopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        sharePopupWindow.setOnDismissListener(new poponDismissListener());
        sharePopupWindow.setOutsideTouchable(true);

        sharePopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
    }

    /**
     * Parallel to mBanquetImages: entry i describes picture i.
     */
    private ArrayList<String> mImageDescriptions;
    /**
     * Collects the local SimpleImage picks from mBanquetImages in grid order. A null or empty
     * image list leaves mSelectedImage empty.
     */
    private void obtainSimpleImageData() {
        if(mSelectedImage == null) {
            mSelectedImage = new ArrayList<SimpleImage>();
        }
        mSelectedImage.clear();
        if(mBanquetImages == null || mBanquetImages.isEmpty())
            return;

        for(Object imageOj : mBanquetImages) {
            if(imageOj instanceof SimpleImage) {
                mSelectedImage.add((SimpleImage)imageOj);
            }
        }
    }

	/**
	 * Builds the URL list in grid order. Stored URLs lose the "_mobileFeastThumbnail" marker, e.g.
	 * "a_mobileFeastThumbnail.jpg" becomes "a.jpg". Local picks are replaced by the mSelectedUrls
	 * entry whose mSelectedImage has the same data path, so both lists must be in step.
	 */
	private void resetImageUrls() {
        ArrayList<String> imageUrls = new ArrayList<String>();
        for(int i=0;i<mBanquetImages.size();i++) {
            Serializable imageOj = mBanquetImages.get(i);
            if(imageOj instanceof String) {
                String imageUrl = (String) imageOj;
                if(imageUrl.contains("_mobileFeastThumbnail")) {
                    imageUrl = imageUrl.replace("_mobileFeastThumbnail", "");
                }
                imageUrls.add(imageUrl);
            } else if(imageOj instanceof  SimpleImage) {
                for(int j=0;j<mSelectedImage.size();j++) {
                    SimpleImage simpleImage = mSelectedImage.get(j);
                    if(simpleImage.data.equals(((SimpleImage) imageOj).data)) {
                        imageUrls.add(mSelectedUrls.get(j));
                    }
                }
            }
        }
        mBanquet.addImageUrls(imageUrls, mImageDescriptions);
	}

	private View mEmptyMenuContent;
	/**
	 * The add button opens AddMenuActivity, and its result arrives as ADD_CATEGORY_MENU.
	 */
	private View.OnClickListener mViewListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_menu_category_btn: {
				Intent intent = new Intent(mContext, AddMenuActivity.class);
				startActivityForResult(intent, ADD_CATEGORY_MENU);
			}
				break;
			}
		}

	};

    /**
     * Stores the state as well as applying it, so a menu created later picks it up.
     */
    private void setMenuEnabled(boolean on) {
		if (mMenuItem != null) {
			mMenuItem.setEnabled(on);
		}
		mMenuItemEnabled = on;
	}

	private void setMenuTitleRes(int resId) {
		if (mMenuItem != null) {
			mMenuItem.setTitle(resId);
		}
		mMenuItemTitleRes = resId;
	}

    /**
     * With both fields filled the action is enabled and the average per seat is shown with two
     * decimals, e.g. 600 for 8 gives 75.00; otherwise the action is disabled and the average
     * hidden.
     */
    private TextWatcher mCapacityTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if(checkCapacityNull()) {
                setMenuEnabled(true);
                averagePrice.setVisibility(View.VISIBLE);
                double p =Double.valueOf(mPriceEditor.getText().toString())/Double.valueOf(mCountEditor.getText().toString());
                DecimalFormat df = new DecimalFormat("0.00");
                String str = String.format(getString(R.string.price_estimate), df.format(p));
                averagePrice.setText(str);
            } else {
                setMenuEnabled(false);
                averagePrice.setVisibility(View.GONE);
            }
            mBModified=true;
        }
    };

    /**
     * Watches the first description block only: the action follows whether that block has text.
     */
    private TextWatcher mDescriptionTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String editContent = s.toString();
            if (checkStringNone(editContent)) {
                setMenuEnabled(true);
            } else {
                setMenuEnabled(false);
            }
            mBModified = true;

        }
    };


	private BaseAdapter mMenuListAdapter = new BaseAdapter() {

		// As a side effect the action is enabled only when at least one menu exists, and the
		// empty-state view is shown otherwise.
		@Override
		public int getCount() {
			if (mBanquentMenus == null || mBanquentMenus.size() == 0) {
				setMenuEnabled(false);
				mEmptyMenuContent.setVisibility(View.VISIBLE);
			} else {
				setMenuEnabled(true);
				mEmptyMenuContent.setVisibility(View.GONE);
			}
			return mBanquentMenus != null ? mBanquentMenus.size() : 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			MenuViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.edit_banquet_property_menu_item, null);
				holder = new MenuViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (MenuViewHolder) convertView.getTag();
			}
			final BanquentMenu banquentMenu = mBanquentMenus.get(position);

            // Category id 0 is shown as "no category".
            if(banquentMenu.getCategoryID() == 0) {
                holder.category.setText("-" + getString(R.string.no_category) + "-");
            } else {
                holder.category.setText("-" + banquentMenu.getCategoryName() + "-");
            }

			ArrayList<String> dishes = banquentMenu.getDishes();
			StringBuilder dishList = new StringBuilder();
			// Dishes are listed one per line and empty entries are skipped.
			for (int i = 0; i < dishes.size(); i++) {
				String dish = dishes.get(i);
				if (!TextUtils.isEmpty(dish)) {
					dishList.append(dish);
					if(i != dishes.size() - 1) {
                        dishList.append("\n");
                    }
				}
			}
			holder.dish.setText(dishList);

			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					createDeleteCategoryDialog(banquentMenu.getCategoryName(), position);
				}
			});

			return convertView;
		}

	};

	private AdapterView.OnItemClickListener mMenuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Remembered so the EDIT_CATEGORY_MENU result replaces this row.
			mEditMenuPosition = position;
			BanquentMenu banquentMenu = mBanquentMenus.get(position);
			Intent intent = new Intent(mContext, AddMenuActivity.class);
			intent.putExtra("edit_category_menu", banquentMenu);
			startActivityForResult(intent, EDIT_CATEGORY_MENU);
		}
	};

	class MenuViewHolder {
		@ViewInject(R.id.banquet_property_menu_category_item)
		TextView category;
		@ViewInject(R.id.banquet_property_menu_item_delete_icon)
		ImageView deleteIcon;
		@ViewInject(R.id.banquet_property_menu_dish_item)
		TextView dish;

		MenuViewHolder(View parentView) {
			ViewUtils.inject(this, parentView);
		}
	}

	private BaseAdapter mAddressAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mSellerPlaces != null ? mSellerPlaces.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mSellerPlaces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AddressViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.choose_address_item, null);
				holder = new AddressViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (AddressViewHolder) convertView.getTag();
			}
			Site place = mSellerPlaces.get(position);
			holder.address.setText(place.getAddress());
			// The selected place gets the checked icon and the others the unchecked one.
			if (mSelectedAddress == position) {
				holder.checkPlace.setImageResource(R.drawable.selected_pay);
			} else {
				holder.checkPlace.setImageResource(R.drawable.unselected_pay);
			}
			return convertView;
		}

	};

	private AdapterView.OnItemClickListener mAddressListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping the selected row again does nothing; checkItemStatus later compares the
			// choice with mLastSelectedAddress.
			if (mSelectedAddress != position) {
				mSelectedAddress = position;
				mAddressAdapter.notifyDataSetChanged();
			}
		}
	};

	private class AddressViewHolder {

		@ViewInject(R.id.choose_banquet_property_place_text)
		TextView address;

		@ViewInject(R.id.choose_banquet_property_place_check)
		ImageView checkPlace;

		public AddressViewHolder(View convertView) {
			ViewUtils.inject(this, convertView);
		}
	}

	/**
	 * Finds the listing's current site among the places by id and records its index as both the
	 * loaded and the selected choice; if several match, the last wins, and with no match the
	 * defaults stay.
	 */
	private void checkSelectedPlace(ArrayList<Site> places) {
		if (mBanquet.getSite() != null) {
			for (int i = 0; i < places.size(); i++) {
				Site site = places.get(i);
				if (mBanquet.getSite().getId().equals(site.getId())) {
					mLastSelectedAddress = i;
					mSelectedAddress = i;
				}
			}
		}
	}

    private void initArticle(){
        String articleData = mBanquet.getDesc();
        // A stored description enables the action and is split back into blocks and pictures.
        if(articleData != null && !articleData.equals("")) {
            formatMarkdownToJava(articleData);
            setMenuEnabled(true);
        }
    }

    // Splits the stored description into text blocks and the image links placed between them.
    private void formatMarkdownToJava(String data) {
        createDialog();
        // The editor stays hidden until every stored picture has loaded, when the IMG_LOAD_FINISH
        // handler shows it.
        mEditHolder.setVisibility(View.INVISIBLE);
        ArrayList<String> imgList = new ArrayList<String>();
        ArrayList<String> imgUrlList = new ArrayList<String>();
        ArrayList<String> textList = new ArrayList<String>();

        // Takes each token from "!(" up to the first "]", and then the text between its brackets
        // as the URL; e.g. "ab!((2,1))[u1]cd" gives the texts "ab" and "cd" and the URL "u1".
        Pattern p1 = Pattern.compile("!\\([^\\]]*\\]");
        Matcher m = p1.matcher(data);
        while (m.find()) {
            imgList.add(m.group());
        }
        for(int i=0;i<imgList.size();i++) {
            Pattern p2 = Pattern.compile("(?<=\\[)[^\\]]*(?=\\])");
            Matcher m1 = p2.matcher(imgList.get(i));
            if(m1.find()) {
                imgUrlList.add(m1.group(0));
            }else{
                imgUrlList.add("");
            }
        }

        // Cuts the text before each token off the front of the string, so the remainder after the
        // last token becomes the final block.
        for(int i=0;i<imgList.size();i++) {
            int index = data.indexOf(imgList.get(i));
            String text = data.substring(0, index);
            textList.add(text);
            int length = text.length();
            data = data.substring(imgList.get(i).length()+length, data.length());
        }
        textList.add(data);
        mEventEdit.setText(textList.get(0));
        initialImageCount = imgUrlList.size();
        for (int i=0;i<initialImageCount;i++){
            addArticleItemView(imgUrlList.get(i));
        }
        for(int j=0;j<textList.size();j++){
            article.get(j).getText().setText(textList.get(j));
        }
        currentEditText.setSelection(currentEditText.getText().toString().length());
        // Without pictures nothing will send IMG_LOAD_FINISH, so the dialog closes and the editor
        // shows right away.
        if(initialImageCount==0){
            finalizeDialog();
            mEditHolder.setVisibility(View.VISIBLE);
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg) {
            // Counts down the pictures still loading; e.g. with 3 pictures the editor appears
            // after the third message.
            if(msg.what == IMG_LOAD_FINISH){
                initialImageCount --;
                if(initialImageCount==0){
                    finalizeDialog();
                    mEditHolder.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == IMG_UPLOAD_FINISH) {
                String desc = changeToMarkdownFormat();
                mBanquet.setDesc(desc);
                if(EditExclusiveBanquetPropertiesActivity.this.isBackResult) {
                    updateExclusiveDraft(backResultExpression);
                } else if(mBModified) {
                    updateExclusiveDraft(nextEditItemExpression);
                } else {
                    jumpToNextEditItem();
                }
            } else if(msg.what == IMG_SAVE){
                finalizeDialog();
            }
            return false;
        }
    });

    /**
     * Tracks which block has focus, so the next inserted picture goes right after it.
     */
    private void registerFocusChange(final ArticleItem item){
        item.getText().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    currentEditText = item.getText();
                    currentPosition = article.indexOf(item);
                    Log.i("Event", "currentPosition:" + currentPosition);
                }
            }
        });
    }

    /**
     * Bottom popup from add_event_describe_image_resources: row 0 opens the image chooser and row
     * 1 the camera, which writes a time-named JPEG into DCIM.
     */
    private void createDesEditDialog() {
        final PopupWindow sharePopupWindow;
        View view = LayoutInflater.from(mContext).inflate(R.layout.edit_banquet_dialog, null);

        ListView editList = (ListView) view.findViewById(R.id.edit_banquet_dialog_list_view);
        TextView title = (TextView) view.findViewById(R.id.edit_banquet_dialog_title_text);
        title.setText(R.string.image_chooser);
        final String[] editPropertyRes = getResources().getStringArray(R.array.add_event_describe_image_resources);
        final int listItemHeight = (int) getResources().getDimension(R.dimen.edit_banquet_list_item_height);
        final BaseAdapter editListAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return editPropertyRes.length;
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
                TextView textView = new TextView(mContext);
                ViewGroup.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listItemHeight);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(listItemHeight / 3, 0, 0, 0);
                textView.setTextSize(16);
                textView.setBackgroundResource(R.drawable.share_item_bg);
                textView.setTextColor(Color.BLACK);
                textView.setText(editPropertyRes[position]);
                return textView;
            }
        };

        editList.setAdapter(editListAdapter);
        sharePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        editList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sharePopupWindow.dismiss();
                Intent intent = new Intent();
                switch(position) {
                    case 0: {
                        intent.setClass(mContext, ImageChooseActivity.class);
                        intent.putExtra("isNeedZoom", false);
                        intent.putExtra("gridNum", 3);
                        startActivityForResult(intent, IMG_FROM_ALBUM);
                    }
                    break;
                    case 1: {
                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra("orientation",0);
                        tokenPhotoName = "briverix_event_describe" + new Date().getTime() + ".jpg";
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile( new File ( photoDir, tokenPhotoName )));
                        startActivityForResult(intent, IMG_FROM_CAMERA);
                    }
                    break;
                }
            }
        });
        editList.setAdapter(editListAdapter);

        sharePopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        sharePopupWindow.setTouchable(true);
        sharePopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        sharePopupWindow.setOnDismissListener(new poponDismissListener());
        sharePopupWindow.setOutsideTouchable(true);

        sharePopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);
    }

    // Joins the text blocks, putting each image as "!((offset,1))[url]" between them.
    private String changeToMarkdownFormat(){
        StringBuffer sb = new StringBuffer();
        sb.append(article.get(0).getText().getText().toString());
        for(int i=1;i<article.size();i++){
            int index = 0;
            for(int j=0;j<i;j++){
                index += article.get(j).getText().getText().toString().length();
            }
            // Each picture counts as one character of the offset; e.g. blocks "ab", "cd", "e" with
            // pictures u1 and u2 give "ab!((2,1))[u1]cd!((5,1))[u2]e".
            index += i-1;
            sb.append("!((").append(String.valueOf(index)).append(",1))[").append(article.get(i).getImageResource()).append("]");
            sb.append(article.get(i).getText().getText().toString());
        }
        return sb.toString();
    }

    /**
     * Collects the article index and file path of every local ("p_") picture, asks for as many
     * remote paths, and starts the upload chain at 0.
     */
    private void finishModified(){
        for(int i=1;i<article.size();i++) {
            String imgResource = article.get(i).getImageResource();
            if(imgResource.startsWith("p_")) {
                String[] map = {String.valueOf(i), imgResource.substring(2)};
                imgPathList.add(map);
            }
        }
        mDesSelectedUrls = UpyunUploadTask.commentImage(imgPathList.size());
        uploadImageContinuously(0);
    }

    private ArrayList<String> mDesSelectedUrls;
    /**
     * Uploads one picture per call and starts the next from the completion callback. After the
     * last one each picture item gets its full URL, the lists are cleared and IMG_UPLOAD_FINISH is
     * posted. A failure shows a message, clears the lists and leaves the step open.
     */
    private void uploadImageContinuously(final int index){
        if(index >= imgPathList.size()){
            for(int i=0;i<imgPathList.size();i++){
                article.get(Integer.valueOf(imgPathList.get(i)[0])).setImageResource(ImageUrlUtil.imageUrl(mDesSelectedUrls.get(i)));
            }
            if(mDesSelectedUrls != null) {
                mDesSelectedUrls.clear();
            }
            imgPathList.clear();
            finalizeDialog();
            mHandler.sendEmptyMessage(IMG_UPLOAD_FINISH);
        } else{
            createDialog(getString(R.string.on_uploading), true);
            String imageUrl = mDesSelectedUrls.get(index);
            // Uploads the scaled copy that saveBitmap recorded for this path.
            String imgPath = imgPathMap.get(imgPathList.get(index)[1]);
            new UpyunUploadTask(imgPath, imageUrl, null, new CompleteListener() {

                @Override
                public void result(boolean isComplete, String result, String error) {
                    if(isComplete){
                        uploadImageContinuously(index+1);
                    } else {
                        Toast.makeText(mContext, R.string.error_upload, Toast.LENGTH_SHORT).show();
                        mDesSelectedUrls.clear();
                        imgPathList.clear();
                        finalizeDialog();
                    }

                }
            }).execute();
        }
    }

    /**
     * Splits the focused block at the cursor: the text before stays, and the text after moves into
     * a new block below the picture. E.g. "hello world" with the cursor at 5 leaves "hello" above
     * and " world" below.
     */
    private void addArticleItemView(String imgResource){
        final ImageViewDesHolder vh;
        final String text = currentEditText.getText().toString();
        int cursorIndex = currentEditText.getSelectionStart();
        final RelativeLayout imgView = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.event_describe_img, null);
        vh = new ImageViewDesHolder();
        vh.deleteHolder = (RelativeLayout)imgView.findViewById(R.id.holder_event_img);
        vh.img = (RecyclerImageView)imgView.findViewById(R.id.content_event_img);
        vh.delete = (ImageView)imgView.findViewById(R.id.delete_event_img);
        // A local file is scaled and sized at once; a remote URL is sized when ImageLoader
        // finishes and then reports IMG_LOAD_FINISH.
        if(imgResource.startsWith("p_")) {
            Bitmap bitmap = getSmallBitmap(imgResource.substring(2));
            vh.img.setImageBitmap(bitmap);
            final int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            final int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            vh.img.measure(w, h);
            int width = vh.img.getMeasuredWidth();
            int height = vh.img.getMeasuredHeight();
            vh.deleteHolder.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }else {
            ImageLoader.getInstance().displayImage(imgResource, vh.img, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A picture that can't be loaded still counts, so the editor is shown.
                    mHandler.sendEmptyMessage(IMG_LOAD_FINISH);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    final int w = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    final int h = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    vh.img.measure(w, h);
                    int height = vh.img.getMeasuredHeight();
                    vh.deleteHolder.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                    mHandler.sendEmptyMessage(IMG_LOAD_FINISH);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        currentEditText.setText(text.substring(0, cursorIndex));
        final EditText edit = (EditText)LayoutInflater.from(mContext).inflate(R.layout.event_describe_edit,null);

        edit.setText(text.substring(cursorIndex, text.length()));
        edit.setSelection(text.substring(cursorIndex, text.length()).length());

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String editContent = s.toString();
                if (checkStringNone(editContent)) {
                    setMenuEnabled(true);
                }
                mBModified = true;
            }
        });

        // Child indexes follow article: item k after the first has its picture at 2k-1 and its
        // text at 2k, which deleteImage relies on.
        mEditHolder.addView(imgView,currentPosition * 2 + 1);
        mEditHolder.addView(edit,currentPosition * 2 + 2);
        final ArticleItem item = new ArticleItem( vh, edit);
        item.setImageResource(imgResource);
        article.add(currentPosition + 1, item);
        registerFocusChange(item);
        edit.requestFocus();
        // Tapping the overlay hides it and tapping the picture shows it; the overlay holds the
        // delete control.
        vh.deleteHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vh.deleteHolder.setVisibility(View.GONE);
            }
        });
        vh.img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vh.deleteHolder.setVisibility(View.VISIBLE);
            }
        });
        vh.delete.setTag(item);
        vh.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The index is looked up at click time because earlier deletions shift the items.
                deleteImage(article.indexOf(vh.delete.getTag()));
            }
        });

        edit.setTag(item);
        edit.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Pressing delete in an empty block shows the delete overlay of the picture above
                // instead of joining the blocks.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN&&edit.getText().toString().length()==0) {
                    ArticleItem item = article.get(article.indexOf(edit.getTag()));
                    item.getVh().deleteHolder.setVisibility(View.VISIBLE);
                    hideSoftInput();
                }
                return false;
            }
        });

    }

    /**
     * Appends the picture's text block to the block above, then removes the picture view and its
     * text view; the same child index is removed twice because the second view shifts down. E.g.
     * position 2 removes children 3 and 4.
     */
    private void deleteImage(int position) {
        String text = article.get(position).getText().getText().toString();
        EditText edit = article.get(position - 1).getText();
        edit.append(text);
        edit.setSelection(edit.getText().toString().length());
        edit.requestFocus();

        edit.getLineHeight();
        mEditHolder.removeViewAt(position * 2 - 1);
        mEditHolder.removeViewAt(position * 2 - 1);
        article.remove(position);
    }

    /**
     * Views of one description picture: the delete overlay, the picture and its delete button.
     */
    public class ImageViewDesHolder {
        RelativeLayout deleteHolder;
        RecyclerImageView img;
        ImageView delete;
    }

    /**
     * One description block: its text editor and, from item 1 on, the picture above it, which is
     * "p_" plus a path for a local file or a URL for a stored picture.
     */
    public class ArticleItem{
        private ImageViewDesHolder vh=null;
        private EditText text=null;
        private String imageResource = "";

        public ArticleItem(ImageViewDesHolder vh, EditText text){
            this.vh=vh;
            this.text=text;
        }
        public ImageViewDesHolder getVh() {
            return vh;
        }
        public void setVh(ImageViewDesHolder vh) {
            this.vh = vh;
        }
        public EditText getText() {
            return text;
        }

        public void setText(EditText text) { this.text = text;}

        public String getImageResource() {
            return imageResource;
        }

        public void setImageResource(String imageResource) {
            this.imageResource = imageResource;
        }

    }

    /**
     * Reads the size first, then decodes at a reduced sample size and scales to the screen width
     * less the padding, keeping the aspect ratio. E.g. 3000x2000 with a target width of 1000 gives
     * height 666 and a sample size of 3.
     */
    private Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int oldWidth = options.outWidth;
        int oldHeight = options.outHeight;
        int newWidth = getWindowManager().getDefaultDisplay().getWidth() - mContext.getResources().getDimensionPixelOffset(R.dimen.event_describe_padding) * 2;
        int newHeight = newWidth * oldHeight / oldWidth;
        options.inSampleSize = calculateInSampleSize(options, newWidth,  newHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(filePath, options), newWidth, newHeight, true);
        saveBitmap(bitmap, filePath);
        return bitmap;
    }

    /**
     * Writes the PNG copy on a background thread, once per original path. A failed write maps the
     * path to itself so the original file is uploaded instead. IMG_SAVE closes the dialog either
     * way.
     */
    private void saveBitmap(final Bitmap bitmap, final String filePath) {
        createDialog();
        new Thread(){

            @Override
            public void run() {
                if(imgPathMap.get(filePath) == null) {
                    try {
                        imgPathMap.put(filePath, imageFolderTemp + "/img" + System.currentTimeMillis() + ".png");
                        String imagePath = imgPathMap.get(filePath);
                        com.briverix.utils.Log.i("imagePath", imagePath);
                        FileOutputStream out = new FileOutputStream(imagePath);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                        mHandler.sendEmptyMessage(IMG_SAVE);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        imgPathMap.put(filePath, filePath);
                        mHandler.sendEmptyMessage(IMG_SAVE);
                    } catch (IOException e) {
                        e.printStackTrace();
                        imgPathMap.put(filePath, filePath);
                        mHandler.sendEmptyMessage(IMG_SAVE);
                    }
                }else{
                    mHandler.sendEmptyMessage(IMG_SAVE);
                }
            }
        }.start();

    }

    /**
     * The smaller of the two rounded ratios, so the decoded picture stays at least about the
     * requested size; it is 1 when the picture already fits.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    private void hideSoftInput(){
        try {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The receiver registered in registerViews is removed, and the folder of scaled copies is
        // deleted with its contents.
        unregisterReceiver(mUploadReceiver);
        deleteDir(new File(imageFolderTemp));
    }

    /**
     * Deletes depth first and stops at the first entry that cannot be deleted, returning false.
     */
    private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
