/*
 * Signs in a seller, user 1, and adds a hosting address. The address list first loads three saved
 * entries. The add screen takes a region picked over three levels of the place chooser plus a
 * detail line, and submitting stores a new place on the test backend with status reviewing. Once
 * the result is handed back, the list shows four rows with the new one last and its status view
 * visible. Helpers read row text, pick a place by name and fetch the last stored place.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostAddressTest {

    /**
     * The user id signed in before each test.
     */
    private static final int SELLER = 1;

    private Application mApp;

    @Before
    public void setUp() {
        TestBackend.start();
        BackendServer.reset();
        mApp = RuntimeEnvironment.getApplication();
        SignIn.signIn(mApp, SELLER);
    }

    @Test
    public void anAddedAddressIsHeldByTheServerAndListedUnderReview() throws Exception {
        HostAddressActivity addresses = Robolectric.buildActivity(HostAddressActivity.class).setup().get();
        final ListView list = (ListView) addresses.findViewById(R.id.host_address_list);
        // Waits for the adapter to hold the three seeded addresses.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        // Row text is the region names followed by the detail line, with no separator.
        assertEquals("上海市上海市静安区静安区南京西路1266弄8号", address(list, 0));

        addresses.findViewById(R.id.add_new_address_btn).performClick();
        // getNextStartedActivityForResult keeps the request intent, so the result can be routed
        // back to this screen later.
        ShadowActivity.IntentForResult add = shadowOf(addresses).getNextStartedActivityForResult();
        AddHostAddressActivity adding = Robolectric.buildActivity(AddHostAddressActivity.class, add.intent).setup().get();

        adding.findViewById(R.id.add_host_address_region).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(adding).getNextStartedActivityForResult();
        PlaceChooseActivity places = Robolectric.buildActivity(PlaceChooseActivity.class, choose.intent).setup().get();
        ListView regions = (ListView) places.findViewById(R.id.place_list);
        // Three picks are made in the same list view, one level per pick. The first two picks
        // share the same name.
        pick(regions, "上海市");
        pick(regions, "上海市");
        pick(regions, "徐汇区");
        // The chooser's result code and intent are passed to the add screen by hand. Its region
        // label then joins the three picked names.
        shadowOf(adding).receiveResult(choose.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals("上海市上海市徐汇区", ((TextView) adding.findViewById(R.id.add_host_address_region)).getText().toString());

        ((EditText) adding.findViewById(R.id.add_host_address_detail)).setText("衡山路8号");
        // Submitting is asynchronous, so the test waits until the add screen is finishing.
        adding.findViewById(R.id.add_host_address_submit).performClick();
        final AddHostAddressActivity screen = adding;
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(adding).getResultCode());
        // The stored place holds the detail line, county id 310104 and status reviewing.
        JsonObject held = lastPlace();
        assertEquals("衡山路8号", held.get("address").getAsString());
        assertEquals(310104, held.get("countyID").getAsInt());
        assertEquals("reviewing", held.get("status").getAsString());

        // Feeding RESULT_OK back to the list screen is followed by waiting for a fourth row.
        shadowOf(addresses).receiveResult(add.intent, Activity.RESULT_OK, null);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 4;
            }
        });
        // The new address is the last row, index 3. Its region text is followed by the typed
        // detail line.
        assertEquals("上海市上海市徐汇区衡山路8号", address(list, 3));
        // A visible address_status view on the new row marks it as under review.
        View reviewing = list.getAdapter().getView(3, null, list).findViewById(R.id.address_status);
        assertEquals(View.VISIBLE, reviewing.getVisibility());
    }

    private static String address(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.address_content)).getText().toString();
    }

    /**
     * Collects each adapter item's name and clicks the first match. If the name is missing,
     * indexOf gives -1, which is passed straight to performItemClick.
     */
    private static void pick(ListView list, String name) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((com.briverix.entity.SimpleLocation) list.getAdapter().getItem(i)).getName());
        }
        int position = names.indexOf(name);
        list.performItemClick(null, position, position);
    }

    /**
     * Returns the last object in the store's places collection, which is taken to be the newest.
     * An empty collection makes get(-1) throw.
     */
    private static JsonObject lastPlace() {
        List<JsonObject> places = BackendServer.store().objects("places");
        return places.get(places.size() - 1);
    }
}
