/*
 * Runs MainActivity end to end under Robolectric against a local MockWebServer. setUp sets
 * api.host to that server's address. Each test queues JSON replies, starts or drives the activity,
 * and waits with Launch.load for the progress dialog to close. It then checks rows, request paths,
 * the toolbar, fragments or toasts. Replies are served in the order they were queued, so each
 * enqueue has to come before the action that fetches.
 */
package lanlero.pixnet_travel;

import static lanlero.pixnet_travel.Launch.load;
import static lanlero.pixnet_travel.Launch.titles;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MockWebServer server = new MockWebServer();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port. Every test gets its own server.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // This has to be set before the activity is built, because the activity's first fetch
        // happens during setup.
        System.setProperty("api.host", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds {"articles":[...]} with ids and users numbered from 1. For example, list("Kyoto",
     * "Penghu") gives Penghu the id "2" and the user "user2". Titles are pasted in as they are, so
     * they must not contain quotes or backslashes.
     */
    private static MockResponse list(String... titles) {
        StringBuilder json = new StringBuilder("{\"articles\":[");
        for (int i = 0; i < titles.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"id\":\"").append(i + 1).append("\",\"title\":\"").append(titles[i])
                    .append("\",\"summary\":\"s\",\"thumb\":\"t_60.jpg\",\"user\":{\"name\":\"user").append(i + 1).append("\"}}");
        }
        return new MockResponse().setBody(json + "]}");
    }

    /**
     * The reply is queued before setup, which runs the first list fetch. The controller is kept so
     * tests can recreate, pause or resume the activity.
     */
    private void start(MockResponse response) throws InterruptedException {
        server.enqueue(response);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        load();
    }

    /**
     * Reads the private mListener field of SwipeRefreshLayout and calls the listener the activity
     * registered, as a pull gesture would. It does not turn the spinner on.
     */
    private void pull() throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    private void refresh() throws Exception {
        pull();
        load();
    }

    @Test
    public void startShowsToolbarWithSearchAndTheList() throws Exception {
        start(list("Kyoto"));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertNotNull(toolbar.getMenu().findItem(R.id.search_item).getActionView());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainFragment_container) instanceof MainFragment);
        server.enqueue(list("Kyoto"));
        // The new activity fetches again, so a second list is queued first. Afterwards the back
        // stack must still hold exactly one entry.
        controller.recreate();
        activity = controller.get();
        load();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(Arrays.asList("Kyoto"), titles(activity));
    }

    @Test
    public void listShowsTheHotArticlesOfCategory28InOrder() throws Exception {
        start(list("Kyoto", "Penghu", "Tainan"));
        assertEquals(Arrays.asList("Kyoto", "Penghu", "Tainan"), titles(activity));
        // takeRequest returns the earliest recorded request, which is the first list fetch.
        assertEquals("/mainpage/blog/categories/hot/28?format=json&per_page=55", server.takeRequest().getPath());
    }

    @Test
    public void pullToRefreshLoadsTheNewListAndStopsTheSpinner() throws Exception {
        start(list("Kyoto"));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // Set by hand because pull() does not show the spinner. The test later checks that loading
        // turns it off.
        swipe.setRefreshing(true);
        // Consumes the first fetch so that the next takeRequest returns the refresh request.
        server.takeRequest();
        // The one-second body delay keeps the old list on screen while it is checked below.
        server.enqueue(list("Taipei", "Hualien").setBodyDelay(1, TimeUnit.SECONDS));
        pull();
        server.takeRequest();
        Thread.sleep(200);
        activity.findViewById(R.id.my_recycler_view).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Kyoto"), titles(activity));
        load();
        assertEquals(Arrays.asList("Taipei", "Hualien"), titles(activity));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void searchShowsOnlyTitlesContainingTheWordWhateverItsCase() throws Exception {
        start(list("Kyoto temples", "Penghu", "Old KYOTO streets"));
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_item).getActionView();
        // Filtering is a case-insensitive substring match. It happens both while typing (false)
        // and on submit (true): "kyoto" matches "Old KYOTO streets".
        search.setQuery("kyoto", false);
        load();
        assertEquals(Arrays.asList("Kyoto temples", "Old KYOTO streets"), titles(activity));
        search.setQuery("PENG", true);
        load();
        assertEquals(Arrays.asList("Penghu"), titles(activity));
        server.enqueue(list("Taipei", "Hualien"));
        // A refresh shows the whole new list even though the search box still holds "PENG".
        refresh();
        assertEquals(Arrays.asList("Taipei", "Hualien"), titles(activity));
    }

    @Test
    public void clickOnARowOpensTheArticleWithFittedImagesAndHidesTheToolbar() throws Exception {
        start(list("Kyoto", "Penghu"));
        // Consumes the list request so the next takeRequest is the article fetch.
        server.takeRequest();
        server.enqueue(new MockResponse().setBody("{\"article\":{\"body\":\"<p>Sea</p><img src='a.jpg'><img src='b.jpg'>\"}}"));
        ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getChildAt(1).performClick();
        load();
        // Row index 1 is the second article, so the request carries id 2 and user2 from list().
        assertEquals("/blog/articles/2?user=user2&format=json", server.takeRequest().getPath());
        WebView webView = activity.findViewById(R.id.webView);
        String html = shadowOf(webView).getLastLoadData().data;
        // Each image width is screenWidthDp minus 30, written as a float. A 320 dp screen gives
        // "290.0". Single-quoted src attributes come back in double quotes.
        String width = String.valueOf(activity.getResources().getConfiguration().screenWidthDp - 30f);
        assertTrue(html, html.contains("<img src=\"a.jpg\" width=\"" + width + "\">") && html.contains("<img src=\"b.jpg\" width=\"" + width + "\">"));
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void backFromTheArticleReturnsToTheListAndOnTheListLeavesTheApp() throws Exception {
        start(list("Kyoto"));
        server.enqueue(new MockResponse().setBody("{\"article\":{\"body\":\"<p>Sea</p>\"}}"));
        ((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getChildAt(0).performClick();
        load();
        // Going back makes the list load again, so a new list is queued before the back press.
        server.enqueue(list("Kyoto", "Penghu"));
        activity.onBackPressed();
        load();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainFragment_container) instanceof MainFragment);
        assertEquals(Arrays.asList("Kyoto", "Penghu"), titles(activity));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertFalse(activity.isFinishing());
        // When only the list's back stack entry is left, back finishes the activity instead of
        // popping it.
        activity.onBackPressed();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumingWithNoNetworkShowsAToast() throws Exception {
        start(list("Kyoto"));
        // With no active network info the activity must show the connection toast when it resumes.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertEquals("請確認網路連線", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void articleWithNoIdOrUserShowsAToast() throws Exception {
        start(list("Kyoto"));
        // An empty Bundle has neither an article id nor a user, so no article request is made and
        // the not-found toast appears.
        activity.showFragment(new ArticleFragment(), new Bundle());
        load();
        assertEquals("找不到該文章", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedListFetchLeavesTheListEmptyAndDismissesTheDialog() throws Exception {
        start(list("Kyoto"));
        // A reply without "articles" empties the list and still closes the dialog.
        server.enqueue(new MockResponse().setBody("{\"error\":\"none\"}"));
        refresh();
        assertEquals(0, titles(activity).size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server.enqueue(list("Penghu"));
        refresh();
        // With the server stopped the next fetch fails to connect. That failure must also leave
        // the list empty and close the dialog.
        server.shutdown();
        refresh();
        assertEquals(0, titles(activity).size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
