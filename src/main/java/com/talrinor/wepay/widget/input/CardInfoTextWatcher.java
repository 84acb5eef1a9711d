/*
 * Text watcher shared by the card-info fields that reacts to each edit according to which field
 * has focus. Before each change it saves the expiry and CVV text, so that afterTextChanged can
 * tell whether either one actually changed. After a change it responds to the state of entry. If a
 * card type is chosen but the card number is cleared, it disables the ID inputs and resets the
 * card logo. It plays the CVV field's show animation once a valid expiry is typed for a card that
 * needs both CVV and expiry. It re-enables the ID inputs when isIdReady holds.
 */
package com.talrinor.wepay.widget.input;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.talrinor.wepay.R;
import com.talrinor.wepay.util.InputValidator;
import com.talrinor.wepay.utils.ViewAnimUtils;

final class CardInfoTextWatcher implements TextWatcher {
    final CPCardInfoInput cardInput;

    /**
     * Expiry text saved in beforeTextChanged. It is null until the first edit.
     */
    String lastBankValid;
    /**
     * CVV text saved in beforeTextChanged. Like lastBankValid, it starts as null.
     */
    String lastCvv;

    CardInfoTextWatcher(final CPCardInfoInput cardInfoInput) {
        this.cardInput = cardInfoInput;
        this.lastBankValid = null;
        this.lastCvv = null;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        if (this.cardInput.isCardTypeSelected()
                && TextUtils.isEmpty(this.cardInput.cardNumInput.getBankCardNum())) {
            final CPCardInfoInput.CardInfoListener listener = this.cardInput.cardInfoListener;
            // Clearing the card number locks the ID inputs and sets the card logo back to the
            // default wepay_icon_card drawable.
            this.cardInput.setIdInputsEnable(false);
            this.cardInput.cardLogo.setImageUrl(null, R.drawable.wepay_icon_card);
        }
        if (this.cardInput.nameInput.isFocused() && TextUtils.isEmpty(this.cardInput.nameInput.getText().toString())) {
            final CPCardInfoInput.CardInfoListener listener = this.cardInput.cardInfoListener;
        }

        if (this.cardInput.currentCard != null && this.cardInput.currentCard.getCreditCVV()
                && this.cardInput.currentCard.getCreditValid()) {
            // 信用卡需要CVV和有效期时，有效期合法后处理CVV输入框
            if (this.cardInput.expiryInput.hasFocus() && InputValidator.isValidExpiryDate(this.cardInput.expiryInput.getValid())) {
                ViewAnimUtils.playShowAnimation(this.cardInput.cvvInput);
            }
        }

        // Counterpart of the disable step above: a selected card type together with isIdReady
        // unlocks the ID inputs again.
        if (this.cardInput.isCardTypeSelected() && this.cardInput.isIdReady()) {
            this.cardInput.setIdInputsEnable(true);
            final CPCardInfoInput.CardInfoListener listener = this.cardInput.cardInfoListener;
        }

        if (this.cardInput.cardNumInput.isFocused() && InputValidator.isValidBankCardNum(this.cardInput.cardNumInput.getBankCardNum())) {
            final CPCardInfoInput.CardInfoListener listener = this.cardInput.cardInfoListener;
        }

        // equals against a null snapshot returns false, so the first expiry edit always counts as
        // a change. The same holds for the CVV check below.
        if (this.cardInput.expiryInput.isFocused() && !this.cardInput.expiryInput.getValid().equals(this.lastBankValid)) {
            final CPCardInfoInput.CardInfoListener listener = this.cardInput.cardInfoListener;
        }

        if (this.cardInput.cvvInput.isFocused() && !this.cardInput.cvvInput.getCVV().equals(this.lastCvv)) {
            final CPCardInfoInput.CardInfoListener listener = this.cardInput.cardInfoListener;
        }

        if ((this.cardInput.idNumInput.isFocused() && this.cardInput.isIdNumValid() && (this.cardInput.cardInfoListener != null))
                || (this.cardInput.idNumInput.isFocused() && !this.cardInput.isIdNumValid() && (this.cardInput.cardInfoListener != null))) {
            final CPCardInfoInput.CardInfoListener listener = this.cardInput.cardInfoListener;
        }

        if (this.cardInput.idNumInput.isShown() && this.cardInput.isNameValid() && (this.cardInput.cardInfoListener != null)) {
            final boolean panelShowing = this.cardInput.panelShowing;
            final CPCardInfoInput.CardInfoListener listener = this.cardInput.cardInfoListener;
        }

        if (this.cardInput.nameInput.isFocused() && !this.cardInput.isNameValid() && (this.cardInput.cardInfoListener != null)) {
            final CPCardInfoInput.CardInfoListener listener = this.cardInput.cardInfoListener;
        }
    }

    @Override
    public final void beforeTextChanged(final CharSequence sequence, final int start, final int count, final int after) {
        // This runs before the edit is applied. The saved values therefore hold the text from just
        // before the change, for afterTextChanged to compare against.
        this.lastBankValid = this.cardInput.expiryInput.getValid();
        this.lastCvv = this.cardInput.cvvInput.getCVV();
    }

    @Override
    public final void onTextChanged(final CharSequence sequence, final int start, final int before, final int count) {
    }
}
