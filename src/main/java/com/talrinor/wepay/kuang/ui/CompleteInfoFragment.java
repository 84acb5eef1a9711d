/*
 * Collects a bound card's missing expiry date and/or CVV2 before a bind-card payment, showing only
 * the fields that card is flagged as needing. The card is chosen by bankCardIndex in the shared
 * PayData's bound-card list. Both that index and the source string survive recreation through the
 * saved-state bundle. onCreateView builds the view and onViewStateRestored decides which fields
 * show. The sure button hands off to SubmitClickListener, which validates the inputs and pays with
 * a BindCardResultHandler.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrinor.wepay.R;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.app.ui.BaseFragment;
import com.talrinor.wepay.kuang.model.BankCardInfo;
import com.talrinor.wepay.utils.ListUtils;
import com.talrinor.wepay.utils.ViewAnimUtils;
import com.talrinor.wepay.widget.KeyboardController;
import com.talrinor.wepay.widget.input.CPCVVMsgInput;
import com.talrinor.wepay.widget.input.CPValidMsgInput;

public final class CompleteInfoFragment extends BaseFragment
{

    /**
     * With this constructor bankCardIndex stays 0 and source stays null unless a saved bundle
     * restores them.
     */
    public CompleteInfoFragment()
    {
        cvvInput = null;
        validInput = null;
        confirmData = null;
        source = null;
        submitListener = new SubmitClickListener(this);
    }

    /**
     * i indexes the bound-card list; s is the source tag that BindCardResultHandler compares with
     * "choosebank" and "start".
     */
    public CompleteInfoFragment(int i, String s)
    {
        cvvInput = null;
        validInput = null;
        confirmData = null;
        source = null;
        submitListener = new SubmitClickListener(this);
        bankCardIndex = i;
        source = s;
    }

    private Button cancelButton;
    CPCVVMsgInput cvvInput;
    ViewGroup cvvLayout;
    private View dividerLine;
    CPValidMsgInput validInput;
    ViewGroup validLayout;
    private TextView tipText;
    private Button sureButton;
    int bankCardIndex;
    /**
     * Taken from the base fragment's uiData in onCreateView. SubmitClickListener and
     * BindCardResultHandler write cvv, validDate and confirmation fields into it.
     */
    PayData confirmData;
    String source;
    private android.view.View.OnClickListener submitListener;

    /**
     * 0 is View.VISIBLE, so fields hidden by onViewStateRestored are skipped. The expiry date is
     * checked before CVV2, and only the first failing field gets focus.
     */
    final void focusInvalidInput()
    {
        if(validLayout.getVisibility() == 0 && !validInput.isValidDate())
        {
            ViewAnimUtils.focusInput(validInput);
            return;
        }
        if(cvvLayout.getVisibility() == 0 && !cvvInput.isValid())
        {
            ViewAnimUtils.focusInput(cvvInput);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        confirmData = (PayData)uiData;
        View view = layoutinflater.inflate(R.layout.wepay_fragment_completeinfo, viewgroup, false);
        // On recreation, the bundle written by onSaveInstanceState overrides the constructor's
        // index and source.
        if(bundle != null)
        {
            bankCardIndex = bundle.getInt("bankcard_index");
            source = bundle.getString("source");
        }
        // One custom keyboard serves both inputs, each bound with mode value 1.
        KeyboardController keyboard = new KeyboardController(activity, R.id.keyboard_view);
        cvvLayout = (ViewGroup)view.findViewById(R.id.layout_cvv2);
        cvvInput = (CPCVVMsgInput)view.findViewById(R.id.input_cvv2);
        keyboard.bindInput(cvvInput, 1);
        validLayout = (ViewGroup)view.findViewById(R.id.layout_valid);
        validInput = (CPValidMsgInput)view.findViewById(R.id.input_valid);
        keyboard.bindInput(validInput, 1);
        dividerLine = view.findViewById(R.id.divider_line);
        tipText = (TextView)view.findViewById(R.id.txt_tip);
        cancelButton = (Button)view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));
        sureButton = (Button)view.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(submitListener);
        return view;
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        focusInvalidInput();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle)
    {
        bundle.putInt("bankcard_index", bankCardIndex);
        bundle.putString("source", source);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onViewStateRestored(Bundle bundle)
    {
        String s;
        super.onViewStateRestored(bundle);
        // confirmData must already be set by onCreateView, and bankCardIndex must be within the
        // list's range for get to succeed.
        BankCardInfo bankCard = confirmData.payInfo.userBindBankCardResDtoList.get(bankCardIndex);
        // The hint text is split at '(' into the label and the hint
        if(bankCard.needCompleteCVV)
        {
            s = AppEnvironment.sAppContext.getString(R.string.wepay_hint_msg_cvv);
            cvvInput.setHint(s.substring(0, s.indexOf('(')), s.substring(s.indexOf('(')));
        } else
        {
            // 8 is View.GONE. Hiding either field also hides the divider, so the line shows only
            // when both fields are present.
            cvvLayout.setVisibility(8);
            dividerLine.setVisibility(8);
        }
        if(bankCard.needUpdateValid)
        {
            s = AppEnvironment.sAppContext.getString(R.string.wepay_hint_msg_valid);
            validInput.setHint(s.substring(0, s.indexOf('(')), s.substring(s.indexOf('(')));
        } else
        {
            validLayout.setVisibility(8);
            dividerLine.setVisibility(8);
        }
        if(!ListUtils.isEmpty(confirmData.payInfo.userBindBankCardResDtoList))
        {
            // The tip message is formatted with the same card's description string.
            BankCardInfo tipCard = confirmData.payInfo.userBindBankCardResDtoList.get(bankCardIndex);
            tipText.setText(getString(R.string.wepay_dialog_extreainfo_tip, new Object[] {
                tipCard.getCardInfoString()
            }));
        }
    }
}
