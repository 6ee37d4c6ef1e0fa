package com.zendabex.student.task.adapter;

/**
 * The delayed start of a recording, run for the record button (DubbingNoViewHolderAdapterClosure5).
 */
abstract class DubbingNoViewHolderAdapterClosure5x1 implements Runnable {
    final DubbingNoViewHolderAdapterClosure5 outer;

    DubbingNoViewHolderAdapterClosure5x1(DubbingNoViewHolderAdapterClosure5 outer) {
        this.outer = outer;
    }
}
