/*
 * Text watcher for CPInput that, after each change, notifies the input's observer and keeps the
 * clear icon in step with the content.
 */
package com.talrinor.wepay.widget.input;

import android.text.Editable;
import android.text.TextWatcher;

final class CPInputTextWatcher implements TextWatcher {
    final CPInput input;

    CPInputTextWatcher(CPInput input) {
        this.input = input;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The observer receives null for both arguments, so it learns only that the text changed.
        if (input.observer != null) {
            input.observer.update(null, null);
        }

        if ((s.length() > 0) && (input.isFocused())) {
            // hasClearIcon records whether the icon is set, so the drawables are replaced only
            // when the state flips: shown for non-empty text in a focused field, removed
            // otherwise.
            if (!input.hasClearIcon) {
                input.setCompoundDrawablesWithIntrinsicBounds(null, null, input.closeIcon, null);
                this.input.hasClearIcon = true;
            }
        } else {
            if (input.hasClearIcon) {
                input.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                this.input.hasClearIcon = false;
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
