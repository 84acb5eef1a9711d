/*
 * Shows one push message from the title, content, time and position extras set by
 * MessageCenterActivity and marks it read in the database. init fills the views at once and runs
 * markAsRead on a TaskExecutor thread. markAsRead re-queries the table in id-desc order and uses
 * the passed position as an index into it, so the list screen and this query must keep the same
 * order. The share area sends the content on to ShareToActivity.
 */
package cn.ralledor.phone.app.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.bean.PushMessage;
import cn.ralledor.phone.app.util.TaskExecutor;
import cn.ralledor.phone.coach.festicity.ui.ShareToActivity;
import cn.ralledor.phone.net.EntityDao;

import com.ta.a.b;

import java.util.ArrayList;
import java.util.List;

public class PushDetailActivity extends BaseActivity {

	private TextView tv_title;
	private TextView tv_timer;
	private TextView tv_msg;
	@b
	private LinearLayout push_share;
	private String title;
	private String content;
	private String time;
	private int position;// 消息所处的位置

	// 列表数据
	private List<PushMessage> data = new ArrayList<PushMessage>();
	// 查询出的实体集合
	private List<PushMessage> selectData;
	// 数据库引用
	private EntityDao<PushMessage> sqliteHanler = new EntityDao<PushMessage>(PushMessage.class);

	@Override
	public void setListenerAction(View view) {
		// Only the share area is handled; the message text goes along as pushMsgContent.
		if (view.getId() == R.id.push_share) {
			Intent intent = new Intent(PushDetailActivity.this, ShareToActivity.class);
			intent.putExtra("shareFriend", "pushMsg");
			intent.putExtra("pushMsgContent", content);
			startActivity(intent);
		}
	}

	@Override
	public void init() {
		setTitleBarIcons("消息详情", R.drawable.back, 0);

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		time = intent.getStringExtra("time");
		// A missing position falls back to 0, the newest row.
		position = intent.getIntExtra("position", 0);

		// Two tabs indent the body text; showDetails expects title, body and time in that order.
		showDetails(new String[] { title, "\t\t" + content, time });
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				markAsRead(position);
			}
		});

	}

	public void showDetails(String... info) {
		tv_title.setText(info[0]);
		tv_msg.setText(info[1]);
		tv_timer.setText("发布时间：" + info[2]);
	}

	// 更新状态，标记为已读的方法
	public void markAsRead(int i) {
		// 将数据表中要读取的信息改变状态
		selectData = sqliteHanler.query(false, null, null, null, "id desc", null);
		// 找出要修改的那个状态
		PushMessage entityDao = selectData.get(i);
		Log.v("xxxxx", entityDao.getDetailTime());
		Log.v("xxxxx", entityDao.getFirst() + "");
		// Only an unread row (first == 1) is written back, and the update matches it by its
		// detailTime value.
		if (entityDao.getFirst() == 1) {
			// 将状态改为0（修改数据库状态）
			entityDao.setFirst(0);
			sqliteHanler.update(entityDao, "detailTime=" + entityDao.getDetailTime());
			Log.v("xxxxx", "更新数据成功");
		}
		sqliteHanler.initTable();
	}
}
