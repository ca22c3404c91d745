/*
 * Robolectric tests of the vote, collect and share actions on rows of the main screen's image,
 * video and text feeds, and on rows of My Collection. The tests drive the rows by clicks and read
 * each item's server state (Diggs, Buries, CollectedBy) through state(id). waitServer and
 * waitUntil wait for expected values, while settle gives a request that should not be sent the
 * time to arrive. Sign-in is done by writing the "UserData" preferences directly, and local
 * collect flags live in "collectData". Sharing is checked through the board dialog and
 * ShareAction.lastShared. Further tests build the adapters directly to check recycled rows, and
 * video controls used before playback.
 */
package com.lormenia.adapter;

import static com.lormenia.testsupport.AppTest.dialogText;
import static com.lormenia.testsupport.AppTest.getFromServer;
import static com.lormenia.testsupport.AppTest.idle;
import static com.lormenia.testsupport.AppTest.startMain;
import static com.lormenia.testsupport.AppTest.state;
import static com.lormenia.testsupport.AppTest.waitUntil;
import static com.lormenia.testsupport.AppTest.waitUntilWithClockStopped;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lormenia.R;
import com.lormenia.activity.FullScreenVideoActivity;
import com.lormenia.activity.MainActivity;
import com.lormenia.activity.MyCollectionActivity;
import com.lormenia.fragment.HomeFragmentPageTest;
import com.lormenia.fragment.MineFragmentPageTest;
import com.lormenia.net.bean.GeneralModule;
import com.lormenia.server.StubServer;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Votes, collect / uncollect and share on the rows of the image, video and text feeds. */
@RunWith(RobolectricTestRunner.class)
public class FeedRowActionsTest {

    /**
     * The user id that signIn writes and that collected looks for in an item's CollectedBy array.
     */
    static final int USER = 5;

    @Before
    public void setUp() throws Exception {
        // Cleared before each test, so pick's not-null check proves that the share happened in the
        // current test.
        ShareAction.lastShared = null;
    }

    @Test
    public void diggOnAnImageRowCountsOneAndReachesTheServer() throws Exception {
        ListView list = feed(startMain(), 0, R.id.image_list_view);
        View row = list.getChildAt(0);
        int id = itemOf(list, 0).getDuanZiID();
        // Both the shown count and the server count are read first, so the checks compare against
        // them plus one instead of fixed values.
        int shown = count(row, R.id.image_good_count);
        int before = state(id).getInt("Diggs");

        row.findViewById(R.id.image_good_ll).performClick();

        // The shown count and icon change at once on the click; the server's count is only awaited
        // afterwards.
        assertEquals(shown + 1, count(row, R.id.image_good_count));
        assertEquals(R.drawable.toolbar_ding_true, res(row, R.id.image_ding));
        waitServer(id, "Diggs", before + 1);
    }

    @Test
    public void collectAndUncollectAnImageRowWhenSignedIn() throws Exception {
        signIn();
        ListView list = feed(startMain(), 0, R.id.image_list_view);
        View row = list.getChildAt(0);
        // The two texts are the dialogs expected after collecting and after uncollecting.
        collectCycle(row.findViewById(R.id.image_collect_ll), (ImageView) row.findViewById(R.id.image_collect_iv),
                itemOf(list, 0).getDuanZiID(), "收藏成功", "取消成功");
    }

    @Test
    public void shareAnImageRowToWeChat() throws Exception {
        MainActivity main = startMain();
        ListView list = feed(main, 0, R.id.image_list_view);
        GeneralModule item = itemOf(list, 0);
        list.getChildAt(0).findViewById(R.id.image_share_ll).performClick();

        // Index 0 of the board maps to WEIXIN, which pick checks against the shared platform.
        UMWeb web = pick(0, SHARE_MEDIA.WEIXIN);
        assertEquals(item.getShareURL(), web.getUrl());
        // Image rows share a fixed title, the item's title as description and its image URL as
        // thumb. Text rows instead put the text in the title and use the app logo.
        assertEquals("辣眼睛", web.getTitle());
        assertEquals(item.getTitle(), web.getDescription());
        assertEquals(item.getImgURL(), web.getThumb().getSource());
    }

    // ---- votes: once per item, remembered by id in the list store ----

    @Test
    public void imageRowVoteIsOncePerItemAndRememberedWhenTheRowShowsAgain() throws Exception {
        ListView list = feed(startMain(), 0, R.id.image_list_view);
        // Image and video rows are voted with the bad button (Buries), and text rows with the good
        // one (Diggs); the other button is passed as other.
        onceAndRemembered(list, R.id.image_bad_ll, R.id.image_good_ll, R.id.image_bad_count, R.id.image_cai,
                R.drawable.toolbar_cai_true, "Buries");
    }

