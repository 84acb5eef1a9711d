/*
 * Stand-in for the Alipay client's pay service, which the program's own Alipay hand-off
 * (cn.ralledor.phone.payment.SecurePayer) gives the order to and waits on. Payment is not rebuilt:
 * the service answers with the result text the program parses,
 * "resultStatus={N};memo={...};result={...}".
 *
 * Answer: not paid (6001, the user left the payment). Test hook (only tests call it; it sets the
 * answer to the next payment, then "not paid" is back):
 *   AlipayService.answerNextPay(9000)   the only way a payment succeeds
 */
package standin.sdk;

import android.app.Activity;

public final class AlipayService {

    private static final int NOT_PAID = 6001;
    private static int nextStatus = NOT_PAID;

    private AlipayService() {
    }

    /** Test hook: the status of the next payment. */
    public static void answerNextPay(int resultStatus) {
        nextStatus = resultStatus;
    }

    /** Pays the order (signed order text from the merchant's server); blocks until answered. */
    public static synchronized String pay(Activity activity, String orderInfo) {
        int status = nextStatus;
        nextStatus = NOT_PAID;
        if (status == 9000) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={" + status + "};memo={" + (status == NOT_PAID ? "用户中途取消" : "") + "};result={}";
    }
}
