/*
 * Shows a profit screen whose two tabs swap a day fragment and a month fragment inside the
 * profit_content container. onCreate styles the window, finds the views, attaches the day fragment
 * and wires one click listener to both tabs and the back icon. Tab clicks go through
 * setIndexSelected, which hides the shown fragment, adds or shows the chosen one and records it in
 * nIndex.
 */
package com.solveto.pda;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solveto.pda.Fragment.ProfitdayFragment;
import com.solveto.pda.Fragment.ProfitmonthFragment;
import com.solveto.pda.Utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class ProfitActivity extends AppCompatActivity{
    RadioGroup radioGroup;
    RadioButton radioButton1, radioButton2;
    /**
     * Position in nFragmentsList of the fragment now shown; it starts at 0, matching the day
     * fragment that initFragment attaches.
     */
    private int nIndex;
    /**
     * Day fragment at index 0, month fragment at index 1, the indexes the tab clicks pass on.
     */
    private List<Fragment> nFragmentsList = new ArrayList<>();
    ImageView profit_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        StatusBarUtil.StatusBarLightMode(this);
        findViews();
        initFragment();
        setOnClickListener();
        // check() marks the first tab without firing its click listener, so no transaction runs
        // here; the day fragment is already attached and nIndex is already 0.
        radioGroup.check(R.id.radiobutton_1);
    }

    private void findViews() {
        radioGroup = findViewById(R.id.home_radiogroup);
        radioButton1 = findViewById(R.id.radiobutton_1);
        radioButton2 = findViewById(R.id.radiobutton_2);
        profit_back = findViewById(R.id.profit_back);
    }

    /**
     * Only the day fragment is attached here. The month fragment is added the first time its tab
     * is selected. Fragments that the manager brings back after a recreation are removed, as the
     * tabs start again from these new ones.
     */
    private void initFragment() {
        ProfitdayFragment profitdayFragment = new ProfitdayFragment();
        ProfitmonthFragment profitmonthFragment = new ProfitmonthFragment();
        nFragmentsList.add(profitdayFragment);
        nFragmentsList.add(profitmonthFragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fp = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            fp.remove(fragment);
        }
        fp.add(R.id.profit_content, profitdayFragment).commit();
    }

    private void setOnClickListener() {
        // One listener serves all three views and picks the action by view id; the back icon
        // closes the activity.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.radiobutton_1:
                        setIndexSelected(0);
                        break;
                    case R.id.radiobutton_2:
                        setIndexSelected(1);
                        break;
                    case R.id.profit_back:
                        finish();
                        break;
                }
            }
        };
        radioButton1.setOnClickListener(onClickListener);
        radioButton2.setOnClickListener(onClickListener);
        profit_back.setOnClickListener(onClickListener);
    }

    private void setIndexSelected(int index) {
        // Tapping the tab already shown does nothing, so the same fragment is never added twice.
        if (nIndex == index) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fp = fragmentManager.beginTransaction();
        fp.hide(nFragmentsList.get(nIndex));
        // Example: the first month tap has nIndex 0 and index 1, so day is hidden and month is
        // added and shown; a later day tap hides month and only shows day.
        if (!nFragmentsList.get(index).isAdded()) {
            fp.add(R.id.profit_content, nFragmentsList.get(index)).show(nFragmentsList.get(index));
        } else {
            fp.show(nFragmentsList.get(index));
        }
        fp.commitAllowingStateLoss();
        // nIndex is updated only after the commit is queued, so the next call hides the fragment
        // just shown.
        nIndex = index;
    }
}
