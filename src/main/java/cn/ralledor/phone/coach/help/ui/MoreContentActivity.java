/*
 * The More screen links to about, settings and the message centre, and shows a message count on
 * the message entry. On each resume a background task queries stored push messages where first=1,
 * then writes the count to the label on the UI thread. Between resumes, a broadcast receiver
 * raises the same count by one. Both receivers are registered in init and unregistered in
 * onDestroy, so they last as long as the activity.
 */
package cn.ralledor.phone.coach.help.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.bean.PushMessage;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.ui.MessageCenterActivity;
import cn.ralledor.phone.app.util.TaskExecutor;
import cn.ralledor.phone.net.EntityDao;
import cn.ralledor.phone.ui.AboutBus365Activity;

import com.ta.a.b;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多页面
 */

public class MoreContentActivity extends BaseActivity {

	// 关于
	@b
	private TextView tv_more_about365;
	// 应用设置
	@b
	private TextView tv_more_styleconfig;
	// 消息中心
	@b
	private TextView tv_more_message;

	private MessageCountReceiver receiver;

	/**
	 * Holds the raw query result; it is copied into data on the worker thread, and the count is
	 * taken from data on the UI thread.
	 */
	private List<PushMessage> selectData;
	private List<PushMessage> data = new ArrayList<PushMessage>();

	private EntityDao<PushMessage> sqliteHanler = new EntityDao<PushMessage>(
			PushMessage.class);

	/**
	 * Shared by the resume refresh and the count broadcast. Both update it on the main thread,
	 * since registered receivers run there by default.
	 */
	private int count;
	private DeleteMessageReceiver secondReceiver;

	@Override
	public void init() {
		setTitleBarIcons("更多", R.drawable.back, 0);

		receiver = new MessageCountReceiver();
		IntentFilter filt = new IntentFilter();
		filt.addAction("cn.ralledor.phone.count");
		// Each broadcast with this action adds one to the displayed count.
		registerReceiver(receiver, filt);

		// 监听删除消息的广播
		secondReceiver = new DeleteMessageReceiver();
        IntentFilter filtSecond = new IntentFilter();
        filtSecond.addAction("cn.ralledor.phone.delete");
        registerReceiver(secondReceiver, filtSecond);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Fetches rows where first=1, newest id first; their number becomes the count.
				selectData = sqliteHanler.query(false,
						"first=1", null, null, "id desc", null);
				sqliteHanler.initTable();
				// data is cleared and refilled rather than replaced, so afterwards it holds only
				// this query's rows.
				data.clear();
				data.addAll(selectData);
				// The label is a view, so the count is applied back on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						count = data.size();
						if (count == 0) {
							tv_more_message.setText(getString(R.string.more_content_show_message));
						}
						if (count > 0) {
							SpannableString styleCount = new SpannableString(
									"消息中心(" + count + ")");
							// The five-character prefix ends with the parenthesis at index 4, so
							// the span runs from index 5 to just before the closing parenthesis
							// and only the digits turn red. With count 12, the string has length 8
							// and characters 5 to 6 are coloured.
							styleCount.setSpan(new ForegroundColorSpan(
									Color.RED), 5, styleCount.length() - 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							tv_more_message.setText(styleCount);
						}
					}
				});
			}
		});

	}

	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
		// 关于
		case R.id.tv_more_about365:
			openActivity(AboutBus365Activity.class);
			break;
		// 应用设置
		case R.id.tv_more_styleconfig:
			openActivity(StyleConfigActivity.class);
			break;
		// 消息中心
		case R.id.tv_more_message:
			openActivity(MessageCenterActivity.class);
			break;
		}

	}

	/**
	 * 活动跳转
	 * @param clazz  目标activity
	 */
	@SuppressLint("NewApi")	
	public void openActivity(Class<?> clazz) {
		// A null class is ignored; otherwise the target opens with the left-slide enter and exit
		// animations.
		if (clazz != null) {
			startActivity(new Intent(this, clazz));
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}
	}

	private class MessageCountReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// At zero the label is first reset to plain text. Since count is then incremented, the
			// red-number branch runs on every broadcast.
			if (count == 0) {
				tv_more_message.setText("消息中心");
			}
			count++;
			if (count > 0) {
				SpannableString styleCount = new SpannableString("消息中心("
						+ count + ")");
				styleCount.setSpan(new ForegroundColorSpan(Color.RED), 5,
						styleCount.length() - 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_more_message.setText(styleCount);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver is unregistered and set to null, so a later pass skips it.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (secondReceiver != null) {
			unregisterReceiver(secondReceiver);
			secondReceiver = null;
		}
	}

	private class DeleteMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		
		}
	}

}
