/*
 * Rebuilds the bank wheel each time the card-type wheel changes. Type index 0 lists the banks of
 * type "CREDIT" and index 1 lists the banks of type "DEBIT", both taken from
 * CPCardInfoInput.getBanksByType. The bank names are wrapped in a StringWheelAdapter that uses the
 * bank item layout, the adapter is installed on bankWheel, and the wheel is reset to its first
 * entry.
 */
package com.talrinor.wepay.widget.input;

import com.talrinor.wepay.R;
import com.talrinor.wepay.kuang.model.BankInfo;
import com.talrinor.wepay.widget.picker.WheelPickerListener;
import com.talrinor.wepay.widget.picker.adapter.StringWheelAdapter;

import java.util.List;

final class BankPickerListener implements WheelPickerListener {
    final CPCardInfoInput cardInput;

    BankPickerListener(final CPCardInfoInput cardInfoInput) {
        this.cardInput = cardInfoInput;
    }

    @Override
    public final void onCardTypeChanged(final int itemIndex) {
        // 更新银行列表
        String[] bankNames = null;
        // Example: choosing index 1 when there are three debit banks gives a three-element name
        // array, in the same order as the list getBanksByType returns.
        if (itemIndex == 0) {
            final List<BankInfo> creditBankInfos = this.cardInput.getBanksByType("CREDIT");
            bankNames = new String[creditBankInfos.size()];
            for (int i = 0; i < creditBankInfos.size(); i++) {
                bankNames[i] = creditBankInfos.get(i).bankName;
            }
        } else if (itemIndex == 1) {
            final List<BankInfo> debitBankInfos = this.cardInput.getBanksByType("DEBIT");
            bankNames = new String[debitBankInfos.size()];
            for (int i = 0; i < debitBankInfos.size(); i++) {
                bankNames[i] = debitBankInfos.get(i).bankName;
            }
        }
        final StringWheelAdapter stringWheelAdapter = new StringWheelAdapter(this.cardInput.getContext(), bankNames);
        stringWheelAdapter.setItemLayout(R.layout.wepay_cp_picker_bank);
        stringWheelAdapter.setItemTextId(R.id.txt_picker);
        this.cardInput.bankWheel.setViewAdapter(stringWheelAdapter);
        // The wheel scrolls cyclically with three visible rows. Resetting it to item 0 means a
        // selection left over from the previous, possibly longer list never points past the end of
        // the new one.
        this.cardInput.bankWheel.setCyclic(true);
        this.cardInput.bankWheel.setVisibleItems(3);
        this.cardInput.bankWheel.setCurrentItem(0);
    }
}
