/*
 * Shows a payment QR code and settles an order. On start it reads the cashier id from preferences
 * and the payment and confirm_str extras from the launching Intent. It then fetches a QR image
 * path from the settle endpoint and, through mhandler, loads path plus that value into the image
 * with Glide. Pressing the complete button posts admin_id, payment and confirm_str to the order
 * endpoint. A success returns to MainActivity and closes this screen, and any other code shows the
 * server's message.
 */
package com.solveto.pda;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solveto.pda.Utils.StatusBarUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends AppCompatActivity {

    int admin_id;
    Button btn_complete;
    String payment,path,confirm_str;
    ImageView pay_back,qrcode_img;
    TextView tv_complete;
    /**
     * Relative image path from get_qrcode. It is written on the OkHttp thread and read in mhandler
     * once message 837 arrives.
     */
    String qrcode;

    /**
     * Bound to the main thread's looper because the activity is created there, so the Glide load
     * into qrcode_img runs on the UI thread.
     */
    Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
           if (msg.what == 837){
               // path is the server base URL, so the image URL is that base with the returned
               // relative path appended.
               Glide.with(getBaseContext()).load(path + qrcode).into(qrcode_img);
           }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,

                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        StatusBarUtil.StatusBarLightMode(this);
        MyApplication.getInstance().addActivity(this);
        path = getResources().getString(R.string.path);
        SharedPreferences sharedPreferences = getSharedPreferences("user",
                Context.MODE_PRIVATE);
        // Falls back to the field's initial value of 0 when no user_id is stored.
        admin_id = sharedPreferences.getInt ("user_id", admin_id);
        // Both extras come from the starting Intent and are passed unchanged to the order request;
        // each is null if the caller did not set it.
        confirm_str = getIntent().getStringExtra("confirm_str");
        payment = getIntent().getStringExtra("payment");
        findViews();
        // Must follow findViews, because the 837 message this request leads to writes into
        // qrcode_img.
        get_qrcode(admin_id);
    }

    private void findViews() {
        pay_back = findViewById(R.id.pay_back);
        btn_complete = findViewById(R.id.btn_complete);
        qrcode_img = findViewById(R.id.qrcode_img);

        pay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap sends its own order request, using the extras read in onCreate.
                confirm(admin_id,payment,confirm_str);
            }
        });

    }

    /**
     * Posts admin_id, payment and confirm_str as form fields. Network failure shows the generic
     * error toast, code 1 leads back to MainActivity, and any other code shows the server's msg.
     */
    public void confirm(int admin_id,String payment,String confirm_str){


        FormBody body = new FormBody.Builder()
                .add("admin_id",String.valueOf(admin_id))
                .add("payment",payment)
                .add("confirm_str",confirm_str)
                .build();
        Request request = new Request.Builder()
                .url(path + "api/settle/order")
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PayActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string().trim();//用trim()去掉字符串的前后空格
                    Log.e("result", result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 1){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PayActivity.this, "交易成功！", Toast.LENGTH_SHORT).show();
                                Intent exitLogin = new Intent();
                                exitLogin.setClass(PayActivity.this, MainActivity.class);
                                // With CLEAR_TOP, if MainActivity is already in the task, the
                                // activities above it are closed and it comes to the front. finish
                                // then also closes this screen directly.
                                exitLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(exitLogin);
                                finish();
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Posts admin_id to the get_qrcode endpoint. On code 1 it reads data.qrcode into the field and
     * sends 837; on other codes it shows msg. A network failure shows the generic error toast,
     * while parse errors are only printed.
     */
    public void get_qrcode(int admin_id){


        FormBody body = new FormBody.Builder()
                .add("admin_id",String.valueOf(admin_id))
                .build();
        Request request = new Request.Builder()
                .url(path + "api/settle/get_qrcode")
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PayActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string().trim();//用trim()去掉字符串的前后空格
                    Log.e("result", result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 1){
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        qrcode = jsonObject1.getString("qrcode");
                        mhandler.sendEmptyMessage(837);
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }catch (IOException e) {
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
