/*
 * Shared by the stand-ins for the login, share and pay SDKs (WeChat, QQ, Weibo, UnionPay, Bestpay):
 * the way their answers reach the app. A real SDK answers after its own app or plugin has run, so
 * each answer is posted to the main looper and arrives on a later message, through the path the
 * app registered: its listener, an Intent to the activity it names, or its onActivityResult.
 */
package standin.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SdkReplies {

    private SdkReplies() {
    }

    /** Runs the answer on the main thread, on a later message. */
    public static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Starts the activity the intent names, on a later message (as the other app would). */
    public static void startActivity(final Context context, final Intent intent) {
        later(new Runnable() {
            @Override
            public void run() {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * Hands a result to the activity's onActivityResult, on a later message, as when the SDK's own
     * screen that the activity started for a result has finished.
     */
    public static void activityResult(final Activity activity, final int requestCode,
            final int resultCode, final Intent data) {
        later(new Runnable() {
            @Override
            public void run() {
                try {
                    // This calls the activity's onActivityResult directly, whatever state the
                    // activity is in and whether or not it started anything for a result; Android
                    // delivers a result only to an activity that called startActivityForResult,
                    // just before that activity resumes.
                    Method m = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, resultCode, data);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw cause instanceof RuntimeException ? (RuntimeException) cause
                            : new RuntimeException(cause);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
