/*
 * Callback for an edit-text action that hides the owning CPCardInfoInput's bank hint whenever its
 * hintShowing flag is false, then checks the entered card number with InputValidator.
 */
package com.talrinor.wepay.widget.input;

import android.view.View;

import com.talrinor.wepay.util.InputValidator;

final class BankHintHideListener implements CPEditText.EditTextCallback {
    final CPCardInfoInput cardInput;

    BankHintHideListener(final CPCardInfoInput cardInfoInput) {
        this.cardInput = cardInfoInput;
    }

    @Override
    public final void onAction() {
        // While hintShowing is true the callback leaves the bank hint as it is.
        if (!this.cardInput.hintShowing) {
            this.cardInput.bankHint.setVisibility(View.GONE);
            if (InputValidator.isValidBankCardNum(this.cardInput.cardNumInput.getBankCardNum())) {
                final CPCardInfoInput.CardInfoListener listener = this.cardInput.cardInfoListener;
            }
        }
    }
}
