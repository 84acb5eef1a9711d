/*
 * Shows the push messages stored in the local database as a list whose rows slide open to reveal a
 * delete control. Each resume hands a MessageLoadTask to the shared TaskExecutor, and
 * initTitleFeature refills the in-memory list from the database, newest id first, and rebinds the
 * adapter. The delete path removes the matching database row and the same list entry, then swaps
 * in the empty-state text when nothing is left. Tapping a row opens the detail screen with that
 * message's fields. The slide callback keeps at most one row open at a time.
 */
package cn.ralledor.jxphone.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.PushMessage;
import cn.ralledor.jxphone.util.TaskExecutor;
import cn.ralledor.jxphone.view.ListViewCompat;
import cn.ralledor.jxphone.view.SlideListener;
import cn.ralledor.jxphone.view.SlideView;
import cn.ralledor.jxphone.db.BusLineDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MessageCenterActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SlideListener {

	SlideAdapter mSlideAdapter;
	List<PushMessage> selectData;
	/**
	 * The list behind the rows on screen. List positions index it directly, so it must stay in the
	 * same order as the displayed rows.
	 */
	List<PushMessage> data = new ArrayList<PushMessage>();
	/**
	 * The DAO for PushMessage rows. Every query or delete in this class is followed by close().
	 */
	BusLineDao<PushMessage> sqliteHanler = new BusLineDao<PushMessage>(PushMessage.class);
	/**
	 * The row that last reported being open. It is reset as soon as a different row changes state.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	private PushReceiver receiver;

	ListViewCompat lv_messagecenter;

	TextView tv_nomessage;

	@Override
	public void setListenerAction(View view) {

	}

	/**
	 * The list starts visible and the empty-state text hidden. Only the delete path in onClick
	 * switches them back.
	 */
	@Override
	public void initViews() {
		setTitleWithButtons("消息中心", R.drawable.bg_backbtn_style, R.drawable.bg_title_style);
		lv_messagecenter.setVisibility(View.VISIBLE);
		tv_nomessage.setVisibility(View.GONE);
		lv_messagecenter.setOnItemClickListener(this);
	}

	/**
	 * A status change from any other row first closes the remembered one. Only status value 2
	 * makes the reporting row the new remembered one.
	 */
	@Override
	public void onSlideStatusChanged(View view, int status) {
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.reset();
		}

		if (status == 2) {

			mLastSlideViewWithStatusOn = (SlideView) view;

		}
	}

	/**
	 * Sorts with "id desc" so the highest id comes first. The same data object is cleared and
	 * refilled in place, so anything holding that reference sees the new rows.
	 */
	public void initTitleFeature() {
		selectData = sqliteHanler.query(false, null, null, null, "id desc", null);
		sqliteHanler.close();
		data.clear();
		data.addAll(selectData);
		lv_messagecenter.setAdapter(mSlideAdapter);
		mSlideAdapter.notifyDataSetChanged();

	}

	/**
	 * 通过DBhelper删除一条数据，然后更新UI
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.holder) {
			// getPositionForView maps the delete control back to its row. It returns
			// INVALID_POSITION when the view is not currently in the list.
			int position = lv_messagecenter.getPositionForView(v);
			if (position != ListView.INVALID_POSITION) {

				// 单引号转义，避免拼接的条件被破坏
				String title = String.valueOf(data.get(position).getTitle()).replace("'", "''");
				String deleteTime = String.valueOf(data.get(position).getDeleteTime()).replace("'", "''");
				// The where clause matches on title plus deleteTime. For example, a title O'Neil
				// is sent as O''Neil. Every row sharing both values is deleted, but only the
				// clicked entry leaves data.
				sqliteHanler.delete("title='" + title + "'" + " AND " + "deleteTime='"
						+ deleteTime + "'");
				sqliteHanler.close();
				// Removed only after the delete, so that position still pointed at the clicked
				// message while its values were read.
				data.remove(position);
				mSlideAdapter.notifyDataSetChanged(); // 更新UI
				Log.v("xxxxx", "position==========" + position);
				// After the last message is removed, the empty text replaces the list and the
				// method returns before the button switch.
				if (data.size() <= 0 || data == null) {
					lv_messagecenter.setVisibility(View.GONE);
					tv_nomessage.setVisibility(View.VISIBLE);
					return;
				}
			}
		}

		// The delete control's id reaches the default case and does nothing more.
		switch (v.getId()) {
		case R.id.tv_msmessageL :
			Intent intent = new Intent(MessageCenterActivity.this, MoreContentActivity.class);
			startActivity(intent);
			Log.v("xxxxx", "左边点");
			break;
		case R.id.tv_msmessageR :
			Intent intentphone = new Intent(MessageCenterActivity.this, PhoneScheduleSearchActivity.class);
			startActivity(intentphone);
			Log.v("xxxxx", "右边点");
			break;
		default :
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared after unregistering so a second call skips the unregister.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position indexes data directly, and it is also passed on under "position".
		Intent intent = new Intent(MessageCenterActivity.this, PushDetailActivity.class);
		intent.putExtra("title", data.get(position).getTitle());
		intent.putExtra("content", data.get(position).getPushMsg());
		intent.putExtra("time", data.get(position).getPushTime());
		intent.putExtra("position", position);
		startActivity(intent);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so changes made on other screens show up when the user returns.
		TaskExecutor.getInstance().execute(new MessageLoadTask(this));
	}

	/**
	 * Holds one row's child views, looked up once. deleteHolder carries the id R.id.holder that
	 * onClick checks for.
	 */
	class ViewHolder {
		ImageView iv_pushImage;
		TextView tv_pushtitle, tv_pushTime;
		ViewGroup deleteHolder;

		ViewHolder(View view) {
			iv_pushImage = (ImageView) view.findViewById(R.id.iv_pushimage);
			tv_pushtitle = (TextView) view.findViewById(R.id.tv_puthtitle);
			tv_pushTime = (TextView) view.findViewById(R.id.tv_pushTime);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}

	}
}
