package com.zendabex.student.task.adapter;

import com.iflytek.cloud.EvaluatorListener;

/**
 * The evaluation listener of a recording started by DubbingNoViewHolderAdapterClosure5x1.
 */
abstract class DubbingNoViewHolderAdapterClosure5x1x1 implements EvaluatorListener {
    final DubbingNoViewHolderAdapterClosure5x1 outer;

    DubbingNoViewHolderAdapterClosure5x1x1(DubbingNoViewHolderAdapterClosure5x1 outer) {
        this.outer = outer;
    }
}
