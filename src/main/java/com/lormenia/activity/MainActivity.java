/*
 * Hosts the home and mine pages in one container and switches between them with the bottom radio
 * bar. The three static maps hold like or dislike choices per item for the life of the process and
 * can be reached from other screens. Activity results are passed both to the mine page and to the
 * Umeng share SDK.
 */
package com.lormenia.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.widget.RadioGroup;

import com.lormenia.R;
import com.lormenia.activity.base.BaseActivity;
import com.lormenia.fragment.HomeFragmentPage;
import com.lormenia.fragment.MineFragmentPage;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * 主界面: 首页和我的两个Fragment, 底栏切换
 */
public class MainActivity extends BaseActivity {
    // 详情页的点赞/踩记录 (1 点赞, 2 踩), 只保存在内存中
    public static Map<Integer, Integer> imgPressType = new HashMap<>();
    /**
     * Same scheme as imgPressType, for videos and for text items; all three are static plain
     * HashMaps, so they are shared across activities and are lost when the process ends.
     */
    public static Map<Integer, Integer> videoPressType = new HashMap<>();
    public static Map<Integer, Integer> passagePressType = new HashMap<>();

    private RadioGroup bottomBar;
    private HomeFragmentPage homeFragment;
    private MineFragmentPage mineFragment;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initView() {
        bottomBar = (RadioGroup) findViewById(R.id.main_bottom_bar);
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the FragmentManager restores the fragments under their tags, so they
        // are looked up first rather than added again.
        homeFragment = (HomeFragmentPage) fm.findFragmentByTag("home");
        mineFragment = (MineFragmentPage) fm.findFragmentByTag("mine");
        if (homeFragment == null || mineFragment == null) {
            // Both pages are added once and switched with hide/show, so their views and state
            // are kept.
            homeFragment = new HomeFragmentPage();
            // The tags used here must match the lookups above for the restore path to find them.
            mineFragment = new MineFragmentPage();
            fm.beginTransaction()
                    .add(R.id.main_container, homeFragment, "home")
                    .add(R.id.main_container, mineFragment, "mine")
                    .hide(mineFragment)
                    .commit();
        }
    }

    @Override
    public void setListener() {
        bottomBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves both pages as they are.
                if (checkedId == R.id.main_tab_home) {
                    getSupportFragmentManager().beginTransaction().hide(mineFragment).show(homeFragment).commit();
                } else if (checkedId == R.id.main_tab_mine) {
                    getSupportFragmentManager().beginTransaction().hide(homeFragment).show(mineFragment).commit();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ登录(11101)由MineFragmentPage处理, 分享结果交给友盟
        if (mineFragment != null) {
            mineFragment.onActivityResult(requestCode, resultCode, data);
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
