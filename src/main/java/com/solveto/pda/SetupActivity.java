/*
 * Settings screen with a back image that just finishes it and a logout action. Logging out clears
 * every key in the "user" preferences, finishes the activities registered in MyApplication, opens
 * LoginActivity and then finishes this screen as well.
 */
package com.solveto.pda;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveto.pda.Utils.AppManager;
import com.solveto.pda.Utils.StatusBarUtil;

/**
 * Settings. 退出登录 clears the stored login, closes the activities the app holds and opens the
 * login screen.
 */
public class SetupActivity extends AppCompatActivity {

    ImageView setup_back;
    TextView tv_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖屏
        StatusBarUtil.StatusBarLightMode(this);
        setup_back = findViewById(R.id.setup_back);
        tv_logout = findViewById(R.id.tv_logout);

        setup_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //退出登录
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                // clear() wipes the whole "user" file, including the user_id that SellActivity
                // reads; apply() writes it in the background.
                editor.clear();
                editor.apply();
                AppManager.AppExit();
                startActivity(new Intent(SetupActivity.this, LoginActivity.class));
                // Finishes this screen whether or not it was among the registered activities.
                finish();
            }
        });
    }
}
