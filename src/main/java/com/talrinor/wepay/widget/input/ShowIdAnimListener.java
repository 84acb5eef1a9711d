/*
 * Animation listener for CPCardInfoInput that, when the ID field's animation ends, moves that
 * field to its target X and reveals the ID hint view with the show animation.
 */
package com.talrinor.wepay.widget.input;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;

import com.talrinor.wepay.utils.ViewAnimUtils;

final class ShowIdAnimListener implements Animation.AnimationListener {
    final CPCardInfoInput input;
    private final float targetX;

    ShowIdAnimListener(CPCardInfoInput input, float targetX) {
        this.input = input;
        this.targetX = targetX;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // setX keeps the field where the animation left it, since a view Animation moves only the
        // drawing.
        input.idNumInput.setX(targetX);
        input.idHintView.setVisibility(View.VISIBLE);
        ViewAnimUtils.playShowAnimation(input.idHintView);
        TextUtils.isEmpty(input.idHintView.getText().toString());
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
