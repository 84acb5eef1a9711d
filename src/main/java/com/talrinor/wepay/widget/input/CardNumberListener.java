/*
 * Key listener for the card-number field of a CPCardInfoInput. Any key resets the recognised card
 * and the logo; a key other than delete hides the bank hint when the current number fails
 * validation.
 */
package com.talrinor.wepay.widget.input;

import android.view.KeyEvent;
import android.view.View;

import com.talrinor.wepay.R;
import com.talrinor.wepay.util.InputValidator;
import com.talrinor.wepay.widget.listener.OnKeyInputListener;

final class CardNumberListener implements OnKeyInputListener {
    final CPCardInfoInput input;

    CardNumberListener(CPCardInfoInput input) {
        this.input = input;
    }

    @Override
    public final void onKeyInput(CPEditText v, int keyCode) {
        // Events from other fields are ignored.
        if (v.getId() != R.id.input_bankcardnum) {
            return;
        }

        input.currentCard = null;// 清空卡信息
        input.cardLogo.setImageUrl(null, R.drawable.wepay_icon_card);

        //按下删除键时
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            String binString = input.cardNumInput.getBankCardNum();
            // The length check keeps substring from receiving an end of -1 on an empty number.
            if (binString.length() > 0) {
                binString = binString.substring(0, binString.length() - 1);
                InputValidator.isValidBankCardNum(binString);
            }
        } else {
            String ordinalCardNo = input.cardNumInput.getBankCardNum();
            if (!(InputValidator.isValidBankCardNum(ordinalCardNo))) {
                if (input.bankHint.isShown()) {
                    input.bankHint.setVisibility(View.GONE);
                }
            }
        }
    }
}
