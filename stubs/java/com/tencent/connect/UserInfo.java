/* Stand-in for the QQ connect SDK (not served by any registry): the user-info request. It answers
   with the account named by the system property qq.account (nickname) and qq.avatar (avatar URL),
   on the main thread; with no account, or no token, it reports an error. */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String nickname = System.getProperty("qq.account");
        final String avatar = System.getProperty("qq.avatar", "");
        final boolean signedIn = nickname != null && !nickname.isEmpty()
                && token != null && token.getAccessToken() != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!signedIn) {
                    listener.onError(new UiError(-1, "not signed in", null));
                    return;
                }
                // Only these keys are set; the real SDK's answer also carries gender, city and
                // more figure URLs.
                JSONObject json = new JSONObject();
                try {
                    json.put("ret", 0);
                    json.put("nickname", nickname);
                    json.put("figureurl_qq_2", avatar);
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                    return;
                }
                listener.onComplete(json);
            }
        });
    }
}
