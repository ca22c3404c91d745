/*
 * Builds the home screen: a row of five tab buttons over a ViewPager holding five child pages,
 * kept in step in both directions. A tab click checks its button, and the group's check listener
 * moves the pager to the page with the same index. A swipe checks the matching button through
 * onPageSelected. Both paths set the selected tab's text size to 16 and the other four to 14. The
 * shared clickCount is reset on each selection change and raised on clicks and on start, so a
 * repeated tap on one of the first three tabs auto-refreshes that page.
 */
package com.lormenia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lormenia.R;
import com.lormenia.adapter.VideoPageAdapter;
import com.lormenia.fragment.base.BaseFragment;
import com.lormenia.fragment.home.CartoonFragmentPage;
import com.lormenia.fragment.home.ImageFragmentPage;
import com.lormenia.fragment.home.LiveFragmentPage;
import com.lormenia.fragment.home.PassageFragmentPage;
import com.lormenia.fragment.home.VideoFragmentPage;

import java.util.ArrayList;
import java.util.List;

/***
 *  首页 - ViewPager多页切换
 */

public class HomeFragmentPage extends BaseFragment {
    /**
     * Root inflated in onLayoutView and returned to the base class.
     */
    private View view;
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    /**
     * After the setup loop this holds only the last button created; the click listener works from
     * the clicked view v, not from this field.
     */
    private RadioButton rb;
    /**
     * Clicks since the last selection change. It is raised by onClick and onStart and set to 0 by
     * onCheckedChanged. Because it is not reset after a refresh, every further tap on the same tab
     * keeps it at 2 or more and refreshes again.
     */
    private int clickCount = 0;
    // 存放Fragment的列表
    private List<Fragment> mFragmentList = new ArrayList<>();
    // Radio按钮内容
    private String[] radioBtnTextArray = {"图片", "视频", "段子", "直播", "漫画"};

