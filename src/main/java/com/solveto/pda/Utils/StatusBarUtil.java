/*
 * On API 23 and newer, lays content out under the status bar with dark icons.
 */
package com.solveto.pda.Utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class StatusBarUtil {

    //设置状态栏字体颜色为黑色 (API 23+)
    public static void StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Replaces any system UI flags set earlier on the decor view.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
