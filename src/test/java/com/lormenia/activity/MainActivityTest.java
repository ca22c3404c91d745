/*
 * Checks the main screen's bottom bar, which switches between the fragments tagged home and mine,
 * one visible at a time. The home page's pager is first moved to the text tab; the test then
 * switches to mine and back. The same fragment instances under both tags, and the pager still at
 * item 2, show that switching hides and shows the fragments rather than recreating them.
 */
package com.lormenia.activity;

import static com.lormenia.fragment.HomeFragmentPageTest.tab;
import static com.lormenia.testsupport.AppTest.idle;
import static com.lormenia.testsupport.AppTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.lormenia.R;
import com.lormenia.fragment.HomeFragmentPage;
import com.lormenia.fragment.MineFragmentPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void bottomBarSwitchesBetweenHomeAndMineEachKeepingItsState() throws Exception {
        MainActivity main = startMain();
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment home = fm.findFragmentByTag("home");
        Fragment mine = fm.findFragmentByTag("mine");
        assertTrue(home instanceof HomeFragmentPage && home.isVisible());
        assertTrue(mine instanceof MineFragmentPage && !mine.isVisible());
        // Selecting tab 2 (texts) gives the home page some state to check after coming back.
        tab(main, 2).performClick();

        main.findViewById(R.id.main_tab_mine).performClick();
        // 300 ms of looper time lets the fragment switch run before visibility is read.
        idle(300);
        assertTrue(mine.isVisible());
        assertFalse(home.isVisible());

        main.findViewById(R.id.main_tab_home).performClick();
        idle(300);
        assertTrue(home.isVisible());
        assertFalse(mine.isVisible());
        // The same instances under both tags mean the switch did not replace them.
        assertSame(home, fm.findFragmentByTag("home"));
        assertSame(mine, fm.findFragmentByTag("mine"));
        assertEquals("the home page is still on the text tab", 2,
                ((ViewPager) main.findViewById(R.id.id_vp_content)).getCurrentItem());
    }
}
