/*
 * Signs user 1 in and creates adventure or exclusive banquet drafts through the Router's banquet
 * module, against a freshly reset test backend. Two tests open the step list, start a step's
 * editor by clicking a row, save, and then read the draft back from BackendServer's store. The
 * picture step also goes through the source chooser popup, a faked picker result and the upload
 * service that the save starts. The third test opens editors in single-item mode and checks the
 * Banquent returned in the result intent instead of the server copy. Helpers build the intents and
 * activities, wait for the async callbacks, and write a small PNG for the picker.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.ListView;

import com.briverix.android.briverix.model.Banquent.Banquent;
import com.briverix.android.briverix.model.Banquent.Banquents;
import com.briverix.android.briverix.network.Router;
import com.briverix.android.util.functional.OneParameterExpression;
import com.briverix.entity.SimpleImage;
import com.briverix.view.DraggableGridViewPager;
import com.google.gson.JsonObject;

import net.briverix.server.BackendServer;
import net.briverix.server.SignIn;
import net.briverix.server.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The seller writes a banquet through the step list that SellerBanquetFragment opens after
 * creating a draft; each step's editor saves the draft on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class EditBanquetTest {

    private Application mApp;

    @Before
    public void setUp() {
        TestBackend.start();
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
        SignIn.signIn(mApp, 1);
        // Points the upyun.dir system property at a folder in the app cache. The picture test
        // later resolves the stored image path under this folder to check that the file exists.
        System.setProperty("upyun.dir", new File(mApp.getCacheDir(), "upyun").getPath());
    }

    @Test
    public void adventureTitleAndPicturesAreSavedInTheDraft() throws Exception {
        Banquent draft = createDraft(true);
        EditBanquetActivity list = openList(EditBanquetActivity.class, draft);

        // Row 1 of the adventure step list opens the editor whose saved text the server stores as
        // title. The menu action saves it.
        EditBanquetPropertiesActivity editor = openStep(list, 1);
        ((EditText) editor.findViewById(R.id.edit_banquet_property_editor)).setText("周末小龙虾宴");
        shadowOf(editor).clickMenuItem(R.id.menu_edit_banquet_property);
        final int id = draft.getIdentifier();
        // The save is asynchronous, so the test waits until the server's copy of the draft holds
        // the typed title.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return "周末小龙虾宴".equals(BackendServer.store().banquet(id).get("title").getAsString());
            }
        });

        // The editor has moved on to the first missing step, the pictures: one is picked from the
        // phone and uploaded by the service on "next".
        shadowOf(Looper.getMainLooper()).idle();
        DraggableGridViewPager grid = (DraggableGridViewPager) editor.findViewById(R.id.edit_banquet_property_image);
        // The grid's first cell is hit with a synthesized touch, not a click, and this opens the
        // source chooser popup.
        tap(grid, grid.getChildAt(0));
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView sources = (ListView) chooser.getContentView().findViewById(R.id.edit_banquet_dialog_list_view);
        // Item 0 of the chooser list starts the multi-image picker, which is then checked by its
        // class name.
        sources.performItemClick(null, 0, 0);
        Intent choose = shadowOf(editor).getNextStartedActivity();
        assertEquals(MultiImageChooseActivity.class.getName(), choose.getComponent().getClassName());
        // The picker itself never runs. Its result is fed straight back to the editor, with one
        // generated image.
        shadowOf(editor).receiveResult(choose, Activity.RESULT_OK, pickedImage());
        shadowOf(editor).clickMenuItem(R.id.menu_edit_banquet_property);
        // Saving starts the upload service. Robolectric only records started services, so the test
        // builds the service from the captured intent and delivers one start command with flags 0
        // and startId 1.
        Intent upload = shadowOf(mApp).getNextStartedService();
        Robolectric.buildService(UploadingImageService.class, upload).create().startCommand(0, 1);
        // The test is done waiting once the draft's detail on the server holds exactly one image.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                JsonObject detail = BackendServer.store().banquet(id).getAsJsonObject("detail");
                return detail.has("images") && detail.getAsJsonArray("images").size() == 1;
            }
        });
        String path = BackendServer.store().banquet(id).getAsJsonObject("detail").getAsJsonArray("images")
                .get(0).getAsJsonObject().get("url").getAsString();
        // The stored url starts with /images/feast/, and resolved under the upyun.dir folder it
        // names a real file.
        assertTrue(path.startsWith("/images/feast/"));
        assertTrue(new File(System.getProperty("upyun.dir"), path).isFile());
    }

    @Test
    public void exclusivePriceAndCountAreSavedInTheDraft() throws Exception {
        Banquent draft = createDraft(false);
        EditExclusiveBanquetActivity list = openList(EditExclusiveBanquetActivity.class, draft);

        // Row 4 of the exclusive step list opens the editor that holds price_et and count_et.
        EditExclusiveBanquetPropertiesActivity editor = openStep(list, 4);
        ((EditText) editor.findViewById(R.id.price_et)).setText("2888");
        ((EditText) editor.findViewById(R.id.count_et)).setText("10");
        shadowOf(editor).clickMenuItem(R.id.menu_edit_banquet_property);
        final int id = draft.getIdentifier();
        // Both presence and a non-null value are checked, so an originalPrice key set to JSON null
        // counts as not yet saved.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                JsonObject banquet = BackendServer.store().banquet(id);
                return banquet.has("originalPrice") && !banquet.get("originalPrice").isJsonNull();
            }
        });
        JsonObject banquet = BackendServer.store().banquet(id);
        // The price is stored at top level and the count as detail.upperLimit. sellerStatus stays
        // draft after the save.
        assertEquals(2888, banquet.get("originalPrice").getAsInt());
        assertEquals(10, banquet.getAsJsonObject("detail").get("upperLimit").getAsInt());
        assertEquals("draft", banquet.get("sellerStatus").getAsString());
    }

    @Test
    public void aSingleItemEditHandsBackWhatItsEditorShows() throws Exception {
        // Values are set locally on the created draft and carried in each editor's intent.
        Banquent exclusive = createDraft(false);
        exclusive.setTitle("外婆家的腌笃鲜");
        exclusive.setOriginalPrice(2888);
        exclusive.setUpperLimit(10);
        // A picture link that no longer loads.
        String desc = "家常小菜!((4,1))[" + TestBackend.start() + "/photos/gone.png]";
        exclusive.setDesc(desc);

        EditExclusiveBanquetPropertiesActivity title = openOne(EditExclusiveBanquetPropertiesActivity.class,
                EditExclusiveBanquetPropertiesActivity.EditItem.title, exclusive);
        // No edit is made, so confirming returns the title that was passed in.
        assertEquals("外婆家的腌笃鲜", confirmOne(title).getTitle());

        EditExclusiveBanquetPropertiesActivity capacity = openOne(EditExclusiveBanquetPropertiesActivity.class,
                EditExclusiveBanquetPropertiesActivity.EditItem.capacity, exclusive);
        ((EditText) capacity.findViewById(R.id.price_et)).setText("3000");
        // The new text in the price field replaces originalPrice, so 3000 takes the place of 2888.
        assertEquals(3000, confirmOne(capacity).getOriginalPrice().intValue());

        EditExclusiveBanquetPropertiesActivity description = openOne(EditExclusiveBanquetPropertiesActivity.class,
                EditExclusiveBanquetPropertiesActivity.EditItem.description, exclusive);
        final View holder = description.findViewById(R.id.edit_holder_event_describe);
        // The result is taken only after the description holder is visible, that is, after the
        // editor has finished showing the description and its unloadable picture.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return holder.getVisibility() == View.VISIBLE;
            }
        });
        // The description comes back unchanged, including the broken picture link.
        assertEquals(desc, confirmOne(description).getDesc());

        Banquent adventure = createDraft(true);
        adventure.setDesc("周末小龙虾");
        EditBanquetPropertiesActivity adventureDescription = openOne(EditBanquetPropertiesActivity.class,
                EditBanquetPropertiesActivity.EditItem.description, adventure);
        assertEquals("周末小龙虾", confirmOne(adventureDescription).getDesc());
        EditBanquetPropertiesActivity adventureCapacity = openOne(EditBanquetPropertiesActivity.class,
                EditBanquetPropertiesActivity.EditItem.capacity, adventure);
        ((EditText) adventureCapacity.findViewById(R.id.edit_banquet_property_capacity_min_editor)).setText("4");
        ((EditText) adventureCapacity.findViewById(R.id.edit_banquet_property_capacity_max_editor)).setText("12");
        ((EditText) adventureCapacity.findViewById(R.id.edit_banquet_property_price_editor)).setText("168");
        // A minimum of 4, a maximum of 12 and a price of 168 are typed in. The result carries 12
        // as upperLimit and 168 as originalPrice.
        Banquent sized = confirmOne(adventureCapacity);
        assertEquals(12, sized.getUpperLimit().intValue());
        assertEquals(168, sized.getOriginalPrice().intValue());
    }

    /**
     * Builds an editor in single-item mode: edit_item picks the item, edit_banquet carries the
     * banquet, and edit_one_item true selects the mode. The activity is set up directly, without
     * going through the step list.
     */
    private <T extends Activity> T openOne(Class<T> cls, Serializable item, Banquent banquet) {
        Intent intent = new Intent(mApp, cls);
        intent.putExtra("edit_item", item);
        intent.putExtra("edit_banquet", banquet);
        intent.putExtra("edit_one_item", true);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Presses the save action and requires that RESULT_OK is already set when the click returns.
     * It returns the Banquent from the result's edit_banquet extra, so a missing extra gives null.
     */
    private static Banquent confirmOne(Activity editor) {
        shadowOf(editor).clickMenuItem(R.id.menu_edit_banquet_property);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return (Banquent) shadowOf(editor).getResultIntent().getSerializableExtra("edit_banquet");
    }

    /**
     * Creates a server draft with an empty title, of the adventure or exclusive kind depending on
     * the flag, and waits for the banquent from the success callback. The error callback is null,
     * so a failed create leaves created[0] null and the wait never succeeds.
     */
    private Banquent createDraft(boolean adventure) throws Exception {
        final Banquent[] created = new Banquent[1];
        Banquent b = new Banquent();
        b.setTitle("");
        OneParameterExpression<Banquents> ok = new OneParameterExpression<Banquents>() {
            @Override
            public void action(Banquents banquents) {
                created[0] = banquents.getBanquent();
            }
        };
        if (adventure) {
            Router.getBanquentModule().createAdventureDraft(b, ok, null);
        } else {
            Router.getBanquentModule().createExclusiveDraft(b, ok, null);
        }
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return created[0] != null;
            }
        });
        return created[0];
    }

    /**
     * Opens a step list activity for the draft, passed under the banquet extra.
     */
    private <T extends EditBanquetActivity> T openList(Class<T> cls, Banquent banquet) {
        Intent intent = new Intent(mApp, cls);
        intent.putExtra("banquet", banquet);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T openStep(EditBanquetActivity list, int position) {
        ListView items = (ListView) list.findViewById(R.id.edit_banquet_item_list);
        // The position is passed both as the item position and as the row id.
        items.performItemClick(items.getChildAt(position), position, position);
        Intent intent = shadowOf(list).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends a down event and, 50 ms later, an up event at the centre of the cell, in the grid's
     * own coordinates. For example, a cell at left 0 with width 100 gives x = 50.
     */
    private static void tap(View grid, View cell) {
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Writes an 8x8 ARGB PNG into the cache and returns a result intent that lists it under
     * selected_image. Its SimpleImage is built from "1", the file path and the file's parent
     * folder.
     */
    private Intent pickedImage() throws Exception {
        File file = new File(mApp.getCacheDir(), "dish.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList<SimpleImage> images = new ArrayList<SimpleImage>();
        images.add(new SimpleImage("1", file.getPath(), file.getParent()));
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selected_image", images);
        return data;
    }
}
