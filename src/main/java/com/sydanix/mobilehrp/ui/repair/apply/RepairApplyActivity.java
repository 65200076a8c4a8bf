/*
 * Hosts a title-less screen whose layout comes from activity_repair_apply and hides the soft
 * keyboard when the user touches it. Touches on the scroll view are caught by a listener, and
 * touches no view consumes reach onTouchEvent. A single back press closes the screen at once.
 */
package com.sydanix.mobilehrp.ui.repair.apply;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.mobilehrp.R;

public class RepairApplyActivity extends BaseActivity {

    private ScrollView sv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_apply);
        setLeftTitle(R.string.title_activity_repair_apply);
        init();
    }

    private void init() {
        sv = (ScrollView) findViewById(R.id.sv_repair_apply);
        // Touches the ScrollView handles never reach the activity's onTouchEvent, so this listener
        // covers that area. Returning false lets the ScrollView still scroll.
        sv.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Both checks are needed: with no focused view, or a focused view not attached to
                // a window, there is no keyboard to hide.
                if (getCurrentFocus() != null)
                    if (getCurrentFocus().getWindowToken() != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
                    }

                return false;
            }
        });
    }

    /**
     * 隐藏键盘
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null)
            if (getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
            }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 matches only the first down event of a held back key, so holding the
        // key finishes the screen once and repeats go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
