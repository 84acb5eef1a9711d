/*
 * Opens the soft keyboard for an edit text when it gains focus. On that same event it checks the
 * name input's length against a range of 2 to 18 characters. Losing focus does nothing, and the
 * keyboard is not hidden here.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class SoftInputFocusListener implements View.OnFocusChangeListener {
    final CPCardInfoInput cardInput;

    SoftInputFocusListener(final CPCardInfoInput cardInfoInput) {
        this.cardInput = cardInfoInput;
    }

    @Override
    public final void onFocusChange(final View view, final boolean isFocused) {
        // The cast requires the listener to be attached only to EditText views.
        final EditText editText = (EditText) view;
        final InputMethodManager inputMethodManager =
                (InputMethodManager) (editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        if (isFocused) {
            inputMethodManager.showSoftInput(editText, 0);
            final int length = this.cardInput.nameInput.getText().toString().length();
            // 姓名长度须在2到18之间
            if (!(length >= 2 && length <= 18)) {
                final CPCardInfoInput.CardInfoListener listener = this.cardInput.cardInfoListener;
            }
        }
    }
}