    @Override
    protected View onLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_fragment_page, null);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.rg_top_navigation);
        mViewPager = (ViewPager) view.findViewById(R.id.id_vp_content);
        // 初始化Fragment数据
        ImageFragmentPage imageFragment = new ImageFragmentPage();
        VideoFragmentPage videoFragment = new VideoFragmentPage();
        PassageFragmentPage passageFragment = new PassageFragmentPage();
        LiveFragmentPage liveFragment = new LiveFragmentPage();
        CartoonFragmentPage cartoonFragment = new CartoonFragmentPage();
        // 放入到集合中
        mFragmentList.add(imageFragment);
        // List order is the tab order: index 0 is images and index 4 is cartoons. The adapter
        // shows the pages in this order.
        mFragmentList.add(videoFragment);
        mFragmentList.add(passageFragment);
        mFragmentList.add(liveFragment);
        mFragmentList.add(cartoonFragment);
        // 初始化ViewPager适配器
        HomeFragmentAdapter myFragmentAdapter = new HomeFragmentAdapter(getChildFragmentManager(), mFragmentList);
        // Child fragments go through getChildFragmentManager so the pages live inside this
        // fragment rather than directly in the activity.
        mViewPager.setAdapter(myFragmentAdapter);
        // Five buttons, matching the five texts and the five pages. Each gets id i, so a button's
        // id equals its page index. Each width is getScreenWidth() / 5 with integer division; for
        // example, 1082 gives 216 per button and leaves 2 pixels unused.
        for (int i = 0; i < 5; i++) {
            // 设置RadioButton的宽
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(getScreenWidth() / 5, ViewGroup.LayoutParams.MATCH_PARENT);
            // 声明RadioButton布局
            rb = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.home_radio_btn, null);
            // 给RadioButton设置唯一id
            rb.setId(i);
            // 设置RadioButton内容
            rb.setText(radioBtnTextArray[i]);
            // 将RadioButton添加进RadioGroup中
            mRadioGroup.addView(rb, params);
            // The double-tap-to-refresh logic below depends on the order of events. The group
            // checks the clicked button and fires onCheckedChanged, which resets clickCount to 0, before
            // this onClick runs. So the first click on a new tab leaves clickCount at 1, and a later
            // click on the same tab, which changes no selection, raises it to 2 and triggers a
            // refresh.
            rb.setOnClickListener(new View.OnClickListener() {
                // 点击RadioButton的监听
                @Override
                public void onClick(View v) {
                    ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId())).setTextSize(16);
                    // The clicked button is already checked, so id equals the checked id and the
                    // offsets below reach the other four buttons. For example, clicking tab 2 sets
                    // ids 0 and 1 (minus 1 and 2) and ids 3 and 4 (plus 1 and 2) to 14.
                    int id = v.getId();
                    switch (id) {
                        case 0:
                            for (int i = 1; i <= 4; i++) {
                                ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId() + i)).setTextSize(14);
                            }
                            break;
                        case 1:
                            ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId() - 1)).setTextSize(14);
                            for (int i = 1; i <= 3; i++) {
                                ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId() + i)).setTextSize(14);
                            }
                            break;
                        case 2:
                            ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId() - 2)).setTextSize(14);
                            ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId() - 1)).setTextSize(14);
                            for (int i = 1; i <= 2; i++) {
                                ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId() + i)).setTextSize(14);
                            }
                            break;
                        case 3:
                            for (int i = 1; i <= 3; i++) {
                                ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId() - i)).setTextSize(14);
                            }
                            ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId() + 1)).setTextSize(14);
                            break;
                        case 4:
                            for (int i = 1; i <= 4; i++) {
                                ((RadioButton) getActivity().findViewById(mRadioGroup.getCheckedRadioButtonId() - i)).setTextSize(14);
                            }
                            break;
                        default:
                            break;
                    }
                    // Counts this tap. A tap that changed the selection was reset to 0 first, so
                    // it ends at 1; a repeat tap on the selected tab reaches 2.
                    clickCount++;
                    if (clickCount >= 2) {
                        // Only tabs 0 to 2 have a refresh case; repeat taps on tabs 3 and 4 resize
                        // text and do nothing else.
                        switch (id) {
                            case 0:
                                // The refresh is posted 100 ms later on the page's static
                                // pull-to-refresh layout rather than run at once.
                                ImageFragmentPage.mPtrFrameLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageFragmentPage.mPtrFrameLayout.autoRefresh();
                                    }
                                }, 100);
                                break;
                            case 1:
                                VideoFragmentPage.mPtrFrameLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        VideoFragmentPage.mPtrFrameLayout.autoRefresh();
                                    }
                                }, 100);
                                break;
                            case 2:
                                PassageFragmentPage.mPtrFrameLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        PassageFragmentPage.mPtrFrameLayout.autoRefresh();
                                    }
                                }, 100);
                                break;

                        }
                    }
                }
            });
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page other than index 1 stops video playback through the adapter, so leaving
                // the video page halts it.
                if (position != 1) {
                    VideoPageAdapter.stopVideo();
                }
                // 每次划动viewpager时都找到相应的RadioButton
                RadioButton rb = (RadioButton) mRadioGroup.getChildAt(position);
                // Checking the button fires onCheckedChanged once onStart has set the listener.
                // That resets clickCount, so a swipe counts as a selection change, and calls
                // setCurrentItem with this same position.
                rb.setChecked(true);
                rb.setTextSize(16);
                // Same sizing as the click handler, but it finds buttons by child index in the
                // group instead of by id. Because ids were set to child indexes, both handlers
                // reach the same buttons.
                switch (position) {
                    case 0:
                        for (int i = 1; i <= 4; i++) {
                            RadioButton otherButton = (RadioButton) mRadioGroup.getChildAt(position + i);
                            otherButton.setTextSize(14);
                        }
                        break;

                    case 1:
                        RadioButton leftButton = (RadioButton) mRadioGroup.getChildAt(position - 1);
                        leftButton.setTextSize(14);
                        for (int i = 1; i <= 3; i++) {
                            RadioButton otherButton = (RadioButton) mRadioGroup.getChildAt(position + i);
                            otherButton.setTextSize(14);
                        }
                        break;
                    case 2:
                        RadioButton firstLeftButton = (RadioButton) mRadioGroup.getChildAt(position - 1);
                        firstLeftButton.setTextSize(14);
                        RadioButton secondLeftButton = (RadioButton) mRadioGroup.getChildAt(position - 2);
                        secondLeftButton.setTextSize(14);
                        for (int i = 1; i <= 2; i++) {
                            RadioButton otherButton = (RadioButton) mRadioGroup.getChildAt(position + i);
                            otherButton.setTextSize(14);
                        }
                        break;
                    case 3:
                        for (int i = 1; i <= 3; i++) {
                            RadioButton otherButton = (RadioButton) mRadioGroup.getChildAt(position - i);
                            otherButton.setTextSize(14);
                        }
                        RadioButton rightButton = (RadioButton) mRadioGroup.getChildAt(position + 1);
                        rightButton.setTextSize(14);
                        break;
                    case 4:
                        for (int i = 1; i <= 4; i++) {
                            RadioButton otherButton = (RadioButton) mRadioGroup.getChildAt(position - i);
                            otherButton.setTextSize(14);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The base class receives this root after the pager, buttons and listeners are wired.
        return view;
    }

    /**
     * 默认选中第一个RadioButton
     */
    @Override
    protected void initView(View container) {
        // Selects the first tab, id 0, which is also page 0.
        mRadioGroup.check(0);
    }

    /**
     * Fragment可见时调用
     */
    @Override
    public void onStart() {
        // Each start runs the increment and replaces the check listener below, so a return to this
        // fragment begins with one more count.
        super.onStart();
        // After start, clickCount is already 1. As long as no selection change resets it, the first
        // click on the already-selected tab reaches 2 and refreshes that page.
        clickCount++;
        // Only one check listener exists at a time; setting it again in each onStart replaces the
        // previous one.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                clickCount = 0;
                // checkedId is used directly as the page index because the buttons were given ids
                // 0 to 4 in page order.
                mViewPager.setCurrentItem(checkedId);
            }
        });
    }
}
