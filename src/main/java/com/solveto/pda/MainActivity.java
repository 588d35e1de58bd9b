/*
 * Shows the home grid after login and opens a function's screen only when the stored user type
 * contains that function's numeric code. onCreate may request storage and camera permissions,
 * reads the usertype string the login screen saved in the "user" preferences, then runs findViews
 * before setOnClickListener, since the listener is attached to the views findViews looks up. One
 * shared click listener switches on the tapped view's id and checks the code list split from
 * usertype. Back handling and toasts follow the same double-press and single-Toast pattern as the
 * login screen.
 */
package com.solveto.pda;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solveto.pda.Utils.AppManager;
import com.solveto.pda.Utils.StatusBarUtil;

public class MainActivity extends AppCompatActivity {

    /**
     * Permissions requested together in one dialog when the write-storage check below fails.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Request code passed with the permission request to identify its result.
     */
    private static int REQUEST_PERMISSION_CODE = 1;
    protected Toast toast;
    private boolean isExit;
    ImageView main_search, main_setupimg;
    RelativeLayout relative_instorage, relative_outstorage, relative_scansell, relative_profit, relative_hppd, relative_vip, relative_setup, relative_ssousuo;
    /**
     * Raw user type string from preferences, in a bracketed comma form such as "[2,5,7]", parsed
     * in setOnClickListener.
     */
    String usertype;
    /**
     * One flag per gated function; each is set by its click branch once the matching code is found
     * and, being a field, stays true for later clicks.
     */
    boolean instorage = false, outstorage = false, scansell = false, profit = false, hppd = false, sousuo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖屏
        StatusBarUtil.StatusBarLightMode(MainActivity.this);//设置状态栏字体颜色色为黑色

