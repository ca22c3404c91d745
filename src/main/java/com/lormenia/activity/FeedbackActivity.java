/*
 * Lets the user type feedback and posts it as a form to the backend together with the stored user
 * id. The send button trims the text and refuses empty input. The request runs asynchronously
 * through OkHttp, and both of its outcomes go through showResult, which switches back to the UI
 * thread. On success the screen closes; on failure it stays open with the text still in place.
 */
package com.lormenia.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lormenia.R;
import com.lormenia.activity.base.BaseActivity;
import com.lormenia.util.SharedPrefUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
    private ImageView backBtn;
    private EditText contentEt;
    private Button sendBtn;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initView() {
        backBtn = (ImageView) findViewById(R.id.nav_back);
        contentEt = (EditText) findViewById(R.id.feedback_content);
        sendBtn = (Button) findViewById(R.id.feedback_send);
    }

    @Override
    public void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty.
                String content = contentEt.getText().toString().trim();
                if (content.equals("")) {
                    Toast.makeText(FeedbackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendFeedback(content);
            }
        });
    }

    private void sendFeedback(String content) {
        // Reads UserId from the UserData preferences; it is 0 when nothing is stored, and that 0
        // is sent as is.
        int userID = SharedPrefUtils.readIntFromSP(this, "UserData", "UserId", 0);
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("userid", userID + "")
                .add("content", content)
                .build();
        Request request = new Request.Builder()
                .url("http://api.app-backend.example/appcomment/addfeedback")
                .post(formBody)
                .build();
        // enqueue returns at once; the callbacks run on an OkHttp worker thread, not the UI
        // thread.
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showResult(false, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as text, and success needs it to equal "200" exactly; any other
                // body, such as an error page, is shown as the failure detail.
                String status = response.body().string();
                showResult(status.equals("200"), status);
            }
        });
    }

    private void showResult(final boolean success, final String detail) {
        // Toasts and finish must run on the UI thread, so both callbacks post through here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    Toast.makeText(FeedbackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(FeedbackActivity.this, "反馈失败:" + detail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
