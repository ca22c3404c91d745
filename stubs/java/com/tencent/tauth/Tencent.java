/* Stand-in for the QQ connect SDK (not served by any registry). login() signs in the account named
   by the system property qq.account (its value is the nickname); with none set the listener gets
   onCancel. As with the real SDK, a successful login comes back through the activity result:
   the activity's onActivityResult(11101, RESULT_OK, data) is called on the main thread, and
   handleResultData(data, listener) hands the login JSON to the listener. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Tencent {

    private static final String TAG = "Tencent";
    /** Request code of the login activity result. */
    public static final int REQUEST_LOGIN = 11101;
    /** Intent extra holding the login JSON. */
    public static final String EXTRA_LOGIN_RESULT = "qq_login_result";

    private final String appId;
    private String accessToken;
    private String openId;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return accessToken != null && !accessToken.isEmpty() && openId != null
                && System.currentTimeMillis() < expiresAt;
    }

    /**
     * scope is ignored: the real SDK asks for the permissions it names, while here every login
     * gets the same fields.
     */
    public int login(final Activity activity, String scope, final IUiListener listener) {
        final String nickname = System.getProperty("qq.account");
        Handler main = new Handler(Looper.getMainLooper());
        if (nickname == null || nickname.isEmpty()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel();
                }
            });
            return 0;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
            json.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            json.put("expires_in", "7776000");
            json.put("openid", openIdOf(nickname));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final Intent data = new Intent();
        data.putExtra(EXTRA_LOGIN_RESULT, json.toString());
        main.post(new Runnable() {
            @Override
            public void run() {
                deliverResult(activity, data, listener);
            }
        });
        return 0;
    }

    /** Calls the activity's onActivityResult as the QQ app's answer would; falls back to the listener. */
    private static void deliverResult(Activity activity, Intent data, IUiListener listener) {
        Class<?> c = activity.getClass();
        while (c != null) {
            try {
                Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, REQUEST_LOGIN, Activity.RESULT_OK, data);
                return;
            } catch (NoSuchMethodException e) {
                c = c.getSuperclass();
            } catch (Exception e) {
                Log.w(TAG, "onActivityResult failed", e);
                return;
            }
        }
        handleResultData(data, listener);
    }

    /** Hands the login JSON carried by a login result to the listener. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        String result = data == null ? null : data.getStringExtra(EXTRA_LOGIN_RESULT);
        if (result == null) {
            listener.onError(new UiError(-6, "no login result", null));
            return false;
        }
        try {
            listener.onComplete(new JSONObject(result));
            return true;
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad login result", result));
            return false;
        }
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
        expiresAt = 0;
    }

    public void setAccessToken(String token, String expiresIn) {
        this.accessToken = token;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            Log.w(TAG, "bad expires_in " + expiresIn);
        }
        this.expiresAt = System.currentTimeMillis() + seconds * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public QQToken getQQToken() {
        QQToken token = new QQToken(appId);
        token.setAccessToken(accessToken);
        token.setOpenId(openId);
        return token;
    }

    /** Stable per nickname: 32 upper-case hex digits. */
    static String openIdOf(String nickname) {
        return UUID.nameUUIDFromBytes(("qq:" + nickname).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").toUpperCase();
    }
}
