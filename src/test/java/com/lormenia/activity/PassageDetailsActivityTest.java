/*
 * Robolectric tests for the text-details screen opened from rows of the main screen's text feed.
 * Before each test, the main screen starts and its page 2 list is fetched. After each test, every
 * screen is destroyed. One test checks that the details show the row's text, user, counts, hot
 * videos and comments, and open scrolled to the comments. The other checks the no-comment panel,
 * and that tapping the comment count opens a second details screen whose home button starts the
 * main screen.
 */
package com.lormenia.activity;

import static com.lormenia.activity.DetailsScreens.*;
import static com.lormenia.testsupport.AppTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.lormenia.R;
import com.lormenia.net.bean.GeneralModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Text details, opened from the text feed's rows. */
@RunWith(RobolectricTestRunner.class)
public class PassageDetailsActivityTest {
    private MainActivity main;
    private ListView feed;

    @Before
    public void openTextFeed() throws Exception {
        main = startMain();
        // Page 2 of the main screen's pager holds the text list, and both tests pick their row
        // from it.
        feed = feed(main, 2, R.id.passage_list_view);
    }

    @After
    public void close() {
        destroyAll();
    }

    private PassageDetailsActivity open(Intent intent) throws Exception {
        return details(PassageDetailsActivity.class, intent, R.id.detailPsg_user_name);
    }

    @Test
    public void commentIconOfATextRowOpensItsDetailsFromTheServerScrolledToTheComments() throws Exception {
        // The boolean is true here and false in the other test, which then expects the no-comment
        // panel, so it selects whether the chosen row has comments.
        int position = row(feed, true, MainActivity.passagePressType);
        // The item is read from the feed before the click, so the expected values come from the
        // row and not from the screen under test.
        GeneralModule item = item(feed, position);
        PassageDetailsActivity details = open(click(main, feed, position, R.id.passage_comment_ll));

        assertEquals(item.getTextContent(), text(details, R.id.detailPsg_text_content));
        assertEquals(item.getUserName(), text(details, R.id.detailPsg_user_name));
        assertCounts(details, item.getDuanZiID(), R.id.detailPsg_good_count, R.id.detailPsg_bad_count,
                R.id.detailPsg_comment_count, R.id.detailPsg_share_count);
        assertTrue(((GridView) details.findViewById(R.id.detail_hot_video)).getAdapter().getCount() > 0);
        // A details screen opened straight from the feed hides the home button; only the one
        // opened from another details screen shows it.
        assertFalse(shown(details, R.id.nav_home));
        assertComments(details, item);
        // The scroll offset once loading ends must equal the top of the comment section.
        assertEquals(commentsTop(details, R.id.comment_sv), scrollAfterLoad(details, R.id.comment_sv));
    }

    @Test
    public void aTextWithoutCommentsShowsNoCommentAndItsCommentCountOpensItWithTheHomeButton() throws Exception {
        int position = row(feed, false, MainActivity.passagePressType);
        PassageDetailsActivity first = open(click(main, feed, position, R.id.passage_card_ll));
        assertTrue(shown(first, R.id.no_comment_ll));
        assertFalse(shown(first, R.id.details_comment_list));

        Intent again = click(first, R.id.detailPsg_comment_ll);
        // The id travels under the "DuanZiID" extra; the default of 0 makes a missing extra fail
        // the comparison.
        assertEquals(item(feed, position).getDuanZiID(), again.getIntExtra("DuanZiID", 0));
        PassageDetailsActivity second = open(again);
        assertTrue(shown(second, R.id.nav_home));
        Intent home = click(second, R.id.nav_home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Pressing home both starts the main screen and finishes this details screen.
        assertTrue(second.isFinishing());
    }
}
