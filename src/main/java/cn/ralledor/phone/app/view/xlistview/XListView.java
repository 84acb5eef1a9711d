/*
 * ListView with a pull-down header and a load-more footer. onTouchEvent turns vertical finger
 * movement into header height or footer pull. On release it asks IXListViewListener to refresh or
 * load when the pull passed PULL_DISTANCE, and tapping the footer also loads. The refreshing and
 * loading flags block repeat requests until the caller ends them with stopRefresh or stopLoadMore.
 * Scroll events are forwarded to the listener set from outside, because the list keeps itself as
 * the real scroll listener.
 */
package cn.ralledor.phone.app.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralledor.jxphone.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的列表。
 * 列表头部自带下拉区，所以数据的位置从1开始
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	// 下拉或上拉超过这个距离（像素）松开后刷新或加载
	private static final int PULL_DISTANCE = 60;
	// 拉动距离与手指移动距离的比例
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener listViewListener;
	private OnScrollListener scrollListener;

	private View headerView;
	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private ProgressBar headerProgress;

	private View footerView;
	private TextView footerHint;
	private ProgressBar footerProgress;
	private boolean footerAdded;

	private boolean enablePullRefresh = true;
	private boolean enablePullLoad = true;
	/**
	 * Set when a refresh is requested and cleared only by stopRefresh; while it is set, pulls
	 * leave the header alone.
	 */
	private boolean refreshing;
	private boolean loading;
	private int headerHeight;
	/**
	 * How far the bottom has been pulled up during the current touch; reset on every release.
	 */
	private int footerPull;
	/**
	 * -1 means no previous y is known, so the next event only records its position.
	 */
	private float lastY = -1;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Goes to super because the override below only stores outside listeners.
		super.setOnScrollListener(this);
		headerView = View.inflate(context, R.layout.xlistview_header, null);
		headerContent = headerView.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);
		setHeaderHeight(0);
		addHeaderView(headerView);

		footerView = View.inflate(context, R.layout.xlistview_footer, null);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerView.findViewById(R.id.xlistview_footer_content).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部的加载更多放在最后，只加一次
		if (!footerAdded) {
			footerAdded = true;
			// Added before super.setAdapter so that ListView includes the footer in the list it
			// builds.
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否可以加载更多（显示底部的“查看更多”）
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		footerView.findViewById(R.id.xlistview_footer_content).setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			footerHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * 结束刷新，收起头部
	 */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerProgress.setVisibility(View.GONE);
			headerHint.setText(R.string.xlistview_header_hint_normal);
		}
		// Collapses the header even when no refresh was running.
		setHeaderHeight(0);
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerProgress.setVisibility(View.GONE);
			footerHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * 显示上次刷新的时间
	 */
	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		listViewListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	private void setHeaderHeight(int height) {
		// Negative heights become 0; the layout params are only touched once the content has them.
		headerHeight = Math.max(0, height);
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		if (lp != null) {
			lp.height = headerHeight;
			headerContent.setLayoutParams(lp);
		}
	}

	private void startLoadMore() {
		// Ignored while disabled or already loading, so a tap and a pull cannot request two loads.
		if (enablePullLoad && !loading) {
			loading = true;
			footerProgress.setVisibility(View.VISIBLE);
			footerHint.setText(R.string.xlistview_header_hint_loading);
			if (listViewListener != null) {
				listViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Resizes the header only at the top of the list, and only when it is already open or
			// the finger moves down. Movement is divided by OFFSET_RADIO, so a 90 px drag adds 50
			// px.
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
				setHeaderHeight((int) (headerHeight + deltaY / OFFSET_RADIO));
				headerHint.setText(headerHeight > PULL_DISTANCE ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Keeps the header row at the top while it grows.
				setSelection(0);
			} else if (enablePullLoad && getLastVisiblePosition() == getCount() - 1 && (footerPull > 0 || deltaY < 0)) {
				footerPull = Math.max(0, (int) (footerPull - deltaY / OFFSET_RADIO));
				footerHint.setText(footerPull > PULL_DISTANCE ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// A release past 60 px starts a refresh and holds the header at 60 px until
			// stopRefresh; a shorter one collapses it unless a refresh is already showing.
			if (enablePullRefresh && !refreshing && headerHeight > PULL_DISTANCE) {
				refreshing = true;
				headerProgress.setVisibility(View.VISIBLE);
				headerHint.setText(R.string.xlistview_header_hint_loading);
				setHeaderHeight(PULL_DISTANCE);
				if (listViewListener != null) {
					listViewListener.onRefresh();
				}
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			if (footerPull > PULL_DISTANCE) {
				startLoadMore();
			}
			// Resets on every release, so a load needs one continuous drag.
			footerPull = 0;
			break;
		}
		// Always passes the event on so that normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
