/*
 * The recognised card's two flags pick which of three check branches runs. The card, the fields
 * and errorView are all shared with CPCardInfoInput.
 */
package com.talrinor.wepay.widget.input;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.talrinor.wepay.util.InputValidator;

/**
 * Like ShowFieldsAnimListener without the show animations: required fields become visible, the
 * error view follows their validity, and onAllInputComplete runs when the ID number also passes.
 */
final class ValidateAnimListener implements Animation.AnimationListener {
    /**
     * The form whose fields, current card and errorView are read and changed.
     */
    final CPCardInfoInput input;
    private final float targetX;


    ValidateAnimListener(CPCardInfoInput input, float targetX) {
        this.input = input;
        this.targetX = targetX;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {

        // Position and wrap-content size are set on the view itself so they persist after the
        // Animation, which moves only the drawing.
        input.cardNumInput.setX(targetX);
        input.cardNumInput.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // No card means nothing is shown or checked.
        if (input.currentCard == null) {
            return;
        }

        if (input.currentCard.getCreditCVV()) {
            input.cvvInput.setVisibility(View.VISIBLE);
        }
        if (input.currentCard.getCreditValid()) {
            input.expiryInput.setVisibility(View.VISIBLE);
        }
        // With both flags set, expiry and CVV must both pass; an invalid CVV hides errorView even
        // when the expiry is valid.
        if ((input.currentCard.getCreditCVV()) && (input.currentCard.getCreditValid())) {
            if (InputValidator.isValidExpiryDate(input.expiryInput.getValid())
                    && InputValidator.isValidCvv(input.cvvInput.getCVV())) {
                input.errorView.setVisibility(View.VISIBLE);
                // Completion also needs the ID number to pass; a failing ID leaves errorView
                // visible without calling onAllInputComplete.
                if (InputValidator.isValidIdNum(input.idNumInput.getIdNum())) {
                    if (InputValidator.isValidIdNum(input.idNumInput.getIdNum())) {
                        input.onAllInputComplete();
                    }
                }
            } else {
                input.errorView.setVisibility(View.GONE);
            }
        } else {
            // CVV-only card: for example, a valid CVV with an invalid ID shows errorView but does
            // not complete.
            if (input.currentCard.getCreditCVV()) {
                if (InputValidator.isValidCvv(input.cvvInput.getCVV())) {
                    input.errorView.setVisibility(View.VISIBLE);
                    if (InputValidator.isValidIdNum(input.idNumInput.getIdNum())) {
                        if (InputValidator.isValidIdNum(input.idNumInput.getIdNum())) {
                            input.onAllInputComplete();
                        }
                    }
                } else {
                    input.errorView.setVisibility(View.GONE);
                }
            } else {
                // Expiry-only card; a card needing neither leaves errorView unchanged and never
                // completes here.
                if (input.currentCard.getCreditValid()) {
                    if (InputValidator.isValidExpiryDate(input.expiryInput.getValid())) {
                        input.errorView.setVisibility(View.VISIBLE);
                        if (InputValidator.isValidIdNum(input.idNumInput.getIdNum())) {
                            if (InputValidator.isValidIdNum(input.idNumInput.getIdNum())) {
                                input.onAllInputComplete();
                            }
                        }
                    } else {
                        input.errorView.setVisibility(View.GONE);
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
