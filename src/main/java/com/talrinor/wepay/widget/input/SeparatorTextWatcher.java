/*
 * Text watcher that formats an EditText by inserting a separator character at fixed indices of the
 * formatted text. beforeTextChanged and onTextChanged capture the new text and decide whether to
 * reformat; afterTextChanged rebuilds the text, restores style spans and places the cursor. Its
 * own setText re-enters the watcher, and the changing flag keeps that nested pass from
 * reformatting again.
 */
package com.talrinor.wepay.widget.input;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.widget.EditText;

import java.util.ArrayList;

public final class SeparatorTextWatcher implements TextWatcher {
    private EditText editText = null;
    /**
     * Indices in the formatted text, counting the separators already inserted before them.
     */
    private ArrayList<Integer> separatorPositions;
    private char separator = ' ';
    /**
     * Each separator index plus one: the cursor positions right after a separator.
     */
    private ArrayList<Integer> shiftedPositions = new ArrayList<Integer>();
    private int offset = 0;
    private int lastLength = 0;
    private int newLength = 0;
    private boolean changing = false;
    private StringBuffer textBuffer = new StringBuffer();

    public SeparatorTextWatcher(EditText editText, ArrayList<Integer> separatorArray, char separator) {
        this.editText = editText;
        this.separatorPositions = separatorArray;
        this.separator = separator;
        for (int i = 0; i < separatorPositions.size(); i++) {
            shiftedPositions.add(separatorPositions.get(i) + 1);
        }
    }

    public final void afterTextChanged(Editable s) {
        // In the nested pass caused by setText below, onTextChanged found changing set and cleared
        // it, so that pass stops here.
        if (this.changing) {
            int position = editText.getSelectionEnd(); // 获取光标所在位置

            // 删除textBuffer中所有的separator
            int i = 0;
            while (i < textBuffer.length()) {
                if (textBuffer.charAt(i) == separator) {
                    textBuffer.deleteCharAt(i);
                } else {
                    i++;
                }
            }

            // 在分割位置加上separator，则length+1
            for (int j = 0; j < textBuffer.length(); j++) {
                // Inserting lengthens the buffer, so later indices land correctly. With indices
                // [4, 9], "123456789" becomes "1234 5678 9", and no separator is added at the very
                // end.
                if (separatorPositions.contains(j)) {
                    textBuffer.insert(j, separator);
                }
            }

            int newPosition = position + offset;
            // A cursor just after a separator is pushed past it when the text grew and back before
            // it when the text shrank.
            if (shiftedPositions.contains(newPosition)) {
                if (newLength > lastLength) {
                    newPosition = newPosition + 1;
                } else if (newLength < lastLength) {
                    newPosition = newPosition - 1;
                }
            }

            String text = textBuffer.toString();

            // setText drops spans, so StyleSpans are read first and reapplied over the whole new
            // text.
            Object[] oldSpans = editText.getText().getSpans(0, editText.length(), StyleSpan.class);
            editText.setText(text);
            if (oldSpans != null) {
                for (int k = 0; k < oldSpans.length; k++) {
                    editText.getEditableText().setSpan(oldSpans[k], 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            int setSelectionTo = newPosition;

            int editTextCharCount = editText.getText().toString().length();
            if (newPosition > editTextCharCount) {
                setSelectionTo = editTextCharCount;
            } else if (newPosition < 0) {
                setSelectionTo = 0;
            }
            editText.setSelection(setSelectionTo);

            changing = false;
        }
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lastLength = s.length();
        if (textBuffer.length() > 0) {
            textBuffer.delete(0, textBuffer.length());
        }
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        newLength = s.length();
        textBuffer.append(s.toString());

        // Text no longer than the first separator index is left as typed. A pass that finds
        // changing already set clears it instead of starting another.
        if (((separatorPositions != null && separatorPositions.size() > 0 && newLength <= separatorPositions.get(0)) || changing)) {
            changing = false;
        } else {
            changing = true;
        }

        // For a paste, separators falling in the inserted range are counted. count grows with each
        // one so the scan covers the room the separators add, and the total becomes the cursor
        // offset.
        if (count > 1) { // 粘贴事件的处理
            int separatorCount = 0;
            for (int i = start; i < start + count; i++) {
                if (separatorPositions.contains(i)) {
                    separatorCount++;
                    count++;
                }
            }
            offset = separatorCount;
        } else {
            offset = 0;
        }
    }
}
