/*
 * Animation listener that acts when an animation ends. It moves idNumInput to the horizontal
 * position given at construction, then makes nameInput visible and plays the shared show animation
 * on it. Start and repeat events are ignored.
 */
package com.talrinor.wepay.widget.input;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;

import com.talrinor.wepay.utils.ViewAnimUtils;

final class CardInfoShowListener implements Animation.AnimationListener {
    final CPCardInfoInput cardInput;

    /**
     * Absolute X coordinate that is applied to idNumInput through setX once the animation
     * finishes.
     */
    private final float targetX;

    CardInfoShowListener(final CPCardInfoInput cardInfoInput, final float targetX) {
        this.cardInput = cardInfoInput;
        this.targetX = targetX;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        // Because setX runs only here, the field keeps its previous X position until the animation
        // has ended.
        this.cardInput.idNumInput.setX(this.targetX);
        this.cardInput.nameInput.setVisibility(View.VISIBLE);
        ViewAnimUtils.playShowAnimation(this.cardInput.nameInput);
        TextUtils.isEmpty(this.cardInput.nameInput.getText().toString());
        final CPCardInfoInput.CardInfoListener listener = this.cardInput.cardInfoListener;
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
}
