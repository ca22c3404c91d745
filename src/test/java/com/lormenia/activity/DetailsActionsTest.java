/*
 * Opens each details screen from the first row of its feed tab (image 0, video 1, text 2) and
 * checks votes, collect and share there against the stub server's state and the last recorded
 * share. open() starts MainActivity, taps the row's card, keeps the started intent and waits in
 * loaded() until the screen has filled in its author name. The item and intent it stores are then
 * reused by the checks, for example to reopen the same screen. Collect and several helpers come
 * from FeedRowActionsTest.
 */
package com.lormenia.activity;

import static com.lormenia.adapter.FeedRowActionsTest.collectCycle;
import static com.lormenia.adapter.FeedRowActionsTest.collectStore;
import static com.lormenia.adapter.FeedRowActionsTest.count;
import static com.lormenia.adapter.FeedRowActionsTest.feed;
import static com.lormenia.adapter.FeedRowActionsTest.itemOf;
import static com.lormenia.adapter.FeedRowActionsTest.pick;
import static com.lormenia.adapter.FeedRowActionsTest.res;
import static com.lormenia.adapter.FeedRowActionsTest.settle;
import static com.lormenia.adapter.FeedRowActionsTest.signIn;
import static com.lormenia.adapter.FeedRowActionsTest.waitServer;
import static com.lormenia.testsupport.AppTest.dialogText;
import static com.lormenia.testsupport.AppTest.startMain;
import static com.lormenia.testsupport.AppTest.state;
import static com.lormenia.testsupport.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lormenia.R;
import com.lormenia.net.bean.GeneralModule;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Votes, collect / uncollect and share in the three details screens, opened from a feed row. */
@RunWith(RobolectricTestRunner.class)
public class DetailsActionsTest {

    /**
     * Set by open() or directly in a test, and used by rowIntent as the intent's context.
     */
    private MainActivity main;
    private GeneralModule item;
    /**
     * The intent that opened the details, kept so that the vote test can build a second instance
     * of the same screen.
     */
    private Intent intent;

    @Before
    public void setUp() throws Exception {
        // lastShared is static; clearing it keeps an earlier test's share out of this one.
        ShareAction.lastShared = null;
    }

    // ---- votes: once per item, remembered in MainActivity's maps ----

    @Test
    public void imageDetailsDiggIsOncePerItemAndRememberedWhenOpenedAgain() throws Exception {
        ImageDetailsActivity details = open(ImageDetailsActivity.class, 0, R.id.image_list_view, R.id.image_card_ll);
        voteOnceAndRemembered(details, MainActivity.imgPressType, R.id.detailImg_good_ll, R.id.detailImg_bad_ll,
                R.id.detailImg_good_count, R.id.detailImg_ding, R.drawable.toolbar_ding_true, "Diggs");
    }

    @Test
    public void videoDetailsBuryIsOncePerItemAndRememberedWhenOpenedAgain() throws Exception {
        VideoDetailsActivity details = open(VideoDetailsActivity.class, 1, R.id.video_list_view, R.id.video_card_ll);
        voteOnceAndRemembered(details, MainActivity.videoPressType, R.id.detailVideo_bad_ll, R.id.detailVideo_good_ll,
                R.id.detailVideo_bad_count, R.id.detailVideo_cai, R.drawable.toolbar_cai_true, "Buries");
    }

    @Test
    public void textDetailsDiggIsOncePerItemAndRememberedWhenOpenedAgain() throws Exception {
        PassageDetailsActivity details = open(PassageDetailsActivity.class, 2, R.id.passage_list_view,
                R.id.passage_card_ll);
        voteOnceAndRemembered(details, MainActivity.passagePressType, R.id.detailPsg_good_ll, R.id.detailPsg_bad_ll,
                R.id.detailPsg_good_count, R.id.detailPsg_ding, R.drawable.toolbar_ding_true, "Diggs");
    }

