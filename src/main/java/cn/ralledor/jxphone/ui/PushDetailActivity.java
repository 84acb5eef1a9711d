/*
 * Shows the details of one push message taken from the launching Intent's title, content, time and
 * position extras, then hands a PushRefreshListener for this activity to TaskExecutor. The share
 * button sends the same content on to ShareToActivity. markRead is independent of the shown flow:
 * it reloads every stored PushMessage newest first and clears the first flag on the entry at the
 * given index.
 */
package cn.ralledor.jxphone.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.PushMessage;
import cn.ralledor.jxphone.db.BusLineDao;
import cn.ralledor.jxphone.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class PushDetailActivity extends BaseActivity {

	@com.ta.a.b
	private LinearLayout push_share;
	private TextView tv_title;
	private TextView tv_msg;
	private TextView tv_timer;

	private List<PushMessage> data = new ArrayList<PushMessage>();
	private BusLineDao<PushMessage> sqliteHanler = new BusLineDao<PushMessage>(PushMessage.class);
	private String title;
	private String content;
	private String time;
	private List<PushMessage> selectData;
	int position;


	@Override
	public void initViews() {
		setTitleWithButtons("消息详情", R.drawable.btn_back,
				R.drawable.rigth_wz_back);
		Intent i = getIntent();
		title = i.getStringExtra("title");
		content = i.getStringExtra("content");
		time = i.getStringExtra("time");
		// A missing position extra falls back to 0, the first entry in newest-first order.
		position=i.getIntExtra("position", 0);
		// The two leading tabs only indent the displayed body; the content field keeps the raw
		// text that sharing sends.
		showDetails(title,"\t\t"+content,time);
		TaskExecutor.getInstance().execute(new PushRefreshListener(this));
	}
	public void markRead(int position) {
		// The "id desc" order means position counts from the newest row, so index 0 is the latest
		// message; a position at or past the list size makes get throw IndexOutOfBoundsException.
		selectData = sqliteHanler.query(false, null,
					null, null, "id desc", null);
		PushMessage msg = selectData.get(position);
		Log.v("xxxxx", msg.getDetailTime());
		Log.v("xxxxx", msg.getFirst()+"");
		if(msg.getFirst()==1){
			msg.setFirst(0);
			// The row to update is picked by matching its detailTime value, not its id.
			sqliteHanler.update(msg,"detailTime="+msg.getDetailTime());
			Log.v("xxxxx", "更新数据成功");
		}
		sqliteHanler.close();
		

	}

	/**
	 * Expects at least three strings in the order title, body, time; fewer throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void showDetails(String... strs) {
		tv_title.setText(strs[0]);
		tv_msg.setText(strs[1]);
		tv_timer.setText("发布时间："+strs[2]);
	}

	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
		case R.id.push_share:
			Intent i = new Intent(PushDetailActivity.this, ShareToActivity.class);
			i.putExtra("shareFriend", "pushMsg");
			i.putExtra("pushMsgContent", content);
			startActivity(i);
			break;
		}

	}
}
