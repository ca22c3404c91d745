/*
 * Drives the My collection screen against the stub server for a newly signed-in QQ user. open()
 * signs in, collects the given ids oldest first through the server, opens the screen from the Mine
 * page and waits for page 1 (up to 10 rows). It also keeps the list and the pull-to-refresh frame
 * in fields for the helpers. Rows show newest first, so the list is the given ids reversed.
 * Scrolling is driven by calling the list's scroll listener with a fling's states, refreshing by
 * autoRefresh; results are read from the adapter items' DuanZiID and the server's stored
 * collection.
 */
package com.lormenia.activity;

import static com.lormenia.fragment.MineFragmentPageTest.collect;
import static com.lormenia.fragment.MineFragmentPageTest.newNick;
import static com.lormenia.fragment.MineFragmentPageTest.prefs;
import static com.lormenia.fragment.MineFragmentPageTest.signInWithQQ;
import static com.lormenia.testsupport.AppTest.dialogText;
import static com.lormenia.testsupport.AppTest.getFromServer;
import static com.lormenia.testsupport.AppTest.idle;
import static com.lormenia.testsupport.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lormenia.R;
import com.lormenia.net.bean.GeneralModule;
import com.lormenia.server.StubServer;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My collection, opened from the Mine page of a user signed in with QQ. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {
    /**
     * Id of the user open() signed in, read from the UserData prefs; fill() and the server check
     * use it.
     */
    private int userId;
    private ListView list;
    private PtrFrameLayout refreshFrame;

    @Before
    public void setUp() {
        StubServer.launch();
    }

    @After
    public void tearDown() {
        // Clearing the property after each test keeps one test's QQ account out of the next.
        System.clearProperty("qq.account");
    }

    @Test
    public void pullToRefreshLoadsPageOneAndARowOpensItsDetails() throws Exception {
        MyCollectionActivity screen = open(30001, 10002, 20002);
        // Collected as 30001, 10002, 20002, so the newest, 20002, is on top.
        assertEquals(Arrays.asList(20002, 10002, 30001), shownIds());
        assertEquals("加载完毕", dialogText());
        assertEquals(View.GONE, screen.noCollection.getVisibility());
        // Row 1 is 10002, an id under 20000, so it opens image details.
        assertOpens(screen, 1, ImageDetailsActivity.class, 10002);

        fill(10003);
        // The item collected after opening appears only after a pull, which loads page 1 again
        // with 4 rows and the new one on top.
        refresh(4);
        assertEquals(Arrays.asList(10003, 20002, 10002, 30001), shownIds());
    }

    @Test
    public void scrollingLoadsTheNextPagesAndAPullStartsAgainAtPageOne() throws Exception {
        // 15 items; the oldest, a video, comes on page 2.
        open(20005, 10011, 10012, 10013, 10014, 10015, 10016, 10017,
                30011, 30012, 30013, 30014, 30015, 30016, 30017);
        // The first fling loads page 2, five more rows for 15 in all, with the oldest, 20005, last
        // at position 14.
        scrollToEnd();
        waitUntil("page 2", () -> list.getCount() == 15);
        assertEquals(20005, shownIds().get(14).intValue());
        // 20005 falls between 20000 and 30000, so it is a video row, and its video skin must be
        // laid out with a height.
        assertTrue(row(14).findViewById(R.id.general_video_skin).getHeight() > 0);

        scrollToEnd();
        // A further fling finds no more items, and the dialog reports that all are loaded; the
        // count stays 15.
        waitUntil("all loaded", () -> "已经全部加载完毕".equals(dialogText()));
        assertEquals(15, list.getCount());

        // The pull goes back to page 1 with 10 rows, so the next fling must load page 2 again
        // instead of treating the list as finished.
        refresh(10);
        scrollToEnd();
        waitUntil("page 2 after the pull", () -> list.getCount() == 15);
    }

    @Test
    public void aFlingLoadsOnlyTheNextPageAndAPageThatFailedIsAskedForAgain() throws Exception {
        // Items 10001 to 10025 are collected oldest first; shown is built newest first, the order
        // the list uses.
        int[] items = new int[25];
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            items[i] = 10001 + i;
            shown.add(0, items[i]);
        }
        open(items);
        // The network goes down for one fling: the proxy is a closed port.
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 picks a free port; the socket closes at the end of this block, so nothing
        // listens there and requests through the proxy fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        }
        try {
            scrollToEnd();
            // Gives the failing request time to return before the proxy is restored.
            Thread.sleep(1000);
        } finally {
            // Restored in finally so later requests reach the server even if the fling throws.
            System.setProperty("http.proxyPort", port);
        }
        scrollToEnd();
        // The next fling must ask for page 2 again instead of moving on to page 3.
        waitUntil("page 2", () -> list.getCount() >= 20);
        Thread.sleep(1000);
        idle(500);
        // The pause and idle let any extra page arrive; the rows must then be exactly the newest
        // 20, so only one page was loaded.
        assertEquals(shown.subList(0, 20), shownIds());
        scrollToEnd();
        waitUntil("page 3", () -> list.getCount() == 25);
        assertEquals(shown, shownIds());
    }

    @Test
    public void anEmptyCollectionShowsTheNoCollectionView() throws Exception {
        // With nothing collected, open() waits for the no-collection view instead of rows.
        assertEquals(View.VISIBLE, open().noCollection.getVisibility());
        assertEquals(0, list.getCount());
    }

    @Test
    public void recycledRowsOfMixedCategoriesOpenTheirOwnDetails() throws Exception {
        // The three id ranges are interleaved, so rows recycled while scrolling are reused across
        // categories.
        MyCollectionActivity screen = open(30021, 10021, 20021, 30022, 10022, 20022, 30023, 10023, 20023);
        List<Integer> ids = shownIds();
        for (int i = 0; i < ids.size(); i++) {
            int id = ids.get(i);
            // Ids below 20000 open image details, 20000 to 29999 open video details and the rest
            // open passage details; for example, 20021 goes to VideoDetailsActivity.
            Class<?> details = id < 20000 ? ImageDetailsActivity.class
                    : id < 30000 ? VideoDetailsActivity.class : PassageDetailsActivity.class;
            assertOpens(screen, i, details, id);
        }
    }

    @Test
    public void uncollectRemovesTheRowAndTheServerEntry() throws Exception {
        open(10008, 30008);
        // Row 0 is 30008, the newest; its collect button takes it out of the collection.
        row(0).findViewById(R.id.general_collect_btn).performClick();
        waitUntil("row removed", () -> list.getCount() == 1);
        assertEquals("取消成功", dialogText());
        assertEquals(Arrays.asList(10008), shownIds());
        // The server's stored list for this user must now hold only 10008.
        JSONObject saved = new JSONObject(getFromServer("/stub/collections?userid=" + userId));
        assertEquals("[10008]", saved.getJSONArray("Items").toString());
    }

    private void assertOpens(MyCollectionActivity screen, int position, Class<?> details, int id) {
        // Clicking the card at the position must start the given details screen, with the item's
        // id in DuanZiID.
        row(position).findViewById(R.id.general_card).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(details.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra("DuanZiID", 0));
    }

    // ---- helpers ----

    /** Signs in a new QQ user, fills its collection (oldest first) and opens My collection from the Mine page. */
    private MyCollectionActivity open(int... items) throws Exception {
        MainActivity main = signInWithQQ(newNick());
        // Read after sign-in, since fill() needs this user's id.
        userId = prefs("UserData").getInt("UserId", 0);
        fill(items);
        main.findViewById(R.id.my_collection_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MyCollectionActivity screen = Robolectric.buildActivity(MyCollectionActivity.class, intent).setup().get();
        list = screen.collectList;
        refreshFrame = screen.mPtrFrameLayout;
        // Lets 3 s of looper time pass before polling for the first page.
        idle(3000);
        // Page 1 holds at most 10 rows, so 15 items give 10 and 3 give 3; with 0 items the wait is
        // for the no-collection view instead.
        final int expected = Math.min(items.length, 10);
        waitUntil("page 1", () -> list.getCount() == expected
                && (expected > 0 || screen.noCollection.getVisibility() == View.VISIBLE));
        return screen;
    }

    private void fill(int... items) throws Exception {
        String thirdId = prefs("UserData").getString("userThirID", "");
        for (int item : items) {
            // Each item is collected through the server in the order given, which is the order the
            // list reverses.
            collect(userId, thirdId, item);
        }
    }

    private void refresh(final int rows) throws Exception {
        // autoRefresh starts the pull as a user's pull would; the wait then checks the row count
        // the pull should give.
        refreshFrame.autoRefresh();
        idle(3000);
        waitUntil("refresh", () -> list.getCount() == rows);
    }

    /** A fling to the end of the list: the scroll states a finger's touch, fling and stop go through. */
    private void scrollToEnd() {
        // Selecting the last row brings the list's end into view before the listener hears of the
        // fling.
        list.setSelection(list.getCount() - 1);
        idle(50);
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        // The listener gets touch-scroll, fling and then idle, in that order, as a real fling
        // reports them.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The row shown for a position, after scrolling it into view. */
    private View row(int position) {
        list.setSelection(position);
        idle(50);
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted: position 14 with row 8 first visible is child 6.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private List<Integer> shownIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Reads the items through the list's adapter, so rows off screen are included.
            ids.add(((GeneralModule) list.getItemAtPosition(i)).getDuanZiID());
        }
        return ids;
    }
}
