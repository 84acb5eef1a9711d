/*
 * Compound form for entering a new bank card. Each edit in any of the five inputs reaches
 * CardInfoTextWatcher and checkWatcher. Once the card number is valid and not yet queried,
 * queryCardBin asks SdkNetClient for its card bin, and setCardBin then either fixes currentCard
 * from the supported bank list or opens the type and bank wheels. refreshBankHint shows the bank,
 * reveals the ID field and reposts checkTask. currentCard, binCardNum, hintShowing and
 * panelShowing are shared by these methods and by the listener objects built around this view.
 * setSupportBanks must run before a bin result arrives, or no bank can match.
 */
package com.talrinor.wepay.widget.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrinor.maframe.Result;
import com.talrinor.maframe.concurrent.Callbackable;
import com.talrinor.wepay.R;
import com.talrinor.wepay.app.net.SdkNetClient;
import com.talrinor.wepay.kuang.model.BankCardInfo;
import com.talrinor.wepay.kuang.model.BankInfo;
import com.talrinor.wepay.kuang.model.CardBinInfo;
import com.talrinor.wepay.kuang.model.CardTypes;
import com.talrinor.wepay.kuang.param.CardBinParam;
import com.talrinor.wepay.util.InputValidator;
import com.talrinor.wepay.widget.CPNetImageView;
import com.talrinor.wepay.widget.picker.WheelView;
import com.talrinor.wepay.widget.picker.adapter.StringWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 新卡信息输入：卡号（按卡bin识别发卡银行，识别不了时用滚轮选择卡类型和银行），
 * 之后依次显示身份证号、持卡人姓名，信用卡按银行要求显示有效期和CVV2。
 * cardOnly时只输入卡号和银行。
 */
public class CPCardInfoInput extends LinearLayout {

    public interface CardInfoListener {
    }

    CardInfoListener cardInfoListener = null;
    /** 未识别发卡银行的提示是否显示 */
    boolean hintShowing = false;
    /** 银行选择面板是否显示 */
    boolean panelShowing = false;
    CPNetImageView cardLogo;
    CPBankCardInput cardNumInput;
    TextView bankHint;
    TextView hintView;
    CPIdcardInput idNumInput;
    TextView idHintView;
    CPInput nameInput;
    CPValidInput expiryInput;
    CPCVVMsgInput cvvInput;
    TextView errorView;
    WheelView typeWheel;
    WheelView bankWheel;
    /**
     * Null until a bin result or a bank choice matches a supported bank. queryCardBin clears it
     * while a new query is pending, and onCardNumComplete dereferences it, so it must be set
     * before that call.
     */
    BankCardInfo currentCard = null;
    private View panel;
    /**
     * setSupportBanks copies the given entries into this list, so later changes to the caller's
     * list do not reach the lookups here.
     */
    private final List<BankInfo> banks = new ArrayList<BankInfo>();
    private final BankPickerListener bankPickerListener = new BankPickerListener(this);
    /**
     * Posted to the view's message queue rather than run inline. Removing it before each post
     * keeps at most one run pending, so a burst of edits leads to a single check.
     */
    private final Runnable checkTask = new CardCheckTask(this);
    private boolean cardOnly = false;
    /** 已查询卡bin的卡号 */
    private String binCardNum = null;

    public CPCardInfoInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The layout is inflated with this view as root, so the findViewById calls below find its
        // children directly; the casts rely on each id having that view type in the layout.
        LayoutInflater.from(context).inflate(R.layout.wepay_cp_card_info, this, true);
        cardLogo = (CPNetImageView) findViewById(R.id.wepay_card_logo);
        cardNumInput = (CPBankCardInput) findViewById(R.id.input_bankcardnum);
        bankHint = (TextView) findViewById(R.id.wepay_bank_hint);
        hintView = (TextView) findViewById(R.id.wepay_card_hint);
        idNumInput = (CPIdcardInput) findViewById(R.id.wepay_input_idnum);
        idHintView = (TextView) findViewById(R.id.wepay_id_hint);
        nameInput = (CPInput) findViewById(R.id.wepay_input_name);
        expiryInput = (CPValidInput) findViewById(R.id.wepay_input_expiry);
        cvvInput = (CPCVVMsgInput) findViewById(R.id.wepay_input_cvv);
        errorView = (TextView) findViewById(R.id.wepay_card_error);
        panel = findViewById(R.id.wepay_bank_panel);
        typeWheel = (WheelView) findViewById(R.id.wepay_wheel_type);
        bankWheel = (WheelView) findViewById(R.id.wepay_wheel_bank);

