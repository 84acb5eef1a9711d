/*
 * Click handler that reacts only to clicks on idNumInput. A valid ID number shows the ID inputs;
 * otherwise a toast with the wepay_idnum_error string is shown over the card input.
 */
package com.talrinor.wepay.widget.input;

import android.view.View;

import com.talrinor.wepay.R;
import com.talrinor.wepay.widget.MessageToast;

final class IdNumClickListener implements View.OnClickListener {
    final CPCardInfoInput cardInput;

    IdNumClickListener(final CPCardInfoInput cardInfoInput) {
        this.cardInput = cardInfoInput;
    }

    @Override
    public final void onClick(final View view) {
        // Clicks on any other view this listener is attached to are ignored.
        if (view.equals(this.cardInput.idNumInput)) {
            if (this.cardInput.isIdNumValid()) {
                this.cardInput.showIdInputs();
                return;
            }
            MessageToast.makeText(this.cardInput.getResources().getString(R.string.wepay_idnum_error), this.cardInput).show();
        }
    }
}
