/*
 * Animation listener for CPCardInfoInput that runs when the card-number slide ends. It fixes that
 * field at its target position, reveals the CVV and expiry fields the recognised card requires,
 * and runs the validity checks for them.
 */
package com.talrinor.wepay.widget.input;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.talrinor.wepay.util.InputValidator;
import com.talrinor.wepay.utils.ViewAnimUtils;

final class ShowFieldsAnimListener implements Animation.AnimationListener {
    final CPCardInfoInput input;
    private final float targetX;

    ShowFieldsAnimListener(CPCardInfoInput input, float targetX) {
        this.input = input;
        this.targetX = targetX;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // A view Animation moves only the drawing, so the final position and wrap-content size are
        // applied to the view itself here.
        input.cardNumInput.setX(targetX);
        input.cardNumInput.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Without a recognised card, no extra field is shown.
        if (input.currentCard == null) {
            return;
        }

        // Each flag reveals its own field with the show animation; both may apply.
        if (input.currentCard.getCreditCVV()) {
            input.cvvInput.setVisibility(View.VISIBLE);
            ViewAnimUtils.playShowAnimation(input.cvvInput);
        }
        if (input.currentCard.getCreditValid()) {
            input.expiryInput.setVisibility(View.VISIBLE);
            ViewAnimUtils.playShowAnimation(input.expiryInput);
        }

        // errorView becomes visible only when every field the card requires passes InputValidator;
        // a card needing neither leaves it unchanged.
        if ((input.currentCard.getCreditCVV()) && (input.currentCard.getCreditValid())) {
            // 需要检测有效期和cvv
            if (InputValidator.isValidExpiryDate(input.expiryInput.getValid())
                    && InputValidator.isValidCvv(input.cvvInput.getCVV())) {
                input.errorView.setVisibility(View.VISIBLE);
                InputValidator.isValidIdNum(input.idNumInput.getIdNum());
            }
        } else {
            // 只需要检测cvv
            if (input.currentCard.getCreditCVV()) {
                if (InputValidator.isValidCvv(input.cvvInput.getCVV())) {
                    input.errorView.setVisibility(View.VISIBLE);
                    InputValidator.isValidIdNum(input.idNumInput.getIdNum());
                }
            } else {
                // 只需要检查有效期
                if (input.currentCard.getCreditValid()) {
                    if (InputValidator.isValidExpiryDate(input.expiryInput.getValid())) {
                        input.errorView.setVisibility(View.VISIBLE);
                        InputValidator.isValidIdNum(input.idNumInput.getIdNum());
                    }
                }
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