        cardNumInput.addFocusChangeListener(new CardInfoFocusListener(this));
        cardNumInput.setEditTextCallback(new BankHintHideListener(this));
        cardNumInput.setOnKeyInputListener(new CardNumberListener(this));
        idNumInput.setOnClickListener(new IdNumClickListener(this));
        idNumInput.setEditTextCallback(new SecondaryPanelListener(this));
        nameInput.addFocusChangeListener(new SoftInputFocusListener(this));
        nameInput.setEditTextCallback(new SecondaryPanelListener(this));
        bankHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHint();
            }
        });
        findViewById(R.id.wepay_btn_bank_ok).setOnClickListener(new BankTypeClickListener(this));

        // Type wheel index 0 is credit and index 1 is debit; this is the index the picker listener
        // receives through onCardTypeChanged.
        StringWheelAdapter typeAdapter = new StringWheelAdapter(context, new String[] {
                context.getString(R.string.wepay_card_type_credit), context.getString(R.string.wepay_card_type_debit) });
        // Item layout and text id are set before setViewAdapter, because that call inflates the
        // visible items at once.
        typeAdapter.setItemLayout(R.layout.wepay_cp_picker_bank);
        typeAdapter.setItemTextId(R.id.txt_picker);
        typeWheel.setViewAdapter(typeAdapter);
        typeWheel.setWheelPickerListener(bankPickerListener);

        TextWatcher cardInfoWatcher = new CardInfoTextWatcher(this);
        // Both watchers go on all five inputs, so an edit to any field reposts checkTask, while
        // the bin query still keys on the card number alone.
        for (CPEditText input : new CPEditText[] { cardNumInput, idNumInput, nameInput, expiryInput, cvvInput }) {
            input.addTextChangedListener(cardInfoWatcher);
            input.addTextChangedListener(checkWatcher);
        }
    }

    /**
     * Field initialisers run before the constructor body, so this watcher already exists when the
     * constructor registers it.
     */
    private final TextWatcher checkWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String cardNum = getBankCardNum();
            // Comparing with binCardNum stops the same number from being queried again on every
            // later edit, for example while the name is typed.
            if (InputValidator.isValidBankCardNum(cardNum) && !cardNum.equals(binCardNum))
                queryCardBin(cardNum);
            removeCallbacks(checkTask);
            post(checkTask);
        }
    };

    public void setSupportBanks(List<BankInfo> supportBanks) {
        // A null list leaves the bank list empty, so every later lookup fails and setCardBin opens
        // the bank picker instead.
        banks.clear();
        if (supportBanks != null)
            banks.addAll(supportBanks);
    }

    /** 只输入卡号和银行 */
    public void setCardOnly(boolean cardOnly) {
        this.cardOnly = cardOnly;
    }

    /** 预填持卡人信息 */
    public void setHolder(String name, String idNum) {
        nameInput.setText(name);
        idNumInput.setText(idNum);
    }

    /** 按卡bin确定发卡银行和卡类型；bankcardNum不为空时同时填入卡号 */
    public void setCardBin(CardBinInfo cardBin) {
        // binCardNum is set before setText, so for a number without spaces the checkWatcher run
        // that setText triggers sees it as already queried and does not query again.
        if (cardBin.bankcardNum != null) {
            binCardNum = cardBin.bankcardNum;
            cardNumInput.setText(cardBin.bankcardNum);
        }
        BankCardInfo card = new BankCardInfo();
        // A bin type that is neither credit nor debit gives a null type, which skips the lookup
        // and takes the unrecognised path below.
        card.bankCardType = CardTypes.isCreditCard(cardBin.bankCardType) ? "CREDIT"
                : CardTypes.isDebitCard(cardBin.bankCardType) ? "DEBIT" : null;
        card.bankCodeEn = cardBin.bankCodeEn;
        BankInfo bank = card.bankCardType == null ? null : findBank(card.bankCardType, card.bankCodeEn);
        // Unrecognised or unsupported card: clear the card, hide the bank line, show the hint and
        // open the picker so the user chooses the type and bank.
        if (bank == null) {
            currentCard = null;
            bankHint.setVisibility(View.GONE);
            hintShowing = true;
            hintView.setVisibility(View.VISIBLE);
            showHint();
            return;
        }
        currentCard = buildCardInfo(card);
        refreshBankHint();
    }

    private void queryCardBin(String cardNum) {
        // Recorded before the request, so edits made while it is pending do not start a second
        // query for the same number.
        binCardNum = cardNum;
        currentCard = null;
        CardBinParam param = new CardBinParam();
        param.uiBankCardNum = cardNum;
        new SdkNetClient(getContext()).payExecute(param, new Callbackable<Result<CardBinInfo>>() {
            @Override
            public void callback(Result<CardBinInfo> result) {
                // A null result or a non-zero code becomes an empty CardBinInfo, so a failed query
                // still ends in the manual picker rather than doing nothing.
                CardBinInfo cardBin = result != null && result.code == 0 ? result.obj : null;
                if (cardBin == null)
                    cardBin = new CardBinInfo();
                // Cleared so that setCardBin does not write the number back into the input and
                // fire the watchers again.
                cardBin.bankcardNum = null;
                setCardBin(cardBin);
            }
        });
    }

    /**
     * Any type that is not credit, including null, selects the banks that support debit; for
     * example, DEBIT keeps the banks with supportDebit set.
     */
    List<BankInfo> getBanksByType(String type) {
        List<BankInfo> result = new ArrayList<BankInfo>();
        for (BankInfo bank : banks)
            if (CardTypes.isCreditCard(type) ? bank.supportCredit : bank.supportDebit)
                result.add(bank);
        return result;
    }

    private BankInfo findBank(String type, String bankCode) {
        for (BankInfo bank : getBanksByType(type))
            if (bank.bankCodeEn.equals(bankCode))
                return bank;
        return null;
    }

    /** 补全银行名称，信用卡按银行要求是否需CVV2和有效期 */
    BankCardInfo buildCardInfo(BankCardInfo card) {
        // Precondition: a supported bank must match the card's type and code, which setCardBin
        // checks first. The CVV2 and expiry flags stay false for debit cards whatever the bank
        // requires.
        BankInfo bank = findBank(card.bankCardType, card.bankCodeEn);
        card.bankName = bank.bankName;
        card.needCompleteCVV = CardTypes.isCreditCard(card.bankCardType) && bank.creditNeedCvv;
        card.needUpdateValid = CardTypes.isCreditCard(card.bankCardType) && bank.creditNeedValid;
        return card;
    }

    /** 显示已确定的银行和卡类型，接着显示身份证号 */
    void refreshBankHint() {
        // Closing the panel and the unrecognised hint first keeps panelShowing and hintShowing in
        // line with the views, whichever branch follows.
        hidePanel();
        hintShowing = false;
        hintView.setVisibility(View.GONE);
        if (currentCard == null) {
            bankHint.setVisibility(View.GONE);
            return;
        }
        bankHint.setText(currentCard.getCardInfoString());
        bankHint.setVisibility(View.VISIBLE);
        // The ID field is revealed only once, with a 300 ms fade-in whose listener gets the
        // field's x position; cardOnly forms never show it.
        if (!cardOnly && idNumInput.getVisibility() != View.VISIBLE) {
            idNumInput.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(300);
            animation.setAnimationListener(new ShowIdAnimListener(this, idNumInput.getX()));
            idNumInput.startAnimation(animation);
        }
        // Reposted so that the check runs against the newly fixed card.
        removeCallbacks(checkTask);
        post(checkTask);
    }

    /** 打开银行选择面板 */
    void showHint() {
        panel.setVisibility(View.VISIBLE);
        panelShowing = true;
        // The type wheel calls this listener only when its index changes, so it is called directly
        // here to fill the panel for the type already selected.
        bankPickerListener.onCardTypeChanged(typeWheel.getCurrentItem());
    }

    void hidePanel() {
        panel.setVisibility(View.GONE);
        panelShowing = false;
    }

    boolean isCardTypeSelected() {
        return currentCard != null && currentCard.bankCardType != null;
    }

    void setIdInputsEnable(boolean enable) {
        idNumInput.setEnabled(enable);
        nameInput.setEnabled(enable);
    }

    /**
     * Returns whether the card number, not the ID number, passes InputValidator.
     */
    boolean isIdReady() {
        return InputValidator.isValidBankCardNum(getBankCardNum());
    }

    boolean isIdNumValid() {
        return idNumInput.isValidIdNum();
    }

    boolean isNameValid() {
        int length = nameInput.getText().toString().trim().length();
        // The trimmed length is what counts: two characters with spaces around them count as 2 and
        // pass, while 1 or more than 18 fail.
        return length >= 2 && length <= 18;
    }

    /** 身份证号有效后显示姓名 */
    void showIdInputs() {
        // Returns once the name field is visible, so the reveal runs at most once.
        if (nameInput.getVisibility() == View.VISIBLE)
            return;
        // Alpha stays at 1, so this animation changes nothing on screen and only times
        // CardInfoShowListener to run after 300 ms.
        Animation animation = new AlphaAnimation(1f, 1f);
        animation.setDuration(300);
        animation.setAnimationListener(new CardInfoShowListener(this, idNumInput.getX()));
        idNumInput.startAnimation(animation);
    }

    /** 信用卡卡号输入完成：显示或校验有效期和CVV2 */
    void onCardNumComplete() {
        if (cardOnly)
            return;
        // currentCard must be non-null here. shown is true when every field the card asks for is
        // already visible. For example, a credit card that needs CVV2 but not expiry, with the
        // CVV2 field hidden, gives false and a 300 ms ShowFieldsAnimListener; otherwise
        // ValidateAnimListener runs with no delay.
        boolean shown = (!currentCard.getCreditCVV() || cvvInput.getVisibility() == View.VISIBLE)
                && (!currentCard.getCreditValid() || expiryInput.getVisibility() == View.VISIBLE);
        Animation animation = new AlphaAnimation(1f, 1f);
        animation.setDuration(shown ? 0 : 300);
        animation.setAnimationListener(shown ? new ValidateAnimListener(this, cardNumInput.getX())
                : new ShowFieldsAnimListener(this, cardNumInput.getX()));
        cardNumInput.startAnimation(animation);
    }

    /** 卡号、卡片信息和身份证号都已有效 */
    void onAllInputComplete() {
        if (cardOnly)
            return;
        hidePanel();
        showIdInputs();
    }

    public String getBankCardNum() {
        return cardNumInput.getBankCardNum();
    }

    /** 已确定的银行和卡类型，未确定时为null */
    public BankCardInfo getCardInfo() {
        return currentCard;
    }

    public String getIdNum() {
        return idNumInput.getIdNum();
    }

    public String getName() {
        // Trimmed, matching the length check in isNameValid.
        return nameInput.getText().toString().trim();
    }

    public String getCVV() {
        return cvvInput.getCVV();
    }

    public String getValid() {
        return expiryInput.getValid();
    }
}
