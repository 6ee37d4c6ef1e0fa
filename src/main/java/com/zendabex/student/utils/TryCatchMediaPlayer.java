/*
 * A MediaPlayer whose start, pause, stop, seekTo and three query calls catch the
 * IllegalStateException that MediaPlayer throws when a call is not allowed in its current state.
 * Each caught exception prints its stack trace and the call is skipped instead of crashing the
 * caller; other MediaPlayer methods are not overridden and still throw.
 */
package com.zendabex.student.utils;

import android.media.MediaPlayer;

/**
 * 捕获状态异常的 MediaPlayer：在错误状态下调用不会崩溃
 */
public class TryCatchMediaPlayer extends MediaPlayer {

    @Override
    public void start() {
        try {
            super.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        try {
            super.pause();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        try {
            super.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void seekTo(int msec) {
        try {
            super.seekTo(msec);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * In a wrong state this reports false, and getDuration and getCurrentPosition report 0, so
     * callers cannot tell a failed call from a stopped or empty player.
     */
    @Override
    public boolean isPlaying() {
        try {
            return super.isPlaying();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int getDuration() {
        try {
            return super.getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int getCurrentPosition() {
        try {
            return super.getCurrentPosition();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
