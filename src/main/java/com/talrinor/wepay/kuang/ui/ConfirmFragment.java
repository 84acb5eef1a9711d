/*
 * Shows the payment confirmation step, where the user enters either a payment password or an SMS
 * check code, plus a birthday when the server asks for one. All state lives in the shared PayData.
 * refreshView reads its process DTO to choose the visible inputs, title and switch text. submit
 * validates the visible inputs, writes them into confirmParam and calls PayController.confirmPay
 * with a PayResultHandler. The user can switch the check-code type through switchCheckCode or pick
 * another card through startBankCardFragment. SMS countdown ticks reach the screen from the
 * app-wide SdkHelper through SmsCountDownListener.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.app.net.SdkHelper;
import com.talrinor.wepay.app.ui.BaseFragment;
import com.talrinor.wepay.kuang.controller.PayController;
import com.talrinor.wepay.kuang.model.BankCardInfo;
import com.talrinor.wepay.kuang.model.ProcessCode;
import com.talrinor.wepay.utils.AmountUtils;
import com.talrinor.wepay.utils.ListUtils;
import com.talrinor.wepay.utils.TextFormatter;
import com.talrinor.wepay.widget.CPActionBar;
import com.talrinor.wepay.widget.CPAmountTextView;
import com.talrinor.wepay.widget.CPPayPasswdCheckCode;
import com.talrinor.wepay.widget.CPSmsCheckCode;
import com.talrinor.wepay.widget.KeyboardController;
import com.talrinor.wepay.widget.MessageToast;
import com.talrinor.wepay.widget.input.CPBirthDayMsgInput;

public final class ConfirmFragment extends BaseFragment
{

    /**
     * Listeners are created once per instance so onCreateView can attach these same objects to the
     * freshly inflated views.
     */
    public ConfirmFragment()
    {
        actionBar = null;
        amountText = null;
        bankTipText = null;
        birthdayInput = null;
        switchLayout = null;
        checkCodeSwitchText = null;
        chooseBankText = null;
        confirmData = null;
        countDownListener = new SmsCountDownListener(this);
        operateListener = new NextClickListener(this);
        textWatcher = new InputTextWatcher(this);
        smsClickListener = new SmsClickListener(this);
        switchClickListener = new SwitchClickListener(this);
        chooseBankListener = new ChooseBankClickListener(this);
    }

    CPActionBar actionBar;
    ViewGroup birthdayLayout;
    CPBirthDayMsgInput birthdayInput;
    TextView checkCodeSwitchText;
    /**
     * Taken from uiData in onCreateView; it is the same object that BindCardResultHandler and
     * ConfirmResultHandler update before starting this screen.
     */
    PayData confirmData;
    CPPayPasswdCheckCode payPwdCheck;
    CPSmsCheckCode smsCheck;
    private CPAmountTextView amountText;
    private TextView bankTipText;
    private TextView chooseBankText;
    private android.view.View.OnClickListener chooseBankListener;
    private SdkHelper.OnCountDownListener countDownListener;
    private android.view.View.OnClickListener operateListener;
    private android.view.View.OnClickListener smsClickListener;
    private android.view.View.OnClickListener switchClickListener;
    private TextWatcher textWatcher;
    private ViewGroup switchLayout;

    /**
     * Checks run in the order password, SMS code, birthday, the same order submit uses. Only the
     * first visible invalid field gets focus.
     */
    private void focusInvalidField()
    {
        if(payPwdCheck.getVisibility() == 0 && !payPwdCheck.isPayCodeValid())
            payPwdCheck.getPayCodeEdit().requestFocus();
        else
        if(smsCheck.getVisibility() == 0 && !smsCheck.isCheckCodeValid())
            smsCheck.getCheckCodeEdit().requestFocus();
        else
        if(birthdayLayout.getVisibility() == 0 && !birthdayInput.isValid())
            birthdayInput.requestFocus();
    }

    /**
     * Called from onViewStateRestored and from ConfirmResultHandler after a check-code switch, so
     * every view field must already be bound by onCreateView.
     */
    final void refreshView()
    {
        amountText.setAmount(AmountUtils.formatAmount(confirmData.orderInfo.tradeAmount));
        bankTipText.setText(confirmData.payInfo.processResDto.bankCardMessage);
        // A password confirm code shows the password input and offers SMS as the alternative. An
        // SMS code does the reverse and passes the process DTO's mobileMessage as the hint's
        // second part. Any other code leaves both inputs as inflated.
        if(ProcessCode.isPayPwdConfirm(confirmData.payInfo.processResDto.processCode))
        {
            smsCheck.setVisibility(8);
            payPwdCheck.setVisibility(0);
            actionBar.setTitleText(getString(R.string.wepay_title_pwd_confirm));
            payPwdCheck.setHint(getString(R.string.wepay_hint_paypwd), null);
            checkCodeSwitchText.setText(getString(R.string.wepay_switch_checkcode_sms));
            // Without a birthday requirement the whole layout is hidden. Otherwise only the input
            // is made visible, and the layout is handled again below.
            if(!confirmData.payInfo.processResDto.needInputBirthday)
                birthdayLayout.setVisibility(8);
            else
                birthdayInput.setVisibility(0);
        } else
        if(ProcessCode.isSmsConfirm(confirmData.payInfo.processResDto.processCode))
        {
            payPwdCheck.setVisibility(8);
            smsCheck.setVisibility(0);
            actionBar.setTitleText(getString(R.string.wepay_title_sms_confirm));
            smsCheck.setHint(getString(R.string.wepay_hint_sms), confirmData.payInfo.processResDto.mobileMessage);
            checkCodeSwitchText.setText(TextFormatter.format(getString(R.string.wepay_switch_checkcode_paypwd)));
            if(!confirmData.payInfo.processResDto.needInputBirthday)
                birthdayLayout.setVisibility(8);
            else
                birthdayInput.setVisibility(0);
        }
        // The link for switching check-code type appears only when canUsePayPwd is set.
        if(confirmData.payInfo.processResDto.canUsePayPwd)
            switchLayout.setVisibility(0);
        else
            switchLayout.setVisibility(8);
        if(confirmData.payInfo.processResDto.needInputBirthday)
        {
            // The hint text is split at '(' into the label and the hint
            String s = AppEnvironment.sAppContext.getString(R.string.wepay_hint_msg_birthday);
            birthdayInput.setHint(s.substring(0, s.indexOf('(')), s.substring(s.indexOf('(')));
        } else
        {
            birthdayLayout.setVisibility(8);
        }
        // Clear the inputs once and restart the SMS check code when requested
        if(ProcessCode.isSmsConfirm(confirmData.payInfo.processResDto.processCode) && confirmData.needRefreshCheckCode)
        {
            smsCheck.getCheckCodeEdit().setText("");
            payPwdCheck.getPayCodeEdit().setText("");
            // Clearing the flag keeps later refreshes, such as one after a state restore, from
            // wiping typed codes or restarting a running countdown.
            confirmData.needRefreshCheckCode = false;
            if(ProcessCode.isSmsConfirm(confirmData.payInfo.processResDto.processCode))
            {
                smsCheck.reset();
                smsCheck.startCountDown();
            }
        }
    }

    // Requests the other check code type for the current payment
    static void switchCheckCode(ConfirmFragment fragment)
    {
        // A bankCardIndex of -1, or an empty bound-card list, means no bound card, so null is
        // passed alongside cardParam.
        BankCardInfo bankCard = fragment.confirmData.bankCardIndex != -1 && !ListUtils.isEmpty(fragment.confirmData.payInfo.userBindBankCardResDtoList)
            ? fragment.confirmData.payInfo.userBindBankCardResDtoList.get(fragment.confirmData.bankCardIndex) : null;
        PayController controller = new PayController(fragment.activity);
        PayData payData = fragment.confirmData;
        // ConfirmResultHandler disables the switch link while the request runs and re-enables it
        // in onFinish.
        controller.changeConfirmType(payData, bankCard, payData.cardParam, fragment.confirmData.orderInfo, new ConfirmResultHandler(fragment));
    }

    static void startBankCardFragment(ConfirmFragment fragment)
    {
        // The chooser is marked as opened from the confirm screen, and its callback holds both
        // this fragment and the chooser.
        ChooseBankFragment bankFragment = new ChooseBankFragment();
        bankFragment.fromConfirm = true;
        bankFragment.callback = new ChooseBankCallback(fragment, bankFragment);
        fragment.activity.startRotateFragment(true, bankFragment);
    }

    public final void submit()
    {
        // Only visible inputs are checked. An empty one just fails, while a non-empty invalid one
        // is also marked as an error. After the first failure the later checks are skipped, one
        // generic toast is shown, and focus moves to the first invalid field.
        boolean flag = true;
        if(smsCheck.getVisibility() == 0)
            if(TextUtils.isEmpty(smsCheck.getCheckCode()))
            {
                flag = false;
            } else
            if(!smsCheck.isCheckCodeValid())
            {
                flag = false;
                smsCheck.getCheckCodeEdit().markError();
            }
        if(flag && payPwdCheck.getVisibility() == 0)
            if(TextUtils.isEmpty(payPwdCheck.getPayCode()))
            {
                flag = false;
            } else
            if(!payPwdCheck.isPayCodeValid())
            {
                flag = false;
                payPwdCheck.getPayCodeEdit().markError();
            }
        if(flag && birthdayLayout.getVisibility() == 0)
            if(TextUtils.isEmpty(birthdayInput.getText()))
            {
                flag = false;
            } else
            if(!birthdayInput.isValid())
            {
                flag = false;
                birthdayInput.markError();
            }
        if(!flag)
        {
            MessageToast.makeText(getString(R.string.wepay_verify), getView()).show();
            focusInvalidField();
            return;
        }
        // Only the secret matching the current process code is written; the other confirmParam
        // field keeps its previous value.
        if(ProcessCode.isPayPwdConfirm(confirmData.payInfo.processResDto.processCode))
            confirmData.confirmParam.payPwd = payPwdCheck.getPayCode();
        else
        if(ProcessCode.isSmsConfirm(confirmData.payInfo.processResDto.processCode))
            confirmData.confirmParam.checkcode = smsCheck.getCheckCode();
        // Birthday is set to null when not required, so a value from an earlier attempt is not
        // sent.
        if(confirmData.payInfo.processResDto.needInputBirthday)
            confirmData.confirmParam.birthday = birthdayInput.getBirthDay();
        else
            confirmData.confirmParam.birthday = null;
        BankCardInfo bankCard;
        // Same card lookup as switchCheckCode: an index of -1 or an empty list sends a null card.
        if(confirmData.bankCardIndex == -1 || ListUtils.isEmpty(confirmData.payInfo.userBindBankCardResDtoList))
            bankCard = null;
        else
            bankCard = confirmData.payInfo.userBindBankCardResDtoList.get(confirmData.bankCardIndex);
        // cvv and validDate are those SubmitClickListener stored on the complete-info screen when
        // those fields were shown.
        new PayController(activity).confirmPay(confirmData.orderId, bankCard, confirmData.cvv, confirmData.validDate, confirmData.cardParam, confirmData.confirmParam, confirmData.orderInfo, new PayResultHandler(this));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        confirmData = (PayData)uiData;
        String s = getString(R.string.wepay_bury_pay_confirm);
        String orderId = confirmData.orderId;
        // Records a screen view under the tracking label with the payment's tracking dimension.
        AppEnvironment.trackScreenWithDimension(s, confirmData.trackDimension);
        View view = layoutinflater.inflate(R.layout.wepay_fragment_confirm_new, viewgroup, false);
        KeyboardController keyboard = new KeyboardController(activity, R.id.keyboard_view);
        actionBar = (CPActionBar)view.findViewById(R.id.bar_title);
        // The SMS title is a default that refreshView replaces once the process code is known. The
        // next button starts disabled.
        actionBar.setTitleText(getString(R.string.wepay_title_sms_confirm));
        actionBar.setOperateText(getString(R.string.wepay_title_next));
        actionBar.setOperateVisibility(0);
        actionBar.setOperateEnabled(false);
        actionBar.setCloseClickListener(new CloseClickListener(this));
        actionBar.setOperateClickListener(operateListener);
        amountText = (CPAmountTextView)view.findViewById(R.id.txt_amount);
        bankTipText = (TextView)view.findViewById(R.id.txt_bank_tip);
        chooseBankText = (TextView)view.findViewById(R.id.txt_choose_bankcard);
        chooseBankText.setOnClickListener(chooseBankListener);
        payPwdCheck = (CPPayPasswdCheckCode)view.findViewById(R.id.input_pay_passwd);
        payPwdCheck.getPayCodeEdit().addTextChangedListener(textWatcher);
        keyboard.bindInput(payPwdCheck.getPayCodeEdit(), 1);
        smsCheck = (CPSmsCheckCode)view.findViewById(R.id.input_sms);
        smsCheck.getCheckCodeEdit().addTextChangedListener(textWatcher);
        // The countdown lives in the app-wide helper and can outlast any one fragment. Registering
        // this instance's listener sends later ticks to this fragment's button.
        AppEnvironment.helper.setCountDownListener(countDownListener);
        smsCheck.setCountDowner(AppEnvironment.helper);
        // If a countdown is already running, the button shows the remaining time and is disabled
        // immediately rather than at the next tick. A remaining time of 0 leaves the button
        // unchanged.
        if(AppEnvironment.helper.isCountingDown())
        {
            long l = AppEnvironment.helper.getRemainingTime();
            if(l != 0L)
            {
                smsCheck.setSmsBtnTxt(String.format(getString(R.string.wepay_common_sms_send_click), new Object[] {
                    Long.valueOf(l)
                }));
                smsCheck.setSmsBtnEnable(false);
            }
        }
        smsCheck.setOnClickListener(smsClickListener);
        keyboard.bindInput(smsCheck.getCheckCodeEdit(), 1);
        birthdayLayout = (ViewGroup)view.findViewById(R.id.layout_birthday);
        birthdayInput = (CPBirthDayMsgInput)view.findViewById(R.id.input_birthday);
        // The same InputTextWatcher watches the password, SMS and birthday inputs.
        birthdayInput.addTextChangedListener(textWatcher);
        keyboard.bindInput(birthdayInput, 1);
        switchLayout = (ViewGroup)view.findViewById(R.id.layout_switch);
        checkCodeSwitchText = (TextView)view.findViewById(R.id.txt_choose_checkcode);
        checkCodeSwitchText.setOnClickListener(switchClickListener);
        return view;
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Each resume puts focus on the first visible invalid field.
        focusInvalidField();
    }

    @Override
    public final void onViewStateRestored(Bundle bundle)
    {
        super.onViewStateRestored(bundle);
        // refreshView runs after super, so its visibility changes and one-time SMS reset apply
        // after any restored view state.
        refreshView();
    }
}