    private <T extends Activity> void voteOnceAndRemembered(T details, Map<Integer, Integer> store, int vote, int other,
                                                            int countId, int iconId, int votedIcon, String field)
            throws Exception {
        int id = item.getDuanZiID();
        store.remove(id); // as in a fresh process
        // The count on screen and the server's field are both read first, so later checks compare
        // against +1 rather than against fixed numbers.
        int shown = count(details.getWindow().getDecorView(), countId);
        int before = state(id).getInt(field);

        // Vote twice, then tap the opposite vote: only the first tap may count, so a shown count
        // of 5 must read 6 afterwards, not 7.
        details.findViewById(vote).performClick();
        details.findViewById(vote).performClick();
        details.findViewById(other).performClick();
        assertEquals(shown + 1, count(details.getWindow().getDecorView(), countId));
        assertEquals(votedIcon, res((ImageView) details.findViewById(iconId)));
        // Waiting for before + 1 and then settling lets the following assertion catch a second
        // increment, if one was sent.
        waitServer(id, field, before + 1);
        settle();
        assertEquals(before + 1, state(id).getInt(field));

        @SuppressWarnings("unchecked")
        T again = loaded(Robolectric.buildActivity((Class<T>) details.getClass(), intent).setup().get());
        // The new instance must show the vote from MainActivity's map: both the voted icon and the
        // raised count.
        assertEquals(votedIcon, res((ImageView) again.findViewById(iconId)));
        assertEquals(shown + 1, count(again.getWindow().getDecorView(), countId));
        // Votes from the reopened screen must also be refused, leaving the server count at before
        // + 1.
        again.findViewById(vote).performClick();
        again.findViewById(other).performClick();
        settle();
        assertEquals(before + 1, state(id).getInt(field));
    }

    // ---- collect ----

    @Test
    public void collectInDetailsWhenSignedOutAsksToSignInAndSendsNothing() throws Exception {
        PassageDetailsActivity details = open(PassageDetailsActivity.class, 2, R.id.passage_list_view,
                R.id.passage_card_ll);
        details.findViewById(R.id.detailPsg_collect_btn).performClick();
        // Runs pending main-thread work so the sign-in dialog is shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("亲，请先登录哦～", dialogText());
        settle();
        // Still the sign-in prompt after settling, so no collect result replaced it.
        assertEquals("亲，请先登录哦～", dialogText());
        assertEquals(R.drawable.img_collect_btn, res((ImageView) details.findViewById(R.id.detailPsg_collect_iv)));
        // Nothing reached the server's collect store for this item.
        assertFalse(collectStore().contains("" + item.getDuanZiID()));
    }

    @Test
    public void collectAndUncollectInImageDetails() throws Exception {
        signIn();
        // Same collect cycle as in a feed row, run on this screen's button and icon with the given
        // success and cancel texts.
        Activity d = open(ImageDetailsActivity.class, 0, R.id.image_list_view, R.id.image_card_ll);
        collectCycle(d.findViewById(R.id.detailImg_collect_btn), (ImageView) d.findViewById(R.id.detailImg_collect_iv),
                item.getDuanZiID(), "收藏成功", "取消收藏");
    }

    @Test
    public void collectAndUncollectInVideoDetails() throws Exception {
        signIn();
        Activity d = open(VideoDetailsActivity.class, 1, R.id.video_list_view, R.id.video_card_ll);
        collectCycle(d.findViewById(R.id.detailVideo_collect_btn),
                (ImageView) d.findViewById(R.id.detailVideo_collect_iv), item.getDuanZiID(), "收藏成功", "取消收藏");
    }

    @Test
    public void collectAndUncollectInTextDetails() throws Exception {
        signIn();
        Activity d = open(PassageDetailsActivity.class, 2, R.id.passage_list_view, R.id.passage_card_ll);
        collectCycle(d.findViewById(R.id.detailPsg_collect_btn), (ImageView) d.findViewById(R.id.detailPsg_collect_iv),
                item.getDuanZiID(), "收藏成功", "取消收藏");
    }

    // ---- share ----

    @Test
    public void shareFromImageDetailsToMomentsUsesTheTitle() throws Exception {
        Activity d = open(ImageDetailsActivity.class, 0, R.id.image_list_view, R.id.image_card_ll);
        d.findViewById(R.id.detailImg_share_ll).performClick();
        // Entry 1 of the share dialog, WeChat Moments, is passed to pick together with its
        // platform.
        UMWeb web = pick(1, SHARE_MEDIA.WEIXIN_CIRCLE);
        assertEquals(item.getShareURL(), web.getUrl());
        assertEquals(item.getTitle(), web.getTitle());
        // The Moments share from image details carries no description, and the item's image URL is
        // the thumbnail.
        assertNull(web.getDescription());
        assertEquals(item.getImgURL(), web.getThumb().getSource());
    }

