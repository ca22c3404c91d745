/*
 * Opens image details from the image feed of a freshly started main screen, and checks what they
 * show against the feed item and the stub server's counts. Rows are chosen with row(), which skips
 * items whose id is a key in MainActivity.imgPressType, so the chosen item has (or lacks) a top
 * comment and no vote recorded. The view clicked in the row decides how the screen opens: the
 * comment icon scrolls to the comments, while the card stays at the top. The last test opens
 * details from details and follows the home button back to main.
 */
package com.lormenia.activity;

import static com.lormenia.activity.DetailsScreens.*;
import static com.lormenia.testsupport.AppTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.lormenia.R;
import com.lormenia.net.bean.GeneralModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Image details, opened from the image feed's rows. */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailsActivityTest {
    private MainActivity main;
    private ListView feed;

    @Before
    public void openImageFeed() throws Exception {
        main = startMain();
        // Tab 0 is the image feed; feed() returns once its first page is in the adapter.
        feed = feed(main, 0, R.id.image_list_view);
    }

    @After
    public void close() {
        destroyAll();
    }

    /**
     * Clicks the given view of the given row, checks that the started intent targets
     * ImageDetailsActivity, builds it and waits until the user name is filled.
     */
    private ImageDetailsActivity open(int position, int viewId) throws Exception {
        return details(ImageDetailsActivity.class, click(main, feed, position, viewId), R.id.detailImg_user_name);
    }

    @Test
    public void commentIconOfAnImageRowOpensItsDetailsFromTheServerScrolledToTheComments() throws Exception {
        // A row with a top comment, so assertComments can find that comment among the details'
        // comments.
        int position = row(feed, true, MainActivity.imgPressType);
        GeneralModule item = item(feed, position);
        ImageDetailsActivity details = open(position, R.id.image_comment_ll);

        assertEquals(item.getTitle(), text(details, R.id.detailImg_text_content));
        assertEquals(item.getUserName(), text(details, R.id.detailImg_user_name));
        assertCounts(details, item.getDuanZiID(), R.id.detailImg_good_count, R.id.detailImg_bad_count,
                R.id.detailImg_comment_count, R.id.detailImg_share_count);
        assertTrue(shown(details, R.id.comment_sv));
        assertFalse(shown(details, R.id.img_isLoading));
        // Opened from the feed, the details hide the home button.
        assertFalse(shown(details, R.id.nav_home));
        assertComments(details, item);
        // After the screen's delayed scroll, the position equals the comments' top capped at the
        // scroll view's maximum: a top of 900, with 1500 of content under a 1000-tall view, gives
        // min(900, 500) = 500.
        assertEquals(commentsTop(details, R.id.comment_sv), scrollAfterLoad(details, R.id.comment_sv));
    }

    @Test
    public void theCardKeepsTheTopAndAnItemWithoutCommentsShowsNoComment() throws Exception {
        int position = row(feed, true, MainActivity.imgPressType);
        ImageDetailsActivity fromCard = open(position, R.id.image_card_ll);
        assertComments(fromCard, item(feed, position));
        // Opened from the card, the delayed scroll leaves the screen at 0.
        assertEquals(0, scrollAfterLoad(fromCard, R.id.comment_sv));

        // For an item without a top comment, the no-comment view shows instead of the list.
        ImageDetailsActivity noComments = open(row(feed, false, MainActivity.imgPressType), R.id.image_comment_ll);
        assertTrue(shown(noComments, R.id.no_comment_ll));
        assertFalse(shown(noComments, R.id.details_comment_list));
    }

    @Test
    public void itsCommentCountOpensItAgainWithTheHomeButtonWhichOpensMain() throws Exception {
        int position = row(feed, true, MainActivity.imgPressType);
        ImageDetailsActivity first = open(position, R.id.image_card_ll);
        Intent again = click(first, R.id.detailImg_comment_ll);
        // The details' own comment count starts the same screen again for the same item, passed in
        // the DuanZiID extra.
        assertEquals(item(feed, position).getDuanZiID(), again.getIntExtra("DuanZiID", 0));
        ImageDetailsActivity second = details(ImageDetailsActivity.class, again, R.id.detailImg_user_name);
        assertTrue(shown(second, R.id.nav_home));

        Intent home = click(second, R.id.nav_home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Going home starts main and finishes this details screen.
        assertTrue(second.isFinishing());
    }
}
