/*
 * Animation listener that waits for its animation to finish, then empties the CPBirthDayMsgInput
 * it was built with and sets its text color to the wepay_txt_main resource.
 */
package com.talrinor.wepay.widget.input;

import android.view.animation.Animation;

import com.talrinor.wepay.R;

final class BirthDayClearListener implements Animation.AnimationListener {

    private final CPEditText.EditTextListener listener;
    final CPBirthDayMsgInput input;

    BirthDayClearListener(CPBirthDayMsgInput input) {
        this.input = input;
        this.listener = null;
    }

    /**
     * Both steps run only here, so the field keeps its old text and color while the animation
     * plays.
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        this.input.setText("");
        this.input.setTextColor(this.input.getResources().getColor(R.color.wepay_txt_main));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
