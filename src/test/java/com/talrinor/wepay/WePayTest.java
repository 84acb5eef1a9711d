/*
 * Drives the WePayActivity payment flow page by page under Robolectric. start calls WePay.pay from
 * a plain host activity, builds WePayActivity from the Intent started for a result, and waits for
 * the first page's title. Tests then type, click and check toasts, titles and, through
 * lastRequest, the JSON body the mock HTTP client logged. The helpers all read pay, so start must
 * run before them. result() reads the TradeResultInfo handed back.
 */
package com.talrinor.wepay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talrinor.wepay.kuang.ui.WePayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.host.StandInRunner;

/** The pay SDK started as the app starts it, WePay.pay(activity, tradeInfo, 1), against its mock backend (wepay.mock, set by the runner). */
@RunWith(StandInRunner.class)
public class WePayTest {

    private Activity host;
    private WePayActivity pay;

    /**
     * This is a trade that passes every check in WePay.pay; each test changes only the field it is
     * about. The amount is in cents: 12345 is shown as "￥123.45".
     */
    static TradeInfo trade() {
        TradeInfo t = new TradeInfo();
        t.merchantSign = "sign";
        t.merchantNum = "m1";
        t.tradeNum = "T1";
        t.tradeName = "车票";
        t.tradeTime = "2024-05-01 10:00:00";
        t.tradeAmount = 12345;
        t.currency = "CNY";
        t.notifyUrl = "http://127.0.0.1/notify";
        return t;
    }

