package com.solveto.pda.Utils;

import com.solveto.pda.MyApplication;

public class AppManager {

    /**
     * 结束运用程序的所有activity: finishes every activity MyApplication holds. The process itself
     * is left running.
     */
    public static void AppExit() {
        MyApplication.getInstance().finishAll();
    }
}
