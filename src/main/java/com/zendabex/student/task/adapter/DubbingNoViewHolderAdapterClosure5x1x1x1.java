/*
 * Runs when the recording guide dialog is dismissed during evaluation handling. It marks
 * "dubbing_record" as shown, and if the result has poorly pronounced words and the word dictionary
 * guide is still due, it opens that guide through the adapter.
 */
package com.zendabex.student.task.adapter;

import android.content.DialogInterface;

import com.zendabex.student.resultxmlparse.entity.Result;
import com.zendabex.student.utils.GuideUtils;
import com.zendabex.student.utils.HomeworkUtils;

class DubbingNoViewHolderAdapterClosure5x1x1x1 implements DialogInterface.OnDismissListener {
    final DubbingNoViewHolderAdapterClosure5x1x1 outer;
    final Result result;

    DubbingNoViewHolderAdapterClosure5x1x1x1(DubbingNoViewHolderAdapterClosure5x1x1 outer, Result result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 录音引导关闭后,如有发音不佳的单词则显示字词字典引导
        GuideUtils.setGuide(outer.outer.outer.adapter.context, "dubbing_record");
        // The adapter is reached by following the outer fields of three nested listener objects.
        if (HomeworkUtils.hasBadWordPronunciation(result) && GuideUtils.needGuide(outer.outer.outer.adapter.context, "word_dictionary")) {
            outer.outer.outer.adapter.showWordDictionaryGuide();
        }

    }
}
