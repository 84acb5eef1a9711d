/*
 * Hides the check-code field's characters by covering the whole text with a transparent
 * ForegroundColorSpan on each change. The span is created once, stored in the input's
 * transparentSpan field and reused. On each change it is removed and applied again over the new
 * text, so it runs from 0 to the current end.
 */
package com.talrinor.wepay.widget.input;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

final class CheckCodeTextWatcher implements TextWatcher {
    final CPCheckCodeInput checkCodeInput;

    CheckCodeTextWatcher(final CPCheckCodeInput cpCheckCodeInput) {
        this.checkCodeInput = cpCheckCodeInput;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        final Editable editable = this.checkCodeInput.getText();

        if (editable != null) {
            // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the span falls
            // outside it, so the span is laid again from 0 to the current length. Example: typing
            // a fourth digit after three covered ones stretches the span from 0..3 to 0..4.
            if (editable instanceof Spannable) {
                if (this.checkCodeInput.transparentSpan == null) {
                    // Created lazily on the first change and kept on the input, so later changes
                    // reuse the same span object.
                    this.checkCodeInput.transparentSpan = new ForegroundColorSpan(this.checkCodeInput.getContext().getResources()
                            .getColor(android.R.color.transparent));
                }
                ((Spannable) editable).removeSpan(this.checkCodeInput.transparentSpan);
                ((Spannable) editable).setSpan(this.checkCodeInput.transparentSpan, 0, editable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