        // LOLLIPOP is API 21, so the request is made only on API 22 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // Only write-storage is checked; if it is missing, all three permissions in
            // PERMISSIONS_STORAGE are requested.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
            }
        }

        SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // The default is the field's own value, which is still null at this point, so a missing
        // key leaves usertype null.
        usertype = preferences.getString("usertype", usertype);

        findViews();
        setOnClickListener();
        //把主页加入application管理的activity中
        MyApplication.getInstance().addActivity(this);
    }

    /**
     * Looks up the eight tile views; each must exist before setOnClickListener attaches the
     * listener to it.
     */
    private void findViews() {
        //查询入库
        relative_instorage = findViewById(R.id.relative_instorage);
        //查询出库
        relative_outstorage = findViewById(R.id.relative_outstorage);
        //扫码销售 
        relative_scansell = findViewById(R.id.relative_scansell);
        //盘点
        relative_profit = findViewById(R.id.relative_profit);
        //HPPD
        relative_hppd = findViewById(R.id.relative_hppd);
        //暂未开放
        relative_vip = findViewById(R.id.relative_vip);
        //设置
        relative_setup = findViewById(R.id.relative_setup);
        //搜索
        relative_ssousuo = findViewById(R.id.relative_ssousuo);

    }

    /**
     * Parses the allowed codes once, then builds one listener that routes every tile by view id.
     */
    private void setOnClickListener() {
        //拿到usertype遍历判断是否有查询权限
        String usertype1 = usertype.substring(1, usertype.length() - 1);
        final String[] userTypes = usertype1.split(",");
        Log.e("usertype home", usertype1);

        //按钮监听设置
        View.OnClickListener Onclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setup and the unopened item need no permission. The others map to codes: search
                // 7, in 2, out 3, sell 4, figures 5, stocktake 6.
                switch (v.getId()) {
                    case R.id.relative_setup:
                        Intent middle_intent = new Intent(MainActivity.this, SetupActivity.class);
                        MainActivity.this.startActivity(middle_intent);
                        break;
                    case R.id.relative_ssousuo:
                        //判断搜索权限7
                        for (int i = 0; i < userTypes.length; i++) {
                            if (userTypes[i].equals("7")) {
                                sousuo = true;
                                break;
                            }
                        }
                        // With code 7 present, e.g. "[7]", SearchActivity opens; otherwise a
                        // no-permission toast is shown.
                        if (sousuo) {
                            Intent sssousuo = new Intent(MainActivity.this, SearchActivity.class);
                            MainActivity.this.startActivity(sssousuo);
                        } else {
                            showToast("您不具备该权限！");
                        }
                        break;
                    case R.id.relative_instorage:
                        //判断入库权限2
                        for (int i = 0; i < userTypes.length; i++) {
                            if (userTypes[i].equals("2")) {
                                instorage = true;
                                break;
                            }
                        }
                        // Same pattern as search, with code 2 opening InstorageActivity.
                        if (instorage) {
                            Intent intent_storage = new Intent(MainActivity.this, InstorageActivity.class);
                            MainActivity.this.startActivity(intent_storage);
                        } else {
                            showToast("您不具备该权限！");
                        }
                        break;
                    case R.id.relative_outstorage:
                        //判断出库权限3
                        for (int i = 0; i < userTypes.length; i++) {
                            if (userTypes[i].equals("3")) {
                                outstorage = true;
                                break;
                            }
                        }
                        // Code 3 opens OutStorageActivity.
                        if (outstorage) {
                            Intent intent_outstorage = new Intent(MainActivity.this, OutStorageActivity.class);
                            MainActivity.this.startActivity(intent_outstorage);
                        } else {
                            showToast("您不具备该权限！");
                        }
                        break;
                    case R.id.relative_scansell:
                        //判断销售权限4
                        for (int i = 0; i < userTypes.length; i++) {
                            if (userTypes[i].equals("4")) {
                                scansell = true;
                                break;

                            }

                        }
                        // Code 4 opens SellActivity.
                        if (scansell) {
                            Intent intent_sell = new Intent(MainActivity.this, SellActivity.class);
                            MainActivity.this.startActivity(intent_sell);
                        } else {
                            showToast("您不具备该权限！");
                        }
                        break;
                    case R.id.relative_profit:
                        //判断盘点权限5
                        for (int i = 0; i < userTypes.length; i++) {
                            if (userTypes[i].equals("5")) {
                                profit = true;
                                break;

                            }

                        }
                        // Code 5 opens ProfitActivity.
                        if (profit) {
                            Intent intent_profit = new Intent(MainActivity.this, ProfitActivity.class);
                            MainActivity.this.startActivity(intent_profit);
                        } else {
                            showToast("您不具备该权限！");
                        }
                        break;
                    case R.id.relative_hppd:
                        //判断hppd权限6
                        for (int i = 0; i < userTypes.length; i++) {
                            if (userTypes[i].equals("6")) {
                                hppd = true;
                                break;

                            }

                        }
                        // Code 6 opens HppdActivity.
                        if (hppd) {
                            Intent intent_hppd = new Intent(MainActivity.this, HppdActivity.class);
                            MainActivity.this.startActivity(intent_hppd);
                        } else {
                            showToast("您不具备该权限！");
                        }
                        break;
                    // This tile only shows a not-yet-open message and checks no code.
                    case R.id.relative_vip:
                        showToast("暂未开放");
                        break;
                }
            }
        };
        // Every tile gets the same listener instance, so adding a tile needs both a case in the
        // switch and a line here.
        relative_instorage.setOnClickListener(Onclick);
        relative_outstorage.setOnClickListener(Onclick);
        relative_scansell.setOnClickListener(Onclick);
        relative_profit.setOnClickListener(Onclick);
        relative_hppd.setOnClickListener(Onclick);
        relative_vip.setOnClickListener(Onclick);
        relative_setup.setOnClickListener(Onclick);
        relative_ssousuo.setOnClickListener(Onclick);


    }

    /**
     * Same double-press exit as the login screen: a first press starts a 3-second window cleared
     * by a sleeping thread, and a second press inside it finishes and calls AppManager.AppExit.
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
     * Keeps one Toast and updates its text, so rapid taps on ungranted tiles show a single message
     * rather than a queue.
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
}
