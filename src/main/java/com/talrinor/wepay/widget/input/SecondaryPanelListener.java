/*
 * Edit-text action callback that hides the card input's panel when panelShowing is set, and
 * otherwise does nothing.
 */
package com.talrinor.wepay.widget.input;

final class SecondaryPanelListener implements CPEditText.EditTextCallback {
    final CPCardInfoInput cardInput;

    SecondaryPanelListener(final CPCardInfoInput cardInfoInput) {
        this.cardInput = cardInfoInput;
    }

    @Override
    public final void onAction() {
        if (this.cardInput.panelShowing) {
            this.cardInput.hidePanel();
        }
    }
}
