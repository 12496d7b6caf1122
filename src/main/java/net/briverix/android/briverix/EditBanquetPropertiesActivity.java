/*
 * Lets a host edit a banquet one property at a time: images, title, a description with inline
 * pictures, menu categories, capacity and price, date and times, address, highlight and
 * requirement. changeUI builds the view for the current EditItem. The toolbar action copies the
 * edited values into mBanquet, then either returns at once in single-item mode or saves through
 * Router and moves to the first incomplete item that getNextEditItem finds. Local gallery picks
 * are uploaded by UploadingImageService, and a success broadcast merges their remote URLs back.
 * Description pictures are uploaded one after another before the text is saved. mBanquet,
 * mBModified and isUploading are shared by all of these paths.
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
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.GestureDetector;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.upyun.block.api.listener.CompleteListener;
import com.briverix.adapter.CalendarAdapter;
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
import com.briverix.utils.Log;
import com.briverix.utils.StrUtil;
import com.briverix.utils.UpyunUploadTask;
import com.briverix.view.DraggableGridViewPager;
import com.briverix.view.RecyclerImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The xUtils ContentView annotation names the layout, and the ViewInject fields below are bound
 * from it. registerViews still looks up the toolbar itself before installing it as the action bar.
 */
@ContentView(R.layout.activity_edit_banquet_property)
public class EditBanquetPropertiesActivity extends BaseActivity {

    /***
     * 从相册选择图片请求码
     */
    private static final int CHOOSE_IMAGE_REQ = 30001;

    /***
     * 编辑图片描述请求码
     */
    private static final int ADD_IMAGE_DESCRPTIONS = 30002;

    /***
     * 从图片库添加图片请求码
     */
    private static final int CHOOSE_IMAGE_FROM_GALLERY_REQ = 30003;
    /***
     * 菜品添加请求码
     */
    private static final int ADD_CATEGORY_MENU = 30004;
    /***
     * 编辑分类菜品请求码
     */
    private static final int EDIT_CATEGORY_MENU = 30005;
    /***
     * 正常上传返回请求码
     */
    public static final int BACK_UPLOAD_IMAGE = 20000;

    /***
     * 上传后完成提示需要继续编辑操作
     */
    public static final int NEXT_UPLOAD_IMAGE = 20001;

    /**
     * Request codes for the description step's picture popup. onActivityResult turns each result
     * into a new inline image block, using a "p_" prefix to mark a local file.
     */
    private final int IMG_FROM_ALBUM = 1000;
    /**
     * The camera writes to a file whose name is kept in tokenPhotoName, so only the request code
     * comes back and the path has to be rebuilt from that name.
     */
    private final int IMG_FROM_CAMERA = 1001;

    /**
     * 初始图片加载完成
     */
    private final int IMG_LOAD_FINISH = 1002;
    /*** 描述图片上传完成 */
    private final int IMG_UPLOAD_FINISH = 1003;
    /**
     * Posted by the saveBitmap worker thread once the scaled copy is written, or once writing has
     * failed. The handler only closes the progress dialog that saveBitmap opened.
     */
    private final int IMG_SAVE = 1004;

    /**
     * The anchor view; both picture popups are shown at its bottom edge.
     */
    @ViewInject(R.id.edit_banquet_properties_root_view)
    private View rootView = null;

    @ViewInject(R.id.edit_banquet_properties_notice_text_view)
    private TextView mNoticeText;

    @ViewInject(R.id.edit_banquet_properties_notice)
    private LinearLayout mNoticeTextContainer;

    @ViewInject(R.id.edit_banquet_properties_content_container)
    private FrameLayout mContentParentView;

    @ViewInject(R.id.edit_banquet_property_toolbar)
    private Toolbar mToolbar;

    /**
     * Null until onCreateOptionsMenu runs, which may happen after changeUI. setMenuEnabled and
     * setMenuTitleRes therefore also store their values in mMenuItemEnabled and mMenuItemTitleRes,
     * so they can be applied once the menu exists.
     */
    private MenuItem mMenuItem;

    /**
     * The toolbar item that inserts a picture into the description. It is shown only while the
     * description step is open.
     */
    private MenuItem mPicMenuItem;

    private LayoutInflater mInflater;

    /***
     * 编辑内容呈现视图
     */
    private View mContentView;

    /**
     * 当前编辑项目
     */
    private EditItem mCurrentEditItem = EditItem.title;

    /***
     * 所有标题
     */
    private String[] mTitles;

    /***
     * 所有提示
     */
    private String[] mNotices;

    /**
     * Runs in step with mBanquetImages: entry i describes image i. Picking images appends ""
     * entries, deleting removes the matching entry, and dragging moves both lists together. This
     * keeps the two lists the same length.
     */
    private ArrayList<String> mImageDescriptions;

    /**
     * Remote names produced by UpyunUploadTask.commentImage, one for each entry of imgPathList and
     * in the same order. The upload chain reads name i for local picture i.
     */
    private ArrayList<String> mDesSelectedUrls;

    /***
     * 图片视图，用于添加多张图片时使用
     */
    private DraggableGridViewPager mImageGrid;

    /***
     * 用户上传的图片和相册图片，主要在数据提交时进行结果判断
     */
    private ArrayList<SimpleImage> mSelectedImage = new ArrayList<SimpleImage>();

    /**
     * Remote names produced by UpyunUploadTask.banquetImage, one for each SimpleImage in
     * mSelectedImage. resetImageUrls pairs them by index, so both lists have to be rebuilt
     * together.
     */
    private ArrayList<String> mSelectedUrls = new ArrayList<String>();

    /***
     * 封面图片
     */
    private int coverIndex = 0;

    /***
     * 编辑中的宴会名称
     */
    private String mBanquetTitle;

    /***
     * 编辑中的宴会描述
     */
    private String mBanquetDescription;

    /***
     * 编辑中的宴会特点
     */
    private String mBanquetCharacteristic;

    /***
     * 编辑中的宴会要求
     */
    private String mBanquetRequirement;

    /***
     * 当前编辑的宴会
     */
    private Banquent mBanquet;

    /***
     * 是否只是编辑一项数据
     */
    private boolean bEditOneItem = false;

    /***
     * 是否修改了当前内容
     */
    private boolean mBModified = false;

    /***
     * menu item是否可点击
     */
    private boolean mMenuItemEnabled = true;

    /**
     * The string resource shown on the main toolbar action, either "next step" or "finish".
     * changeUI picks it from how many items are still incomplete.
     */
    private int mMenuItemTitleRes = R.string.next_step;

    /***
     * 宴会地址列表
     */
    private ArrayList<Site> mSellerPlaces;

    /***
     * 当前选中地址位置
     */
    private int mSelectedAddress = 0;

    /**
     * The index of the banquet's saved site within mSellerPlaces, or -1 if there is none. When it
     * differs from mSelectedAddress, checkItemStatus marks the address step as modified. A banquet
     * with no site yet therefore counts as modified, because the first row is preselected.
     */
    private int mLastSelectedAddress = -1;

    /**
     * 宴会图片，允许包含网络和本地图片类型 ， 网络图片为url， 本地图片为SimpleImage
     */
    private ArrayList<Serializable> mBanquetImages = new ArrayList<Serializable>();

    /***
     * 最小容纳人数编辑器
     */
    private EditText mMinCapacityEditor;

    /***
     * 最大容纳人数编辑器
     */
    private EditText mMaxCapacityEditor;

    /***
     * 人均消费编辑器
     */
    private EditText mPriceEditor;

    /*** 宴会分类菜品 */
    private ArrayList<BanquentMenu> mBanquentMenus;

    /*** 菜品为空时的提示视图 */
    private View mEmptyMenuContent;

    /*** 菜品分类编辑位置 */
    private int mEditMenuPosition = -1;

    /*** 是否正在上传图片 */
    private boolean isUploading = false;

    /**
     * One Intent that every upload reuses. startUploadService overwrites all of its extras before
     * each start.
     */
    private Intent serviceIntent = null;

    /**
     * Starts as true and turns false only when the host gallery fetch reports zero items. It
     * decides whether tapping the add tile opens the two-option popup or goes straight to the
     * album chooser.
     */
    private boolean hasPersonalGallery = true;

    /**
     * Chooses updateBanquet over updateAdventureDraft in updateDraft. On the updateBanquet path
     * the activity also finishes after the success callback.
     */
    private boolean notDraft = false;

    /**
     * Holds the description blocks in order: text, image, text, image, and so on. The index
     * arithmetic puts the image of article k at child 2k-1 and its text at child 2k.
     */
    private LinearLayout mEditHolder;

    /**
     * The lead text block. It is article 0 and has no image.
     */
    private EditText mEventEdit;

    /**
     * The number of remote description pictures still loading after a saved description is
     * reopened. Each IMG_LOAD_FINISH lowers it by one, and at zero the hidden editor becomes
     * visible.
     */
    private int initialImageCount = 0;

    /**
     * Pairs of {article index as a string, local path}, one for each "p_" picture. finishModified
     * fills it and the upload chain clears it, whether the chain ends in success or failure.
     */
    private ArrayList<String[]> imgPathList = new ArrayList<String[]>();

    /**
     * A scratch folder for the scaled PNG copies that are uploaded. It is recreated in
     * registerViews and removed with its contents in onDestroy.
     */
    private String imageFolderTemp;

    /**
     * Maps each original local picture path to its scaled copy. When writing the copy failed, it
     * maps the path to itself, so the upload falls back to the original file.
     */
    private HashMap<String, String> imgPathMap = new HashMap<String, String>();

    /**
     * The description as ordered blocks. Item 0 is the lead text with no image, and every later
     * item is one image followed by the text under it.
     */
    private ArrayList<ArticleItem> article = new ArrayList<ArticleItem>();

    /**
     * The text block that has focus. A new picture goes in right after it, and its text is split
     * at the cursor.
     */
    private EditText currentEditText = null;
    /**
     * The index in article of the focused block. Insertion positions in article and mEditHolder
     * are computed from it.
     */
    private int currentPosition = 0;
    /**
     * The file name given to the camera for the latest capture. IMG_FROM_CAMERA adds a picture
     * only when this was set.
     */
    private String tokenPhotoName = null;
    private File photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

    /**
     * Set before finishModified starts the upload chain. On IMG_UPLOAD_FINISH, true saves and
     * leaves (save-draft dialog), and false saves only if something changed and then moves on
     * (toolbar).
     */
    private boolean isBackResult = false;

