/*
 * Expiry-date field built on CPMsgHintInput, so it gets the drawn title and spaced characters. It
 * has the same 5-character limit, editable factory and month/year getters as CPValidInput.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import com.talrinor.wepay.util.InputValidator;

public class CPValidMsgInput extends CPMsgHintInput{

	public CPValidMsgInput(Context context) {
		super(context);
		init();
	}

	public CPValidMsgInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The factory and filter are set before super.init, which registers the watcher and applies
	 * the text styling. CPMsgHintInput's constructor also reaches this override through dynamic
	 * dispatch.
	 */
	@Override
	protected final void init(){
		this.setEditableFactory(new ValidEditableFactory());
		this.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		super.init();
	}

	public final boolean isValidDate() {
		return InputValidator.isValidExpiryDate(getValid());
	}

	/**
	 * Slashes are stripped, as in CPValidInput, before validation and splitting.
	 */
	public String getValid() {
		String validThru = this.getText().toString();
		return validThru.replaceAll("/", "");
	}

	public String getValidMonth() {
		String validMonth = getValid();
		if (!InputValidator.isValidExpiryDate(validMonth)) {
			return null;
		} else {
			return validMonth.substring(0, 2);
		}
	}

	public String getValidYear() {
		String validYear = getValid();
		if (!InputValidator.isValidExpiryDate(validYear)) {
			return null;
		} else {
			return validYear.substring(2, 4);
		}
	}
}
