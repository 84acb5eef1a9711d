/*
 * Mirrors the app-wide SdkHelper countdown on ConfirmFragment's SMS button. Each tick disables the
 * button and shows the remaining count; the end re-enables it with resend text.
 */
package com.talrinor.wepay.kuang.ui;

import com.talrinor.wepay.R;
import com.talrinor.wepay.app.net.SdkHelper;

final class SmsCountDownListener
    implements SdkHelper.OnCountDownListener
{

    SmsCountDownListener(ConfirmFragment confirmfragment)
    {
        fragment = confirmfragment;
    }

    final ConfirmFragment fragment;

    @Override
    public final void onFinish()
    {
        // Countdown callbacks can arrive after the fragment is detached, so updates happen only
        // while it is added.
        if(fragment.isAdded())
        {
            fragment.smsCheck.setSmsBtnTxt(fragment.getString(R.string.wepay_repeat_send_sms));
            fragment.smsCheck.setSmsBtnEnable(true);
        }
    }

    @Override
    public final void onTick(long l)
    {
        if(fragment.isAdded())
        {
            fragment.smsCheck.setSmsBtnTxt(String.format(fragment.getString(R.string.wepay_common_sms_send_click), new Object[] {
                Long.valueOf(l)
            }));
            fragment.smsCheck.setSmsBtnEnable(false);
        }
    }
}