    /**
     * Reads the launch extras, registers the upload receiver, loads the title and notice arrays,
     * and builds the first step. mTitles and mNotices must be loaded before changeUI, because
     * changeUI indexes them by the item's ordinal.
     */
    @Override
    protected void registerViews() {
        mToolbar = (Toolbar) findViewById(R.id.edit_banquet_property_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (mIntent != null) {
            mCurrentEditItem = (EditItem) mIntent.getSerializableExtra("edit_item");
            mBanquet = (Banquent) mIntent.getSerializableExtra("edit_banquet");
            bEditOneItem = mIntent.getBooleanExtra("edit_one_item", false);
            isUploading = mIntent.getBooleanExtra("edit_image_upload", false);
            notDraft = mIntent.getBooleanExtra("not_draft", false);
        }
        // With no banquet passed, editing starts from an empty Banquent, so the rest of the code
        // can dereference mBanquet freely.
        if (mBanquet == null) {
            mBanquet = new Banquent();
        }
        serviceIntent = new Intent(mContext, UploadingImageService.class);
        // Listens for the upload-success action. The receiver also checks banquet_id, so uploads
        // for other banquets are ignored. It is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.briverix.android.banquet.upload.image.success");
        registerReceiver(mUploadReceiver, filter);
        // Taken before changeUI so that the image grid marks the saved cover on its first draw.
        coverIndex = mBanquet.getCoverIndex();
        mInflater = LayoutInflater.from(this);
        mTitles = getResources().getStringArray(R.array.edit_banquet_properties_title);
        mNotices = getResources().getStringArray(R.array.edit_banquet_item_notices);
        changeUI(mCurrentEditItem);
        checkPersonalGallery();
        // File.delete removes a directory only when it is empty, so leftover files can survive;
        // mkdirs then makes sure the folder exists.
        imageFolderTemp = FileManager.getAppRootPath() + "/imageToUpload";
        File file = new File(imageFolderTemp);
        if (file.exists()) {
            file.delete();
        }
        file.mkdirs();
    }

    /**
     * Hides the keyboard first. getCurrentFocus can be null, and the catch absorbs that.
     * Single-item mode leaves without setting a result, so the caller gets the platform's default
     * cancelled result and no edits.
     */
    @Override
    public void onBackPressed() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Date and address have no text watchers, so their changes are detected here by comparing
        // against the values shown when the step opened.
        checkItemStatus(mCurrentEditItem);
        if (!bEditOneItem) {
            // Any keystroke in the description sets mBModified, so the serialized description is
            // compared with the stored one instead. Typing a character and deleting it again does
            // not trigger the save prompt.
            if (mCurrentEditItem == EditItem.description) {
                String desc = changeToMarkdownFormat();
                if (desc != null && !desc.equals(mBanquet.getDesc())) {
                    createSaveDraftDialog(mCurrentEditItem);
                } else {
                    onBackResult();
                }
            } else {
                if (mBModified) {
                    createSaveDraftDialog(mCurrentEditItem);
                } else {
                    onBackResult();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the banquet, whether anything changed, and whether an upload is still running back to
     * the caller with RESULT_OK, then closes. Every step-mode exit ends here.
     */
    private void onBackResult() {
        Intent intent = new Intent();
        intent.putExtra("edit_banquet", mBanquet);
        intent.putExtra("has_modified", mBModified);
        intent.putExtra("edit_image_upload", isUploading);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only a fetched gallery with an item count of zero flips hasPersonalGallery. The failure
     * callback is null, so on error the flag stays true and the popup is offered.
     */
    private void checkPersonalGallery() {
        Router.getBanquentModule().fetchHostGallery(null, 50, new OneParameterExpression<HostGallery>() {

            @Override
            public void action(HostGallery hostGallery) {
                if (hostGallery != null) {
                    if (hostGallery.getItemCount().intValue() == 0) {
                        hasPersonalGallery = false;
                    }
                }
            }
        }, null);
    }

    /**
     * Only RESULT_OK results are handled; a cancelled pick changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String path;
            switch (requestCode) {
                case IMG_FROM_ALBUM:
                    path = data.getStringExtra("path");
                    // The "p_" prefix marks a local file. changeToMarkdownFormat keeps it, and
                    // finishModified uploads every block that carries it.
                    addArticleItemView("p_" + path);
                    mBModified = true;
                    break;
                case IMG_FROM_CAMERA:
                    if (tokenPhotoName != null) {
                        // Rebuilds the path the camera was told to write to in
                        // createDesEditDialog: the DCIM directory plus the remembered file name.
                        path = photoDir.getAbsolutePath() + File.separatorChar + tokenPhotoName;
                        addArticleItemView("p_" + path);
                        mBModified = true;
                    }
                    break;
                case CHOOSE_IMAGE_REQ:
                    ArrayList<SimpleImage> addSimpleImages = data.getParcelableArrayListExtra("selected_image");
                    // The same extra is read twice: once for the check and once for the append.
                    // Descriptions are padded with "" so both lists stay the same length. For
                    // example, 3 images plus 2 picks gives 5 images and two new empty
                    // descriptions.
                    if (addSimpleImages != null && addSimpleImages.size() > 0) {
                        mBanquetImages.addAll(data.getParcelableArrayListExtra("selected_image"));
                        mImageAdapter.notifyDataSetChanged();
                        mBModified = true;
                        // Rebuilds mSelectedImage from the new list so that an upload started
                        // later covers the new picks.
                        obtainSimpleImageData();
                        while (mImageDescriptions.size() < mBanquetImages.size()) {
                            mImageDescriptions.add("");
                        }
                    }
                    getSupportActionBar().setTitle(String.format(getString(R.string.edit_banquet_image_num), getImageCount()));
                    break;
                case ADD_IMAGE_DESCRPTIONS:
                    // The description editor returns the whole description list and the chosen
                    // cover, which defaults to 0. Both are written into the banquet at once.
                    mImageDescriptions = data.getStringArrayListExtra("image_description");
                    mBanquet.setImageDescriptions(mImageDescriptions);
                    coverIndex = data.getIntExtra("cover_index", 0);
                    mBanquet.setCoverImageByPosition(coverIndex);
                    mBModified = true;
                    mImageAdapter.notifyDataSetChanged();
                    break;
                case CHOOSE_IMAGE_FROM_GALLERY_REQ:
                    ArrayList<String> addGalleryImages = data.getStringArrayListExtra("selected_image");
                    if (addGalleryImages != null && addGalleryImages.size() > 0) {
                        // Gallery picks are URL strings that already exist remotely. They need no
                        // upload, so mSelectedImage is not rebuilt here.
                        mBanquetImages.addAll(addGalleryImages);
                        mImageAdapter.notifyDataSetChanged();
                        mBModified = true;
                        while (mImageDescriptions.size() < mBanquetImages.size()) {
                            mImageDescriptions.add("");
                        }
                    }
                    getSupportActionBar().setTitle(String.format(getString(R.string.edit_banquet_image_num), getImageCount()));
                    break;
                case ADD_CATEGORY_MENU:
                    BanquentMenu banquentMenu = (BanquentMenu) data.getSerializableExtra("category_menu");
                    // If a category with the same ID already exists, the new dishes are merged
                    // into it inside checkExistCategoryMenu; otherwise the category is appended.
                    if (!checkExistCategoryMenu(banquentMenu)) {
                        mBanquentMenus.add(banquentMenu);
                    }
                    mBModified = true;
                    mMenuListAdapter.notifyDataSetChanged();
                    break;
                case EDIT_CATEGORY_MENU:
                    BanquentMenu editBanquentMenu = (BanquentMenu) data.getSerializableExtra("category_menu");
                    if (mEditMenuPosition != -1) {
                        // The edited category first replaces its slot. If another slot has the
                        // same category ID, the dishes have already been merged there, so this
                        // slot is dropped. For example, editing slot 2 to slot 0's category
                        // appends its dishes to slot 0 and removes slot 2.
                        mBanquentMenus.set(mEditMenuPosition, editBanquentMenu);
                        if (checkExistCategoryMenu(editBanquentMenu, mEditMenuPosition)) {
                            mBanquentMenus.remove(mEditMenuPosition);
                        }
                    }
                    mBModified = true;
                    mMenuListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Rebuilds the content area for one item. Each step starts with the menu action disabled and
     * mBModified false; the step's watcher or adapter enables the action again once the content is
     * valid.
     */
    private void changeUI(EditItem editItem) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (editItem != null) {
            mContentParentView.removeAllViews();
            mContentParentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            setMenuEnabled(false);
            mBModified = false;
            switch (editItem) {
                case image:
                    // Appends the banquet's saved URLs to mBanquetImages, which can already hold
                    // entries. The grid then shows URLs as strings and local picks as SimpleImage.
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
                    mImageDescriptions = mBanquet.getImageDescriptions();
                    break;
                case title:
                    mContentParentView.setBackgroundColor(Color.WHITE);
                    // A two-line field capped at 30 characters, prefilled with the saved title.
                    // The same helper serves highlight and requirement.
                    mContentView = createEditableView(getString(R.string.input_banquet_name), 30, 2, mBanquet.getTitle());
                    break;
                case description:
                    mContentView = mInflater.inflate(R.layout.activity_event_describe, null);
                    // The description area takes the full height, unlike the other steps, which
                    // wrap their content.
                    mContentParentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    mEditHolder = (LinearLayout) mContentView.findViewById(R.id.edit_holder_event_describe);
                    mEventEdit = (EditText) mContentView.findViewById(R.id.edit_event_describe);
                    mEventEdit.addTextChangedListener(mDescriptionTextWatcher);
                    // The lead block becomes article 0 with no image holder. Later pictures are
                    // inserted after whichever block has focus, which starts here.
                    ArticleItem item = new ArticleItem(null, mEventEdit);
                    article.add(item);
                    registerFocusChange(item);
                    currentEditText = mEventEdit;

                    // Rebuilds the saved description into blocks. This may hide the editor until
                    // the remote pictures have loaded.
                    initArticle();
                    break;
                case menu:
                    mBanquentMenus = mBanquet.getFormedMenu();
                    mContentParentView.setBackgroundColor(Color.TRANSPARENT);
                    mContentView = mInflater.inflate(R.layout.edit_banquet_property_menu, null);
                    ListView listView = (ListView) mContentView.findViewById(R.id.banquet_property_menu_list_view);
                    // Must be assigned before setAdapter, because the menu adapter's getCount
                    // shows or hides this view on every count.
                    mEmptyMenuContent = mContentView.findViewById(R.id.menu_empty_content);
                    Button button = (Button) mContentView.findViewById(R.id.add_menu_category_btn);
                    button.setOnClickListener(mViewListener);
                    listView.setAdapter(mMenuListAdapter);
                    listView.setOnItemClickListener(mMenuItemClickListener);
                    break;
                case capacity:
                    mContentParentView.setBackgroundColor(Color.WHITE);
                    mContentView = mInflater.inflate(R.layout.edit_banquet_property_capacity, null);
                    mMinCapacityEditor = (EditText) mContentView
                            .findViewById(R.id.edit_banquet_property_capacity_min_editor);
                    mMaxCapacityEditor = (EditText) mContentView
                            .findViewById(R.id.edit_banquet_property_capacity_max_editor);
                    mPriceEditor = (EditText) mContentView
                            .findViewById(R.id.edit_banquet_property_price_editor);
                    Integer maxCapacity = mBanquet.getDetail().getUpperLimit();
                    Integer minCapacity = mBanquet.getDetail().getLowerLimit();
                    // A null or zero value leaves the field empty so the hint shows. The same
                    // applies to the minimum and the price.
                    if (maxCapacity != null && maxCapacity != 0) {
                        mMaxCapacityEditor.setText(maxCapacity + "");
                    }
                    if (minCapacity != null && minCapacity != 0) {
                        mMinCapacityEditor.setText(minCapacity + "");
                    }
                    Integer originalPrice = mBanquet.getOriginalPrice();
                    if (originalPrice != null && originalPrice > 0) {
                        mPriceEditor.setText(originalPrice + "");
                    }
                    // The watchers are attached after prefilling, so loading saved values does not
                    // set mBModified.
                    mMinCapacityEditor.addTextChangedListener(mCapacityTextWatcher);
                    mMaxCapacityEditor.addTextChangedListener(mCapacityTextWatcher);
                    mPriceEditor.addTextChangedListener(mCapacityTextWatcher);
                    break;
                case date:
                    mContentParentView.setBackgroundColor(Color.TRANSPARENT);
                    // Clones the dates so the picker can change them without touching the banquet
                    // until the step is saved. The deadline is kept as the same object.
                    mSelectedDate = mBanquet.getTime() == null ? null : (Date) mBanquet.getTime().clone();
                    mSelectedEndDate = mBanquet.getEndTime() == null ? null : (Date) mBanquet.getEndTime().clone();
                    mDeadLineDate = mBanquet.getDeadLine();
                    mContentView = mInflater.inflate(R.layout.edit_banquet_property_date, null);
                    beginTimeLayout = (RelativeLayout) mContentView.findViewById(R.id.edit_banquet_date_start_layout);
                    beginTimeLayout.setOnClickListener(mViewListener);
                    continueTimeLayout = (RelativeLayout) mContentView.findViewById(R.id.edit_banquet_date_continue_layout);
                    continueTimeLayout.setOnClickListener(mViewListener);
                    upToBookingDateLayout = (RelativeLayout) mContentView.findViewById(R.id.edit_banquet_date_up_to_booking_layout);
                    upToBookingDateLayout.setOnClickListener(mViewListener);
                    beginTime = (TextView) mContentView.findViewById(R.id.edit_banquet_property_date_begin_time_tv_setting);
                    continueTime = (TextView) mContentView.findViewById(R.id.edit_banquet_property_date_continue_time_setting);
                    upToBookingTime = (TextView) mContentView.findViewById(R.id.banquet_up_to_booking_date_setting);
                    // The default duration label, used when the banquet has no end time yet. The
                    // save step parses the number out of this label.
                    strContinueTime = getResources().getString(R.string.two_hours);

                    if (mSelectedDate != null) {
                        beginTime.setText(String.format("%02d", mSelectedDate.getHours()) + " : " + String.format("%02d", mSelectedDate.getMinutes()));
                    }

                    if (mSelectedEndDate != null) {
                        // The difference is cast to int and then divided, so whole hours are
                        // shown. For example, 7,200,000 ms / 1000 / 3600 gives 2. The label is
                        // also remembered so checkItemStatus can detect a change.
                        continueTime.setText(String.format(getResources().getString(R.string.hours), String.valueOf((int) (mSelectedEndDate.getTime() - mSelectedDate.getTime()) / 1000 / 3600)));
                        strContinueTime = continueTime.getText().toString();
                        mLastContinueTime = continueTime.getText().toString();
                    }

                    if (mSelectedDate != null && mDeadLineDate != null) {
                        // The deadline label is chosen only when the start minus the deadline is
                        // exactly 6, 12, 24, 48 or 72 hours in milliseconds; for instance,
                        // 21600000 is 6 × 3600 × 1000. Any other gap leaves the label from the
                        // layout.
                        if (mSelectedDate.getTime() - mDeadLineDate.getTime() == 21600000) {
                            upToBookingTime.setText(R.string.before_6_hour);
                        }

                        if (mSelectedDate.getTime() - mDeadLineDate.getTime() == 43200000) {
                            upToBookingTime.setText(R.string.before_12_hour);
                        }

                        if (mSelectedDate.getTime() - mDeadLineDate.getTime() == 86400000) {
                            upToBookingTime.setText(R.string.before_24_hour);
                        }

                        if (mSelectedDate.getTime() - mDeadLineDate.getTime() == 172800000) {
                            upToBookingTime.setText(R.string.before_48_hour);
                        }

                        if (mSelectedDate.getTime() - mDeadLineDate.getTime() == 259200000) {
                            upToBookingTime.setText(R.string.before_72_hour);
                        }

                        mLastDeadLineTime = upToBookingTime.getText().toString();
                    }
                    // The date step is usable with its defaults, so the action is enabled right
                    // away.
                    initCalendarView();
                    setMenuEnabled(true);
                    break;

                case address:
                    // The host's sites come from the launch extras. checkSelectedPlace then points
                    // the selection at the banquet's current site, if it is in the list.
                    mSellerPlaces = (ArrayList<Site>) mIntent.getExtras().get("sellerPlaces");
                    checkSelectedPlace(mSellerPlaces);
                    mContentParentView.setBackgroundColor(Color.TRANSPARENT);
                    mContentView = mInflater.inflate(R.layout.choose_address, null);
                    ListView mAddressList = (ListView) mContentView.findViewById(R.id.host_address_list);
                    mAddressList.setBackgroundColor(Color.WHITE);
                    mAddressList.setAdapter(mAddressAdapter);
                    // Sets the list height from its rows so the whole list shows inside a
                    // wrap-content parent.
                    AdapterViewHeightCalculator.setListViewHeightBasedOnChildren(mAddressList);
                    mAddressList.setOnItemClickListener(mAddressListener);
                    setMenuEnabled(true);
                    break;

                case highLight:
                    mContentView = createEditableView(getString(R.string.input_banquet_high_light), 30, 2, mBanquet.getCharacteristic());
                    break;

                case requirement:
                    mContentView = createEditableView(getString(R.string.input_banquet_requirement), 30, 2, mBanquet.getRequirement());
                    break;

                default:
                    finish();
                    return;
            }

            if (mContentView != null) {
                if (editItem == EditItem.image) {
                    // Only the image step shows a live count in its title. The other titles and
                    // every notice are taken by ordinal, so both arrays must follow EditItem's
                    // declaration order.
                    getSupportActionBar().setTitle(String.format(getString(R.string.edit_banquet_image_num), getImageCount()));
                } else {
                    getSupportActionBar().setTitle(mTitles[editItem.ordinal()]);
                }
                mNoticeText.setText(mNotices[editItem.ordinal()]);
                FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                mContentParentView.addView(mContentView, lps);
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.edit_banquet_property_view_anim);
                mContentView.startAnimation(animation);
                mNoticeTextContainer.startAnimation(animation);
                // The action reads "finish" when nothing is incomplete, or when exactly one item
                // is incomplete and it is the one being edited. More than one gives "next step".
                // In any other case the previous title is kept.
                int unCompleteBaseInfoCount = mBanquet.getUnCompleteAdventureBansInfoCount();
                if (unCompleteBaseInfoCount == 0) {
                    setMenuTitleRes(R.string.finish);
                } else if (unCompleteBaseInfoCount == 1) {
                    if (getNextEditItem(mCurrentEditItem, false) == mCurrentEditItem) {
                        setMenuTitleRes(R.string.finish);
                    }
                } else {
                    setMenuTitleRes(R.string.next_step);
                }
                if (mPicMenuItem != null) {
                    if (mCurrentEditItem == EditItem.description) {
                        mPicMenuItem.setVisible(true);
                    } else {
                        mPicMenuItem.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Applies the cached enabled state and title, because changeUI may have run before this menu
     * existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_banquet_property, menu);
        mPicMenuItem = menu.findItem(R.id.menu_picture);
        mPicMenuItem.setVisible(false);
        if (mCurrentEditItem == EditItem.description) {
            mPicMenuItem.setVisible(true);
        }
        mMenuItem = menu.findItem(R.id.menu_edit_banquet_property);
        mMenuItem.setEnabled(mMenuItemEnabled);
        mMenuItem.setTitle(mMenuItemTitleRes);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 上传服务
     */
    private void startUploadService(int type) {
        // The service receives everything it needs as extras: the remote names, the mixed image
        // list, the cover and the descriptions. type and banquet_id come back in the success
        // broadcast, where the receiver uses them to pick what to do next and to filter.
        serviceIntent.putExtra("selected_urls", mSelectedUrls);
        serviceIntent.putExtra("banquet_image_urls", mBanquetImages);
        serviceIntent.putExtra("banquet_cover_image", coverIndex);
        serviceIntent.putExtra("banquet_image_descriptions", mImageDescriptions);
        serviceIntent.putExtra("type", type);
        serviceIntent.putExtra("banquet_id", mBanquet.getIdentifier());
        startService(serviceIntent);
    }

    /**
     * 更新主数据信息图片合集数据
     *
     * @param imageUrls         图片地址列表
     * @param imageDescriptions 图片描述列表
     * @param imageCoverIndex   封面图片位置
     */
    private void updateBanquetImage(ArrayList<String> imageUrls, ArrayList<String> imageDescriptions, int imageCoverIndex) {
        // Merges the uploaded URLs with their descriptions into the banquet, then reapplies the
        // cover by position and the description list.
        mBanquet.addImageUrls(imageUrls, imageDescriptions);
        mBanquet.setCoverImageByPosition(imageCoverIndex);
        mBanquet.setImageDescriptions(imageDescriptions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit_banquet_property) {
            // Single-item mode writes only the current item and returns. Local image picks are the
            // exception: they are uploaded first, and the receiver calls onBackResult when the
            // BACK_UPLOAD_IMAGE broadcast arrives.
            if (bEditOneItem) {
                if (mCurrentEditItem.equals(EditItem.image)) {
                    if (mSelectedImage == null || mSelectedImage.size() == 0) {
                        // With no local picks, every image is already remote, so the URL list is
                        // rebuilt directly from mBanquetImages.
                        resetImageUrls();
                        mBanquet.setCoverImageByPosition(coverIndex);
                    } else {
                        createDialog(getString(R.string.on_uploading), false);
                        obtainSimpleImageData();
                        // Generates one remote name per local pick. These must line up with
                        // mSelectedImage, which obtainSimpleImageData has just rebuilt.
                        mSelectedUrls = UpyunUploadTask.banquetImage(mSelectedImage.size());
                        startUploadService(BACK_UPLOAD_IMAGE);
                        return super.onOptionsItemSelected(item);
                    }
                } else if (mCurrentEditItem.equals(EditItem.title)) {
                    // Still null when the prefilled text was not changed, so the stored value stays.
                    if (checkStringNone(mBanquetTitle)) {
                        mBanquet.setTitle(mBanquetTitle);
                    }
                } else if (mCurrentEditItem.equals(EditItem.description)) {
                    // The description is serialized straight from the blocks without uploading, so
                    // any "p_" local paths in it are stored as they are.
                    mBanquet.setDesc(changeToMarkdownFormat());
                } else if (mCurrentEditItem.equals(EditItem.highLight)) {
                    if (checkStringNone(mBanquetCharacteristic)) {
                        mBanquet.setCharacteristic(mBanquetCharacteristic);
                    }
                } else if (mCurrentEditItem.equals(EditItem.requirement)) {
                    if (checkStringNone(mBanquetRequirement)) {
                        mBanquet.setRequirement(mBanquetRequirement);
                    }
                } else if (mCurrentEditItem.equals(EditItem.capacity)) {
                    // These parses need non-empty text. The action is enabled only while all three
                    // fields hold text, as checkCapacityNull decides through the capacity watcher.
                    String minStr = mMinCapacityEditor.getText().toString().trim();
                    String maxStr = mMaxCapacityEditor.getText().toString().trim();
                    String priceStr = mPriceEditor.getText().toString().trim();
                    // The same checks as the step-by-step save below.
                    if (Integer.valueOf(maxStr) < Integer.valueOf(minStr)) {
                        Toast.makeText(mContext, R.string.edit_banquet_capacity_max_less_min, Toast.LENGTH_SHORT).show();
                        mMaxCapacityEditor.setText("");
                        return super.onOptionsItemSelected(item);
                    }
                    if (Float.valueOf(priceStr) <= 0) {
                        Toast.makeText(mContext, R.string.edit_banquet_price_negative, Toast.LENGTH_SHORT).show();
                        return super.onOptionsItemSelected(item);
                    }
                    mBanquet.setLowerLimit(Integer.valueOf(minStr));
                    mBanquet.setUpperLimit(Integer.valueOf(maxStr));
                    // The price is parsed as a float and truncated, so "99.9" is stored as 99.
                    mBanquet.setOriginalPrice(Float.valueOf(priceStr).intValue());
                } else if (mCurrentEditItem.equals(EditItem.address)) {
                    mBanquet.setSite(mSellerPlaces.get(mSelectedAddress));
                } else if (mCurrentEditItem.equals(EditItem.menu)) {
                    mBanquet.setMenus(mBanquentMenus);
                }
                onBackResult();
                return super.onOptionsItemSelected(item);
            }
            // Updates mBModified for date and address before the per-item save, so the check at
            // the end sees those changes.
            checkItemStatus(mCurrentEditItem);
            switch (mCurrentEditItem) {
                case image:
                    // An upload already running counts the image step as done (getNextEditItem
                    // checks isUploading), so the flow simply moves on.
                    if (isUploading) {
                        jumpToNextEditItem();
                        return super.onOptionsItemSelected(item);
                    } else {
                        if (mSelectedImage == null || mSelectedImage.size() == 0) {
                            resetImageUrls();
                            mBanquet.setCoverImageByPosition(coverIndex);
                        } else {
                            // Marks the upload as running, then announces it with the count and
                            // banquet ID. mBModified is cleared so the code after this switch
                            // advances at once; the receiver saves the draft when the service
                            // finishes.
                            isUploading = true;
                            mBModified = false;
                            Intent intent = new Intent("net.briverix.android.banquet.upload.image");
                            intent.putExtra("upload_count", mSelectedImage.size());
                            intent.putExtra("banquet_id", mBanquet.getIdentifier());
                            sendBroadcast(intent);
                            obtainSimpleImageData();
                            mSelectedUrls = UpyunUploadTask.banquetImage(mSelectedImage.size());
                            startUploadService(NEXT_UPLOAD_IMAGE);
                            break;
                        }
                    }
                    break;

                case title:
                    if (checkStringNone(mBanquetTitle)) {
                        mBanquet.setTitle(mBanquetTitle);
                    }
                    break;

                // Local pictures must be uploaded before the description can be saved. The upload
                // chain ends in IMG_UPLOAD_FINISH, whose handler saves and advances, so this
                // returns without running the common save below.
                case description:
                    isBackResult = false;
                    finishModified();
                    return super.onOptionsItemSelected(item);

                case menu:
                    mBanquet.setMenus(mBanquentMenus);
                    break;

                case capacity:
                    EditText minEditor = (EditText) mContentView
                            .findViewById(R.id.edit_banquet_property_capacity_min_editor);
                    EditText maxEditor = (EditText) mContentView
                            .findViewById(R.id.edit_banquet_property_capacity_max_editor);
                    EditText priceEditor = (EditText) mContentView
                            .findViewById(R.id.edit_banquet_property_price_editor);
                    // Each field is stored only when it is non-empty. Clearing a field in this
                    // mode leaves the saved value unchanged.
                    String minStr = minEditor.getText().toString().trim();
                    if (minStr != null && !minStr.equals("")) {
                        mBanquet.setLowerLimit(Integer.valueOf(minStr));
                    }
                    String maxStr = maxEditor.getText().toString().trim();
                    if (maxStr != null && !maxStr.equals("")) {
                        Integer editMax = Integer.valueOf(maxStr);
                        // The maximum is compared with the minimum field's text. When it is lower,
                        // a toast is shown, the maximum is cleared, and the save stops here.
                        if (editMax < Integer.valueOf(minStr)) {
                            Toast.makeText(mContext, R.string.edit_banquet_capacity_max_less_min, Toast.LENGTH_SHORT)
                                    .show();
                            maxEditor.setText("");
                            return super.onOptionsItemSelected(item);
                        }
                        mBanquet.setUpperLimit(editMax);
                    }
                    String priceStr = priceEditor.getText().toString();
                    if (priceStr != null && !priceStr.equals("")) {
                        Float editPrice = Float.valueOf(priceStr);
                        if (editPrice <= 0) {
                            Toast.makeText(mContext, R.string.edit_banquet_price_negative, Toast.LENGTH_SHORT).show();
                            return super.onOptionsItemSelected(item);
                        }
                        mBanquet.setOriginalPrice(editPrice.intValue());
                    }
                    break;

                case date:
                    // The three checks cover start, duration and deadline labels in turn. Each
                    // failure shows its own toast and stops the save.
                    if (beginTime.getText() != null && !beginTime.getText().equals("")) {
                        if (continueTime.getText() != null && !continueTime.getText().equals("")) {
                            if (continueTime.getText() != null && !upToBookingTime.getText().equals("")) {
                                if (strContinueTime != null && mSelectedDate != null) {
                                    // Extracts a number from the duration label. For a label such
                                    // as "2.5 hours", the match "2.5" gives an end 2.5 × 3600 ×
                                    // 1000 = 9,000,000 ms after the start. Each find overwrites
                                    // the end time, so the last match wins.
                                    Pattern pt = Pattern.compile("^[1-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*$|^[1-9]\\d*|0$");
                                    Matcher mt = pt.matcher(strContinueTime);
                                    while (mt.find()) {
                                        mSelectedEndDate = new Date(mSelectedDate.getTime() + (long) (Float.valueOf(mt.group()) * 3600 * 1000));
                                    }
                                } else {
                                    return super.onOptionsItemSelected(item);
                                }
                                // The end time is stored only when one was computed. A failed
                                // parse leaves the banquet's end time as it was.
                                mBanquet.setTime(mSelectedDate);

                                if (mSelectedEndDate != null) {
                                    mBanquet.setEndTime(mSelectedEndDate);
                                }

                                mDeadLineDate = mSelectedDate;
                                // The deadline is the start minus the offset named by the label:
                                // 6, 12, 24, 48 or 72 hours. A label matching none of these keeps
                                // the previous deadline.
                                if (upToBookingTime.getText().toString().equals(getResources().getString(R.string.before_6_hour))) {
                                    mBanquet.setDeadLine(new Date(mSelectedDate.getTime() - 21600000));
                                }

                                if (upToBookingTime.getText().toString().equals(getResources().getString(R.string.before_12_hour))) {
                                    mBanquet.setDeadLine(new Date(mSelectedDate.getTime() - 43200000));
                                }

                                if (upToBookingTime.getText().toString().equals(getResources().getString(R.string.before_24_hour))) {
                                    mBanquet.setDeadLine(new Date(mSelectedDate.getTime() - 86400000));
                                }

                                if (upToBookingTime.getText().toString().equals(getResources().getString(R.string.before_48_hour))) {
                                    mBanquet.setDeadLine(new Date(mSelectedDate.getTime() - 172800000));
                                }

                                if (upToBookingTime.getText().toString().equals(getResources().getString(R.string.before_72_hour))) {
                                    mBanquet.setDeadLine(new Date(mSelectedDate.getTime() - 259200000));
                                }
                                // The date step always counts as modified, so it is always saved
                                // before moving on.
                                mBModified = true;
                                break;
                            } else {
                                Toast.makeText(mContext, R.string.activity_up_to_booking_time_cannot_empty, Toast.LENGTH_LONG).show();
                                return super.onOptionsItemSelected(item);
                            }
                        } else {
                            Toast.makeText(mContext, R.string.activity_continue_time_cannot_empty, Toast.LENGTH_LONG).show();
                            return super.onOptionsItemSelected(item);
                        }
                    } else {
                        Toast.makeText(mContext, R.string.activity_start_cannot_empty, Toast.LENGTH_LONG).show();
                        return super.onOptionsItemSelected(item);
                    }

                case address:
                    // Stores the highlighted site. There is no null check on mSellerPlaces, so
                    // this assumes the launch extras held the list.
                    Site place = mSellerPlaces.get(mSelectedAddress);
                    mBanquet.setSite(place);
                    break;

                case highLight:
                    if (checkStringNone(mBanquetCharacteristic)) {
                        mBanquet.setCharacteristic(mBanquetCharacteristic);
                    }
                    break;

                case requirement:
                    if (checkStringNone(mBanquetRequirement)) {
                        mBanquet.setRequirement(mBanquetRequirement);
                    }
                    break;
            }
            // Saves first only when something changed; nextEditItemExpression then advances after
            // a successful save. Unchanged steps advance directly.
            if (mBModified) {
                updateDraft(nextEditItemExpression);
            } else {
                jumpToNextEditItem();
            }
        } else if (item.getItemId() == R.id.menu_picture) {
            // The keyboard is hidden first so the bottom popup is not covered.
            hideSoftInput();
            createDesEditDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Always scans from the first item, not from the current one, so the user lands on the
     * earliest incomplete item. null means everything up to the date step is complete, and the
     * activity returns its result.
     */
    private void jumpToNextEditItem() {
        mCurrentEditItem = getNextEditItem(EditItem.image, true);
        if (mCurrentEditItem != null) {
            changeUI(mCurrentEditItem);
            // getNextEditItem never looks past date, so the date step is always the last step of
            // this flow and its action reads "finish".
            if (mCurrentEditItem.equals(EditItem.date)) {
                setMenuTitleRes(R.string.finish);
            }
        } else {
            onBackResult();
        }
    }

    /**
     * Looks up the platform's internal minute spinner by reflection. It shows labels 00, 05 … 55
     * for indexes 0 to 11. ConfirmOnClick multiplies the index by 5, so index 3, shown as "15",
     * gives 15 minutes. If the lookup fails, the exception is printed and the picker keeps its
     * normal minutes.
     */
    private void setTimePickerInterval(TimePicker timePicker) {
        try {
            NumberPicker minutePicker = (NumberPicker) timePicker.findViewById(Class.forName("com.android.internal.R$id").getField("minute").getInt(null));
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(11);
            ArrayList<String> displayedValues = new ArrayList<String>();
            for (int i = 0; i < 60; i += 5) {
                displayedValues.add(String.format("%02d", i));
            }
            for (int i = 0; i < 60; i += 5) {
                displayedValues.add(String.format("%02d", i));
            }
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when all three fields hold text (spaces count as text). The capacity
     * watcher uses this to enable the action.
     */
    private boolean checkCapacityNull() {
        String maxCapacity = mMaxCapacityEditor.getText().toString();
        String minCapacity = mMinCapacityEditor.getText().toString();
        String originalPrice = mPriceEditor.getText().toString();
        return checkStringNone(maxCapacity)
                && checkStringNone(minCapacity)
                && checkStringNone(originalPrice);
    }

    private RelativeLayout beginTimeLayout;
    private RelativeLayout continueTimeLayout;
    private RelativeLayout upToBookingDateLayout;

    /**
     * 开始时间
     **/
    private TextView beginTime;
    /**
     * 持续时间
     **/
    private TextView continueTime;
    /**
     * 截止预订时间
     **/
    private TextView upToBookingTime;

    /**
     * 日历网格
     */
    private GridView gridView = null;
    private GestureDetector gestureDetector = null;
    private CalendarAdapter calV = null;
    private ViewFlipper flipper = null;

    private TextView currentMonth;

    private ImageView prevMonth;
    private ImageView nextMonth;

    /**
     * Month and year offsets from the base date, passed to CalendarAdapter. The arrow and swipe
     * handlers move the month offset by one each time.
     */
    private int jumpMonth = 0;
    private int jumpYear = 0;

    /**
     * The base year, month and day of the calendar, parsed from the banquet's start or from
     * tomorrow in initCalendarView.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";

    /**
     * The label text of the chosen duration. The save steps extract its number to compute the end
     * time.
     */
    private String strContinueTime = null;

    /**
     * Passed to the month-change methods as the insert offset; nothing in this class changes it
     * from 0.
     */
    private int gvFlag = 0;

    /**
     * The duration and deadline labels shown when the date step opened. checkItemStatus compares
     * them with the current labels to detect edits.
     */
    private String mLastContinueTime;

    private String mLastDeadLineTime;

    private Date mSelectedDate = null;

    private Date mSelectedEndDate = null;

    private Date mDeadLineDate = null;

    /**
     * Builds the first month grid and wires the arrows. With no saved start, the base is tomorrow,
     * and that date also becomes mSelectedDate so the save step has a day to use.
     */
    private void initCalendarView() {
        currentMonth = (TextView) mContentView.findViewById(R.id.currentMonth);
        prevMonth = (ImageView) mContentView.findViewById(R.id.prevMonth);
        nextMonth = (ImageView) mContentView.findViewById(R.id.nextMonth);

        gestureDetector = new GestureDetector(this, new MyGestureListener());
        flipper = (ViewFlipper) mContentView.findViewById(R.id.flipper);

        flipper.removeAllViews();

        Date date = mBanquet.getTime();
        Calendar calendar;

        if (date == null) {
            calendar = new GregorianCalendar();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            date = calendar.getTime();
            mSelectedDate = date;
        }

        // The "yyyy-M-d" format has no zero padding. Splitting on "-" gives plain year, month and
        // day numbers for the adapter.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date);
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);

        calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, 1);
        addGridView();
        gridView.setAdapter(calV);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Measures the grid and sets its height to six times the measured value before it goes
        // into the flipper.
        gridView.measure(0, 0);
        int itemHeight = gridView.getMeasuredHeight();
        params.height = itemHeight * 6;
        flipper.addView(gridView, 0);
        addTextToTopTextView(currentMonth);

        prevMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterPrevMonth(gvFlag);
            }
        });
        nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterNextMonth(gvFlag);
            }
        });
    }

    /**
     * Dims the whole window while a bottom popup is open. poponDismissListener restores full
     * opacity when the popup closes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * 从相册或个人图片库选择图片
     */
    private void createEditDialog() {
        // A bottom popup for adding banquet images. Row 0 opens the multi-picker and row 1 opens
        // the host gallery; both are limited to the free slots. For example, 7 images leave 10 − 7
        // = 3.
        View view = LayoutInflater.from(mContext).inflate(R.layout.edit_banquet_dialog, null);
        ListView editList = (ListView) view.findViewById(R.id.edit_banquet_dialog_list_view);
        TextView titleText = (TextView) view.findViewById(R.id.edit_banquet_dialog_title_text);
        titleText.setText(R.string.image_chooser);
        final String[] editPropertyRes = getResources().getStringArray(R.array.add_banquet_image_resources);
        final int listItemHeight = (int) getResources().getDimension(R.dimen.edit_banquet_list_item_height);
        BaseAdapter editListAdapter = new BaseAdapter() {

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
        // The popup is focusable, and the background drawable plus outside-touch setting let a tap
        // outside close it.
        final PopupWindow sharePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        editList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                sharePopupWindow.dismiss();
                Intent intent = new Intent();
                switch (position) {
                    case 0:
                        intent.setClass(mContext, MultiImageChooseActivity.class);
                        intent.putExtra("edit_banquet", true);
                        intent.putExtra("max_images_size", MAX_IMAGE_COUNT - getImageCount());
                        startActivityForResult(intent, CHOOSE_IMAGE_REQ);
                        break;

                    case 1:
                        intent.setClass(mContext, HostGalleryActivity.class);
                        intent.putExtra("max_images_size", MAX_IMAGE_COUNT - getImageCount());
                        startActivityForResult(intent, CHOOSE_IMAGE_FROM_GALLERY_REQ);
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
     * Only a non-empty saved description is parsed. An empty one leaves the action disabled until
     * the lead block gets text.
     */
    private void initArticle() {
        String articleData = mBanquet.getDesc();
        if (articleData != null && !articleData.equals("")) {

            formatMarkdownToJava(articleData);

            setMenuEnabled(true);
        }
    }

    /**
     * Turns the stored description back into blocks. For "ab!((2,1))[u1]cd", the token
     * "!((2,1))[u1]" is found, "u1" is taken from between the square brackets, and the texts are
     * "ab" and "cd". The editor stays hidden behind a dialog until the remote pictures report in.
     */
    private void formatMarkdownToJava(String data) {
        createDialog();
        mEditHolder.setVisibility(View.INVISIBLE);
        ArrayList<String> imgList = new ArrayList<String>();
        ArrayList<String> imgUrlList = new ArrayList<String>();
        ArrayList<String> textList = new ArrayList<String>();
        Pattern p = Pattern.compile("!\\([^\\]]*\\]");
        Matcher m = p.matcher(data);
        while (m.find()) {
            imgList.add(m.group());
        }
        for (int i = 0; i < imgList.size(); i++) {
            Pattern p1 = Pattern.compile("(?<=\\[)[^\\]]*(?=\\])");
            Matcher m1 = p1.matcher(imgList.get(i));
            if (m1.find()) {
                imgUrlList.add(m1.group(0));
            } else {
                imgUrlList.add("");
            }
        }
        // Cuts the data at each token in order. The text before the token becomes a block, and the
        // rest, minus the token, is searched for the next one. The remainder after the last token
        // is the final block.
        for (int i = 0; i < imgList.size(); i++) {
            int index = data.indexOf(imgList.get(i));
            String text = data.substring(0, index);
            textList.add(text);
            int length = text.length();
            data = data.substring(length + imgList.get(i).length(),
                    data.length());
        }
        textList.add(data);

        mEventEdit.setText(textList.get(0));

        initialImageCount = imgUrlList.size();

        // URLs from a saved description have no "p_" prefix, so each one is loaded remotely and
        // answers with IMG_LOAD_FINISH.
        for (int i = 0; i < initialImageCount; i++) {
            addArticleItemView(imgUrlList.get(i));
        }

        // Inserting a picture splits the focused text at its cursor. This loop then overwrites
        // every block with its parsed text. There is one more text than token, which matches the
        // article size.
        for (int i = 0; i < textList.size(); i++) {
            article.get(i).getText().setText(textList.get(i));
        }
        currentEditText.setSelection(currentEditText.getText().toString().length());
        // With no pictures, no load messages will arrive, so the dialog is closed and the editor
        // is shown here.
        if (initialImageCount == 0) {
            finalizeDialog();
            mEditHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The focused block decides where the next picture goes. Focus updates both the EditText and
     * its current index in article.
     */
    private void registerFocusChange(final ArticleItem item) {
        item.getText().setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentEditText = item.getText();
                    currentPosition = article.indexOf(item);
                }
            }
        });
    }

    /**
     * A bottom popup for description pictures. Row 0 opens a single-image chooser (no zoom, three
     * columns) and row 1 opens the camera. The result codes route back to onActivityResult.
     */
    private void createDesEditDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.edit_banquet_dialog, null);
        ListView editList = (ListView) view.findViewById(R.id.edit_banquet_dialog_list_view);
        TextView titleText = (TextView) view.findViewById(R.id.edit_banquet_dialog_title_text);
        titleText.setText(R.string.image_chooser);
        final String[] editPropertyRes = getResources().getStringArray(R.array.add_event_describe_image_resources);
        final int listItemHeight = (int) getResources().getDimension(R.dimen.edit_banquet_list_item_height);
        BaseAdapter editListAdapter = new BaseAdapter() {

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
        final PopupWindow sharePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        editList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                sharePopupWindow.dismiss();
                Intent intent = new Intent();
                switch (position) {
                    case 0:
                        intent.setClass(mContext, ImageChooseActivity.class);
                        intent.putExtra("isNeedZoom", false);
                        intent.putExtra("gridNum", 3);
                        startActivityForResult(intent, IMG_FROM_ALBUM);
                        break;
                    case 1:
                        intent.setAction("android.media.action.IMAGE_CAPTURE");
                        intent.putExtra("orientation", 0);
                        // A timestamped name under DCIM, passed as the camera's output URI so the
                        // full image is written there. The name is kept for the result handler.
                        tokenPhotoName = "briverix_event_describe" + (new Date()).getTime() + ".jpg";
                        intent.putExtra("output", Uri.fromFile(new File(photoDir, tokenPhotoName)));
                        startActivityForResult(intent, IMG_FROM_CAMERA);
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


    // 文本编辑item
    public class ArticleItem {
        /**
         * Null for the lead block, which has no picture.
         */
        private ImageViewDesHolder vh = null;
        private EditText text = null;
        /**
         * "p_" plus a local path until uploaded, then the remote URL; "" for the lead block.
         * changeToMarkdownFormat writes it between square brackets.
         */
        private String imageResource = "";

        public ArticleItem(ImageViewDesHolder vh, EditText text) {
            this.vh = vh;
            this.text = text;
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

        public void setText(EditText text) {
            this.text = text;
        }


        public String getImageResource() {
            return imageResource;
        }

        public void setImageResource(String imageResource) {
            this.imageResource = imageResource;
        }
    }

    // 文本编辑窗口内的图片
    public class ImageViewDesHolder {
        /**
         * deleteHolder is an overlay over the picture that holds the delete icon. Tapping the
         * picture shows it, and tapping the overlay hides it.
         */
        RecyclerImageView img;
        ImageView delete;
        RelativeLayout deleteHolder;
    }

    /**
     * Writes the blocks as one string. Each picture becomes "!((index,1))[resource]", where index
     * is the sum of all earlier text lengths plus one for each earlier picture. For example, texts
     * "ab", "cd" and "e" give "ab!((2,1))[u1]cd!((5,1))[u2]e", because 2 + 2 + 1 = 5.
     */
    private String changeToMarkdownFormat() {
        StringBuffer sb = new StringBuffer();
        sb.append(article.get(0).getText().getText().toString());
        for (int i = 1; i < article.size(); i++) {
            int index = 0;
            for (int j = 0; j < i; j++) {
                index += article.get(j).getText().getText().toString().length();
            }
            index += i - 1;
            sb.append("!((" + String.valueOf(index) + ",1))[" + article.get(i).getImageResource() + "]");
            sb.append(article.get(i).getText().getText().toString());
        }
        return sb.toString();
    }

    /**
     * Collects every local picture with its article index and asks for that many remote names.
     * Then it starts the chain at 0. With no local pictures, the chain finishes at once and
     * IMG_UPLOAD_FINISH is still posted.
     */
    private void finishModified() {
        for (int i = 1; i < article.size(); i++) {
            String imgResource = article.get(i).getImageResource();
            if (imgResource.startsWith("p_")) {
                String[] map = {String.valueOf(i), imgResource.substring(2)};
                imgPathList.add(map);
            }
        }
        mDesSelectedUrls = UpyunUploadTask.commentImage(imgPathList.size());
        uploadImageContinuously(0);
    }

    /**
     * Uploads one picture per call and starts the next from the completion callback, so uploads
     * never overlap. Past the end, each uploaded block gets its remote URL from ImageUrlUtil in
     * place of the "p_" path.
     */
    private void uploadImageContinuously(final int index) {
        if (index >= imgPathList.size()) {
            for (int i = 0; i < imgPathList.size(); i++) {
                article.get(Integer.valueOf(imgPathList.get(i)[0])).setImageResource(ImageUrlUtil.imageUrl(mDesSelectedUrls.get(i)));
            }
            if (mDesSelectedUrls != null) {
                mDesSelectedUrls.clear();
            }
            imgPathList.clear();
            finalizeDialog();
            mHandler.sendEmptyMessage(IMG_UPLOAD_FINISH);
        } else {
            createDialog(getString(R.string.on_uploading), true);
            String imageUrl = mDesSelectedUrls.get(index);
            // Uploads the scaled copy registered in imgPathMap under the original path. If writing
            // the copy failed, this is the original file.
            String imgPath = imgPathMap.get(imgPathList.get(index)[1]);
            new UpyunUploadTask(imgPath, imageUrl, null, new CompleteListener() {

                @Override
                public void result(boolean isComplete, String message,
                                   String resultData) {
                    if (isComplete) {
                        uploadImageContinuously(index + 1);
                    } else {
                        Toast.makeText(mContext,
                                R.string.error_upload,
                                Toast.LENGTH_SHORT).show();
                        mDesSelectedUrls.clear();
                        imgPathList.clear();
                        finalizeDialog();
                    }
                }
            }).execute();
        }
    }

    /**
     * Runs on the main thread. Load messages count down the pictures of a reopened description.
     * The upload message serializes the blocks, stores them in the banquet, and then saves or
     * advances according to isBackResult and mBModified.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == IMG_LOAD_FINISH) {
                initialImageCount--;
                if (initialImageCount == 0) {
                    finalizeDialog();
                    mEditHolder.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == IMG_UPLOAD_FINISH) {
                String desc = changeToMarkdownFormat();
                mBanquet.setDesc(desc);
                if (isBackResult) {
                    updateDraft(backResultExpression);
                } else {
                    if (mBModified) {
                        updateDraft(nextEditItemExpression);
                    } else {
                        jumpToNextEditItem();
                    }
                }
            } else if (msg.what == IMG_SAVE) {
                finalizeDialog();
            }
            return false;
        }
    });


    private void addArticleItemView(String imgResource) {
        // Splits the focused text at the cursor. For "hello world" with the cursor at 5, "hello"
        // stays above the new picture and " world" moves into the new block below it.
        String text = currentEditText.getText().toString();
        int cursorIndex = currentEditText.getSelectionStart();
        RelativeLayout imgView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.event_describe_img, null);
        final ImageViewDesHolder vh = new ImageViewDesHolder();
        vh.deleteHolder = (RelativeLayout) imgView.findViewById(R.id.holder_event_img);
        vh.img = (RecyclerImageView) imgView.findViewById(R.id.content_event_img);
        vh.delete = (ImageView) imgView.findViewById(R.id.delete_event_img);

        // A local picture is decoded at screen width right away, and its overlay is sized to the
        // measured picture. That decode also starts the background save of the scaled copy.
        if (imgResource.startsWith("p_")) {
            Bitmap bitmap = getSmallBitmap(imgResource.substring(2));
            vh.img.setImageBitmap(bitmap);
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            vh.img.measure(w, h);
            int width = vh.img.getMeasuredWidth();
            int height = vh.img.getMeasuredHeight();

            vh.deleteHolder.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        } else {

            // Remote pictures are sized once loaded. A failed load also sends IMG_LOAD_FINISH, so
            // the countdown in formatMarkdownToJava still reaches zero.
            ImageLoader.getInstance().displayImage(imgResource, vh.img, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    mHandler.sendEmptyMessage(IMG_LOAD_FINISH);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    vh.img.measure(w, h);
                    int height = vh.img.getMeasuredHeight();
                    vh.deleteHolder.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

                    mHandler.sendEmptyMessage(IMG_LOAD_FINISH);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
        currentEditText.setText(text.substring(0, cursorIndex));
        final EditText edit = (EditText) LayoutInflater.from(mContext).inflate(R.layout.event_describe_edit, null);
        edit.setText(text.substring(cursorIndex, text.length()));
        edit.setSelection(text.substring(cursorIndex, text.length()).length());
        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // New blocks only ever enable the action; the lead block's watcher is the one that
                // can disable it.
                String editContent = s.toString();
                if (checkStringNone(editContent)) {
                    setMenuEnabled(true);
                }
                mBModified = true;
            }
        });
        // The picture goes right after the focused block's text and the new text after it,
        // following the 2k-1 / 2k child layout.
        mEditHolder.addView(imgView, currentPosition * 2 + 1);
        mEditHolder.addView(edit, currentPosition * 2 + 2);
        final ArticleItem item = new ArticleItem(vh, edit);
        item.setImageResource(imgResource);
        // The article gets the new block right after the focused one, matching the views just
        // added.
        article.add(currentPosition + 1, item);
        registerFocusChange(item);
        // Focusing the new block fires its focus listener, which moves currentEditText and
        // currentPosition to it. A second picture then goes below this one.
        edit.requestFocus();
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
        // The item is stored as a tag, and its index is looked up at click time, because inserting
        // or deleting other blocks moves it.
        vh.delete.setTag(item);
        vh.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteImage(article.indexOf(vh.delete.getTag()));
            }
        });
        edit.setTag(item);
        edit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace in an empty block shows the delete overlay of the picture above and
                // hides the keyboard; it does not delete the picture by itself.
                if (keyCode == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && edit.getText().toString().length() == 0) {
                    article.get(article.indexOf(edit.getTag())).getVh().deleteHolder
                            .setVisibility(View.VISIBLE);
                    hideSoftInput();
                }
                return false;
            }
        });
    }

    /**
     * Appends the removed block's text to the block above and puts the cursor at its end. Removing
     * at position*2-1 twice drops the picture and then its text, since the text slides into that
     * slot. For position 2, children 3 and 4 are removed.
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
     * Decodes the bounds first, then scales to the screen width minus padding on both sides,
     * keeping the aspect ratio. A 1080 px screen with 30 px padding gives 1020 px, and a 4000×3000
     * picture then becomes 1020×765. The sampled decode is resized to exactly that.
     */
    private Bitmap getSmallBitmap(final String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int oldWidth = options.outWidth;
        int oldHeight = options.outHeight;
        int targetWidth = getWindowManager().getDefaultDisplay().getWidth()
                - mContext.getResources().getDimensionPixelOffset(R.dimen.event_describe_padding) * 2;
        int targetHeight = targetWidth * oldHeight / oldWidth;

        options.inSampleSize = calculateInSampleSize(options, targetWidth,
                targetHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, targetWidth,
                targetHeight, true);
        Log.i("imagePath", options.inSampleSize + "");
        // Writes the scaled copy on a worker thread so it can be uploaded later instead of the
        // full file.
        saveBitmap(bitmap1, filePath);
        return bitmap1;
    }

    /**
     * Shows a dialog that IMG_SAVE closes. A path that is already mapped is not written again.
     * Each new copy gets a millisecond-stamped name inside the scratch folder.
     */
    private void saveBitmap(final Bitmap bitmap, final String filePath) {
        createDialog();
        new Thread() {

            @Override
            public void run() {
                if (imgPathMap.get(filePath) == null) {
                    try {
                        imgPathMap
                                .put(filePath, imageFolderTemp + "/img"
                                        + System.currentTimeMillis() + ".png");
                        String path = imgPathMap.get(filePath);
                        Log.i("imagePath", path);
                        FileOutputStream out = new FileOutputStream(path);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                        mHandler.sendEmptyMessage(IMG_SAVE);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // A failed write maps the path to itself, so the later upload sends the
                        // original file.
                        imgPathMap.put(filePath, filePath);
                        mHandler.sendEmptyMessage(IMG_SAVE);
                    } catch (IOException e) {
                        e.printStackTrace();
                        imgPathMap.put(filePath, filePath);
                        mHandler.sendEmptyMessage(IMG_SAVE);
                    }
                } else {
                    mHandler.sendEmptyMessage(IMG_SAVE);
                }
            }
        }.start();
    }

    /**
     * Picks the smaller of the rounded height and width ratios, so the decoded image is not shrunk
     * below the target on either side. For 4000×3000 to 1020×765, both ratios round to 4, so the
     * decode gives 1000×750.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            if (heightRatio < widthRatio) {
                inSampleSize = heightRatio;
            } else {
                inSampleSize = widthRatio;
            }
        }
        return inSampleSize;
    }

    private void hideSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // 手势
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * A horizontal fling of more than 120 px to the left shows the next month, and one to the
         * right shows the previous month. The local gvFlag of 0 hides the field.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int gvFlag = 0;
            if (e1.getX() - e2.getX() > 120) {
                enterNextMonth(gvFlag);
                return true;
            } else if (e1.getX() - e2.getX() < -120) {
                enterPrevMonth(gvFlag);
                return true;
            }
            return false;
        }
    }

    /**
     * Builds a fresh grid for the next month offset and adds it after the current one. It animates
     * to it and then removes the old grid at index 0, so the flipper holds only one grid.
     */
    private void enterNextMonth(int gvFlag) {
        addGridView();
        jumpMonth++;

        calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, 1, 2);
        gridView.setAdapter(calV);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        gridView.measure(0, 0);
        int itemHeight = gridView.getMeasuredHeight();
        params.height = itemHeight * 6;
        addTextToTopTextView(currentMonth);
        flipper.addView(gridView, gvFlag + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.calendar_push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.calendar_push_left_out));
        flipper.showNext();
        flipper.removeViewAt(0);

    }

    /**
     * The mirror of enterNextMonth: the offset goes down, it animates to the right, and again only
     * the new grid is kept.
     */
    private void enterPrevMonth(int gvFlag) {
        addGridView();
        jumpMonth--;

        calV = new CalendarAdapter(this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, 2);
        gridView.setAdapter(calV);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        gridView.measure(0, 0);
        int itemHeight = gridView.getMeasuredHeight();
        params.height = itemHeight * 6;
        addTextToTopTextView(currentMonth);
        flipper.addView(gridView, gvFlag + 1);
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.calendar_push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.calendar_push_right_out));
        flipper.showPrevious();
        flipper.removeViewAt(0);

    }

    /**
     * A seven-column month grid. Touches go to the gesture detector for month swipes, and taps
     * pick a day.
     */
    private void addGridView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int Width = display.getWidth();
        int Height = display.getHeight();
        gridView = new GridView(this);
        gridView.setNumColumns(7);
        gridView.setColumnWidth(40);
        if (Width == 720 && Height == 1280) {
            gridView.setColumnWidth(40);
        }
        gridView.setGravity(Gravity.CENTER);
        gridView.setSelector(new ColorDrawable(Color.WHITE));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return EditBanquetPropertiesActivity.this.gestureDetector.onTouchEvent(event);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int startPosition = calV.getStartPositon();
                int endPosition = calV.getEndPosition();
                // 只能选择明天起30天内的日期
                if ((calV.getDayFromPosition(position).getTime() - new Date().getTime() <= 2592000000L && calV.getDayFromPosition(position).getTime() - new Date().getTime() >= 86400000L)) {
                    // Only cells of the shown month, between the adapter's start and end
                    // positions, can be chosen.
                    if (startPosition <= position && position <= endPosition) {
                        // The cell text before the first "." is the day number.
                        String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0];  //这一天的阳历
                        String scheduleYear = calV.getShowYear();
                        String scheduleMonth = calV.getShowMonth();

                        if (mSelectedDate == null) {
                            mSelectedDate = new Date();
                        }

                        // Date.setYear takes the year minus 1900 and setMonth counts from 0. Only
                        // the day changes here, so the start time picked earlier is kept.
                        mSelectedDate.setYear(Integer.valueOf(scheduleYear) - 1900);
                        mSelectedDate.setMonth(Integer.valueOf(scheduleMonth) - 1);
                        mSelectedDate.setDate(Integer.valueOf(scheduleDay));

                        if (mSelectedEndDate == null) {
                            mSelectedEndDate = new Date();
                        }

                        // The end date gets the same day. The save step recomputes it from the
                        // start plus the duration anyway.
                        mSelectedEndDate.setYear(Integer.valueOf(scheduleYear) - 1900);
                        mSelectedEndDate.setMonth(Integer.valueOf(scheduleMonth) - 1);
                        mSelectedEndDate.setDate(Integer.valueOf(scheduleDay));
                        calV.setCurrentDate(mSelectedDate);
                        calV.setCurrentFlag(position);
                        calV.resetIsJump();
                        calV.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(mContext, R.string.edit_banquet_date_time_limit, Toast.LENGTH_LONG).show();
                }
            }
        });
        gridView.setLayoutParams(params);
    }

    public void addTextToTopTextView(TextView view) {
        StringBuffer textDate = new StringBuffer();
        // Writes the shown year and month with the "年" (year) and "月" (month) characters, followed
        // by a tab.
        textDate.append(calV.getShowYear()).append("年").append(calV.getShowMonth()).append("月").append("\t");
        view.setText(textDate);
    }

    /**
     * Stores the state even when the menu does not exist yet, so onCreateOptionsMenu can apply it.
     */
    private void setMenuEnabled(boolean enabled) {
        if (mMenuItem != null) {
            mMenuItem.setEnabled(enabled);
        }
        mMenuItemEnabled = enabled;
    }

    private void setMenuTitleRes(int resId) {
        if (mMenuItem != null) {
            mMenuItem.setTitle(resId);
        }
        mMenuItemTitleRes = resId;
    }

    /***
     * 选中宴会当前的地址
     *
     * @param places
     */
    private void checkSelectedPlace(ArrayList<Site> places) {
        Site site;
        if (mBanquet.getSite() != null) {
            for (int i = 0; i < places.size(); i++) {
                site = places.get(i);
                if (mBanquet.getSite().getId().equals(site.getId())) {
                    mLastSelectedAddress = i;
                    mSelectedAddress = i;
                }
            }
        }
    }

    /**
     * Passed to updateDraft so the flow advances only after a successful save.
     */
    private LambdaExpression nextEditItemExpression = new LambdaExpression() {

        @Override
        public void action() {
            jumpToNextEditItem();
        }
    };

    /**
     * Passed to updateDraft so the activity returns its result only after a successful save.
     */
    private LambdaExpression backResultExpression = new LambdaExpression() {

        @Override
        public void action() {
            onBackResult();
        }
    };

    /***
     * 保存草稿
     *
     * @param lambdaExpression 保存成功后的回调
     */
    private void updateDraft(final LambdaExpression lambdaExpression) {
        updateDraft(lambdaExpression, true);
    }

    /***
     * 保存草稿
     *
     * @param lambdaExpression 保存成功后的回调
     */
    private void updateDraft(final LambdaExpression lambdaExpression, boolean isShowDialog) {
        if (isShowDialog) {
            createDialog(getString(R.string.saving));
        }
        // Passes the description list to the banquet before it is sent.
        mBanquet.completeImageDescription(mImageDescriptions);
        if (notDraft) {
            // Live banquets are updated in place. On success the dialog closes, the callback runs
            // and the activity finishes. On failure only the dialog closes, and the user stays on
            // the step.
            Router.getBanquentModule().updateBanquet(mBanquet, new OneParameterExpression<Banquents>() {
                @Override
                public void action(final Banquents banquents) {
                    finalizeDialog();
                    if (lambdaExpression != null) {
                        lambdaExpression.action();
                    }
                    finish();
                }
            }, new OneParameterExpression<String>() {
                @Override
                public void action(String s) {
                    finalizeDialog();
                }
            });
        } else {
            Router.getBanquentModule().updateAdventureDraft(mBanquet, new OneParameterExpression<Banquents>() {

                @Override
                public void action(final Banquents t) {
                    // A draft save replaces mBanquet with the server's copy before the callback,
                    // so the next-step check sees the saved state.
                    mBanquet = t.getBanquent();
                    if (lambdaExpression != null) {
                        lambdaExpression.action();
                    }
                    finalizeDialog();
                }
            }, new OneParameterExpression<String>() {
                @Override
                public void action(String s) {
                    finalizeDialog();
                }
            });
        }
    }

    /**
     * Only date and address are checked here; every other step sets mBModified from its own
     * watchers or handlers. The date step counts as changed when it had no saved start, when the
     * formatted day differs, or when either label differs from the one shown on opening.
     */
    private void checkItemStatus(EditItem item) {
        switch (item) {
            case date:
                if (mBanquet.getTime() == null) {
                    mBModified = true;
                    break;
                }
                if (!StrUtil.formatDate(mBanquet.getTime()).equals(StrUtil.formatDate(mSelectedDate))) {
                    mBModified = true;
                    break;
                }
                if (!TextUtils.isEmpty(mLastContinueTime) && !mLastContinueTime.equals(continueTime.getText().toString())) {
                    mBModified = true;
                    break;
                }
                if (!TextUtils.isEmpty(mLastDeadLineTime) && !mLastDeadLineTime.equals(upToBookingTime.getText().toString())) {
                    mBModified = true;
                }
                break;

            case address:
                if (mLastSelectedAddress != mSelectedAddress) {
                    mBModified = true;
                }
                break;
        }
    }

    /**
     * 修改的编辑项
     */
    public enum EditItem {
        /**
         * Declaration order matters: ordinals index mTitles and mNotices, and nextOne walks this
         * order.
         */
        image,
        title,
        description,
        menu,
        capacity,
        date,
        address,
        highLight,
        requirement;

        /***
         * 当前项目是否完成
         */
        boolean isComplete = false;

        /**
         * 根据int映射当前的ENUM结构
         *
         * @param i
         * @return
         */

        static EditItem fromInteger(int i) {
            // Maps 0 to 8 to the constants in order; any other number gives null.
            EditItem item = null;
            switch (i) {
                case 0:
                    item = EditItem.image;
                    break;

                case 1:
                    item = title;
                    break;

                case 2:
                    item = description;
                    break;

                case 3:
                    item = menu;
                    break;

                case 4:
                    item = capacity;
                    break;

                case 5:
                    item = date;
                    break;

                case 6:
                    item = address;
                    break;

                case 7:
                    item = highLight;
                    break;

                case 8:
                    item = requirement;
                    break;
            }

            return item;
        }

        /**
         * 下一个编辑项目
         *
         * @return
         */
        EditItem nextOne() {
            // Returns null after requirement, the last constant.
            return fromInteger(ordinal() + 1);
        }
    }

    /***
     * 地址列表适配器
     */
    private BaseAdapter mAddressAdapter = new BaseAdapter() {

        // A single-choice list: the row equal to mSelectedAddress gets the selected icon and every
        // other row gets the unselected icon.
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
            // Redraws only when the choice actually changes; a tap on the current row does
            // nothing.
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
            // xUtils fills the annotated fields from the row view.
            ViewUtils.inject(this, convertView);
        }

    }

    private BaseAdapter mMenuListAdapter = new BaseAdapter() {

        // Every count, including the one after notifyDataSetChanged, shows the empty view and
        // disables the action when there are no categories, or enables it otherwise.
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
            // Category ID 0 is shown with the "no category" label; other IDs show their name. Both
            // are wrapped in dashes.
            if (banquentMenu.getCategoryID() == 0) {
                holder.category.setText("-" + getString(R.string.no_category) + "-");
            } else {
                holder.category.setText("-" + banquentMenu.getCategoryName() + "-");
            }
            ArrayList<String> dishes = banquentMenu.getDishes();
            StringBuilder dishBuilder = new StringBuilder();
            // Joins the non-empty dishes with newlines, one dish per line.
            for (int i = 0; i < dishes.size(); i++) {
                String dish = dishes.get(i);
                if (!TextUtils.isEmpty(dish)) {
                    dishBuilder.append(dish);
                    if (i != dishes.size() - 1) {
                        dishBuilder.append("\n");
                    }
                }
            }
            holder.dish.setText(dishBuilder);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's position is captured when the row is drawn, so the dialog removes
                    // whatever is at that index when confirmed.
                    createDeleteCategoryDialog(banquentMenu.getCategoryName(), position);
                }
            });
            return convertView;
        }
    };

    private AdapterView.OnItemClickListener mMenuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Remembered so the EDIT_CATEGORY_MENU result replaces the right slot.
            mEditMenuPosition = position;
            BanquentMenu banquentMenu = mBanquentMenus.get(position);
            Intent intent = new Intent(mContext, AddMenuActivity.class);
            intent.putExtra("edit_category_menu", banquentMenu);
            startActivityForResult(intent, EDIT_CATEGORY_MENU);
        }
    };

    /**
     * 日期设置及添加菜品的点击事件
     */
    private View.OnClickListener mViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_banquet_date_start_layout:
                    final AlertDialogUtil timeDialogUtil = AlertDialogUtil.getInstance();
                    // Opens the time picker on the current start. The minute spinner shows
                    // 5-minute steps (see setTimePickerInterval).
                    final TimePicker timePicker = timeDialogUtil.createTimePickerDialog(EditBanquetPropertiesActivity.this, mSelectedDate);
                    setTimePickerInterval(timePicker);
                    timeDialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
                        @Override
                        public void CancelOnClick() {
                            timeDialogUtil.dismissDialog();
                        }

                        @Override
                        public void ConfirmOnClick() {
                            if (mSelectedDate == null) {
                                mSelectedDate = new Date();
                            }
                            // Works on a clone and assigns it only on confirm, so cancelling
                            // leaves the start unchanged.
                            Date selectedStartDate = (Date) mSelectedDate.clone();
                            selectedStartDate.setHours(timePicker.getCurrentHour());
                            // A value outside 0 to 11 means the 5-minute spinner is not in effect
                            // and the value is raw minutes. Otherwise the index is multiplied by
                            // 5, so index 9 becomes 45.
                            if (timePicker.getCurrentMinute() < 0 || timePicker.getCurrentMinute() > 11) {
                                selectedStartDate.setMinutes(timePicker.getCurrentMinute());
                            } else {
                                selectedStartDate.setMinutes(timePicker.getCurrentMinute() * 5);
                            }
                            mSelectedDate = selectedStartDate;
                            beginTime = (TextView) mContentView.findViewById(R.id.edit_banquet_property_date_begin_time_tv_setting);
                            beginTime.setText(String.format("%02d", mSelectedDate.getHours())
                                    + " : " + String.format("%02d", mSelectedDate.getMinutes()));
                            timeDialogUtil.dismissDialog();
                        }
                    });
                    timeDialogUtil.showDialog();
                    break;
                case R.id.edit_banquet_date_continue_layout:
                    final AlertDialogUtil continueDialogUtil = AlertDialogUtil.getInstance();
                    final RadioGroup continueTimeRadioGroup = continueDialogUtil.createRadioListDialog(EditBanquetPropertiesActivity.this, R.layout.banquet_continue_time_dia_layout);
                    // Preselects the activity_continue_time_2 option. On confirm, that button's
                    // label becomes strContinueTime, which the save steps parse into hours.
                    continueTimeRadioGroup.check(R.id.activity_continue_time_2);
                    continueDialogUtil.showDialog();
                    continueDialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
                        @Override
                        public void CancelOnClick() {
                            continueDialogUtil.dismissDialog();
                        }

                        @Override
                        public void ConfirmOnClick() {
                            RadioButton rb = (RadioButton) continueTimeRadioGroup.findViewById(continueTimeRadioGroup.getCheckedRadioButtonId());
                            strContinueTime = rb.getText().toString();
                            continueTime = (TextView) mContentView.findViewById(R.id.edit_banquet_property_date_continue_time_setting);
                            continueTime.setText(strContinueTime);
                            continueDialogUtil.dismissDialog();
                        }
                    });
                    break;
                case R.id.edit_banquet_date_up_to_booking_layout:
                    final AlertDialogUtil upToBookingDialogUtil = AlertDialogUtil.getInstance();
                    final RadioGroup upToBookingRadioGroup = upToBookingDialogUtil.createRadioListDialog(EditBanquetPropertiesActivity.this, R.layout.banquet_up_to_booking_dia_layout);
                    // Preselects the up_to_booking_time_24 option. The confirmed label is shown as
                    // is, and the save steps match it against the before_*_hour strings to set the
                    // deadline.
                    upToBookingRadioGroup.check(R.id.up_to_booking_time_24);
                    upToBookingDialogUtil.showDialog();
                    upToBookingDialogUtil.setOnClickListener(new AlertDialogUtil.OnClickListener() {
                        @Override
                        public void CancelOnClick() {
                            upToBookingDialogUtil.dismissDialog();
                        }

                        @Override
                        public void ConfirmOnClick() {
                            RadioButton rb = (RadioButton) upToBookingRadioGroup.findViewById(upToBookingRadioGroup.getCheckedRadioButtonId());
                            String strUpToBookingTime = rb.getText().toString();
                            upToBookingTime = (TextView) mContentView.findViewById(R.id.banquet_up_to_booking_date_setting);
                            upToBookingTime.setText(strUpToBookingTime);
                            upToBookingDialogUtil.dismissDialog();
                        }
                    });
                    break;
                case R.id.add_menu_category_btn:
                    // Opens the menu editor empty; its result is merged by category in
                    // onActivityResult.
                    Intent intent = new Intent(mContext, AddMenuActivity.class);
                    startActivityForResult(intent, ADD_CATEGORY_MENU);
                    break;
            }
        }
    };


    /***
     * 宴会描述编辑监听
     */
    private TextWatcher mDescriptionTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Applies only to the lead block. Emptying it disables the action even when later blocks
        // hold text or pictures.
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


    /***
     * 宴会容纳人数编辑器
     */
    private TextWatcher mCapacityTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // The action stays enabled only while minimum, maximum and price all hold text.
        @Override
        public void afterTextChanged(Editable s) {
            if (checkCapacityNull()) {
                setMenuEnabled(true);
            } else {
                setMenuEnabled(false);
            }
            mBModified = true;
        }
    };

    /**
     * Counts both remote URLs and local picks; 0 when the list is null.
     */
    public int getImageCount() {
        int showCount = 0;
        if (mBanquetImages != null) {
            showCount = mBanquetImages.size();
        }
        return showCount;
    }

    private void checkHostGallery() {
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

    /***
     * 用户选择某张图片
     */
    private AdapterView.OnItemClickListener mGridListener = new AdapterView.OnItemClickListener() {

        // A tap on a real image opens the description editor with all images, descriptions and the
        // cover. A tap on the add tile offers the popup when the host has a gallery, or goes
        // straight to the album.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position < mBanquetImages.size()) {
                Intent intent = new Intent(mContext, EditImageDescriptionActivity.class);
                intent.putExtra("edit_images_object", mBanquetImages);
                intent.putExtra("current_image_index", position);
                intent.putExtra("image_description", mImageDescriptions);
                intent.putExtra("cover_index", coverIndex);
                intent.putExtra("b_edit_description", true);
                startActivityForResult(intent, ADD_IMAGE_DESCRPTIONS);
            } else {
                if (hasPersonalGallery) {
                    createEditDialog();
                } else {
                    Intent intent = new Intent(mContext, MultiImageChooseActivity.class);
                    intent.putExtra("edit_banquet", true);
                    intent.putExtra("max_images_size", MAX_IMAGE_COUNT - getImageCount());
                    startActivityForResult(intent, CHOOSE_IMAGE_REQ);
                }
            }
        }
    };

    /**
     * The limit on banquet images. The grid adapter, the touch listener and both pickers all work
     * from it.
     */
    private static final int MAX_IMAGE_COUNT = 10;
    /***
     * 图片适配器，负责图片的显示
     */
    private BaseAdapter mImageAdapter = new BaseAdapter() {

        // Adds one add tile until the limit is reached. For example, 3 images give 4 cells with
        // the tile last, and 10 images give 10 cells with no tile. At least one real image enables
        // the action.
        @Override
        public int getCount() {
            int showCount = 0;
            if (mBanquetImages != null) {
                showCount = mBanquetImages.size();
            }
            if (showCount >= 1) {
                setMenuEnabled(true);
            } else {
                setMenuEnabled(false);
            }
            showCount = showCount < MAX_IMAGE_COUNT ? showCount + 1 : MAX_IMAGE_COUNT;
            return showCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /*** 删除按钮响应 */
        private View.OnClickListener deleteListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    int position = (Integer) v.getTag();
                    mBanquetImages.remove(position);
                    // Rebuilds the local-pick list, so a deleted pick is not uploaded.
                    obtainSimpleImageData();
                    if (mImageDescriptions != null && position < mImageDescriptions.size()) {
                        mImageDescriptions.remove(position);
                    }
                    // 删除封面图片，设置新的封面图片
                    if (position == coverIndex) {
                        coverIndex = 0;
                    } else if (position < coverIndex) {
                        coverIndex--;
                    }
                    mBModified = true;
                    notifyDataSetChanged();
                    getSupportActionBar().setTitle(String.format(getString(R.string.edit_banquet_image_num), getImageCount()));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.edit_banquet_property_image_grid_item, null);
            ImageViewHolder holder = new ImageViewHolder(view);
            view.setTag(holder);
            // The cell just past the last image is the add tile. It has no delete or cover icon.
            if (position == mBanquetImages.size()) {
                holder.src.setImageResource(R.drawable.edit_image_add_bg);
                holder.deleteIcon.setVisibility(View.GONE);
                holder.cover.setVisibility(View.GONE);
            } else {
                Serializable imageOj = mBanquetImages.get(position);
                if (imageOj instanceof String) {
                    String url = ImageUrlUtil.imageUrl((String) imageOj);
                    // Remote entries are loaded by URL through the image loader. Local picks take
                    // the system's micro thumbnail, looked up by their media ID.
                    ImageLoader.getInstance().displayImage(url, holder.src, PhotoUtils.normalImageOptions);
                } else if (imageOj instanceof SimpleImage) {
                    Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), Integer.parseInt(((SimpleImage) imageOj).id), MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    holder.src.setImageBitmap(bitmap);
                }
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setTag(position);
                holder.deleteIcon.setOnClickListener(deleteListener);
                if (position == coverIndex) {
                    holder.cover.setVisibility(View.VISIBLE);
                } else {
                    holder.cover.setVisibility(View.GONE);
                }
            }
            return view;
        }

    };

    private class ImageViewHolder {

        @ViewInject(R.id.edit_banquet_property_image_item_cover_icon)
        ImageView cover;

        @ViewInject(R.id.edit_banquet_property_image_item_delete_icon)
        ImageView deleteIcon;

        @ViewInject(R.id.edit_banquet_property_image_item_src)
        ImageView src;

        public ImageViewHolder(View parentView) {
            ViewUtils.inject(this, parentView);
        }

    }

    /***
     * 长按图片时直接消费事件
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return true;
        }
    };

    /**
     * True for any non-null, non-empty string, whitespace included, which means "has content" in
     * spite of its name.
     */
    private boolean checkStringNone(String string) {
        return string != null && !string.equals("");
    }

    /***
     * Edit the text view
     *
     * @param hint Initial Hint
     * @return
     */
    private View createEditableView(String hint, final int maxLength, int lines, String content) {
        View view = mInflater.inflate(R.layout.edit_banquet_property_edit_text, null);
        final EditText editText = (EditText) view.findViewById(R.id.edit_banquet_property_editor);
        final TextView indicator = (TextView) view.findViewById(R.id.edit_banquet_property_indicator_text);
        editText.setHint(hint);
        editText.setLines(lines);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (checkStringNone(content)) {
            editText.setText(content);
            indicator.setText(content.length() + "/" + maxLength);
            // Prefilled content is already valid, so the action starts enabled.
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
     * 从当前编辑项开始，获取第一个信息未完成的项目，全部完成时返回null
     *
     * @param current        当前编辑项
     * @param checkNextOrNot 逐级传递给后续检查
     * @return
     */
    private EditItem getNextEditItem(EditItem current, boolean checkNextOrNot) {
        switch (current) {
            case image:
                if (mBanquet.getImageCount() == 0 && (mSelectedImage == null || mSelectedImage.size() == 0) && !isUploading) {
                    return current;
                }
                break;

            case title:
                if (!checkStringNone(mBanquet.getTitle())) {
                    return current;
                }
                break;

            case description:
                if (!checkStringNone(mBanquet.getDesc())) {
                    return current;
                }
                break;

            case menu:
                if (mBanquet.getMenus() == null || mBanquet.getMenus().size() == 0) {
                    return current;
                }
                break;

            case capacity:
                BanquentDetail capacity = mBanquet.getDetail();
                if (!(capacity.getLowerLimit() != null && capacity.getLowerLimit() != 0
                        && capacity.getUpperLimit() != null && capacity.getUpperLimit() != 0
                        && mBanquet.getOriginalPrice() != null && mBanquet.getOriginalPrice() != 0)) {
                    return current;
                }
                break;

            case date:
                if (mBanquet.getTime() != null && mBanquet.getEndTime() != null) {
                    current = null;
                }
                return current;

            default:
                return null;
        }
        return getNextEditItem(current.nextOne(), checkNextOrNot);
    }

    /**
     * Confirming removes the index captured when the row was drawn, then redraws. The adapter's
     * count re-evaluates the empty view.
     */
    private void createDeleteCategoryDialog(String category, final int position) {
        final AlertDialogUtil alertDialogUtil = AlertDialogUtil.getInstance();
        alertDialogUtil.createPromptDialog(this, getString(R.string.delete_category), String.format(getString(R.string.delete_category_notice), category));
        alertDialogUtil.setButtonText(getString(R.string.confirm),
                getString(R.string.cancel));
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
     * Merges the dishes into the first other entry with the same category ID and reports true. The
     * entry at position is skipped so an edited entry does not match itself. A null list is
     * created first so an add result can be stored.
     */
    private boolean checkExistCategoryMenu(BanquentMenu banquentMenu, int position) {
        if (mBanquentMenus == null) {
            mBanquentMenus = new ArrayList<BanquentMenu>();
        }
        BanquentMenu menu;
        boolean isExist = false;
        for (int i = 0; i < mBanquentMenus.size(); i++) {
            menu = mBanquentMenus.get(i);
            if (i != position) {
                if (menu.getCategoryID().equals(banquentMenu.getCategoryID())) {
                    menu.getDishes().addAll(banquentMenu.getDishes());
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * With -1 as the position no entry is skipped, which is right for a category that is not in
     * the list yet.
     */
    private boolean checkExistCategoryMenu(BanquentMenu banquentMenu) {
        return checkExistCategoryMenu(banquentMenu, -1);
    }

    class MenuViewHolder {
        @ViewInject(R.id.banquet_property_menu_category_item)
        TextView category;

        @ViewInject(R.id.banquet_property_menu_dish_item)
        TextView dish;

        @ViewInject(R.id.banquet_property_menu_item_delete_icon)
        ImageView deleteIcon;

        MenuViewHolder(View parentView) {
            ViewUtils.inject(this, parentView);
        }
    }

    /**
     * Cancel leaves without saving. Confirm writes the current item even when it is empty (an
     * empty string, 0 or an empty list, unlike the toolbar save) and then saves and returns. Two
     * cases return later instead: image uploads and description uploads.
     */
    private void createSaveDraftDialog(final EditItem item) {
        final AlertDialogUtil alertDialogUtil = AlertDialogUtil.getInstance();
        alertDialogUtil.createPromptDialog(this, getString(R.string.alert), getString(R.string.save_draft_modification));
        alertDialogUtil.setButtonText(getString(R.string.save),
                getString(R.string.cancel));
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
                    case image:
                        if (mSelectedImage == null || mSelectedImage.size() == 0) {
                            resetImageUrls();
                            mBanquet.setCoverImageByPosition(coverIndex);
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
                            // The BACK_UPLOAD_IMAGE broadcast saves the draft and returns the
                            // result from the receiver, so this returns without the common save.
                            startUploadService(BACK_UPLOAD_IMAGE);
                            return;
                        }
                        break;

                    case title:
                        if (checkStringNone(mBanquetTitle)) {
                            mBanquet.setTitle(mBanquetTitle);
                        } else {
                            mBanquet.setTitle("");
                        }
                        break;

                    case description:
                        // With content, the upload chain ends in IMG_UPLOAD_FINISH. Because
                        // isBackResult is true, the handler saves and returns.
                        isBackResult = true;
                        String commitContent = changeToMarkdownFormat();
                        if (checkStringNone(commitContent)) {
                            finishModified();
                            return;
                        } else {
                            mBanquet.setDesc("");
                        }

                        break;

                    case menu:
                        if (mBanquentMenus != null && mBanquentMenus.size() != 0) {
                            mBanquet.setMenus(mBanquentMenus);
                        } else {
                            mBanquet.setMenus(new ArrayList<BanquentMenu>());
                        }
                        break;

                    case capacity:
                        EditText minEditor = (EditText) mContentView
                                .findViewById(R.id.edit_banquet_property_capacity_min_editor);
                        EditText maxEditor = (EditText) mContentView
                                .findViewById(R.id.edit_banquet_property_capacity_max_editor);
                        EditText priceEditor = (EditText) mContentView
                                .findViewById(R.id.edit_banquet_property_price_editor);
                        String minStr = minEditor.getText().toString().trim();
                        String maxStr = maxEditor.getText().toString().trim();
                        String priceStr = priceEditor.getText().toString().trim();
                        if (!TextUtils.isEmpty(minStr)) {
                            mBanquet.setLowerLimit(Integer.valueOf(minStr));
                        } else {
                            mBanquet.setLowerLimit(0);
                        }
                        if (!TextUtils.isEmpty(maxStr)) {
                            mBanquet.setUpperLimit(Integer.valueOf(maxStr));
                        } else {
                            mBanquet.setUpperLimit(0);
                        }
                        if (!TextUtils.isEmpty(priceStr)) {
                            mBanquet.setOriginalPrice(Float.valueOf(priceStr).intValue());
                        } else {
                            mBanquet.setOriginalPrice(0);
                        }
                        break;

                    case date:
                        // Unlike the toolbar path, the date is stored without checking the labels.
                        // The end date and deadline are still computed from the duration and
                        // deadline labels.
                        mBanquet.setTime(mSelectedDate);
                        if (!TextUtils.isEmpty(strContinueTime)) {
                            Pattern pt = Pattern.compile("^[1-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*$|^[1-9]\\d*|0$");
                            Matcher mt = pt.matcher(strContinueTime);
                            while (mt.find()) {
                                mSelectedEndDate = new Date(mSelectedDate.getTime() + (long) (Float.valueOf(mt.group()) * 3600 * 1000));
                            }
                            mBanquet.setEndTime(mSelectedEndDate);
                        }
                        if (upToBookingTime.getText().toString().equals(getResources().getString(R.string.before_6_hour))) {
                            mBanquet.setDeadLine(new Date(mSelectedDate.getTime() - 21600000));
                        }

                        if (upToBookingTime.getText().toString().equals(getResources().getString(R.string.before_12_hour))) {
                            mBanquet.setDeadLine(new Date(mSelectedDate.getTime() - 43200000));
                        }

                        if (upToBookingTime.getText().toString().equals(getResources().getString(R.string.before_24_hour))) {
                            mBanquet.setDeadLine(new Date(mSelectedDate.getTime() - 86400000));
                        }

                        if (upToBookingTime.getText().toString().equals(getResources().getString(R.string.before_48_hour))) {
                            mBanquet.setDeadLine(new Date(mSelectedDate.getTime() - 172800000));
                        }

                        if (upToBookingTime.getText().toString().equals(getResources().getString(R.string.before_72_hour))) {
                            mBanquet.setDeadLine(new Date(mSelectedDate.getTime() - 259200000));
                        }
                        break;

                    case address:
                        Site place = mSellerPlaces.get(mSelectedAddress);
                        mBanquet.setSite(place);
                        break;

                    case highLight:
                        if (checkStringNone(mBanquetCharacteristic)) {
                            mBanquet.setCharacteristic(mBanquetCharacteristic);
                        } else {
                            mBanquet.setCharacteristic("");
                        }
                        break;

                    case requirement:
                        if (checkStringNone(mBanquetRequirement)) {
                            mBanquet.setRequirement(mBanquetRequirement);
                        } else {
                            mBanquet.setRequirement("");
                        }
                        break;

                }
                updateDraft(backResultExpression);
            }
        });
        alertDialogUtil.showDialog();
    }

    /**
     * Rebuilds mSelectedImage from the local picks in mBanquetImages, in list order. It must run
     * after any change and before remote names are generated, because those names are matched to
     * it by index.
     */
    private void obtainSimpleImageData() {
        if (mBanquetImages != null && !mBanquetImages.isEmpty()) {
            if (mSelectedImage == null) {
                mSelectedImage = new ArrayList<SimpleImage>();
            }
            mSelectedImage.clear();
            for (Object imageOj : mBanquetImages) {
                if (imageOj instanceof SimpleImage)
                    mSelectedImage.add((SimpleImage) imageOj);
            }
        } else if (mSelectedImage != null) {
            mSelectedImage.clear();
        }
    }

    /**
     * Builds the final URL list in grid order. Remote entries lose the "_mobileFeastThumbnail"
     * marker, so "x_mobileFeastThumbnail" becomes "x". Local picks are found in mSelectedImage by
     * file data and take the remote name at the same index.
     */
    private void resetImageUrls() {
        ArrayList<String> imageUrls = new ArrayList<String>();
        for (int i = 0; i < mBanquetImages.size(); i++) {
            String imageUrl;
            Serializable imageOj = mBanquetImages.get(i);
            if (imageOj instanceof String) {
                imageUrl = (String) imageOj;
                if (imageUrl.contains("_mobileFeastThumbnail")) {
                    imageUrl = imageUrl.replace("_mobileFeastThumbnail", "");
                }
                imageUrls.add(imageUrl);
            } else if (imageOj instanceof SimpleImage) {
                for (int j = 0; j < mSelectedImage.size(); j++) {
                    SimpleImage simpleImage = mSelectedImage.get(j);
                    if (simpleImage.data.equals(((SimpleImage) imageOj).data)) {
                        imageUrls.add(mSelectedUrls.get(j));
                    }
                }
            }
        }
        mBanquet.addImageUrls(imageUrls, mImageDescriptions);
    }

    private DraggableGridViewPager.OnRearrangeListener onRearrangeListener = new DraggableGridViewPager.OnRearrangeListener() {

        // Moves the image and its description together. The cover follows the move: with the cover
        // at 2, dragging 0 to 4 shifts it to 1. When the cover sits exactly at the drop point, it
        // moves by one away from the dragged item.
        @Override
        public void onRearrange(int dragPosition, int dropPosition) {
            if (getImageCount() > 0) {
                Serializable imageOj = mBanquetImages.get(dragPosition);
                String description = mImageDescriptions.get(dragPosition);
                mBanquetImages.remove(dragPosition);
                mBanquetImages.add(dropPosition, imageOj);
                mImageDescriptions.remove(dragPosition);
                mImageDescriptions.add(dropPosition, description);
                // change cover index
                if (coverIndex == dragPosition) {
                    coverIndex = dropPosition;
                } else if (coverIndex == dropPosition) {
                    if (dragPosition < dropPosition) {
                        coverIndex--;
                    } else {
                        coverIndex++;
                    }
                } else if (coverIndex > dragPosition && coverIndex < dropPosition) {
                    coverIndex--;
                } else if (coverIndex < dragPosition && coverIndex > dropPosition) {
                    coverIndex++;
                }
                mBModified = true;
                mImageAdapter.notifyDataSetChanged();
            }
        }
    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On each touch-down, tells the grid where the add tile is, or -1 at the limit when
            // there is no tile.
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

    private BroadcastReceiver mUploadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on this banquet's uploads. The new URLs, descriptions and cover are merged
            // in first, then the type chosen at upload start decides the next step.
            if (intent.getAction().equals("net.briverix.android.banquet.upload.image.success") && intent.getIntExtra("banquet_id", 0) == mBanquet.getIdentifier()) {
                ArrayList<String> imageUrls = intent.getStringArrayListExtra("banquet_images");
                ArrayList<String> imageDescriptions = intent.getStringArrayListExtra("banquet_image_descriptions");
                int coverIndex = intent.getIntExtra("banquet_cover_image", 0);
                updateBanquetImage(imageUrls, imageDescriptions, coverIndex);
                switch (intent.getIntExtra("type", 0)) {
                    case BACK_UPLOAD_IMAGE:
                        // Single-item mode just returns. Otherwise, if the user is still on the
                        // image step, the draft is saved and the activity returns. If the user has
                        // moved on, the draft is saved without leaving.
                        if (bEditOneItem) {
                            onBackResult();
                            isUploading = false;
                            break;
                        }

                        switch (mCurrentEditItem) {
                            case image:
                                updateDraft(backResultExpression, false);
                                break;

                            default:
                                updateDraft(null, false);
                                break;
                        }
                        isUploading = false;
                        break;

                    case NEXT_UPLOAD_IMAGE:
                        // If the user is still on the image step, the draft is saved and the flow
                        // advances. Otherwise it is saved without changing the screen.
                        switch (mCurrentEditItem) {
                            case image:
                                updateDraft(nextEditItemExpression, false);
                                break;

                            default:
                                updateDraft(null, false);
                                break;
                        }
                        isUploading = false;
                        break;
                }
            }
        }
    };

    /**
     * Stops listening for upload results and removes the scratch folder with all its scaled
     * copies.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mUploadReceiver);
        File file = new File(imageFolderTemp);
        deleteDir(file);
    }

    /**
     * Deletes children depth-first and stops at the first failure. The result is whether the given
     * file or directory itself was deleted.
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
