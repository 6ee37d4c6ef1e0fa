/*
 * Posted by StartRecordingCompletionListener once the start-up clips finish, it starts the
 * evaluator on the current sentence's subtitle and routes the scoring callbacks to a new
 * EvaluationResultListener.
 */
package com.zendabex.student.speaking_contest;

class EvaluateRunnable implements Runnable {
    final StartRecordingCompletionListener startRecordingListener;

    EvaluateRunnable(StartRecordingCompletionListener startRecordingListener) {
        this.startRecordingListener = startRecordingListener;
    }

    @Override
    public void run() {
        startRecordingListener.readyListener.clickListener.adapter.evaluator.startEvaluating(startRecordingListener.readyListener.clickListener.source.getSubtitle(), null, new EvaluationResultListener(this));
    }
}
