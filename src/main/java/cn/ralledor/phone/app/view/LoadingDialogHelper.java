/*
 * Keeps one ProgressDialog and a stack of the messages of loads in progress. show pushes a message
 * and displays the newest. dismiss removes one and either shows the newest remaining message or
 * closes the dialog. A cancel by the user empties the stack and cancels the bound task.
 */
package cn.ralledor.phone.app.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.ralledor.phone.net.BaseNetTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载中对话框。show/dismiss按提示文字配对，多个请求同时加载时最后一个结束才关闭；
 * 用户取消对话框时取消绑定的网络任务
 */
public class LoadingDialogHelper {
	private final ProgressDialog dialog;
	private final List<String> messages = new ArrayList<String>();
	private BaseNetTask task;

	public LoadingDialogHelper(Context context, BaseNetTask task) {
		this.task = task;
		// a tab of HomeGroupActivity has no window of its own for dialogs: its group shows them
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		dialog = new ProgressDialog(context);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				messages.clear();
				if (LoadingDialogHelper.this.task != null) {
					LoadingDialogHelper.this.task.cancelTask(true);
				}
			}
		});
	}

	/**
	 * 绑定取消时要取消的网络任务
	 */
	public void setListener(BaseNetTask task) {
		this.task = task;
	}

	public void show(String message) {
		messages.add(message);
		dialog.setMessage(message);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 结束一个加载；文字为null或不在加载中时结束全部
	 */
	public void dismiss(String message) {
		// Matching uses equals and removes the first occurrence, so two loads with the same text
		// need two dismiss calls. For example, show("A"), show("B"), dismiss("B") leaves A on
		// screen, and dismiss("A") then closes the dialog.
		if (message == null || !messages.remove(message)) {
			messages.clear();
		}
		if (messages.isEmpty()) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} else {
			dialog.setMessage(messages.get(messages.size() - 1));
		}
	}

	public void setCancelable(boolean flag) {
		dialog.setCancelable(flag);
	}
}
