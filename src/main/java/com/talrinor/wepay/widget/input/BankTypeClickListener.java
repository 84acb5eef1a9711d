/*
 * On click, turns the positions of the type and bank wheels into a card choice. Type position 0
 * means "CREDIT" and 1 means "DEBIT", and the bank wheel position picks a bank from getBanksByType
 * for that type. The resulting BankCardInfo passes through buildCardInfo into currentCard, and the
 * bank hint is refreshed after that.
 */
package com.talrinor.wepay.widget.input;

import android.view.View;

import com.talrinor.wepay.kuang.model.BankCardInfo;

final class BankTypeClickListener implements View.OnClickListener {
    final CPCardInfoInput cardInput;

    BankTypeClickListener(final CPCardInfoInput cardInfoInput) {
        this.cardInput = cardInfoInput;
    }

    @Override
    public final void onClick(final View view) {
        this.cardInput.bankHint.setVisibility(View.GONE);
        final CPCardInfoInput.CardInfoListener listener = this.cardInput.cardInfoListener;

        final BankCardInfo bankCardInfo = new BankCardInfo();
        if (0 == this.cardInput.typeWheel.getCurrentItem()) {
            bankCardInfo.bankCardType = "CREDIT";
        } else if (1 == this.cardInput.typeWheel.getCurrentItem()) {
            bankCardInfo.bankCardType = "DEBIT";
        }
        // The bank wheel position indexes the same per-type list that BankPickerListener loaded
        // into the wheel. Both classes must therefore use the same type strings and see the same
        // list order.
        bankCardInfo.bankCodeEn =
                this.cardInput.getBanksByType(bankCardInfo.bankCardType).get(this.cardInput.bankWheel.getCurrentItem()).bankCodeEn;
        this.cardInput.currentCard = this.cardInput.buildCardInfo(bankCardInfo);
        // The hint is refreshed only after currentCard holds the newly built card.
        this.cardInput.refreshBankHint();
    }
}
