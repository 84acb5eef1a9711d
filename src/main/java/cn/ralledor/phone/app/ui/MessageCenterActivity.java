/*
 * Shows the stored push messages as a swipe-to-delete list, newest id first, and keeps the shared
 * data list, the adapter and the empty-text view in step. onResume loads rows on a TaskExecutor
 * thread and posts the list change back through runOnUiThread. A row click opens
 * PushDetailActivity with that row's fields and index, and a row's delete area removes the
 * matching database row and list entry. SlideAdapter reads data directly, so every change to data
 * is followed by notifyDataSetChanged or a new adapter.
 */
package cn.ralledor.phone.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.bean.PushMessage;
import cn.ralledor.phone.app.util.TaskExecutor;
import cn.ralledor.phone.app.view.ListViewCompat;
import cn.ralledor.phone.app.view.SlideView;
import cn.ralledor.phone.coach.help.ui.MoreContentActivity;
import cn.ralledor.phone.coach.ticket.ui.PhoneScheduleSearchActivity;
import cn.ralledor.phone.net.EntityDao;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SlideView.SlideListener {

	private ListViewCompat lv_messagecenter;
	private TextView tv_nomessage;

	// 列表数据
	private List<PushMessage> data = new ArrayList<PushMessage>();
	// 适配器
	private SlideAdapter mSlideAdapter;
	// 当前打开的SlideView
	private SlideView mLastSlideViewWithStatusOn;
	// 查询出的实体集合
	private List<PushMessage> selectData;
	// 数据库引用
	private EntityDao<PushMessage> sqliteHanler = new EntityDao<PushMessage>(PushMessage.class);
	/**
	 * Only unregistered in onDestroy, and only when it is non-null.
	 */
	private MessageReceiver receiver; //广播接收者，用于接收消息

	/**
	 * Does nothing for this screen; row clicks reach onItemClick and delete-area clicks reach
	 * onClick instead.
	 */
	@Override
	public void setListenerAction(View view) {

	}

	@Override
	public void init() {
		setTitleBarIcons("消息中心", R.drawable.back, 0);
		// 默认隐藏的是无消息的布局
		lv_messagecenter.setVisibility(View.VISIBLE);
		// The list is shown by default; onResume switches to the empty text once a query returns
		// no rows.
		tv_nomessage.setVisibility(View.GONE);
		// 给列表添加点击事件
		lv_messagecenter.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The query runs off the UI thread, and every view and data change is posted through
		// runOnUiThread because the adapter reads data on the UI thread.
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Newest first by id; PushDetailActivity.markAsRead re-queries with the same order
				// and picks a row by the index passed on, so both orders must stay the same.
				selectData = sqliteHanler.query(false, null, null, null, "id desc", null);
				sqliteHanler.initTable();
				final List<PushMessage> result = selectData;

				// 如果列表有数据
				if ((result.size() > 0) && (result != null)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							data.clear();
							data.addAll(result);
							// 设置适配器
							mSlideAdapter = new SlideAdapter();
							// A new adapter is made on every resume that finds rows, and it reads
							// the same data list.
							lv_messagecenter.setAdapter(mSlideAdapter);
							lv_messagecenter.setVisibility(View.VISIBLE);
							tv_nomessage.setVisibility(View.GONE);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Clearing data and notifying keeps an adapter from an earlier resume
							// from showing rows that are no longer there.
							data.clear();
							if (mSlideAdapter != null) {
								mSlideAdapter.notifyDataSetChanged();
							}
							// 隐藏列表
							lv_messagecenter.setVisibility(View.GONE);
							// 显示没有消息
							tv_nomessage.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
	}

	@Override
	public void onSlideStateChanged(View slideView, int status) {
		// Only one row stays open: when another row reports a change, the row recorded as open is
		// shrunk first. The reference is not cleared on other states, so it keeps the last opened
		// row until a different one opens.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != slideView) {
			mLastSlideViewWithStatusOn.shrink();
		}
		// 2 表示滑动打开状态
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) slideView;
		}
	}

	// 对列表ListView的监听
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 跳转到消息详情页
		Intent intent = new Intent(this, PushDetailActivity.class);
		// 传参
		intent.putExtra("title", data.get(position).getTitle());
		intent.putExtra("content", data.get(position).getPushMsg());
		intent.putExtra("time", data.get(position).getPushTime());
		// The index is the row's place in data, which follows the id-desc query order; the detail
		// screen uses it to find the same database row again.
		intent.putExtra("position", position);
		startActivity(intent);
	}


	/**
	 * 单击事件处理
	 */
	@Override
	public void onClick(View v) {
		// R.id.holder is a row's delete area, given this listener in getView; getPositionForView
		// returns -1 when the view is no longer in the list.
		if (v.getId() == R.id.holder) {
			int position = lv_messagecenter.getPositionForView(v);
			if (position != -1) {
				// Rows are matched by title and deleteTime; escapeSql doubles quotes, so a title
				// it's becomes 'it''s' inside the literal.
				sqliteHanler.delete("title='" + escapeSql(data.get(position).getTitle()) + "' AND deleteTime='" + escapeSql(data.get(position).getDeleteTime()) + "'");
				sqliteHanler.initTable();
				data.remove(position);
				mSlideAdapter.notifyDataSetChanged();
				Log.v("xxxxx", "position==========" + position);
				// After the last row goes, the list is swapped for the empty text and the method
				// returns before the title-bar switch.
				if (data.size() <= 0 || data == null) {
					lv_messagecenter.setVisibility(View.GONE);
					tv_nomessage.setVisibility(View.VISIBLE);
					return;
				}
			}
		}

		// Title-bar buttons; a delete click that leaves rows falls through to here and matches no
		// case.
		switch (v.getId()) {
			case R.id.btn_left:
				Intent intent;
				// 左按钮
				intent = new Intent(this, MoreContentActivity.class);
				startActivity(intent);
				Log.v("xxxxx", "左边点");
				break;
			case R.id.btn_right:
				intent = new Intent(this, PhoneScheduleSearchActivity.class);
				startActivity(intent);
				Log.v("xxxxx", "右边点");
				break;

		}
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Null comes back as null; otherwise each single quote becomes two.
		return value == null ? null : value.replace("'", "''");
	}

	// 设置适配器
	private class SlideAdapter extends BaseAdapter {
		private LayoutInflater inflater = getLayoutInflater();

		public SlideAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it shifts when rows are removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows arrive as the SlideView built earlier with its ViewHolder in the tag,
			// so inflation and the view lookups run once per row view.
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder = null;
			if (slideView == null) {
				View itemView = inflater.inflate(R.layout.messagecenter_item, null);
				slideView = new SlideView(MessageCenterActivity.this);
				slideView.setContentView(itemView);
				holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(MessageCenterActivity.this);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}
			PushMessage item = data.get(position);
			// The message keeps the row view it is shown in, and the row is shrunk so a recycled
			// view does not stay swiped open for a different message.
			item.slideView = slideView;
			item.slideView.shrink();

			Log.v("xxxxx", "关闭图形执行" + data.get(position).getFirst());
			// first stays 1 until PushDetailActivity.markAsRead sets it to 0, so 1 shows the
			// msg_close icon and 0 shows msg_open.
			if (data.get(position).getFirst() == 1) {
				Log.v("xxxxx", "关闭图形执行" + data.get(position).getDetailTime());
				holder.iv_pushImage.setBackgroundResource(R.drawable.msg_close);
			} else {
				Log.v("xxxxx", "开启图形执行");
				holder.iv_pushImage.setBackgroundResource(R.drawable.msg_open);
			}

			Log.v("xxxxx", "设置适配器执行重新开始执行");

			holder.tv_pushtitle.setText(data.get(position).getTitle());
			holder.tv_pushTime.setText(item.getPushTime());
			// Every delete area shares the activity as listener; onClick finds the row from the
			// view's position in the list.
			holder.deleteHolder.setOnClickListener(MessageCenterActivity.this);

			return slideView;
		}
	}

	/**
	 * 消息列表的holder
	 */
	private class ViewHolder {
		public ImageView iv_pushImage;
		public TextView tv_pushtitle;
		public TextView tv_pushTime;
		public ViewGroup deleteHolder;

		/**
		 * Looks the child views up once per row view; deleteHolder is the view whose id onClick
		 * checks.
		 */
		ViewHolder(View view) {
			iv_pushImage = (ImageView) view.findViewById(R.id.iv_pushImage);
			tv_pushtitle = (TextView) view.findViewById(R.id.tv_pushtitle);
			tv_pushTime = (TextView) view.findViewById(R.id.tv_pushTime);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	/**
	 * Queries and fills data on the calling thread, unlike onResume, and re-attaches the existing
	 * adapter to the list before notifying it.
	 */
	public void refreshData() {
		selectData = sqliteHanler.query(false, null, null, null, "id desc", null);
		sqliteHanler.initTable();
		data.clear();
		data.addAll(selectData);
		lv_messagecenter.setAdapter(mSlideAdapter);
		mSlideAdapter.notifyDataSetChanged();
	}

	/**
	 * 消息中心接受广播的内部类
	 *
	 */
	private class MessageReceiver extends BroadcastReceiver{

		MessageCenterActivity activity;

		/**
		 * Hands off to refreshData on the activity field each time the broadcast arrives.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("mSystem", "广播接收者接收到了消息");
			activity.refreshData();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set to null after unregistering so a second call does not unregister it again.
		if(receiver!=null){
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
