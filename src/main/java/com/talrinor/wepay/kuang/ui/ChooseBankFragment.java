/*
 * Lists the bound cards with the current one marked, plus a new-card entry. chooseCard records the
 * index and sends cards needing CVV2 or expiry to CompleteInfoFragment first. Otherwise it pays by
 * index for a WY card, or by id for any other card with SMS off. Outside the confirm flow it
 * rewrites the shared PayData and uses ProcessResultHandler. From the confirm page it leaves
 * PayData untouched and answers through callback, which reads chosenIndex.
 */
package com.talrinor.wepay.kuang.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrinor.maframe.ResultHandler;
import com.talrinor.wepay.R;
import com.talrinor.wepay.app.ui.BaseFragment;
import com.talrinor.wepay.kuang.controller.PayController;
import com.talrinor.wepay.kuang.model.BankCardInfo;
import com.talrinor.wepay.kuang.model.BindCardInfo;
import com.talrinor.wepay.kuang.model.PayProcessResult;
import com.talrinor.wepay.widget.CPActionBar;

import java.util.List;

/**
 * 选择已绑定的银行卡或使用新卡。需补充CVV2或有效期的卡先打开补充信息对话框，
 * “网银+”卡先签约。fromConfirm时由callback处理应答并回到确认页。
 */
public final class ChooseBankFragment extends BaseFragment {
    /**
     * Set by the opener before the page is shown. It selects callback handling and the
     * CompleteInfoFragment mode.
     */
    public boolean fromConfirm = false;
    /**
     * Required when fromConfirm is true, because it then becomes the pay request's handler.
     */
    public ResultHandler<PayProcessResult> callback = null;
    /** 选中的卡在userBindBankCardResDtoList中的位置 */
    int chosenIndex = -1;
    private PayData payData;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        payData = (PayData) uiData;
        View view = inflater.inflate(R.layout.wepay_fragment_choosebank, container, false);
        CPActionBar actionBar = (CPActionBar) view.findViewById(R.id.bar_title);
        actionBar.setTitleText(getString(R.string.wepay_title_choose_bankcard));
        actionBar.setOperateVisibility(View.GONE);
        actionBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        ViewGroup cardList = (ViewGroup) view.findViewById(R.id.wepay_layout_cards);
        List<BindCardInfo> cards = payData.payInfo.userBindBankCardResDtoList;
        // A null list shows only the new-card entry.
        for (int i = 0; cards != null && i < cards.size(); i++) {
            TextView item = (TextView) inflater.inflate(R.layout.wepay_item_bankcard, cardList, false);
            item.setText(cards.get(i).getCardInfoString());
            // Marks the card whose id equals the current step's bankCardId; a card with a null id
            // is never marked.
            item.setSelected(cards.get(i).bankCardId != null && cards.get(i).bankCardId.equals(payData.payInfo.processResDto.bankCardId));
            // Copied to a final local so each listener keeps its own index.
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseCard(index);
                }
            });
            cardList.addView(item);
        }
        view.findViewById(R.id.wepay_txt_new_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startFragment(new BankCardFragment());
            }
        });
        return view;
    }

    private void chooseCard(int index) {
        chosenIndex = index;
        BankCardInfo card = payData.payInfo.userBindBankCardResDtoList.get(index);
        // Either flag opens the dialog and no request is sent from here. The mode string tells the
        // dialog which flow it came from.
        if (card.needCompleteCVV || card.needUpdateValid) {
            activity.startDialogFragment(new CompleteInfoFragment(index, fromConfirm ? "choosebank" : "start"));
            return;
        }
        ResultHandler<PayProcessResult> handler = callback;
        // Only the direct flow updates PayData at this point. In the confirm flow,
        // ChooseBankCallback updates it after a successful answer.
        if (!fromConfirm) {
            payData.bankCardIndex = index;
            payData.cardParam = null;
            payData.cvv = null;
            payData.validDate = null;
            handler = new ProcessResultHandler(activity);
        }
        // WY cards are paid by list index. Other cards are paid by id with null CVV2 and expiry
        // and SMS off.
        if ("WY".equals(card.bankCardSource))
            new PayController(activity).payWithWyCard(payData.orderId, index, handler);
        else
            new PayController(activity).payWithBindCard(payData.orderId, null, null, card, payData.orderInfo, Boolean.valueOf(false), handler);
    }
}
