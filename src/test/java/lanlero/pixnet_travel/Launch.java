/*
 * Holds two helpers that MainActivityTest also uses. load runs the paused Robolectric main looper
 * in short steps of real time. This lets network replies from background threads post back and
 * waits for the progress dialog to close. titles then reads the title TextView of each row the
 * RecyclerView has laid out.
 */
package lanlero.pixnet_travel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start, run by name (mvn -q test -Dtest=Launch -Dapi.host=...): starts MainActivity under
 * Robolectric, waits until the list has loaded and prints the titles on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** Runs the main looper until the latest progress dialog is closed (ten seconds at most), then lays out. */
    static void load() throws InterruptedException {
        // The limit is ten seconds of wall-clock time, not looper time. On timeout load returns
        // without failing, and the assertions that follow report the problem.
        long end = System.currentTimeMillis() + 10000;
        Dialog dialog;
        do {
            // idleFor moves the paused looper clock on 20 ms and runs the tasks that are due. The
            // real sleep gives the HTTP thread time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (((dialog = ShadowDialog.getLatestDialog()) == null || dialog.isShowing()) && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static List<String> titles(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        List<String> titles = new ArrayList<>();
        // Only rows that are laid out are children, so titles that are scrolled off screen are
        // left out. A missing list gives an empty result.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        load();
        titles(activity).forEach(System.out::println);
    }
}
