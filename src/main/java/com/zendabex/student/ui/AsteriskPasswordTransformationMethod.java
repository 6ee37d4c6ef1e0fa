/*
 * Masks password text with * for every character. getTransformation wraps the source in a
 * CharSequence that reports the source's length but returns * at every position. subSequence wraps
 * the matching slice, so the length always follows the live text.
 */
package com.zendabex.student.ui;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * 密码框以 * 显示
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new PasswordCharSequence(source);
    }

    private static class PasswordCharSequence implements CharSequence {
        private final CharSequence source;

        PasswordCharSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        @Override
        public int length() {
            // The length comes from the source each time, so typing or deleting changes the number
            // of stars shown.
            return source.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return new PasswordCharSequence(source.subSequence(start, end));
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < length(); i++) {
                builder.append('*');
            }
            return builder.toString();
        }
    }
}
