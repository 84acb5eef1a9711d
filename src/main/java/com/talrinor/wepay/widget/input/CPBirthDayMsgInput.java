/*
 * Eight-digit birthday field on CPMsgHintInput. init fixes a numeric keyboard and an 8-character
 * limit, isValid checks the text as a real yyyyMMdd date, and errorAnimListener supplies
 * BirthDayClearListener for the end of the error shake.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.animation.Animation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 带标题的生日输入框：yyyyMMdd，输入错误时抖动后清空
 */
public class CPBirthDayMsgInput extends CPMsgHintInput {

    public CPBirthDayMsgInput(Context context) {
        super(context);
    }

    public CPBirthDayMsgInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        super.init();
    }

    /** 8位日期，且不晚于今天 */
    public final boolean isValid() {
        String birthday = getBirthDay();
        // Fewer than eight characters, or any non-digit, fails here before parsing.
        if (!birthday.matches("[0-9]{8}"))
            return false;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing makes impossible values such as month 13 or day 32 throw ParseException
        // instead of rolling over into a later month.
        format.setLenient(false);
        try {
            // The parsed date falls at midnight, so today is not after the current time and
            // passes, while any later day fails.
            return !format.parse(birthday).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    public String getBirthDay() {
        return getText().toString();
    }

    @Override
    Animation.AnimationListener errorAnimListener() {
        return new BirthDayClearListener(this);
    }
}