    @Test
    public void imageDetailsShareFallsBackToTheLogoForAGifAndToTheSloganForNoTitle() throws Exception {
        // Started here without open() because rowIntent needs main as the context.
        main = startMain();
        ImageDetailsActivity gif = loaded(Robolectric.buildActivity(ImageDetailsActivity.class, rowIntent(10009))
                .setup().get());
        gif.findViewById(R.id.nav_share).performClick();
        // For item 10009 the thumbnail is the app logo drawable rather than the image URL.
        assertEquals(R.drawable.img_app_logo, pick(2, SHARE_MEDIA.QQ).getThumb().getSource());

        ImageDetailsActivity untitled = loaded(Robolectric.buildActivity(ImageDetailsActivity.class,
                rowIntent(10006)).setup().get());
        untitled.findViewById(R.id.nav_share).performClick();
        UMWeb web = pick(1, SHARE_MEDIA.WEIXIN_CIRCLE);
        // Item 10006 has no title, so the fixed slogan is used in its place.
        assertEquals("好东西绝不私藏，分享给大家，涨姿势增内涵！", web.getTitle());
    }

    /** The intent an image row's comment button builds for an item further down the feed. */
    private Intent rowIntent(int id) {
        return new Intent(main, ImageDetailsActivity.class).putExtra("DuanZiID", id).putExtra("enterType", 2);
    }

    @Test
    public void shareFromVideoDetailsWhoseCoverIsNotFetchedYet() throws Exception {
        Activity d = open(VideoDetailsActivity.class, 1, R.id.video_list_view, R.id.video_card_ll);
        // Clearing Fresco's memory caches means the cover is not held in memory; the share must
        // still carry a Bitmap thumbnail.
        Fresco.getImagePipeline().clearMemoryCaches();
        d.findViewById(R.id.nav_share).performClick();
        UMWeb web = pick(1, SHARE_MEDIA.WEIXIN_CIRCLE);
        assertEquals(item.getShareURL(), web.getUrl());
        assertEquals(item.getTitle(), web.getTitle());
        assertTrue(web.getThumb().getSource() instanceof Bitmap);
    }

    @Test
    public void shareFromTextDetailsToQq() throws Exception {
        Activity d = open(PassageDetailsActivity.class, 2, R.id.passage_list_view, R.id.passage_card_ll);
        d.findViewById(R.id.nav_share).performClick();
        UMWeb web = pick(2, SHARE_MEDIA.QQ);
        assertEquals(item.getShareURL(), web.getUrl());
        // From text details to QQ the title is fixed, the text itself becomes the description and
        // the logo is the thumbnail.
        assertEquals("辣眼睛", web.getTitle());
        assertEquals(item.getTextContent(), web.getDescription());
        assertEquals(R.drawable.img_app_logo, web.getThumb().getSource());
    }

    // ---- helpers ----

    /** Taps the card of the first row of feed `page` and starts the details screen with the intent it built. */
    private <T extends Activity> T open(Class<T> type, int page, int listId, int cardId) throws Exception {
        main = startMain();
        ListView list = feed(main, page, listId);
        item = itemOf(list, 0);
        list.getChildAt(0).findViewById(cardId).performClick();
        // The activity is not started automatically under Robolectric; the recorded intent is
        // built into the screen by hand and kept for reopening.
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return loaded(Robolectric.buildActivity(type, intent).setup().get());
    }

    private static <T extends Activity> T loaded(final T details) throws Exception {
        // The author-name view is chosen by screen type, with text details as the fallback.
        final int name = details instanceof ImageDetailsActivity ? R.id.detailImg_user_name
                : details instanceof VideoDetailsActivity ? R.id.detailVideo_user_name : R.id.detailPsg_user_name;
        // An empty author name means the details have not filled in yet.
        waitUntil("the details", () -> ((TextView) details.findViewById(name)).getText().length() > 0);
        return details;
    }
}
