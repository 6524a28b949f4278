/*
 * Checks, under Robolectric with the real app context, that ItemBackgroundHelper never returns the
 * id it returned on the previous call, and that each id names a mipmap item_bg1 to item_bg16.
 */
package lanlero.pixnet_travel;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemBackgroundHelperTest {

    @Test
    public void neverGivesTheSameBackgroundTwiceInARowAndEachIsAMipmap() {
        Context context = RuntimeEnvironment.getApplication();
        ItemBackgroundHelper helper = new ItemBackgroundHelper(context);
        // Starting at 0 only requires the first id to be non-zero, since no Android resource has
        // id 0.
        int last = 0;
        for (int i = 0; i < 200; i++) {
            int id = helper.getBackgroundResId();
            assertNotEquals(last, id);
            // The pattern accepts 1 to 9 or 10 to 16, so item_bg0 or item_bg17 would fail.
            assertTrue(context.getResources().getResourceName(id).matches("lanlero.pixnet_travel:mipmap/item_bg([1-9]|1[0-6])"));
            last = id;
        }
    }
}