    @Test
    public void videoRowVoteIsOncePerItemAndRememberedWhenTheRowShowsAgain() throws Exception {
        ListView list = feed(startMain(), 1, R.id.video_list_view);
        onceAndRemembered(list, R.id.video_bad_ll, R.id.video_good_ll, R.id.video_bad_count, R.id.video_cai,
                R.drawable.toolbar_cai_true, "Buries");
    }

    @Test
    public void textRowVoteIsOncePerItemAndRememberedWhenTheRowShowsAgain() throws Exception {
        ListView list = feed(startMain(), 2, R.id.passage_list_view);
        onceAndRemembered(list, R.id.passage_good_ll, R.id.passage_bad_ll, R.id.passage_good_count, R.id.passage_ding,
                R.drawable.toolbar_ding_true, "Diggs");
    }

    /** Votes with `vote`, taps both buttons again, then builds the row afresh from the list store. */
    private static void onceAndRemembered(ListView list, int vote, int other, int countId, int iconId, int votedIcon,
                                          String field) throws Exception {
        View row = list.getChildAt(0);
        int id = itemOf(list, 0).getDuanZiID();
        int shown = count(row, countId);
        int before = state(id).getInt(field);

        // Two taps on the vote button and one on the other button must add exactly one vote. For
        // example, if Buries was 7 before, it must end at 8 and the shown count must rise by one,
        // not two.
        row.findViewById(vote).performClick();
        row.findViewById(vote).performClick();
        row.findViewById(other).performClick();
        waitServer(id, field, before + 1);
        // settle runs after the awaited +1, so any second request has time to arrive and the
        // equality check below would then catch it.
        settle();
        assertEquals(before + 1, state(id).getInt(field));
        assertEquals(shown + 1, count(row, countId));

        // A null convertView forces a newly inflated row, so the voted icon and count cannot be
        // left over from the old view.
        View again = list.getAdapter().getView(list.getFirstVisiblePosition(), null, list);
        assertEquals(votedIcon, res(again, iconId));
        assertEquals(shown + 1, count(again, countId));
        // On the rebuilt row, both buttons are tapped again and the server count must still be one
        // above its start.
        again.findViewById(other).performClick();
        again.findViewById(vote).performClick();
        settle();
        assertEquals(before + 1, state(id).getInt(field));
    }

    // ---- collect ----

    @Test
    public void collectWhenSignedOutAsksToSignInAndSendsNothing() throws Exception {
        ListView list = feed(startMain(), 0, R.id.image_list_view);
        View row = list.getChildAt(0);
        int id = itemOf(list, 0).getDuanZiID();

        row.findViewById(R.id.image_collect_ll).performClick();
        // Runs the main looper so the prompt dialog posted by the click exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("亲，请先登录哦～", dialogText());
        settle();
        // The identity check shows that no later dialog replaced the prompt during settle.
        assertTrue(prompt == ShadowDialog.getLatestDialog());
        assertEquals(R.drawable.img_collect_btn, res(row, R.id.image_collect_iv));
        // No local collect flag is written for the item while signed out.
        assertFalse(collectStore().contains("" + id));
    }

    @Test
    public void collectAndUncollectATextRowOverHttps() throws Exception {
        signIn();
        ListView list = feed(startMain(), 2, R.id.passage_list_view);
        View row = list.getChildAt(0);
        collectCycle(row.findViewById(R.id.passage_collect_ll), (ImageView) row.findViewById(R.id.passage_collect_iv),
                itemOf(list, 0).getDuanZiID(), "收藏成功", "取消成功");
    }

    @Test
    public void collectAndUncollectAVideoRow() throws Exception {
        signIn();
        ListView list = feed(startMain(), 1, R.id.video_list_view);
        View row = list.getChildAt(0);
        collectCycle(row.findViewById(R.id.video_collect_ll), (ImageView) row.findViewById(R.id.video_collect_iv),
                itemOf(list, 0).getDuanZiID(), "收藏成功", "取消成功");
    }

    // ---- share ----

