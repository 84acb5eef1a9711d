/*
 * Key listener for CPIdcardInput that lets only digits and x or X through.
 */
package com.talrinor.wepay.widget.input;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * 身份证号只接受数字和X
 */
final class IdcardKeyListener extends NumberKeyListener {
    private static final char[] ACCEPTED = "0123456789xX".toCharArray();

    final CPIdcardInput input;

    IdcardKeyListener(CPIdcardInput input) {
        this.input = input;
    }

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED;
    }

    @Override
    public int getInputType() {
        // Text class rather than number, so the keyboard offered can type the letter X.
        return InputType.TYPE_CLASS_TEXT;
    }
}
