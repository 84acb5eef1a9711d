/*
 * Focus handler for a card-info edit text. It widens the field to match its parent while the field
 * has focus and shrinks it back to wrap its content when focus leaves. On gaining focus it calls
 * showHint and hides hintView if hintShowing is set. On losing focus, if the card number is valid
 * and a cardInfoListener is registered, it hides the bank hint.
 */
package com.talrinor.wepay.widget.input;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.talrinor.wepay.util.InputValidator;

final class CardInfoFocusListener implements View.OnFocusChangeListener {
    final CPCardInfoInput cardInput;

    CardInfoFocusListener(final CPCardInfoInput cardInfoInput) {
        this.cardInput = cardInfoInput;
    }

    @Override
    public final void onFocusChange(final View view, final boolean isFocused) {
        if (isFocused) {
            ((EditText) view).setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
            if (InputValidator.isValidBankCardNum(this.cardInput.getBankCardNum())) {
                final CPCardInfoInput.CardInfoListener listener = this.cardInput.cardInfoListener;
            }
            if (this.cardInput.hintShowing) {
                this.cardInput.showHint();
                this.cardInput.hintView.setVisibility(View.GONE);
                final CPCardInfoInput.CardInfoListener listener = this.cardInput.cardInfoListener;
            }
            // Returning here keeps the focus-loss branch below from running.
            return;
        }
        ((EditText) view).setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        if (InputValidator.isValidBankCardNum(this.cardInput.cardNumInput.getBankCardNum())) {
            // With no listener registered, the bank hint keeps its current visibility.
            if (this.cardInput.cardInfoListener == null) {
                return;
            }
            final CPCardInfoInput.CardInfoListener listener = this.cardInput.cardInfoListener;
            this.cardInput.bankHint.setVisibility(View.GONE);
            return;
        }
        if (this.cardInput.cardInfoListener != null) {
            final CPCardInfoInput.CardInfoListener listener = this.cardInput.cardInfoListener;
        }
    }
}
