/*
 * Shows the input's closeIcon as the right-hand compound drawable only while the field is focused,
 * enabled and non-empty and an icon is set. Losing focus, or being disabled, clears all four
 * compound drawables.
 */
package com.talrinor.wepay.widget.input;

import android.text.TextUtils;
import android.view.View;

final class CompoundDrawableFocusListener implements View.OnFocusChangeListener {
    final CPInput input;

    CompoundDrawableFocusListener(final CPInput cPInput) {
        this.input = cPInput;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus && this.input.isEnabled()) {
            // An empty field or a missing icon returns early and leaves the current drawables
            // unchanged.
            if (TextUtils.isEmpty(this.input.getText()) || this.input.closeIcon == null) {
                return;
            }
            this.input.setCompoundDrawablesWithIntrinsicBounds(null, null, this.input.closeIcon, null);
            return;
        }
        this.input.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
}
