/*
 * Animation listener for the check-code field that sets its text colour back to wepay_txt_main
 * when an animation ends. Start and repeat events are ignored.
 */
package com.talrinor.wepay.widget.input;

import android.view.animation.Animation;

import com.talrinor.wepay.R;

final class CheckCodeAnimListener implements Animation.AnimationListener {
    final CPCheckCodeInput checkCodeInput;

    /**
     * Set to null in the constructor. Since the field is final, it stays null for the life of the
     * object.
     */
    private final CPEditText.EditTextListener listener;

    CheckCodeAnimListener(final CPCheckCodeInput cpCheckCodeInput) {
        this.checkCodeInput = cpCheckCodeInput;
        this.listener = null;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        this.checkCodeInput.setTextColor(this.checkCodeInput.getResources().getColor(R.color.wepay_txt_main));
        final CPEditText.EditTextListener editTextListener = this.listener;
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
}
