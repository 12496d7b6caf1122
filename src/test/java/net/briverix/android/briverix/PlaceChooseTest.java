/*
 * Drives the place picker through its three levels of lists (province, city and county) and checks
 * the result it returns. The test reads each level's names straight from the list adapter, taps
 * entries by name and checks that back steps up one level.
 */
package net.briverix.android.briverix;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.briverix.entity.SimpleLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaceChooseTest {

    @Test
    public void provinceCityAndCountyComeBackTogether() {
        PlaceChooseActivity activity = Robolectric.buildActivity(PlaceChooseActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.place_list);
        assertEquals("[北京市, 上海市, 广东省]", names(list).toString());

        pick(list, "广东省");
        assertEquals("[广州市, 深圳市]", names(list).toString());
        activity.onBackPressed();
        assertEquals("[北京市, 上海市, 广东省]", names(list).toString());

        pick(list, "上海市");
        // The province and its city share this name, so the same name is tapped once on each
        // level.
        pick(list, "上海市");
        assertEquals("上海市", activity.getSupportActionBar().getTitle().toString());
        pick(list, "静安区");

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The three picks come back together in one result intent, with one SimpleLocation extra
        // for each level.
        assertEquals(310000, ((SimpleLocation) result.getSerializableExtra("province_location")).getId());
        assertEquals(310100, ((SimpleLocation) result.getSerializableExtra("city_location")).getId());
        assertEquals(310106, ((SimpleLocation) result.getSerializableExtra("country_location")).getId());
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((SimpleLocation) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void pick(ListView list, String name) {
        // If the name is absent, indexOf gives -1 and the click goes to position -1. The id passed
        // is the position as well.
        int position = names(list).indexOf(name);
        list.performItemClick(null, position, position);
    }
}
