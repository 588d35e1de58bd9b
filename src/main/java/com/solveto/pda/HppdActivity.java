/*
 * Builds a stock-count list from bar codes and submits it in one request. Each code is either
 * typed into et_hppdpn or returned by the scanner activity, and it goes to scan_code, which posts
 * it to the inventory scan endpoint. The item in the reply is merged into allData on the main
 * thread: it is appended with a count of 1, or it raises the count of the entry that has the same
 * bar code. Message 291 to mhandler then redraws the list. The submit button turns allData into a
 * JSON array of id and count pairs for confirm, which closes the screen once the server answers
 * code 1.
 */
package com.solveto.pda;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.activity.CaptureActivity;
import com.solveto.pda.Utils.KeyboardUtils;
import com.solveto.pda.Utils.StatusBarUtil;
import com.solveto.pda.adapter.PdAdapter;
import com.solveto.pda.moudle.MyProducts;
import com.solveto.pda.moudle.pdbean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HppdActivity extends AppCompatActivity {

    ImageView hppd_scanimg,img_hppdinsearch;
    RecyclerView recycle_hppd;
    PdAdapter pdAdapter;
    /**
     * Counted items in scan order, holding at most one entry per bar code because scan_code merges
     * repeats. It is changed only on the main thread, from click handlers, runOnUiThread blocks
     * and mhandler.
     */
    List<MyProducts> allData = new ArrayList<>();
    String path;
    TextView submit_hppd;
    int admin_id;
    EditText et_hppdpn;
    /**
     * The last text taken from et_hppdpn by the search button. Scanned codes skip this field and
     * go straight to scan_code.
     */
    String bar_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hppd);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制竖屏
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        StatusBarUtil.StatusBarLightMode(this);//黑色字体
        SharedPreferences preferences=getSharedPreferences("user", MODE_PRIVATE);
        // The field's own value is passed as the fallback, so admin_id is 0 when the "user"
        // preferences hold no user_id. It is sent with every request below.
        admin_id=preferences.getInt("user_id",admin_id);
        recycle_hppd=findViewById(R.id.recycle_hppd) ;
        // Each endpoint path is appended directly to this string, so the resource must end with a
        // slash for the request URLs to be correct.
        path = getResources().getString(R.string.path);
        img_hppdinsearch=findViewById(R.id.img_hppdinsearch);
        et_hppdpn=findViewById(R.id.et_hppdpn);
        submit_hppd=findViewById(R.id.submit_hppd);
        hppd_scanimg=findViewById(R.id.hppd_scanimg);

        //盘点扫码
        hppd_scanimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HppdActivity.this, CaptureActivity.class);
                // The number 11013 tags this request, and onActivityResult acts only on results
                // that carry the same code.
                startActivityForResult(intent, 11013);
            }
        });
        //根据条形码查询商品
        img_hppdinsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(HppdActivity.this);
                // Trimming stops stray spaces around a typed code from producing a separate item.
                // An empty box is still sent to the server.
                bar_code =et_hppdpn .getText().toString().trim();
                scan_code(admin_id,bar_code);
            }
        });
        //确认盘点
        submit_hppd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty list is never submitted; the toast asks the user to add products first.
                if(allData.size()==0)
                {
                    Toast.makeText(HppdActivity.this, "产品列表为空，请先添加产品！", Toast.LENGTH_SHORT).show();
                }else {
                    // Each entry copies only the id and the scan count from getSjkc. For example,
                    // two scans of item 7 and one scan of item 9 give two entries: id 7 with 2 and
                    // id 9 with 1. Gson then turns the list into the JSON array string that is
                    // posted as confirm_str.
                    List<pdbean> list = new ArrayList<pdbean>();
                    for (int i = 0; i < allData.size(); i++)
                    {
                        pdbean product = new pdbean();
                        product.setId(allData.get(i).getId());
                        product.setReal_stock(allData.get(i).getSjkc());
                        list.add(product);
                    }
                    Gson g = new Gson();
                    String jsonString = g.toJson(list);
                    Log.e("jsonString",jsonString);
                    confirm(admin_id,jsonString);
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (requestCode == 11013 && resultCode == Activity.RESULT_OK) {
            String scanResult = data.getExtras().getString("qr_scan_result");
            scan_code(admin_id,scanResult);
        }
    }

    /**
     * The Handler is created without a Looper, so it is bound to the thread that constructs the
     * activity, which is the main thread. Its messages run after the current UI task finishes. 291
     * is the only message it reacts to.
     */
    final Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

        /* 处理消息 */
            if(msg.what==291)
            {
                // Every message builds a new PdAdapter over the same allData list and a new layout
                // manager, so the whole list is rebound after each add or count change.
                pdAdapter=new PdAdapter(getBaseContext(),allData);
                LinearLayoutManager manager = new LinearLayoutManager(getBaseContext(),OrientationHelper.VERTICAL, false);
                recycle_hppd.setLayoutManager(manager);
                recycle_hppd.setHasFixedSize(true);
                recycle_hppd.setAdapter(pdAdapter);
                pdAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Looks up one bar code on the server and merges the result into allData. OkHttp runs the
     * callbacks on a background thread, so every list change and every toast is passed back with
     * runOnUiThread.
     */
    public void scan_code(int admin_id,String bar_code){

        RequestBody formBody = new FormBody.Builder()
                .add("admin_id", String.valueOf(admin_id))
                .add("bar_code",String.valueOf(bar_code))
                .build();
        Request request = new Request.Builder().url(path+"api/inventory/scan_code").post(formBody).build ();
        OkHttpClient client = new OkHttpClient ( );
        Call call = client.newCall ( request );
        call.enqueue ( new Callback ( ) {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only shows the network_error toast; the list stays as it was.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HppdActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body ( ).string ( ).trim ();
                    Log.e("goods", result );
                    // A reply that is not JSON, or that lacks code or msg, throws JSONException.
                    // That exception is only printed, so the user sees no message and nothing is
                    // added.
                    JSONObject jsonObject = new JSONObject ( result );
                    int code = jsonObject.getInt ( "code" );
                    String msg = jsonObject.getString ( "msg" );
                    if (code==1)
                    {
                        // data holds the item as a nested JSON object. The keys id, name, bar_code
                        // and stock_num are all required, and the new item starts with a count of
                        // 1.
                        String data=jsonObject.getString("data");
                        JSONObject jsonObject1 = new JSONObject ( data );
                        MyProducts goods=new MyProducts();
                        goods.setId(jsonObject1.getInt("id"));
                        goods.setName(jsonObject1.getString("name"));
                        goods.setBar_code(jsonObject1.getString("bar_code"));
                        goods.setStock(jsonObject1.getString("stock_num"));
                        goods.setSjkc(1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A linear search on the bar code from the reply. The first match
                                // has its count raised by one; with no match, the item is
                                // appended. For example, scanning A, A, B gives A with a count of
                                // 2 and B with 1.
                                int position=-1;
                                for (int i = 0; i < allData.size(); i++) {//如果列表中存在，则数量增加
                                    if (allData.get(i).getBar_code().equals(goods.getBar_code())) {
                                        position=i;
                                        Log.e("position", String.valueOf(position));
                                        break;
                                    }else {
                                        position = -1;
                                    }
                                }
                                if (position == -1) {
                                    allData.add(goods);
                                    Log.e("position1","-1");
                                    mhandler.sendEmptyMessage(291);
                                } else if (position != -1) {
                                    MyProducts goods1 = allData.get(position);
                                    goods1.setSjkc(goods1.getSjkc()+1);
                                    Log.e("position11", String.valueOf(position));
                                    mhandler.sendEmptyMessage(291);
                                }
                            }
                        });
                    }else {
                        // A Toast must be shown on the main thread, so it is handed there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(HppdActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } );
    }

    /**
     * Posts the JSON string built by the submit button, together with admin_id, to the inventory
     * confirm endpoint. A failure or a code other than 1 keeps the activity open and shows a
     * toast.
     */
    public void confirm(int admin_id,String confirm_str){

        RequestBody formBody = new FormBody.Builder()
                .add("admin_id", String.valueOf(admin_id))
                .add("confirm_str",confirm_str)
                .build();
        Request request = new Request.Builder().url(path+"api/inventory/confirm").post(formBody).build ();
        OkHttpClient client = new OkHttpClient ( );
        Call call = client.newCall ( request );
        call.enqueue ( new Callback ( ) {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HppdActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body ( ).string ( ).trim ();
                    Log.e("result", result );
                    JSONObject jsonObject = new JSONObject ( result );
                    int code = jsonObject.getInt ( "code" );
                    String msg = jsonObject.getString ( "msg" );
                    if (code==1)
                    {

                        // On success a toast is shown and the activity finishes, which drops the
                        // counted list. On any other code the list is kept, so the user can submit
                        // again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(HppdActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(HppdActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } );
    }
}
