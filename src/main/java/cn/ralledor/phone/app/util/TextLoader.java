/*
 * Puts the shared tip text into a TextView. The text is fetched once through PlatConfLoader and
 * then cached in CoachState.tipText.
 */
package cn.ralledor.phone.app.util;

import android.os.Message;
import android.widget.TextView;

import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.net.PlatConfLoader;

/**
 * <p>
 * 文本协议加载器
 * </p>
 * <li>内部刷新到View
 */
public class TextLoader {

	private TextLoader() {
	}

	/**
	 * Volatile, so the double-checked creation in getInstance cannot publish a partly built
	 * instance.
	 */
	private static volatile TextLoader instance;
	private String refreshLock = "start";

	public static TextLoader getInstance() {
		if (instance == null) {
			synchronized (TextLoader.class) {
				if (instance == null)
					instance = new TextLoader();
			}
		}
		return instance;
	}

	public void loadIntoView(final TextView textView) {
		// An empty tipText means no tip is cached yet. The check is repeated inside the lock, so
		// callers that were waiting use the cached text instead of starting another load.
		if (CoachState.tipText.equals("")) {
			// Locks on whichever String object refreshLock holds at that moment; applyTip and the
			// else branch replace it with the current time in milliseconds.
			synchronized (refreshLock) {
				if (CoachState.tipText.equals("")) {
					new PlatConfLoader().loadPlatConf(new TypedHandler() {

						@Override
						protected void onStringResult(String message) {
						}

						@Override
						protected void onOtherMessage(Message msg) {
						}

						@Override
						protected void onDataMessage(String message) {
						}

						@Override
						protected void onStatusMessage(String statusInfo) {
						}

						protected void applyTip(String tipText) {
							CoachState.tipText = tipText;
							if (textView != null)
								textView.setText(tipText);
							// refreshLock is replaced with the current time in milliseconds after
							// the tip is stored.
							refreshLock = String.valueOf(System.currentTimeMillis());
						}

						@Override
						protected void onResult(Object result) {
							// Only onResult acts on the load; the other callbacks ignore their
							// messages. The result must be a String, or the cast throws.
							applyTip((String) result);
						}

					});
				} else {
					textView.setText(CoachState.tipText);
					refreshLock = String.valueOf(System.currentTimeMillis());
				}
			}
		} else if (textView != null) {
			textView.setText(CoachState.tipText);
		}
	}
}
