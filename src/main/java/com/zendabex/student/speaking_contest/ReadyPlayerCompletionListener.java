/*
 * Second step of the start-up sequence. When the clip started by RecordClickListener ends, it
 * hides the hint, shows the playing icon and plays a second bundled clip on demoPlayer. When that
 * clip ends, StartRecordingCompletionListener takes over.
 */
package com.zendabex.student.speaking_contest;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.zendabex.student.utils.LogUtils;

import java.io.IOException;

class ReadyPlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    final RecordClickListener clickListener;

    ReadyPlayerCompletionListener(RecordClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LogUtils.e("readyPlayer  onCompletion");
        clickListener.recordingHint.setVisibility(View.GONE);
        clickListener.playingIcon.setVisibility(View.VISIBLE);
        try {
            clickListener.adapter.demoPlayer.reset();
            // A failed prepare is only printed, and start() below is still called.
            clickListener.adapter.demoPlayer.setDataSource(clickListener.adapter.activity, Uri.parse("android.resource://" + clickListener.adapter.activity.getPackageName() + "/2131689476"));
            clickListener.adapter.demoPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The completion listener is set before start() so the next step cannot be missed.
        clickListener.adapter.demoPlayer.setOnCompletionListener(new StartRecordingCompletionListener(this));
        clickListener.adapter.demoPlayer.start();
    }
}
