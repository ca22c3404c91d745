/*
 * Shows the user's profile page: login state, avatar and name, cache size and cleanup, links to
 * collections and feedback, and sign-out, with login through WeChat or QQ. Login state lives in
 * the "UserData" shared preferences. initView and onResume read "isLogin" from there, and both
 * login paths write the user data there before posting message 1 to handler, which redraws the
 * logged-in views. WeChat login goes from a button, through an "authlogin" broadcast, to
 * getAccessToken; QQ login goes through loginListener and requestUserInfo. Both paths then
 * register the user with the backend through an encrypted form and end in requestCollectInfo,
 * which marks collected item ids in "collectData".
 */
package com.lormenia.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormenia.R;
import com.lormenia.activity.FeedbackActivity;
import com.lormenia.activity.MyCollectionActivity;
import com.lormenia.fragment.base.BaseFragment;
import com.lormenia.net.bean.GeneralModule;
import com.lormenia.util.CacheManage;
import com.lormenia.util.EncryptionAES;
import com.lormenia.util.HttpCallBackListener;
import com.lormenia.util.HttpUtil;
import com.lormenia.util.SharedPrefUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFragmentPage extends BaseFragment {
    private static final String TAG = "MineFragmentPage";
    private View view;
    private RelativeLayout cleanROM_rl;
    private TextView cleanROM_tv;
    private LinearLayout notLoadingLL, alreadyLoadingLL, weixinBtn, qqBtn;
    private RelativeLayout feedback, signOut;
    private Button myCollection;
    private ImageView userAvatar;
    private TextView userName;
    // 微信相关
    public static String weChatCode;
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Becomes true once a WeChat auth request has been sent and is never reset here; onResume
     * checks it together with isLogin.
     */
    private boolean isTouch = false;
    // 0-> 未登录 1-> 微信登录 2->QQ登录
    private int isLogin;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Created lazily by the QQ button. loginListener and requestUserInfo dereference it, so they
     * rely on that click having happened first.
     */
    private Tencent mTencent;
    //抓取集合
    public static List<GeneralModule> collectList;
    //微信实例
    private IWXAPI wechatAPI;

    @Override
    protected View onLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载布局
        view = inflater.inflate(R.layout.mine_fragment_page, null);
        // The same default avatar covers loading, an empty URL and failure, so a half-filled
        // profile still shows a picture. RoundedBitmapDisplayer(90) rounds the corners with a
        // 90-pixel radius, and images are cached in memory and on disk. These options must exist
        // before initView or handler display an avatar.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default_avatar)
                .showImageForEmptyUri(R.drawable.img_default_avatar).showImageOnFail(R.drawable.img_default_avatar)
                .displayer(new RoundedBitmapDisplayer(90)).cacheInMemory(true).cacheOnDisc(true).build();
        return view;
    }

    @Override
    protected void initView(View container) {
        //初始化控件
        cleanROM_rl = (RelativeLayout) container.findViewById(R.id.clean_rom_rl);
        cleanROM_tv = (TextView) container.findViewById(R.id.clean_rom_tv);
        notLoadingLL = (LinearLayout) container.findViewById(R.id.not_loading_ll);
        weixinBtn = (LinearLayout) container.findViewById(R.id.weixin_loading_ll);
        qqBtn = (LinearLayout) container.findViewById(R.id.qq_loading_ll);
        feedback = (RelativeLayout) container.findViewById(R.id.feedback_rl);
        alreadyLoadingLL = (LinearLayout) container.findViewById(R.id.already_loading_ll);
        userAvatar = (ImageView) container.findViewById(R.id.mine_avatar_image);
        userName = (TextView) container.findViewById(R.id.mine_user_name);
        myCollection = (Button) container.findViewById(R.id.my_collection_btn);
        signOut = (RelativeLayout) container.findViewById(R.id.sign_out_rl);
        // Picks the first layout from stored state. 0, which is also the default once sign-out has
        // deleted the key, hides the logged-in block and the sign-out row. 1 or 2 fill them from
        // the stored avatar and name. Any other value leaves visibility as the layout file sets
        // it.
        isLogin = SharedPrefUtils.readIntFromSP(context, "UserData", "isLogin", 0);
        if (isLogin == 0) {
            signOut.setVisibility(View.GONE);
            alreadyLoadingLL.setVisibility(View.GONE);
        } else if (isLogin == 1 || isLogin == 2) {
            String avatarURL = SharedPrefUtils.readStringFromSP(context, "UserData", "userAvatar");
            String name = SharedPrefUtils.readStringFromSP(context, "UserData", "userName");
            imageLoader.displayImage(avatarURL, userAvatar, options);
            userName.setText(name);
            signOut.setVisibility(View.VISIBLE);
            alreadyLoadingLL.setVisibility(View.VISIBLE);
        }
        //注册广播
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("authlogin");
        //注册广播
        getActivity().registerReceiver(receiveBroadCast, filter);
    }

    /**
     * Only checks that WeChat is installed. wechatAPI must already exist, which the WeChat button
     * ensures just before calling this.
     */
    private boolean isWXAppInstalledAndSupported() {
        return wechatAPI.isWXAppInstalled();
    }

    @Override
    public void onStart() {
        super.onStart();
        //清理缓存
        cleanROM_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleanup runs synchronously on the UI thread, so the dialog is shown and
                // dismissed within this one click. The label is then refreshed with the size
                // measured after cleaning; if measuring throws, the trace is printed and the old
                // text stays.
                AlertDialog dialog = new SpotsDialog(context, "清理中");
                dialog.show();
                CacheManage.cleanCache(getActivity());
                try {
                    cleanROM_tv.setText("清理缓存（已使用" + CacheManage.getTotalCacheSize(getActivity()) + "）");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        // 微信登录按钮
        weixinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wechatAPI == null) {
                    wechatAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
                }
                if (isWXAppInstalledAndSupported()) {
                    // Scope snsapi_userinfo asks for the profile access that getAccessToken later
                    // uses. Nothing here waits for an answer: control comes back to this fragment
                    // only through the "authlogin" broadcast handled by ReceiveBroadCast.
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_login";
                    wechatAPI.sendReq(req);
                    isTouch = true;
                } else {
                    Toast.makeText(context, "未检测到微信", Toast.LENGTH_LONG).show();
                }
            }
        });

        // QQ登录按钮
        qqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTencent == null) {
                    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getContext());
                }
                // A login is started only when no valid session exists; with a valid session the
                // click does nothing. The result of a started login reaches loginListener through
                // onActivityResult.
                if (!mTencent.isSessionValid()) {
                    mTencent.login(getActivity(), "get_simple_userinfo", loginListener);
                }
            }
        });

        // 我的收藏
        myCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyCollectionActivity.class);
                getActivity().startActivity(intent);
            }
        });

        //反馈
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // 退出登录
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the logged-in views at once, then reads the stored login type to decide
                // whether a QQ logout is needed. mTencent is still null if the QQ button was never
                // used by this fragment instance.
                signOut.setVisibility(View.GONE);
                alreadyLoadingLL.setVisibility(View.GONE);
                isLogin = SharedPrefUtils.readIntFromSP(context, "UserData", "isLogin", 0);
                if (isLogin == 2) {
                    if (mTencent != null) {
                        mTencent.logout(getContext());
                    }
                }
                // Only the collection marks and the isLogin key are removed. Name, avatar, UserId
                // and tokens stay in "UserData", and with isLogin gone, every later read falls
                // back to 0, meaning logged out.
                SharedPrefUtils.deleteAll(context, "collectData");
                SharedPrefUtils.deleteDataToSP(context, "UserData", "isLogin");
                Toast.makeText(context, "退出登录成功", Toast.LENGTH_SHORT).show();
                //统计退出登录
                MobclickAgent.onProfileSignOff();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the page returns to the foreground. It refreshes the cached login state
        // and the cache-size label; if measuring fails, the label keeps its old text.
        isLogin = SharedPrefUtils.readIntFromSP(context, "UserData", "isLogin", 0);
        if (isLogin == 0 && isTouch) {
        }
        try {
            cleanROM_tv.setText("清理缓存（已使用" + CacheManage.getTotalCacheSize(getActivity()) + "）");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView. Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        getActivity().unregisterReceiver(receiveBroadCast);
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the
     * fragment. Network callbacks running on worker threads post message 1 here so that the views
     * are touched on that thread. It reads the name and avatar back from preferences, so they must
     * be written before sendMessage, as both login paths do.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String avatar = SharedPrefUtils.readStringFromSP(context, "UserData", "userAvatar");
                String name = SharedPrefUtils.readStringFromSP(context, "UserData", "userName");
                Toast.makeText(context, "登录成功", Toast.LENGTH_LONG).show();
                imageLoader.displayImage(avatar, userAvatar, options);
                userName.setText(name);
                signOut.setVisibility(View.VISIBLE);
                alreadyLoadingLL.setVisibility(View.VISIBLE);
            }
        }
    };

    // 通过code获取access_token，再获取用户信息
    public void getAccessToken() {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + weChatCode + "&grant_type=authorization_code";
        // The work is done in parseNetworkResponse, which OkHttpUtils runs off the UI thread; its
        // return value is ignored by the empty onResponse.
        OkHttpUtils.get().url(url).addParams("", "").id(100).build().execute(new com.zhy.http.okhttp.callback.Callback() {
            @Override
            public Object parseNetworkResponse(Response httpResponse, int id) throws Exception {
                String response = httpResponse.body().string();
                // Cleared as soon as a body arrives, so later calls see null until a new code is
                // stored.
                weChatCode = null;
                JSONObject jsonObject = new JSONObject(response);
                // Read before branching because only the errcode branch below needs it.
                String spName = SharedPrefUtils.readStringFromSP(context, "UserData", "userName");
                // A non-empty access_token counts as success. The token and openid are stored,
                // then the profile is requested with them.
                if (!jsonObject.optString("access_token").equals("")) {
                    String access_token = jsonObject.getString("access_token");
                    SharedPrefUtils.writeStringToSP(context, "UserData", "access_token", access_token);
                    String openid = jsonObject.getString("openid");
                    SharedPrefUtils.writeStringToSP(context, "UserData", "openid", openid);
                    String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
                    HttpUtil.sendHttpRequest(url, new HttpCallBackListener() {
                        @Override
                        public void onFinish(String response) {
                            try {
                                Log.i("WeChat UserInfo1", response);
                                JSONObject json = new JSONObject(response);
                                String nickname = json.optString("nickname");
                                String headimgurl = json.optString("headimgurl");
                                String unionid = json.optString("unionid");
                                SharedPrefUtils.writeStringToSP(context, "UserData", "userAvatar", headimgurl);
                                SharedPrefUtils.writeStringToSP(context, "UserData", "userName", nickname);
                                SharedPrefUtils.writeStringToSP(context, "UserData", "userThirID", unionid);
                                // isLogin becomes 1 before the backend call, so the page already
                                // counts as logged in if that call later fails.
                                SharedPrefUtils.writeIntToSP(context, "UserData", "isLogin", 1);
                                String uname = null;
                                String ulogo = null;
                                String uThirdId = null;
                                try {
                                    // If any encryption throws, both the UI message and the
                                    // backend call are skipped, while the preferences written
                                    // above remain.
                                    uname = EncryptionAES.Encrypt(nickname);
                                    ulogo = EncryptionAES.Encrypt(headimgurl);
                                    uThirdId = EncryptionAES.Encrypt(unionid);
                                    Message msg = new Message();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                    OkHttpClient mOkHttpClient = new OkHttpClient();
                                    // ftype is "1" on this path and "2" in requestUserInfo;
                                    // otherwise the form has the same fields.
                                    FormBody formBody = new FormBody.Builder().add("uname", uname).add("ulogo", ulogo)
                                            .add("uThirdId", uThirdId).add("ftype", "1").build();
                                    Request request = new Request.Builder().url("http://api.app-backend.example/appcomment/adduser")
                                            .post(formBody).build();
                                    mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {

                                        }

                                        @Override
                                        public void onResponse(Call call, okhttp3.Response response) throws IOException {
                                            // The backend answer is encrypted as well. After
                                            // decryption, the stored unionid in userThirID is
                                            // replaced by the backend's FromThirdId, and UserId is
                                            // stored; requestCollectInfo reads both, so it is
                                            // called only afterwards.
                                            String body = response.body().string();
                                            try {
                                                String data = EncryptionAES.Decrypt(body);
                                                Log.i("WeChat UserInfo2", data);
                                                SharedPrefUtils.deleteDataToSP(context, "UserData", "userThirID");
                                                JSONObject dataJson = new JSONObject(data);
                                                int userID = dataJson.optInt("UserId");
                                                String thirdID = dataJson.optString("FromThirdId");
                                                SharedPrefUtils.writeIntToSP(context, "UserData", "UserId", userID);
                                                SharedPrefUtils.writeStringToSP(context, "UserData", "userThirID", thirdID);
                                                //统计登录信息
                                                MobclickAgent.onProfileSignIn("WeChat", "" + userID);
                                                requestCollectInfo();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            Toast.makeText(getActivity(), "通过openid获取数据没有成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Stored once the profile request has been issued. If refresh_token is absent,
                    // optString writes an empty string.
                    String refresh_token = jsonObject.optString("refresh_token");
                    SharedPrefUtils.writeStringToSP(context, "UserData", "refresh_token", refresh_token);
                } else if (jsonObject.optInt("errcode") == 40163 && !spName.equals("")) {
                    SharedPrefUtils.writeIntToSP(context, "UserData", "isLogin", 1);
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
                return this;
            }

            @Override
            public void onResponse(Object o, int id) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getActivity(), "通过code获取数据没有成功", Toast.LENGTH_SHORT).show();
            }

        });
    }

    //QQ登录监听
    IUiListener loginListener = new IUiListener() {
        private String openId;

        @Override
        public void onComplete(Object response) {
            // A null result and an empty JSON object are both treated as failure; the method logs
            // and stops before touching mTencent.
            if (response == null) {
                Log.e(TAG, "返回为空,登录失败");
                return;
            } else if (((JSONObject) response).length() == 0) {
                Log.e(TAG, "返回为空,登录失败");
                return;
            }
            JSONObject jsonObject = (JSONObject) response;
            try {
                // getString throws JSONException when a key is missing. The exception is only
                // printed, and requestUserInfo still runs with whatever token mTencent holds.
                String token = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                openId = jsonObject.getString("openid");
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
                SharedPrefUtils.writeStringToSP(context, "UserData", "userThirID", openId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestUserInfo();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(getContext(), "登录错误", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(getContext(), "登录取消", Toast.LENGTH_LONG).show();
        }
    };

    //QQ登录结果交给登录监听处理
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with request code 11101, RESULT_OK and non-null data is passed to
        // loginListener; every other result is dropped here.
        if (requestCode == 11101) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Tencent.handleResultData(data, loginListener);
                }
            }
        }
    }

    /**
     * Requires mTencent to hold the token and openid set in loginListener; the profile fetch and
     * the backend registration both build on them.
     */
    public void requestUserInfo() {
        QQToken qqToken = mTencent.getQQToken();
        UserInfo userInfo = new UserInfo(getContext(), qqToken);
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object object) {
                JSONObject json = (JSONObject) object;
                // A ret of -1 is logged as failure. Otherwise the profile is used only if it has a
                // nickname; a response with neither does nothing.
                if (json.optInt("ret") == -1) {
                    Log.e(TAG, "请求失败:" + json.toString());
                } else if (json.has("nickname")) {
                    try {
                        SharedPrefUtils.writeStringToSP(context, "UserData", "userAvatar", json.optString("figureurl_qq_2"));
                        SharedPrefUtils.writeStringToSP(context, "UserData", "userName", json.getString("nickname"));
                        // Sets isLogin to 2 before encrypting. uThirdId comes from userThirID,
                        // which here still holds the QQ openid written by loginListener.
                        SharedPrefUtils.writeIntToSP(context, "UserData", "isLogin", 2);
                        //对用户信息进行加密
                        String uname = EncryptionAES.Encrypt(json.getString("nickname"));
                        String ulogo = EncryptionAES.Encrypt(json.getString("figureurl_qq_2"));
                        String uThirdId = EncryptionAES.Encrypt(SharedPrefUtils.readStringFromSP(context, "UserData", "userThirID"));
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                        OkHttpClient mOkHttpClient = new OkHttpClient();
                        FormBody formBody = new FormBody.Builder().add("uname", uname).add("ulogo", ulogo)
                                .add("uThirdId", uThirdId).add("ftype", "2").build();
                        Request request = new Request.Builder().url("http://api.app-backend.example/appcomment/adduser")
                                .post(formBody).build();
                        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                                String body = response.body().string();
                                Log.i("QQ UserInfo2", body);
                                try {
                                    String data = EncryptionAES.Decrypt(body);
                                    Log.i("QQ UserInfo3", data);
                                    // Same handling as the WeChat path: the decrypted FromThirdId
                                    // replaces the openid in userThirID, and UserId is stored
                                    // before requestCollectInfo reads both.
                                    SharedPrefUtils.deleteDataToSP(context, "UserData", "userThirID");
                                    JSONObject dataJson = new JSONObject(data);
                                    int userID = dataJson.optInt("UserId");
                                    String thirdID = dataJson.optString("FromThirdId");
                                    SharedPrefUtils.writeIntToSP(context, "UserData", "UserId", userID);
                                    SharedPrefUtils.writeStringToSP(context, "UserData", "userThirID", thirdID);
                                    //统计登录信息
                                    MobclickAgent.onProfileSignIn("QQ", "" + userID);
                                    requestCollectInfo();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {
                System.out.print(uiError.toString());
            }

            @Override
            public void onCancel() {
                System.out.print("cancel");
            }
        });
    }

    /**
     * Reads UserId (default 0) and userThirID as written by the registration callbacks, so it must
     * run after them, as both callers ensure. It asks for page 1 with size 10, so only the items
     * of that first page get marked.
     */
    public void requestCollectInfo() {
        int userID = SharedPrefUtils.readIntFromSP(context, "UserData", "UserId", 0);
        String thirdID = SharedPrefUtils.readStringFromSP(context, "UserData", "userThirID");
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder().add("userid", "" + userID).add("thirdid", thirdID)
                .add("page", "1").add("size", "10").build();
        Request request = new Request.Builder().url("http://api.app-backend.example/appcomment/getjokecollect")
                .post(formBody).build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                try {
                    String data = EncryptionAES.Decrypt(response.body().string());
                    // The decrypted text "[]" means no collections. Otherwise each element's
                    // DuanziId becomes a key set to true in "collectData":
                    // [{"DuanziId":7},{"DuanziId":12}] writes keys "7" and "12", and an element
                    // without DuanziId writes "0". Marks are only added here; sign-out removes
                    // them all.
                    if (!data.equals("[]")) {
                        JSONArray dataArray = new JSONArray(data);
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject json = dataArray.getJSONObject(i);
                            SharedPrefUtils.writeBooleanToSP(getActivity(), "collectData", "" + json.optInt("DuanziId"), true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Ignores the intent's contents and starts the token exchange; the authorization code itself
     * travels through the static weChatCode.
     */
    class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getAccessToken();
        }
    }

}
