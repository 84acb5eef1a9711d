/*
 * Runnable that decides whether card entry can end, based on currentCard. For debit cards, and for
 * credit cards that need neither CVV nor expiry, it finishes all input once both the card number
 * and the ID number pass InputValidator. For any other card it only ends the card-number step
 * through onCardNumComplete. With no current card it does nothing.
 */
package com.talrinor.wepay.widget.input;

import com.talrinor.wepay.kuang.model.CardTypes;
import com.talrinor.wepay.util.InputValidator;

final class CardCheckTask implements Runnable {
    final CPCardInfoInput cardInput;

    CardCheckTask(final CPCardInfoInput cardInfoInput) {
        this.cardInput = cardInfoInput;
    }

    @Override
    public final void run() {
        if (this.cardInput.currentCard == null) {
            return;
        }
        // 储蓄卡或无需CVV、有效期的信用卡：卡号和身份证号均有效时结束输入
        if (CardTypes.isDebitCard(this.cardInput.currentCard.bankCardType)
                || (CardTypes.isCreditCard(this.cardInput.currentCard.bankCardType)
                && !this.cardInput.currentCard.getCreditCVV() && !this.cardInput.currentCard.getCreditValid())) {
            // Example: a debit card with a valid number but an invalid ID number reaches the
            // return below without calling anything, so the card-number step is not completed
            // either.
            if (InputValidator.isValidBankCardNum(this.cardInput.cardNumInput.getBankCardNum())
                    && InputValidator.isValidIdNum(this.cardInput.idNumInput.getIdNum())) {
                final CPCardInfoInput.CardInfoListener listener = this.cardInput.cardInfoListener;
                if (InputValidator.isValidIdNum(this.cardInput.idNumInput.getIdNum())) {
                    this.cardInput.onAllInputComplete();
                }
            }
            return;
        }
        // 其余情况：卡号有效时结束银行卡号输入
        if (InputValidator.isValidBankCardNum(this.cardInput.cardNumInput.getBankCardNum())) {
            this.cardInput.onCardNumComplete();
        }
    }
}
