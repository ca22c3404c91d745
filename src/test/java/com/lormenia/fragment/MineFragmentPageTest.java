/*
 * Tests the Mine page against StubServer, which setUp starts before each test. The properties
 * qq.account, qq.avatar and wechat.account choose the account, avatar and sign-in outcome, and
 * tearDown clears them so they do not carry into the next test. The register and collect helpers
 * seed the server with encrypted form POSTs, and serverUser reads the server's user list back.
 * Each test then checks the screen, the UserData and collectData preferences and the server's
 * record. Most helpers are public and wait through AppTest.waitUntil because the sign-in replies
 * arrive asynchronously.
 */
package com.lormenia.fragment;

import static com.lormenia.testsupport.AppTest.getFromServer;
import static com.lormenia.testsupport.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.activity.MainActivity;
import com.lormenia.server.StubServer;
import com.lormenia.util.EncryptionAES;
import com.lormenia.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/** The Mine page: QQ and WeChat sign-in, sign out and clear cache. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentPageTest {
    /**
     * Sent as ulogo by register and set as qq.avatar; the QQ test expects the server's UserLogo to
     * equal it.
     */
    private static final String AVATAR = "http://api.example/media/avatar6.png";

    @Before
    public void setUp() {
        StubServer.launch();
    }

    @After
    public void tearDown() {
        // Clearing the properties matters because a test run without qq.account expects the QQ
        // sign-in to be cancelled.
        System.clearProperty("qq.account");
        System.clearProperty("qq.avatar");
        System.clearProperty("wechat.account");
    }

    @Test
    public void qqSignInShowsTheUserRegistersItAndPullsItsCollectFlags() throws Exception {
        String nick = newNick();
        String openId = qqOpenId(nick);
        // The user already collected an item on another phone, under an older name.
        int userId = register("old name", openId, "2");
        // Item 20003 falls in category 22 in collect (20003 / 10000 = 2).
        collect(userId, openId, 20003);
        System.setProperty("qq.avatar", AVATAR);

        final MainActivity main = signInWithQQ(nick);
        // Collect flags are stored under the item id as a string key, set to true.
        waitUntil("collect flags", () -> prefs("collectData").getBoolean("20003", false));

        assertEquals(nick, ((TextView) main.findViewById(R.id.mine_user_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.already_loading_ll).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sign_out_rl).getVisibility());
        // After sign-in, a tap at the WeChat button's position must not reach it, because the
        // signed-in panel lies over it.
        assertFalse("the signed-in panel covers the sign-in buttons", weChatButtonTakesATap(main));
        waitUntil("avatar", () -> ((ImageView) main.findViewById(R.id.mine_avatar_image)).getDrawable()
                instanceof RoundedBitmapDisplayer.RoundedDrawable);
        JSONObject user = serverUser(openId);
        // The same UserId as the earlier registration, so sign-in reuses the record with that
        // third id; the name is replaced by the new nick.
        assertEquals(userId, user.getInt("UserId"));
        assertEquals("2", user.getString("FromType"));
        assertEquals(nick, user.getString("UserName"));
        assertEquals(AVATAR, user.getString("UserLogo"));
        SharedPreferences data = prefs("UserData");
        // isLogin holds 2 after a QQ sign-in and 1 after a WeChat one, matching FromType.
        assertEquals(2, data.getInt("isLogin", 0));
        assertEquals(userId, data.getInt("UserId", 0));
        assertEquals(openId, data.getString("userThirID", ""));
        assertTrue(signInLogged("provider=QQ puid=" + userId));
    }

    @Test
    public void qqSignInWithNoAccountIsCancelledAndTheUserStaysSignedOut() throws Exception {
        MainActivity main = openMine();
        // No qq.account property is set here, so the sign-in is cancelled.
        main.findViewById(R.id.qq_loading_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.already_loading_ll).getVisibility());
        // With isLogin absent or 0, the user is signed out.
        assertEquals(0, prefs("UserData").getInt("isLogin", 0));
    }

    @Test
    public void weChatSignInGoesThroughWXEntryActivityAndRegistersTheUser() throws Exception {
        // FromType "1" is the value WeChat sign-in is later checked to store.
        int userId = register("old name", "uWx-alice-0001", "1");
        collect(userId, "uWx-alice-0001", 10005);
        System.setProperty("wechat.account", "alice");
        final MainActivity main = openMine();

        main.findViewById(R.id.weixin_loading_ll).performClick();
        // The tap must have started WXEntryActivity; getNextStartedActivity returns that intent,
        // which is then replayed through a full lifecycle.
        Intent auth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), auth.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, auth).setup().get();
        // The entry activity hands the account from wechat.account to the Mine page through this
        // static field and then finishes itself.
        assertEquals("alice", MineFragmentPage.weChatCode);
        assertTrue(entry.isFinishing());

        waitUntil("sign-in", () -> prefs("UserData").getInt("UserId", 0) == userId
                && prefs("collectData").getBoolean("10005", false));
        // The shown and stored name differs from the "old name" registered above, so it comes from
        // the sign-in, not from the earlier record.
        assertEquals("Alice", ((TextView) main.findViewById(R.id.mine_user_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sign_out_rl).getVisibility());
        JSONObject user = serverUser("uWx-alice-0001");
        assertEquals("1", user.getString("FromType"));
        assertEquals("Alice", user.getString("UserName"));
        assertEquals("http://api.example/media/avatar7.png", user.getString("UserLogo"));
        assertEquals(1, prefs("UserData").getInt("isLogin", 0));
        assertEquals("uWx-alice-0001", prefs("UserData").getString("userThirID", ""));
    }

    @Test
    public void aRecreatedScreenListensForTheWeChatSignInOnceAndAClosedOneNoMore() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreating the activity must leave exactly one receiver for the "authlogin" broadcast,
        // not one per instance.
        main.recreate();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("authlogin")).size());
        // Destroying the activity must unregister that receiver.
        main.pause().stop().destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("authlogin")).size());
    }

    @Test
    public void weChatSignInWithoutWeChatSaysItIsNotInstalled() throws Exception {
        MainActivity main = openMine();
        // Without the wechat.account property, the tap only shows a toast and starts no activity.
        main.findViewById(R.id.weixin_loading_ll).performClick();

        assertEquals("未检测到微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signOutClearsTheUserAndItsCollectFlags() throws Exception {
        String nick = newNick();
        String openId = qqOpenId(nick);
        collect(register(nick, openId, "2"), openId, 30002);
        MainActivity main = signInWithQQ(nick);
        waitUntil("collect flags", () -> prefs("collectData").getBoolean("30002", false));

        main.findViewById(R.id.sign_out_rl).performClick();

        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.already_loading_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.sign_out_rl).getVisibility());
        assertTrue(weChatButtonTakesATap(main));
        // Sign-out removes the isLogin key instead of setting it to 0.
        assertFalse(prefs("UserData").contains("isLogin"));
        assertTrue(prefs("collectData").getAll().isEmpty());
    }

    @Test
    public void clearCacheShowsTheSizeCleansTheCacheAndShowsTheNewSize() throws Exception {
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        try (OutputStream out = new FileOutputStream(junk)) {
            // 3 × 1024 × 1024 = 3145728 bytes, shown as 3.0MB, so the size text divides by 1024
            // twice.
            out.write(new byte[3 * 1024 * 1024]);
        }
        MainActivity main = openMine();
        TextView size = (TextView) main.findViewById(R.id.clean_rom_tv);
        assertEquals("清理缓存（已使用3.0MB）", size.getText().toString());

        main.findViewById(R.id.clean_rom_rl).performClick();

        assertFalse(junk.exists());
        // The cache file is deleted and the recomputed size shows 0K.
        assertEquals("清理缓存（已使用0K）", size.getText().toString());
    }

    // ---- helpers, also used by the My collection and feedback tests ----

    /** Starts the app and taps 我的 in the bottom bar. */
    public static MainActivity openMine() {
        // setup() runs create, start and resume, so the views exist before the bottom-bar tap.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The Mine fragment is looked up by the tag "mine" and must be visible after the tap.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("mine").isVisible());
        return main;
    }

    /** Signs in through the Mine page's QQ button and waits until adduser has answered. */
    public static MainActivity signInWithQQ(String nick) throws Exception {
        // Must be set before the tap, since the sign-in takes its account from this property.
        System.setProperty("qq.account", nick);
        MainActivity main = openMine();
        main.findViewById(R.id.qq_loading_ll).performClick();
        // adduser's reply removes the third id, stores UserId, then the third id again.
        waitUntil("QQ sign-in", () -> prefs("UserData").getInt("UserId", 0) != 0
                && !prefs("UserData").getString("userThirID", "").isEmpty());
        return main;
    }

    /** A QQ nickname no other test uses, so its user starts with an empty collection. */
    public static String newNick() {
        // A random 8-hex-character suffix, such as q7-3f9a0c1e, so no two tests share a user.
        return "q7-" + UUID.randomUUID().toString().substring(0, 8);
    }

    public static String qqOpenId(String nick) {
        // nameUUIDFromBytes is deterministic, so the same nick always gives the same 32 uppercase
        // hex characters; the QQ test checks that the app stores exactly this value as userThirID.
        return UUID.nameUUIDFromBytes(("qq:" + nick).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").toUpperCase();
    }

    public static SharedPreferences prefs(String file) {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, 0);
    }

    /** Registers a user as the app's adduser does; returns its UserId. */
    public static int register(String name, String thirdId, String ftype) throws Exception {
        // Every field except ftype is encrypted with EncryptionAES, and the reply is decrypted
        // before its UserId is parsed.
        String reply = post("http://api.app-backend.example/appcomment/adduser",
                "uname", EncryptionAES.Encrypt(name), "ulogo", EncryptionAES.Encrypt(AVATAR),
                "uThirdId", EncryptionAES.Encrypt(thirdId), "ftype", ftype);
        return new JSONObject(EncryptionAES.Decrypt(reply)).getInt("UserId");
    }

    /** Adds an item to the user's collection with a signed addjokecollect request. */
    public static void collect(int userId, String thirdId, int itemId) throws Exception {
        // The signed time has minute precision, and sign is that same string encrypted.
        String time = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        // The category comes from the ten-thousands digit: 1xxxx gives 21, 2xxxx gives 22, and
        // anything else gives 20, so 30002 goes to 20.
        int category = itemId / 10000 == 1 ? 21 : itemId / 10000 == 2 ? 22 : 20;
        // The server's whole reply must be the text "200".
        assertEquals("200", post("http://api.jokes.example/appcomment/addjokecollect",
                "userid", "" + userId, "newsid", "" + itemId, "categoryid", "" + category, "time", time,
                "thirdid", thirdId, "sign", EncryptionAES.Encrypt(time)));
    }

    public static JSONObject serverUser(String thirdId) throws Exception {
        JSONArray users = new JSONArray(getFromServer("/stub/users"));
        for (int i = 0; i < users.length(); i++) {
            // optString yields "" for a user without ThirdId, so such entries never match.
            if (thirdId.equals(users.getJSONObject(i).optString("ThirdId"))) {
                return users.getJSONObject(i);
            }
        }
        // A missing user fails the test instead of returning null.
        throw new AssertionError("no user " + thirdId);
    }

    /** A form POST to the backend stand-in (through the proxy properties); form given as name, value... */
    private static String post(String url, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // Takes name, value pairs and URL-encodes only the values, so ("a", "x y", "b", "1")
        // becomes a=x+y&b=1; an odd count of arguments throws on form[i + 1].
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // For a status of 400 or above, the error stream is read instead, so the body is returned
        // for failures as well.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps the screen where the WeChat button lies (WeChat is not installed); true if the button got the tap. */
    private static boolean weChatButtonTakesATap(MainActivity main) {
        // Clears earlier toasts so only one raised by this tap counts.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idle();
        View button = main.findViewById(R.id.weixin_loading_ll);
        int[] at = new int[2];
        // Window coordinates are used because the events are dispatched to the decor view at the
        // top of the window.
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        View screen = main.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The not-installed toast appears only when the button itself handled the tap.
        return "未检测到微信".equals(ShadowToast.getTextOfLatestToast());
    }

    private static boolean signInLogged(String what) {
        // Looks for the sign-in event in the log entries under the MobclickAgent tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.contains(what)) {
                return true;
            }
        }
        return false;
    }
}
