/*
 * Feeds key/value pairs to a wheel picker, showing each pair's `getV()` value as the item text.
 */
package com.zendabex.student.dialog.adapter;

import android.content.Context;

import com.zendabex.student.dialog.bean.KeyAndValue;
import com.zendabex.student.ui.wheelview.adapter.ListWheelAdapter;

import java.util.List;

public class KeyAndValueWheelAdapter extends ListWheelAdapter<KeyAndValue> {
    public KeyAndValueWheelAdapter(Context context, List<KeyAndValue> items) {
        super(context, items);
    }

    @Override
    public CharSequence getItemText(int index) {
        return items.get(index).getV();
    }
}
