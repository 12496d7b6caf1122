/*
 * Checks the host gallery picker against the local test backend, signed in as user 1 with the
 * backend store reset before each test. Each test opens the picker through openGallery, which caps
 * the choice at two images and waits until the grid shows the expected number of items. The test
 * then taps cells through tap and reads the confirm button label, the latest toast and the result
 * intent. The second test adds an item to the store's gallery list before opening, so it expects
 * one more grid item than the first test.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostGalleryTest {

    private Application mApp;

    @Before
    public void setUp() {
        // The backend is started before its store is reset and before user 1 signs in, so each
        // test begins from the same stored data.
        TestBackend.start();
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
        SignIn.signIn(mApp, 1);
    }

    @Test
    public void picksUpToTheAllowedNumberOfGalleryImages() throws Exception {
        // Three items means the grid holds the three gallery images stored for user 1 before any
        // test adds to the list.
        HostGalleryActivity gallery = openGallery(3);
        GridView grid = (GridView) gallery.findViewById(R.id.multi_image_choose_grid_view);

        // Positions 0 and 2 fill both allowed slots, so the label shows two chosen out of two.
        tap(grid, 0);
        tap(grid, 2);
        Button sure = (Button) gallery.findViewById(R.id.multi_image_choose_sure_btn);
        assertEquals("确定(2/2)", sure.getText().toString());
        // A third tap goes past the cap of two, so it is refused with a toast rather than being
        // added.
        tap(grid, 1);
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());

        sure.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The result list keeps tap order; the grid lists these images in descending number, so
        // position 0 is gallery-1-3 and position 2 is gallery-1-1.
        ArrayList<String> selected = shadowOf(gallery).getResultIntent().getStringArrayListExtra("selected_image");
        assertEquals(2, selected.size());
        assertTrue(selected.get(0), selected.get(0).endsWith("/images/gallery-1-3.png"));
        assertTrue(selected.get(1), selected.get(1).endsWith("/images/gallery-1-1.png"));
    }

    @Test
    public void anItemWithoutAPictureIsNotPicked() throws Exception {
        // The newest item of the gallery has no URL.
        JsonObject bare = new JsonObject();
        // The item has only an ID and an owner, so it is a gallery entry of user 1 with no image
        // URL.
        bare.addProperty("ID", 100);
        bare.addProperty("ownerID", 1);
        BackendServer.store().list("gallery").add(bare);
        // Four items are the three stored images plus the bare one added above.
        HostGalleryActivity gallery = openGallery(4);
        GridView grid = (GridView) gallery.findViewById(R.id.multi_image_choose_grid_view);

        // The bare item sits at position 0 and tapping it picks nothing, so after the tap on
        // position 1 the label reads one of two.
        tap(grid, 0);
        tap(grid, 1);
        Button sure = (Button) gallery.findViewById(R.id.multi_image_choose_sure_btn);
        assertEquals("确定(1/2)", sure.getText().toString());
        sure.performClick();
        ArrayList<String> selected = shadowOf(gallery).getResultIntent().getStringArrayListExtra("selected_image");
        assertEquals(1, selected.size());
        // With the bare item first, the image at position 1 is gallery-1-3, which the first test
        // found at position 0.
        assertTrue(selected.get(0), selected.get(0).endsWith("/images/gallery-1-3.png"));
    }

    /** Opens the gallery as the editors do, with room for two images, once it shows its items. */
    private HostGalleryActivity openGallery(final int items) throws Exception {
        Intent intent = new Intent(mApp, HostGalleryActivity.class);
        // The cap of two images is what both tests' label and toast assertions count against.
        intent.putExtra("max_images_size", 2);
        // setup() drives the activity through create, start and resume, so its views and grid
        // exist when this returns.
        HostGalleryActivity gallery = Robolectric.buildActivity(HostGalleryActivity.class, intent).setup().get();
        final GridView grid = (GridView) gallery.findViewById(R.id.multi_image_choose_grid_view);
        // Items arrive after the activity is built, so the helper waits on the adapter count
        // before any test taps a cell.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == items;
            }
        });
        return gallery;
    }

    private static void tap(GridView grid, int position) {
        // The cell view is built by the adapter itself, and the position also serves as the item
        // ID for the click.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }
}