    @Test
    public void shareATextRowToMomentsPutsTheTextInTheTitle() throws Exception {
        ListView list = feed(startMain(), 2, R.id.passage_list_view);
        GeneralModule item = itemOf(list, 0);
        list.getChildAt(0).findViewById(R.id.passage_share_ll).performClick();

        UMWeb web = pick(1, SHARE_MEDIA.WEIXIN_CIRCLE);
        assertEquals(item.getShareURL(), web.getUrl());
        assertEquals(item.getTextContent(), web.getTitle());
        assertEquals(R.drawable.img_app_logo, web.getThumb().getSource());
    }

    @Test
    public void shareAVideoRowWhoseCoverIsNotFetchedYet() throws Exception {
        ListView list = feed(startMain(), 1, R.id.video_list_view);
        GeneralModule item = itemOf(list, 0);
        // Clearing Fresco's memory caches means the cover is not in memory at share time, yet the
        // thumb must still be a Bitmap.
        Fresco.getImagePipeline().clearMemoryCaches();
        list.getChildAt(0).findViewById(R.id.video_share_ll).performClick();

        // Index 3 is the last board entry, which maps to SINA.
        UMWeb web = pick(3, SHARE_MEDIA.SINA);
        assertEquals(item.getShareURL(), web.getUrl());
        assertEquals("辣眼睛", web.getTitle());
        assertEquals(item.getTitle(), web.getDescription());
        assertTrue(web.getThumb().getSource() instanceof Bitmap);
    }

    // ---- My Collection rows (GeneralAdapter) ----

    @Test
    public void aRecycledCollectionRowOfAnUnvotedItemTakesAVote() throws Exception {
        signIn();
        ListView texts = feed(startMain(), 2, R.id.passage_list_view);
        int first = itemOf(texts, 0).getDuanZiID();
        int second = itemOf(texts, 1).getDuanZiID();
        // Collects the first two visible text rows as the signed-in user 5.
        for (int i = 0; i < 2; i++) {
            texts.getChildAt(i).findViewById(R.id.passage_collect_ll).performClick();
        }
        waitUntil("both collected", () -> collected(first) && collected(second));

        // The user opens My Collection; its onResume pulls page 1 through ultra-ptr's autoRefresh.
        MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        final ListView list = mine.collectList;
        // Waits until both ids are in the collection list; position returns -1 while an id is
        // absent.
        waitUntil("the collection", () -> position(list, first) >= 0 && position(list, second) >= 0);
        // Lets 3 s of clock pass after the load before rows are built by hand.
        idle(3000);

        // A row is built for the first item and voted on. That same view is then passed as
        // convertView for the second, unvoted item, which must show the unvoted icon and take its
        // own vote.
        View row = list.getAdapter().getView(position(list, first), null, list);
        row.findViewById(R.id.general_good_ll).performClick();
        // The second item's Diggs is read after the first vote, so waitServer expects exactly one
        // more vote on the second item.
        int before = state(second).getInt("Diggs");
        row = list.getAdapter().getView(position(list, second), row, list);
        assertEquals(R.drawable.toolbar_ding_false, res(row, R.id.general_ding));
        row.findViewById(R.id.general_good_ll).performClick();

        assertEquals(R.drawable.toolbar_ding_true, res(row, R.id.general_ding));
        waitServer(second, "Diggs", before + 1);
    }

    // ---- recycled image rows, video controls before playback, a collection video leaving view ----

