/*
 * Watcher for CPMsgHintInput that, on every text change, lays one ForegroundColorSpan over the
 * whole text, shared through the input's hintSpan field.
 */
package com.talrinor.wepay.widget.input;

import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

/**
 * 当文本改变时，将输入文本的颜色设为透明，输入文本由onDraw自行绘制
 */
final class MsgHintTextWatcher implements TextWatcher {

	final CPMsgHintInput input;

	MsgHintTextWatcher(CPMsgHintInput input) {
		this.input = input;
	}
	
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		Editable editable = input.getText();
		if (null != editable && editable instanceof Spannable) {
			// The span is created once and reused; removing it before setting it again keeps a
			// single copy.
			if (input.hintSpan == null) {
				input.hintSpan = new ForegroundColorSpan(this.input.getContext()
						.getResources().getColor(android.R.color.transparent));
			}
			(editable).removeSpan(input.hintSpan);
			// An exclusive span does not grow over inserted characters, so it is reapplied on each
			// change to cover new text.
			editable.setSpan(input.hintSpan, 0, editable.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	public final void afterTextChanged(Editable s) {
		
	}

}
