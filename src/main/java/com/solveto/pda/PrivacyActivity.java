/*
 * Shows the license agreement screen, fixed to portrait, with a translucent status bar and dark
 * status-bar icons; tapping the back image finishes the activity and returns to whatever screen
 * started it.
 */
package com.solveto.pda;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solveto.pda.Utils.StatusBarUtil;

/**
 * 《软件许可及服务协议》: the agreement's title and text come from string resources.
 */
public class PrivacyActivity extends AppCompatActivity {

    ImageView privacy_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // The status bar turns translucent here, and StatusBarLightMode below then darkens its
        // icons on API 23 and newer.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖屏
        StatusBarUtil.StatusBarLightMode(this);
        privacy_back = findViewById(R.id.privacy_back);
        privacy_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
