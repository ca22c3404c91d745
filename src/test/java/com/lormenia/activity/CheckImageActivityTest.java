/*
 * Opens the image viewer the way each caller does, from a feed row's image, from the image details
 * screen and from the My Collection list, using the intent that caller started. Each test then
 * checks the image size through view() and, where a share button is expected, shares through
 * assertShares, comparing the recorded ShareAction.lastShared with the item's fields. The
 * collection test first signs in through shared preferences and collects the item on the server,
 * so that the item appears in the list.
 */
package com.lormenia.activity;

import static com.lormenia.activity.DetailsScreens.*;
import static com.lormenia.testsupport.AppTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lormenia.R;
import com.lormenia.net.bean.GeneralModule;
import com.lormenia.util.SharedPrefUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The image viewer, opened by its three callers with the extras each sends. */
@RunWith(RobolectricTestRunner.class)
public class CheckImageActivityTest {
    /**
     * Item id scrolled to in the image feed; its picture is tall enough that the viewer has to
     * scroll, as the test asserts.
     */
    private static final int LONG_IMAGE = 10004;
    /**
     * User id written as the signed-in user and then looked for in the item's CollectedBy list on
     * the server.
     */
    private static final int USER = 6;

    @Before
    public void forgetTheLastShare() {
        // lastShared is static, so clearing it stops one test's share from passing another test's
        // assertions.
        ShareAction.lastShared = null;
    }

    @After
    public void close() {
        destroyAll();
    }

    /** Builds the viewer and checks the image spans the width with the height its ratio gives. */
    private static CheckImageActivity view(Intent intent, GeneralModule item) {
        assertEquals(CheckImageActivity.class.getName(), intent.getComponent().getClassName());
        CheckImageActivity check = build(CheckImageActivity.class, intent);
        idle(100);
        // The float cast avoids integer division: a 600 by 1200 image gives a ratio of 0.5, and on
        // a screen 1080 px wide the expected height is 2160.
        float ratio = (float) item.getImgWidth() / item.getImgHight();
        assertEquals(check.getScreenWidth(), check.findViewById(R.id.check_image_view).getWidth());
        assertEquals((int) (check.getScreenWidth() / ratio), check.findViewById(R.id.check_image_view).getHeight());
        return check;
    }

    /** Shares from the viewer to WeChat Moments and checks the link and title the caller gave. */
    private static void assertShares(CheckImageActivity check, GeneralModule item) {
        check.findViewById(R.id.nav_share).performClick();
        // Entry 1 of the share list is the WeChat Moments choice, as the next assertion checks.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle(100);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.lastShared.getPlatform());
        assertEquals(item.getShareURL(), ShareAction.lastShared.getWeb().getUrl());
        assertEquals(item.getTitle(), ShareAction.lastShared.getWeb().getTitle());
    }

    @Test
    public void theLongImageOfAnImageRowShowsFullWidthScrollsAndSharesTheRowsLink() throws Exception {
        MainActivity main = startMain();
        ListView feed = feed(main, 0, R.id.image_list_view);
        int position = scrollTo(feed, LONG_IMAGE);
        GeneralModule item = item(feed, position);
        CheckImageActivity check = view(click(main, feed, position, R.id.funny_img), item);

        ScrollView sv = (ScrollView) check.findViewById(R.id.check_image_sv);
        int height = check.findViewById(R.id.check_image_view).getHeight();
        assertTrue(height > sv.getHeight());
        sv.scrollTo(0, height);
        // ScrollView clamps the scroll to the content height minus its own height, so asking for
        // the full height lands at the bottom.
        assertEquals(height - sv.getHeight(), sv.getScrollY());
        assertTrue(shown(check, R.id.nav_share));
        assertShares(check, item);
        assertEquals(item.getImgURL(), ShareAction.lastShared.getWeb().getThumb().getSource());
    }

    @Test
    public void fromImageDetailsTheImageShowsWithoutShare() throws Exception {
        MainActivity main = startMain();
        ListView feed = feed(main, 0, R.id.image_list_view);
        ImageDetailsActivity details = details(ImageDetailsActivity.class,
                click(main, feed, 0, R.id.image_card_ll), R.id.detailImg_user_name);
        CheckImageActivity check = view(click(details, R.id.detailImg_funnyImg), item(feed, 0));
        assertFalse(shown(check, R.id.nav_share));
    }

    @Test
    public void fromMyCollectionTheCollectedImageShowsAndSharesItsLink() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Stored before startMain so the app starts up signed in as USER.
        SharedPrefUtils.writeIntToSP(context, "UserData", "isLogin", 1);
        SharedPrefUtils.writeIntToSP(context, "UserData", "UserId", USER);
        SharedPrefUtils.writeStringToSP(context, "UserData", "userThirID", "");
        MainActivity main = startMain();
        ListView feed = feed(main, 0, R.id.image_list_view);
        final GeneralModule item = item(feed, 0);
        // Taps collect on a freshly bound view of row 0 taken from the adapter, rather than on an
        // on-screen child.
        feed.getAdapter().getView(0, null, feed).findViewById(R.id.image_collect_ll).performClick();
        // Collecting is sent asynchronously, so the test polls the server's state until the user
        // id appears.
        waitUntil("the collect on the server",
                () -> state(item.getDuanZiID()).getJSONArray("CollectedBy").toString().contains("" + USER));

        main.findViewById(R.id.main_tab_mine).performClick();
        idle(100);
        MyCollectionActivity collection = build(MyCollectionActivity.class, click(main, R.id.my_collection_btn));
        final ListView rows = (ListView) collection.findViewById(R.id.collcetion_list_view);
        waitUntil("my collection", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        idle(3000); // its pull-to-refresh header goes back up
        int position = scrollTo(rows, item.getDuanZiID());

        CheckImageActivity check = view(click(collection, rows, position, R.id.general_funny_img), item);
        assertTrue(shown(check, R.id.nav_share));
        assertShares(check, item);
    }
}
