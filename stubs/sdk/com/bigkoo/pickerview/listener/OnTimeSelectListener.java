// Stand-in for Android-PickerView's (com.bigkoo.pickerview) time listener: told the picked date on submit;
// v is the view handed to show(View), null after show().
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
