/*
 * Resolves a random mipmap resource named item_bg1 to item_bg16, never returning the same number
 * twice in a row.
 */
package lanlero.pixnet_travel;

import android.content.Context;

import java.util.Random;

public class ItemBackgroundHelper {

    private Context context;
    private int lastIndex = 0;


    public ItemBackgroundHelper(Context context) {
        this.context = context;
    }

    // Picks an index from 1 to 16 that differs from the previous one.
    private int randomBackgroundIndex() {
        int index = new Random().nextInt(16) +1;

        if(this.lastIndex == index) {
            // A repeat draws again by recursion; since lastIndex starts at 0, the first draw is
            // always kept.
            index = randomBackgroundIndex();
        } else {
            this.lastIndex = index;
        }

        return index;
    }

    public int getBackgroundResId() {
        return this.context.getResources().getIdentifier("item_bg" + randomBackgroundIndex(), "mipmap", context.getPackageName());
    }
}
