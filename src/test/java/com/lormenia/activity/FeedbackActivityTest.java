/*
 * Drives the feedback screen against the stub server, opening it through the Mine page's feedback
 * row, typing text and pressing send. The first test finds its own text among every entry
 * /stub/feedback returns and checks that the stored UserId equals the id saved in the UserData
 * prefs at sign-in. The second test counts that listing before and after a blank send, to prove
 * the blank send added nothing. The server is launched before each test, and the qq.account system
 * property is cleared after each one.
 */
package com.lormenia.activity;

import static com.lormenia.fragment.MineFragmentPageTest.newNick;
import static com.lormenia.fragment.MineFragmentPageTest.openMine;
import static com.lormenia.fragment.MineFragmentPageTest.prefs;
import static com.lormenia.fragment.MineFragmentPageTest.signInWithQQ;
import static com.lormenia.testsupport.AppTest.getFromServer;
import static com.lormenia.testsupport.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.lormenia.R;
import com.lormenia.server.StubServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** Feedback, opened from the Mine page. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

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
    public void feedbackIsSentWithTheUserIdAndConfirmed() throws Exception {
        MainActivity main = signInWithQQ(newNick());
        // The id the app saved for the signed-in user, or 0 if the key is absent.
        int userId = prefs("UserData").getInt("UserId", 0);
        FeedbackActivity screen = openFeedback(main);
        // The random suffix makes the text unique, so it picks out this test's entry among all the
        // feedback the server holds.
        String text = "q7 feedback " + UUID.randomUUID();
        ((EditText) screen.findViewById(R.id.feedback_content)).setText(text);

        screen.findViewById(R.id.feedback_send).performClick();

        // Polls until the expected text is the latest toast; only then are finishing and the
        // stored entry checked.
        waitUntil("toast", () -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        JSONArray all = new JSONArray(getFromServer("/stub/feedback"));
        // Starts at -1 rather than 0, so a missing entry cannot match the 0 that prefs return for
        // an absent key.
        int from = -1;
        // Scans every entry; if the text appeared twice, the last match would win.
        for (int i = 0; i < all.length(); i++) {
            if (text.equals(all.getJSONObject(i).getString("Content"))) {
                from = all.getJSONObject(i).getInt("UserId");
            }
        }
        assertEquals(userId, from);
    }

    @Test
    public void emptyFeedbackIsRefusedAndNothingIsSent() throws Exception {
        FeedbackActivity screen = openFeedback(openMine());
        // Counting the stored entries first lets the last check prove that the blank send added
        // none.
        int before = new JSONArray(getFromServer("/stub/feedback")).length();
        ((EditText) screen.findViewById(R.id.feedback_content)).setText("   ");

        screen.findViewById(R.id.feedback_send).performClick();
        // No reply is awaited here, so a fixed pause and then draining the main looper give any
        // request and its callbacks time to run before the checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // Text of only spaces counts as empty: the prompt toast is shown and the screen stays
        // open.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(before, new JSONArray(getFromServer("/stub/feedback")).length());
    }

    /**
     * Clicks the Mine page's feedback row and builds the screen from the intent that click
     * started.
     */
    private static FeedbackActivity openFeedback(MainActivity main) {
        main.findViewById(R.id.feedback_rl).performClick();
        return Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }
}