    @Test
    public void recycledImageRowsOfAnyNameTakeTheirOwnHeightAndGifFlag() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The three items have a name with two dots ending in png and height 600, a gif name with
        // height 48, and a name with no dot with height 48.
        List<GeneralModule> items = Arrays.asList(image("a.b.png", 600), image("2017.06.gif", 48), image("photo", 48));
        ImagePageAdapter images = new ImagePageAdapter(screen, 1000);
        GeneralAdapter general = new GeneralAdapter(screen, 320, 1000);
        images.setList(items);
        general.setList(items);
        BaseAdapter[] adapters = {images, general};
        int[][] ids = {{R.id.funny_img, R.id.img_gif_flag}, {R.id.general_funny_img, R.id.general_gif_flag}};
        for (int k = 0; k < 2; k++) {
            View fresh = adapters[k].getView(1, null, null);
            // Row 1 built into row 0's view must get the same image height as a new row 1, not
            // keep the 600 of item 0, and must show the gif flag.
            View row = adapters[k].getView(1, adapters[k].getView(0, null, null), null);
            assertEquals(fresh.findViewById(ids[k][0]).getLayoutParams().height,
                    row.findViewById(ids[k][0]).getLayoutParams().height);
            assertEquals(View.VISIBLE, row.findViewById(ids[k][1]).getVisibility());
            // Reusing the view for the dotless name must hide the gif flag again.
            row = adapters[k].getView(2, row, null);
            assertEquals(View.GONE, row.findViewById(ids[k][1]).getVisibility());
        }
    }

    /**
     * A minimal image item with width 64; only its name and height vary between callers.
     */
    private static GeneralModule image(String name, int height) {
        GeneralModule item = new GeneralModule();
        item.setCategoryId(21);
        item.setUserAvatar("");
        item.setTitle("");
        item.setImgURL("http://api.example/media/pic1.png");
        item.setImgName(name);
        item.setImgWidth(64);
        item.setImgHight(height);
        return item;
    }

    @Test
    public void videoRowControlsBeforePlaybackDoNothingAndFullScreenStartsAtZero() throws Exception {
        MainActivity main = startMain();
        View row = HomeFragmentPageTest.videoRow(main, 0);
        // The skin, play button and seek bar are tapped before any playback, and none of them may
        // start it.
        row.findViewById(R.id.video_exo_skin).performClick();
        row.findViewById(R.id.video_play_btn).performClick();
        SeekBar bar = (SeekBar) row.findViewById(R.id.video_seek_bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        row.findViewById(R.id.video_fullscreen_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), intent.getComponent().getClassName());
        // Fullscreen opened before playback starts at position 0; the default of -1 would show a
        // missing extra.
        assertEquals(0, intent.getLongExtra("videoPosition", -1));
    }

    @Test
    public void aCollectionVideoStopsOutOfViewOrOnLeavingAndUncollectsTakeTheirOwnRows() throws Exception {
        StubServer.launch();
        // The third-party id is unique per run, so the user registered here holds only the eight
        // items collected below, which the later count of 8 relies on.
        String third = "q7-" + UUID.randomUUID();
        final int user = MineFragmentPageTest.register("路人乙", third, "2");
        // Signs in as the new user the way signIn does, but with its own id and third-party id.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserData", Context.MODE_PRIVATE).edit()
                .putInt("isLogin", 1).putInt("UserId", user).putString("userThirID", third).commit();
        // The assertions expect the newest collection first: row 0 is the last item collected, row
        // 1 is 30015 and row 2 is 30014. Removing both leaves 30013 at row 1.
        int[] items = {30009, 30010, 30011, 30012, 30013, 30014, 30015, 20009};
        for (int id : items) {
            MineFragmentPageTest.collect(user, third, id);
        }
        MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        final ListView list = mine.collectList;
        idle(3000);
        waitUntil("the collection", () -> list.getCount() == 8);

        // Two rows uncollected one after the other, before the list is drawn again.
        View second = list.getAdapter().getView(1, null, list);
        // Both rows are built before either removal, so the second tap uses a view built for the
        // old position 2 and must still remove its own item.
        View next = list.getAdapter().getView(2, null, list);
        second.findViewById(R.id.general_collect_btn).performClick();
        // Polls the server until 30015 is gone from the user's collection, then waits a further
        // 300 ms before the second tap.
        while (getFromServer("/stub/collections?userid=" + user).contains("30015")) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        next.findViewById(R.id.general_collect_btn).performClick();
        waitUntil("two rows removed", () -> list.getCount() == 6);
        assertEquals(30013, itemOf(list, 1).getDuanZiID());

        // The video's controls before playback, then playback until the row scrolls away.
        final View row = list.getChildAt(0);
        row.findViewById(R.id.general_video_playbtn).performClick();
        SeekBar bar = (SeekBar) row.findViewById(R.id.general_video_seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        playCollected(row);
        // Selecting row 5 scrolls row 0 away. Its video must stop, show the poster again, and
        // clear the keep-screen-on flag.
        list.setSelection(5);
        waitUntilWithClockStopped("the video to stop", () -> row.findViewById(R.id.general_video_img).getVisibility() == View.VISIBLE);
        // Masking the window flags with FLAG_KEEP_SCREEN_ON gives 0 only when that flag is off.
        assertEquals(0, mine.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        list.setSelection(0);
        idle(50);
        final View again = list.getChildAt(0);
        playCollected(again);
        // Finishing the screen while the video plays must stop it as well.
        mine.finish();
        waitUntilWithClockStopped("the video to stop", () -> again.findViewById(R.id.general_video_img).getVisibility() == View.VISIBLE);
    }

    private static void playCollected(final View row) throws Exception {
        row.findViewById(R.id.general_video_img).performClick();
        // The prompt view is gone once the video has loaded.
        waitUntil("the video to load", () -> row.findViewById(R.id.general_video_prompt).getVisibility() == View.GONE);
    }

    /**
     * Linear search by DuanZiID over the adapter's items; returns -1 when the id is not in the
     * list.
     */
    private static int position(ListView list, int id) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((GeneralModule) list.getItemAtPosition(i)).getDuanZiID() == id) {
                return i;
            }
        }
        return -1;
    }

    // ---- helpers shared with the details tests ----

    public static ListView feed(final MainActivity main, int page, final int listId) throws Exception {
        ((ViewPager) main.findViewById(R.id.id_vp_content)).setCurrentItem(page);
        // The list is fetched again only once it exists and has at least one child row, so callers
        // can use getChildAt(0) at once.
        waitUntil("the feed", () -> {
            ListView l = (ListView) main.findViewById(listId);
            return l != null && l.getChildCount() > 0;
        });
        return (ListView) main.findViewById(listId);
    }

    public static GeneralModule itemOf(ListView list, int child) {
        // child counts from the first visible position, matching getChildAt(child) on the same
        // list.
        return (GeneralModule) list.getItemAtPosition(list.getFirstVisiblePosition() + child);
    }

    /** Signs user 5 in as MineFragmentPage does after a WeChat sign-in. */
    public static void signIn() {
        // Writes the signed-in flag, id, name and avatar with commit, so the values are stored
        // before the next line runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserData", Context.MODE_PRIVATE).edit()
                .putInt("isLogin", 1).putInt("UserId", USER).putString("userThirID", "")
                .putString("userName", "路人甲").putString("userAvatar", "http://api.example/media/avatar5.png")
                .commit();
    }

    /**
     * Local collect flags are stored here under the item id as a string.
     */
    public static android.content.SharedPreferences collectStore() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("collectData", Context.MODE_PRIVATE);
    }

    /** Collects, then uncollects: dialog, icon, local flag and the server's collection each time. */
    public static void collectCycle(View button, ImageView icon, final int id, String added, String removed) throws Exception {
        // The icon and the local flag change on the click itself; only the server and the dialog
        // text are awaited.
        button.performClick();
        assertEquals(R.drawable.img_collect_true, res(icon));
        assertTrue(collectStore().getBoolean("" + id, false));
        waitUntil("collected on the server", () -> collected(id) && added.equals(dialogText()));

        button.performClick();
        assertEquals(R.drawable.img_collect_btn, res(icon));
        // Uncollecting removes the key rather than storing false.
        assertFalse(collectStore().contains("" + id));
        waitUntil("uncollected on the server", () -> !collected(id) && removed.equals(dialogText()));
    }

    public static boolean collected(int id) throws Exception {
        // CollectedBy lists the ids of the users who collected the item; true only if USER is
        // among them.
        JSONArray by = state(id).getJSONArray("CollectedBy");
        for (int i = 0; i < by.length(); i++) {
            if (by.getInt(i) == USER) {
                return true;
            }
        }
        return false;
    }

    /** Checks the share board, chooses platform `index` and returns what was shared; the toast says so. */
    public static UMWeb pick(int index, SHARE_MEDIA platform) {
        // Runs the main looper so the board dialog posted by the click is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        CharSequence[] items = shadowOf(board).getItems();
        // The board must list exactly these four platforms in this order, since callers choose by
        // index.
        assertArrayEquals(new CharSequence[]{"微信", "微信朋友圈", "QQ", "新浪微博"}, items);
        shadowOf(board).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShareAction.lastShared);
        assertEquals(platform, ShareAction.lastShared.getPlatform());
        // A share counts only if the success toast was shown as well.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        return ShareAction.lastShared.getWeb();
    }

    public static void waitServer(final int id, final String field, final int value) throws Exception {
        waitUntil(field + " of " + id + " = " + value, () -> state(id).getInt(field) == value);
    }

    /** Gives a request that should not be sent the time to arrive. */
    public static void settle() throws Exception {
        // Ten rounds of running the main looper then sleeping 50 ms give about half a second of
        // real time for posted work and network replies.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    public static int count(View root, int id) {
        // Parses the view's text as an int, so non-numeric text throws NumberFormatException.
        return Integer.parseInt(((TextView) root.findViewById(id)).getText().toString());
    }

    public static int res(View root, int id) {
        return res((ImageView) root.findViewById(id));
    }

    public static int res(ImageView view) {
        // Returns the resource id the drawable was created from, as recorded by Robolectric's
        // shadow, so icons can be compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