    /** Starts the SDK from a plain activity and waits for the page the merchant step opens. */
    private void start(TradeInfo t, String firstTitle) throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // pay gives null when the trade is accepted and an error text when it is not.
        assertNull(WePay.pay(host, t, 1));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The request code is the third argument given to pay.
        assertEquals(1, started.requestCode);
        // Building from the started Intent makes the trade extra reach the activity.
        pay = Robolectric.buildActivity(WePayActivity.class, started.intent).setup().get();
        waitForTitle(firstTitle);
    }

    private void waitUntil(Callable<Boolean> condition) throws Exception {
        // The limit is ten seconds of wall-clock time. Each round runs the main looper's due tasks
        // and then sleeps 20 ms, until the condition holds or the assert fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void waitForTitle(String title) throws Exception {
        // The title view can still be missing before the page is inflated, so it is checked for
        // null before its text is read.
        waitUntil(() -> pay.findViewById(R.id.wepay_actionbar_title) != null && title.equals(text(R.id.wepay_actionbar_title)));
        // Moving the looper clock on by a second lets tasks posted with a delay during the page
        // change run before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) pay.findViewById(id)).setText(text);
        // Like waitForTitle, this advances the clock one second so delayed work started by the new
        // text runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(int id) {
        pay.findViewById(id).performClick();
        // idle runs only tasks that are already due, and toasts are read right after it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shown(int id) {
        return pay.findViewById(id).isShown();
    }

    private String lastRequest() {
        // The list is scanned from its end, so the latest "mock request:" entry wins. If nothing
        // was sent it gives null, and the callers' contains would then throw.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MockAsyncHttpClient");
        for (int i = logs.size() - 1; i >= 0; i--)
            if (logs.get(i).msg.startsWith("mock request:"))
                return logs.get(i).msg;
        return null;
    }

    private TradeResultInfo result() {
        // The result code is 0 both for a paid trade and for one closed early. resultStatus in the
        // TradeResultInfo tells them apart: 1 means paid, 0 means not.
        assertEquals(0, shadowOf(pay).getResultCode());
        return (TradeResultInfo) shadowOf(pay).getResultIntent().getSerializableExtra(WePay.PAY_RESULT);
    }

    @Test
    public void tradeChecksReturnTheirErrorAndStartNothing() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        TradeInfo t = trade();
        t.merchantSign = null;
        assertEquals("商户签名不能为空", WePay.pay(host, t, 1));
        t = trade();
        // merchantMobile is not set by trade(), but once set it must be a valid mobile number.
        t.merchantMobile = "12345";
        assertEquals("手机号格式不正确", WePay.pay(host, t, 1));
        t = trade();
        t.tradeTime = "明天";
        assertEquals("交易时间格式不正确", WePay.pay(host, t, 1));
        t = trade();
        t.tradeAmount = 0;
        assertEquals("交易金额须大于0", WePay.pay(host, t, 1));
        t = trade();
        // An empty notify URL is refused the same way as a missing one.
        t.notifyUrl = "";
        assertEquals("通知地址不能为空", WePay.pay(host, t, 1));
        // No refused trade started an activity.
        assertNull(shadowOf(host).getNextStartedActivityForResult());

        assertNull(WePay.pay(host, trade(), 1));
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(WePayActivity.class.getName(), intent.getComponent().getClassName());
        // When no token was set, the TradeInfo in the Intent carries "" as its token.
        assertEquals("", ((TradeInfo) intent.getSerializableExtra(WePay.TRADE_INFO)).token);
    }

    @Test
    public void startStoresTheCertificateAndOpensTheNewCardPage() throws Exception {
        start(trade(), "银行卡付款");
        InputStream crt = pay.getResources().openRawResource(R.raw.crt);
        // The "\A" delimiter makes next() return the whole resource as one token.
        String certificate = new Scanner(crt, "UTF-8").useDelimiter("\\A").next();
        assertEquals(certificate, pay.getSharedPreferences("wepay", 0).getString("certificate", null));
        assertTrue(shown(R.id.input_bankcardnum));
        // With no token the flow opens the new-card page: it shows the card number field but not
        // the ID field yet.
        assertFalse(shown(R.id.wepay_input_idnum));
    }

    @Test
    public void newCardFindsItsBankThenAsksForTheCardInfo() throws Exception {
        start(trade(), "银行卡付款");
        type(R.id.input_bankcardnum, "6222020200112233445");
        waitUntil(() -> shown(R.id.wepay_bank_hint));
        // The bank is found from the typed card number.
        assertEquals("工商银行储蓄卡", text(R.id.wepay_bank_hint));

        click(R.id.wepay_bank_hint);
        assertTrue(shown(R.id.wepay_bank_panel));
        // Confirming the bank panel without picking a row gives "中国银行信用卡". That replaces the bank
        // found from the number, and it is what the next request sends ("BC", "CREDIT").
        click(R.id.wepay_btn_bank_ok);
        assertEquals("中国银行信用卡", text(R.id.wepay_bank_hint));

        type(R.id.wepay_input_mobile, "13800138000");
        click(R.id.wepay_actionbar_operate);
        waitForTitle("填写银行卡信息");
        // contains matches a substring, so this depends on the order in which the request's fields
        // are serialised.
        assertTrue(lastRequest().contains("\"uiCardHolderMobile\":\"13800138000\",\"uiBankCodeEn\":\"BC\",\"uiBankCardType\":\"CREDIT\""));
        // The ID number and the name at 481 come back filled in on the card-info page.
        assertEquals("110101199001010000", text(R.id.wepay_input_idnum));
        assertTrue(shown(R.id.wepay_input_expiry) && shown(R.id.wepay_input_cvv));

        type(R.id.wepay_input_expiry, "1230");
        type(R.id.wepay_input_cvv, "123");
        assertEquals("张三", text(R.id.wepay_input_name));
        assertTrue(shown(R.id.wepay_input_name));
        click(R.id.wepay_actionbar_operate);
        waitForTitle("短信验证");
        assertTrue(lastRequest().contains("\"uiCardHolderName\":\"张三\",\"uiCardHolderIdCard\":\"110101199001010000\",\"uiCvv2\":\"123\",\"uiValidDate\":\"1230\",\"uiUseSms\":true"));
    }

    @Test
    public void newCardChecksStopAtTheFirstBadField() throws Exception {
        start(trade(), "银行卡付款");
        // Eight digits are too few for a card number. A failed check only shows a toast, and the
        // page stays.
        type(R.id.input_bankcardnum, "62220202");
        click(R.id.wepay_actionbar_operate);
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        type(R.id.input_bankcardnum, "6222020200112233445");
        waitUntil(() -> shown(R.id.wepay_bank_hint));
        // This number has ten digits, one short of a mobile number.
        type(R.id.wepay_input_mobile, "1380013800");
        click(R.id.wepay_actionbar_operate);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(R.id.wepay_input_mobile, "13800138000");
        click(R.id.wepay_actionbar_operate);
        waitForTitle("填写银行卡信息");

        // Each row gives an expiry to type and the toast it should give. "1399" has month 13.
        // "0120" is refused even though its month is valid.
        String[][] steps = { { "", "请输入有效期" }, { "1399", "有效期不正确" }, { "0120", "有效期不正确" } };
        for (String[] step : steps) {
            type(R.id.wepay_input_expiry, step[0]);
            click(R.id.wepay_actionbar_operate);
            // step[0] is the assert's message, so a failure names the row.
            assertEquals(step[0], step[1], ShadowToast.getTextOfLatestToast());
        }
        type(R.id.wepay_input_expiry, "1230");
        click(R.id.wepay_actionbar_operate);
        assertEquals("请输入CVV2", ShadowToast.getTextOfLatestToast());
        type(R.id.wepay_input_cvv, "12");
        click(R.id.wepay_actionbar_operate);
        assertEquals("CVV2不正确", ShadowToast.getTextOfLatestToast());
        type(R.id.wepay_input_cvv, "123");
        // Seventeen characters are refused. Eighteen, ending in "X", get past the ID check, so the
        // name check is reached next.
        type(R.id.wepay_input_idnum, "11010119900101000");
        click(R.id.wepay_actionbar_operate);
        assertEquals("身份证号不正确", ShadowToast.getTextOfLatestToast());
        type(R.id.wepay_input_idnum, "11010119900101000X");
        type(R.id.wepay_input_name, "张");
        click(R.id.wepay_actionbar_operate);
        assertEquals("请输入持卡人姓名（2到18个字）", ShadowToast.getTextOfLatestToast());
        // Every refused field kept the user on the card-info page.
        assertEquals("填写银行卡信息", text(R.id.wepay_actionbar_title));
    }

    @Test
    public void boundCardCompletesItsInfoThenConfirmsBySmsAndBirthday() throws Exception {
        TradeInfo t = trade();
        t.token = "tk";
        t.merchantJdPin = "pin";
        // A token with a pin opens the list of bound cards instead of the new-card page.
        start(t, "选择银行卡");
        ViewGroupText cards = new ViewGroupText(pay.findViewById(R.id.wepay_layout_cards));
        assertEquals("中国工商银行储蓄卡(9239)|中国招商银行信用卡(8888)", cards.toString());
        cards.child(1).performClick();
        waitUntil(() -> pay.findViewById(R.id.txt_tip) != null);
        // The second card, the credit card ending 8888, needs its expiry and CVV2 completed first.
        assertEquals("请补充中国招商银行信用卡(8888)的卡片信息", text(R.id.txt_tip));

        click(R.id.btn_sure);
        assertEquals("请输入有效期", ShadowToast.getTextOfLatestToast());
        type(R.id.input_valid, "1399");
        click(R.id.btn_sure);
        assertEquals("有效期不正确", ShadowToast.getTextOfLatestToast());
        // On this page a bad expiry also empties the field.
        assertEquals("", text(R.id.input_valid));
        type(R.id.input_valid, "1230");
        click(R.id.btn_sure);
        assertEquals("请输入CVV2", ShadowToast.getTextOfLatestToast());
        type(R.id.input_cvv2, "123");
        click(R.id.btn_sure);
        waitForTitle("短信验证");
        // The bound card is sent by its id "1", with uiUseSms false, unlike the new-card path.
        assertTrue(lastRequest().contains("\"uiBankCardId\":\"1\",\"uiCvv2\":\"123\",\"uiValidDate\":\"1230\",\"uiUseSms\":false"));
        assertEquals("使用中国银行储蓄卡(index1)付款,", text(R.id.txt_bank_tip));

        // The confirm button starts disabled. performClick calls the click listener even on a
        // disabled view, which is why the next two clicks still give toasts.
        assertFalse(pay.findViewById(R.id.wepay_actionbar_operate).isEnabled());
        type(R.id.wepay_input_checkcode, "123456");
        click(R.id.wepay_actionbar_operate);
        assertEquals("请正确填写验证信息", ShadowToast.getTextOfLatestToast());
        // "20991301" has month 13, so the code alone with a bad birthday is still refused.
        type(R.id.input_birthday, "20991301");
        click(R.id.wepay_actionbar_operate);
        assertEquals("请正确填写验证信息", ShadowToast.getTextOfLatestToast());
        type(R.id.input_birthday, "19900101");
        // The button becomes enabled only once both the code and a valid birthday are filled in.
        assertTrue(pay.findViewById(R.id.wepay_actionbar_operate).isEnabled());
        click(R.id.wepay_actionbar_operate);
        waitForTitle("付款结果");
        // The confirm request sends the trade number "T1" as orderId, together with the card data
        // and the birthday.
        assertTrue(lastRequest().contains("\"checkcode\":\"123456\",\"orderId\":\"T1\",\"uiBankCardId\":\"1\",\"uiCvv2\":\"123\",\"uiValidDate\":\"1230\",\"birthday\":\"19900101\""));
    }

    @Test
    public void wyCardShowsTheSignFailPage() throws Exception {
        TradeInfo t = trade();
        t.token = "tk";
        t.merchantJdPin = "pin";
        start(t, "选择银行卡");
        // The first card's choice answers with the sign-failure page. btn_sure removes that page
        // and shows the card list again.
        new ViewGroupText(pay.findViewById(R.id.wepay_layout_cards)).child(0).performClick();
        waitUntil(() -> pay.findViewById(R.id.wepay_txt_signfail) != null);
        assertEquals("签约失败啦！！签约失败啦！！", text(R.id.wepay_txt_signfail));
        click(R.id.btn_sure);
        assertNull(pay.findViewById(R.id.wepay_txt_signfail));
        assertTrue(shown(R.id.wepay_layout_cards));
    }

    /** merchantUserId (with a pin, which resets the mock's carried state) goes straight to SMS confirm. */
    private void payBySms() throws Exception {
        TradeInfo t = trade();
        t.merchantUserId = "u1";
        t.merchantJdPin = "pin";
        start(t, "短信验证");
        // The trade's 12345 cents are shown as "￥123.45".
        assertEquals("￥123.45", text(R.id.txt_amount));
        // A two-digit code is refused before any request is sent.
        type(R.id.wepay_input_checkcode, "12");
        click(R.id.wepay_actionbar_operate);
        assertEquals("请正确填写验证信息", ShadowToast.getTextOfLatestToast());
        type(R.id.wepay_input_checkcode, "123456");
        click(R.id.wepay_actionbar_operate);
        waitForTitle("付款结果");
    }

    @Test
    public void paidResultGoesBackUnderPayResultWithResultCodeZero() throws Exception {
        payBySms();
        assertEquals("付款成功！", text(R.id.wepay_txt_result_title));
        TradeResultInfo r = result();
        assertEquals(1, r.resultStatus);
        // The token in the result is the one the backend returned, not the trade's token.
        assertEquals("33334444", r.token);
        // On the result page the operate button closes the SDK.
        click(R.id.wepay_actionbar_operate);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void closingBeforePayingHandsBackUnpaid() throws Exception {
        TradeInfo t = trade();
        t.merchantUserId = "u1";
        t.merchantJdPin = "pin";
        start(t, "短信验证");
        click(R.id.wepay_actionbar_close);
        assertTrue(pay.isFinishing());
        // Closing before paying still hands back a result, with resultStatus 0.
        assertEquals(0, result().resultStatus);
    }

    @Test
    public void payPasswordCanBeSetAfterSuccess() throws Exception {
        payBySms();
        assertTrue(shown(R.id.wepay_layout_setpwd));
        type(R.id.wepay_input_paypwd, "123");
        click(R.id.btn_sure);
        // The pay password must be exactly six digits.
        assertEquals("请输入6位数字支付密码", ShadowToast.getTextOfLatestToast());
        type(R.id.wepay_input_paypwd, "123456");
        click(R.id.btn_sure);
        // The mock backend refuses the password. The page then shows "设置失败" with the reason in the
        // message.
        waitUntil(() -> "设置失败".equals(text(R.id.wepay_txt_result_title)));
        assertTrue(lastRequest().contains("\"token\":\"33334444\",\"payPwd\":\"123456\""));
        assertEquals("失败原因：大概是密码格式不对！", text(R.id.wepay_txt_result_message));
        // The failed password setting leaves the trade's paid status at 1.
        assertEquals(1, result().resultStatus);
    }

    @Test
    public void smsCountdownAndSwitchToPayPassword() throws Exception {
        TradeInfo t = trade();
        t.token = "tk";
        t.merchantJdPin = "pin";
        start(t, "选择银行卡");
        new ViewGroupText(pay.findViewById(R.id.wepay_layout_cards)).child(1).performClick();
        waitUntil(() -> pay.findViewById(R.id.txt_tip) != null);
        type(R.id.input_valid, "1230");
        type(R.id.input_cvv2, "123");
        click(R.id.btn_sure);
        waitForTitle("短信验证");
        // The resend countdown starts at 59 seconds with the button disabled.
        assertEquals("59秒后重发", text(R.id.wepay_btn_sms));
        assertFalse(pay.findViewById(R.id.wepay_btn_sms).isEnabled());
        // idleFor moves the looper's clock 60 seconds on without waiting that long, which ends the
        // countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", text(R.id.wepay_btn_sms));
        assertTrue(pay.findViewById(R.id.wepay_btn_sms).isEnabled());

        assertEquals("改用支付密码付款", text(R.id.txt_choose_checkcode));
        // Switching to the pay password adds exactly one page to the back stack.
        int pages = pay.getSupportFragmentManager().getBackStackEntryCount();
        click(R.id.txt_choose_checkcode);
        // The switch link is disabled right after it is clicked, while its request is answered.
        assertFalse(pay.findViewById(R.id.txt_choose_checkcode).isEnabled());
        waitUntil(() -> pay.getSupportFragmentManager().getBackStackEntryCount() == pages + 1);
        // The switch sends the card request again, with uiUseSms false.
        assertTrue(lastRequest().contains("\"uiBankCardId\":\"1\",\"uiCvv2\":\"123\",\"uiValidDate\":\"1230\",\"uiUseSms\":false"));
    }

    /** The texts of a list's rows, joined with "|". */
    static final class ViewGroupText {
        final android.view.ViewGroup group;

        ViewGroupText(View view) {
            // The view must be a ViewGroup, or the constructor throws a ClassCastException.
            group = (android.view.ViewGroup) view;
        }

        View child(int i) {
            return group.getChildAt(i);
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < group.getChildCount(); i++)
                b.append(i == 0 ? "" : "|").append(((TextView) group.getChildAt(i)).getText());
            return b.toString();
        }
    }
}
