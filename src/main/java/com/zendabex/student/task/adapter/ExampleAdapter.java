/*
 * Binds each item, a list of strings, to a numbered line from its first string, an indented line
 * from its second and a voice icon. Tapping the icon hands the view, the trimmed first string and
 * the row position to an optional listener.
 */
package com.zendabex.student.task.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zendabex.student.R;
import com.zendabex.student.base.MyBaseAdapter;
import com.zendabex.student.base.MyBaseViewHolder;
import com.zendabex.student.ui.VoiceImage4;

import java.util.List;

public class ExampleAdapter extends MyBaseAdapter<List<String>> {

    private OnVoicePlayListener listener;

    public ExampleAdapter(Context context, List<List<String>> dataList, int layoutId) {
        super(context, dataList, layoutId);
    }

    public void setOnVoicePlayListener(OnVoicePlayListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(MyBaseViewHolder holder, List<String> list, int position) {
        final TextView en = holder.getView(R.id.en);
        final TextView cn = holder.getView(R.id.cn);
        final VoiceImage4 voice = holder.getView(R.id.voice);

        // Numbering starts at 1, so position 0 shows "1. "; each item needs at least two strings.
        en.setText((position + 1) + ". " + list.get(0).trim());
        cn.setText("    " + list.get(1).trim());

        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps on the icon are ignored.
                if (listener != null) {
                    listener.onPlayClick(voice, list.get(0).trim(), position);
                }
            }
        });
    }


    public interface OnVoicePlayListener {
        void onPlayClick(VoiceImage4 view, String text, int index);
    }
}
