/*
 * Editable text that keeps an expiry date in the MM/YY shape. Every edit is applied to a copy, all
 * slashes are dropped, and one slash is put after the first two characters. The whole content is
 * then replaced with the result and the cursor is moved past the edit.
 */
package com.talrinor.wepay.widget.input;

import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

public final class ExpiryTextBuilder extends SpannableStringBuilder {
    private SpannableStringBuilder buffer = new SpannableStringBuilder();

    public ExpiryTextBuilder() {
        super();
    }

    public ExpiryTextBuilder(CharSequence text) {
        super(text);
    }

    @Override
    public final SpannableStringBuilder delete(int start, int end) {
        String oldText = this.toString();
        // A range touching the slash is widened by one character, so the digit beside it goes too:
        // delete(2, 3) on "12/3" becomes delete(1, 3), leaving "13", which replace turns into
        // "13/".
        if (oldText.indexOf("/") == start) {
            start--;
        }
        if (oldText.indexOf("/") == end) {
            end++;
        }
        if (start < 0) {
            start = 0;
        }
        return replace(start, end, "");
    }

    public final SpannableStringBuilder replace(int start, int end, CharSequence tb) {
        if (TextUtils.isEmpty(tb)) {
            tb = "";
        }
        // Spaces and dots in inserted text are dropped.
        tb = tb.toString().replaceAll(" ", "").replace(".", "");

        int oldBufferLength;
        int newBufferLength;

        buffer.clear();
        buffer.append(this.toString());
        buffer.replace(start, end, tb);

        oldBufferLength = buffer.length();

        String temp_buffer = buffer.toString();
        SpannableStringBuilder handled_buffer = null;
        if (TextUtils.isEmpty(temp_buffer)) {
            handled_buffer = new SpannableStringBuilder(temp_buffer);
        } else {
            temp_buffer = temp_buffer.replaceAll("/", "");
            int length = temp_buffer.length();
            if (length < 2) {
                handled_buffer = new SpannableStringBuilder(temp_buffer);
            } else {
                handled_buffer = new SpannableStringBuilder(temp_buffer).insert(2, "/");
            }
        }

        buffer = handled_buffer;

        newBufferLength = buffer.length();
        SpannableStringBuilder expirtyBuilder = super.replace(0, this.length(), buffer);

        try {
            // The cursor goes after the insert, shifted by the length change from reformatting.
            // Typing "2" after "1" gives replace(1, 1, "2"), "12" grows to "12/", and the cursor
            // lands at 1 + 1 + 1 = 3, past the slash. An out-of-range index falls back to the end.
            Selection.setSelection(expirtyBuilder, start + tb.length() + newBufferLength - oldBufferLength);
        } catch (Exception e) {
            int length = expirtyBuilder.length();
            Selection.setSelection(expirtyBuilder, length);
        }

        return expirtyBuilder;

    }

}
