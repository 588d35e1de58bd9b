/*
 * Shows the login screen, posts the typed account and password to the server as a form, and on a
 * successful reply saves the user's type, id and token in the "user" preferences and opens
 * MainActivity. onCreate builds the agreement line, and findViews wires the login button so a
 * login starts only once the fields are filled and the agreement box is ticked. LoginOkhttp sends
 * the request asynchronously through OkHttp and moves every screen change back to the main thread.
 * Back presses and short messages share the isExit flag and one reused Toast.
 */
package com.solveto.pda;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solveto.pda.Utils.AppManager;
import com.solveto.pda.Utils.CheckEditForButton;
import com.solveto.pda.Utils.StatusBarUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    Button btn_login;
    EditText et_user, et_password;
    /**
     * Base server address read from a string resource in findViews; LoginOkhttp appends
     * "api/login/index" to it, so findViews must run before any login.
     */
    String path;
    /**
     * One Toast kept for showToast, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    protected Toast toast;
    /**
     * True only during the 3-second window after a first back press; a second press inside it
     * exits.
     */
    private boolean isExit;
    CheckBox mCb;
    /**
     * Trimmed field values captured at the moment the login button is tapped.
     */
    String account, password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖屏
        StatusBarUtil.StatusBarLightMode(LoginActivity.this);//设置状态栏字体颜色色为黑色
        findViews();
        TextView mTv = findViewById(R.id.tv);
        mCb = findViewById(R.id.cb);

        // Indices 6 to 17 cover the bracketed agreement title, from the opening 《 at index 6
        // through the closing 》 at index 16 (17 is exclusive), which is also the string's full
        // length, so only the title becomes a link.
        SpannableString sp = new SpannableString("已阅读并同意《软件许可及服务协议》");
        LoginActivity.MyClickableSpan clickableSpan = new LoginActivity.MyClickableSpan();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0099EE"));
        sp.setSpan(clickableSpan, 6, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(colorSpan, 6, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        mTv.setText(sp);

        // Sets the colour of the plain part of the line; the colour span above overrides it for
        // the title.
        mTv.setTextColor(ContextCompat.getColor(this, R.color.tishi));
        //设置TextView可点击
        mTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Loads path first, then ties the login button's look and click handling to whether both input
     * fields have content.
     */
    private void findViews() {
        path=getResources().getString(R.string.path);
        btn_login = findViewById(R.id.btn_login);
        et_user = findViewById(R.id.et_user);
        et_password = findViewById(R.id.et_password);
        // et_user and et_password are both registered, so the callback below looks at the two
        // fields together.
        CheckEditForButton checkEditForButton = new CheckEditForButton(btn_login);
        checkEditForButton.addEditText(et_user, et_password);
        checkEditForButton.setListener(new CheckEditForButton.EditTextChangeListener() {
            @Override
            public void allHasContent(boolean isHasContent) {
                // When the callback reports true the button gets its active background and a click
                // listener; each true report installs a fresh listener in place of the previous
                // one.
                if (isHasContent) {
                    btn_login.setBackgroundResource(R.drawable.rounded_button0);
                    btn_login.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The agreement box is checked at click time, so ticking it after
                            // filling the fields needs no extra step.
                            if (!mCb.isChecked()){
                                Toast.makeText(LoginActivity.this,"请同意注册协议",Toast.LENGTH_LONG).show();
                            }else {
                                // Trimming means leading or trailing spaces typed in either field
                                // are never sent.
                                account=et_user.getText().toString().trim();
                                password=et_password.getText().toString().trim();
                                Log.e("输入的账号。密码",account);
                                LoginOkhttp(account,password);

                            }
                        }
                    });
                } else {
                    // Only the background changes here; the listener set in the true branch is
                    // left attached.
                    btn_login.setBackgroundResource(R.drawable.rounded_button);
                }
            }
        });

    }

    /**
     * Builds a form body with the fields "account" and "password", posts it to path plus
     * "api/login/index" and handles the reply in the callback; the call returns at once, before
     * any result arrives.
     */
    public void LoginOkhttp(String account, String password) {
        //创建表分单对象（请求的时候传递的参数）
        FormBody body = new FormBody.Builder().add("account", account).add("password", password).build();
        //创建请求对象（请求地址，方式）
        final Request request = new Request.Builder().url(path+"api/login/index").post(body).build();
        // A new client is created for every login attempt; nothing is shared between calls.
        final OkHttpClient client = new OkHttpClient();
        //创建（借宿）执行请求执行对象
        Call call = client.newCall(request);
        //执行对象的回调函数（自动开启子线程）
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Callbacks run off the main thread, so the network-error toast is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // This runs on an OkHttp worker thread, so each branch hands its views, toasts and
            // screen changes to the main thread.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body can be read as a string only once, so the whole reply is kept in
                    // result for parsing.
                    String result = response.body().string().trim();
                    Log.e("result",result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    // data is read as a string and parsed again as its own object, which supplies
                    // id, usertype and logintoken.
                    String data = jsonObject.getString("data");
                    JSONObject jsonObject1 = new JSONObject(data);
                    int user_id = jsonObject1.getInt("id");
                    String usertype = jsonObject1.getString("usertype");
                    String token = jsonObject1.getString("logintoken");
                    // A code of 1 means success; any other code shows the server's msg and stays
                    // on this screen.
                    if (code == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent_login = new Intent(LoginActivity.this, MainActivity.class);
                                showToast(msg);
                                startActivity(intent_login);
                                // finish() only schedules closing, so the preference writes below
                                // still run in this same runnable.
                                LoginActivity.this.finish();

                                SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("usertype", usertype);
                                editor.putInt("user_id", user_id);
                                editor.putString("token", token);
                                // apply updates the in-memory preferences at once and writes to
                                // disk later; MainActivity's onCreate, which runs after this
                                // runnable, already sees the new usertype.
                                editor.apply();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * First press warns and opens a 3-second window using a background thread that sleeps and then
     * clears isExit; a second press in that window finishes this screen and calls
     * AppManager.AppExit.
     */
    @Override
    public void onBackPressed() {
        if (!isExit) {
            showToast("再按一次返回键退出");
            isExit = true;
            //启动一个线程，去做判断（确定用户的意图）
            new Thread() {
                @Override
                public void run() {
                    SystemClock.sleep(3000);
                    isExit = false;
                }
            }.start();
        } else {
            super.finish();
            AppManager.AppExit();//结束运用程序的所有activity
        }
    }

    /**
     * Reuses the same Toast once created, resetting its text and short duration, so repeated calls
     * never stack messages.
     */
    protected void showToast(String text) {
        if (toast != null) {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Link span for the agreement title: drawn without underline, and a tap opens PrivacyActivity.
     */
    class MyClickableSpan extends ClickableSpan {
        //        setUnderlineText(boolean)方法设置文字是否有下划线
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false); //不显示下划线
        }

        @Override
        public void onClick(View widget) {

            //使用intent和bundle传递数据至下一个页面。
            Intent intent = new Intent(LoginActivity.this, PrivacyActivity.class);
            // The Bundle is empty; it is attached under the key "bundle" and carries no values.
            Bundle bundle = new Bundle();
            intent.putExtra("bundle", bundle);
            LoginActivity.this.startActivity(intent);
        }
    }
}
