/*
 * Bottom-anchored, full-width menu dialog. build creates the row container, the cancel row and the
 * dialog, so it must run before setCancelable, setCanceledOnTouchOutside, addItem or show, which
 * all use those fields. Each added row closes the dialog and then passes its tag to its own
 * listener.
 */
package cn.ralledor.phone.app.view.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 从屏幕底部弹出的选择菜单：每项一行文字，点击后关闭菜单并把该项的tag交给它的监听器，最后一行“取消”只关闭菜单
 */
public class ActionSheet {

	/**
	 * 菜单项的选择监听
	 */
	public interface OnItemSelectListener {
		void onSelect(String tag);
	}

	private Context context;
	private Dialog dialog;
	private LinearLayout content;

	public ActionSheet(Context context) {
		this.context = context;
	}

	/**
	 * 创建菜单，须在其他方法之前调用
	 */
	public ActionSheet build() {
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		TextView cancel = createRow("取消", Color.GRAY);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		content.addView(cancel);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheet setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public ActionSheet setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * 添加一项（排在“取消”之前）
	 * 
	 * @param label
	 *            显示的文字
	 * @param tag
	 *            选中时交给监听器的值
	 * @param colorRes
	 *            文字颜色
	 * @param listener
	 *            选择监听
	 */
	public void addItem(String label, final String tag, int colorRes, final OnItemSelectListener listener) {
		// colorRes is a color resource id, resolved here to the color itself.
		TextView item = createRow(label, context.getResources().getColor(colorRes));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the menu is already closing when the listener runs; a
				// null listener only closes it.
				dialog.dismiss();
				if (listener != null) {
					listener.onSelect(tag);
				}
			}
		});
		// Inserting before the last child keeps cancel at the bottom and items in call order: the
		// first goes to index 0, the second to index 1.
		content.addView(item, content.getChildCount() - 1);
	}

	public void show() {
		dialog.show();
	}

	private TextView createRow(String text, int color) {
		TextView row = new TextView(context);
		// 14 dp of padding in pixels, e.g. 28 px at density 2.0.
		int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
		row.setPadding(padding, padding, padding, padding);
		row.setGravity(Gravity.CENTER);
		row.setTextSize(17);
		row.setTextColor(color);
		row.setText(text);
		return row;
	}
}
