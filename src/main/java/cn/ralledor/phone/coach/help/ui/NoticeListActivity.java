/*
 * Shows a paged list of notices that NoticePresenter fetches and reports back through baseHandler,
 * and opens the tapped notice's URL in WebBrowseActivity. Each non-empty page is appended to
 * noticeBeansList, which the adapter shares, and moves currentNoticePagenum forward. Read state is
 * kept only on the device. Opening an unread notice stores it through EntityDao. After each page
 * and on every resume, the stored rows are read back and compared with the shown list to set each
 * bean's read flag. Pull-to-refresh is off, so the next page is fetched only by the load-more
 * gesture at the bottom of the list.
 */
package cn.ralledor.phone.coach.help.ui;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.Logger;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.app.view.xlistview.XListView;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.help.adapter.NoticeAdapter;
import cn.ralledor.phone.coach.help.bean.NoticeBean;
import cn.ralledor.phone.coach.help.notice.NoticePresenter;
import cn.ralledor.phone.net.EntityDao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 公告信息列表
 */
public class NoticeListActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView list_notices;
    private RelativeLayout rv_noresult;
    private NoticeAdapter adapter;
    /**
     * noticeBeansList is the adapter's backing list, so it is changed in place and never replaced.
     * noticeBeansList_sql is the latest snapshot of notices stored as read.
     */
    private ArrayList<NoticeBean> noticeBeansList, noticeBeansList_sql;
    /**
     * The 1-based number of the next page to request. It goes up only when a page comes back with
     * at least one notice.
     */
    private int currentNoticePagenum = 1;
    /**
     * Stays 0 until a response supplies "totalpage". While it is 0, onLoadMore always asks for
     * another page.
     */
    private int totalNoticePage = 0;//默认为0
    private NoticePresenter noticeServer;
    private LoadingDialogHelper progressDialog;
    private EntityDao<NoticeBean> sqliteHanler;

    @Override
    public void init() {
        setTitleBarIcons(getResources().getString(R.string.title_notice), R.drawable.back, 0);
        noticeBeansList = new ArrayList<>();
        noticeBeansList_sql = new ArrayList<>();
        sqliteHanler = new EntityDao<>(NoticeBean.class);

        list_notices.setPullLoadEnable(true);
        list_notices.setPullRefreshEnable(false);
        list_notices.setXListViewListener(this);
        adapter = new NoticeAdapter(this, R.layout.notice_list_item, noticeBeansList, ViewHolder.class, this);
        list_notices.setAdapter(adapter);
        list_notices.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list_notices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到详情
                NoticeBean curBean = noticeBeansList.get(position - 1);
                // Only unread notices missing from the current snapshot are inserted. contains
                // depends on NoticeBean.equals to detect rows that are already stored.
                if (curBean.getHasRead() == 0) {
                    if (!noticeBeansList_sql.contains(curBean)) {
                        sqliteHanler.insert(curBean);
                    }
                }
                Intent i_webrowse = new Intent();
                i_webrowse.setClass(NoticeListActivity.this, WebBrowseActivity.class);
                i_webrowse.putExtra("title", getResources().getString(R.string.title_notice_detial));
                i_webrowse.putExtra("url", curBean.getUrl());
                startActivity(i_webrowse);
            }
        });

        noticeServer = new NoticePresenter();
        progressDialog = new LoadingDialogHelper(this, noticeServer);
        // Requests page 1. The result arrives later through baseHandler, so the list starts empty.
        loadNoticePage(currentNoticePagenum, CoachState.maxCount);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the stored read rows whenever the screen returns, so a notice just opened from
        // here shows as read.
        noticeBeansList_sql = (ArrayList<NoticeBean>) sqliteHanler.query(false, null, null, null, null, null);
        if (null != noticeBeansList_sql) {
            Logger.debug("NoticeList", "sql_size:" + noticeBeansList_sql.size());
        }
        // markReadState runs only when both lists have rows. Otherwise the flags keep the values
        // they already had.
        if (noticeBeansList.size() > 0 && noticeBeansList_sql.size() > 0) {
            markReadState(noticeBeansList, noticeBeansList_sql);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        noticeServer.cancel();
        // Drops pending presenter messages so that no callback touches views after the activity is
        // destroyed.
        baseHandler.removeCallbacksAndMessages(null);
        noticeBeansList.clear();
        if (sqliteHanler != null) {
            sqliteHanler.initTable();
        }
    }

    /**
     * Marks each bean in newArrayList read (1) if an equal bean is in oldArrayList, and unread (0)
     * otherwise. For example, shown notices A, B, C with only B stored end up as 0, 1, 0. Every
     * bean is rewritten, so the result never depends on the flags it had before.
     */
    private void markReadState(ArrayList<NoticeBean> newArrayList, ArrayList<NoticeBean> oldArrayList) {
        for (int i = 0; i < newArrayList.size(); i++) {
            NoticeBean curBean = newArrayList.get(i);
            curBean.setHasRead(1);
            if (!oldArrayList.contains(curBean)) {
                curBean.setHasRead(0);
            } else {
                Logger.debug("NoticeList", "有读过：" + curBean.getTitle());
            }
        }
    }

    private void loadNoticePage(int currentNoticePagenum, int maxCount) {
        noticeServer.loadNoticePage(currentNoticePagenum, maxCount, baseHandler);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // If totalNoticePage is 3, three non-empty pages leave currentNoticePagenum at 4. The next
        // pull then only shows the toast and stops the list footer.
        if (totalNoticePage != 0 && currentNoticePagenum > totalNoticePage) {
            MyApplication.showToast("已经没有更多公告信息了");
            list_notices.stopLoadMore();
            list_notices.stopRefresh();
        } else {
            loadNoticePage(currentNoticePagenum, CoachState.maxCount);
        }
    }

    @Override
    public void setListenerAction(View v) {

    }

    /**
     * Routes presenter callbacks. Status text shows the loading dialog, data messages dismiss it,
     * a plain string result is toasted and shows the empty view, and a result is parsed as a page
     * of notices.
     */
    private TypedHandler<String> baseHandler = new TypedHandler<String>() {

        @Override
        protected void onOtherMessage(Message msg) {

        }

        @Override
        protected void onStatusMessage(String str) {
            progressDialog.show(str);
        }

        @Override
        protected void onStringResult(String result) {
            list_notices.stopRefresh();
            list_notices.stopLoadMore();
            MyApplication.showToast(result);
            rv_noresult.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onResult(String result) {
            onNoticeResult(result);
        }

        @Override
        protected void onDataMessage(String data) {
            try {
                // Any exception thrown while dismissing the dialog is only printed, so a late
                // message cannot crash the screen.
                progressDialog.dismiss(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Expects JSON holding an int "totalpage" and a "notice" array, which Gson maps to
        // NoticeBean. A non-empty page is appended, read flags are recomputed over the whole list,
        // and the total count is posted through MyApplication.postMessage. Any exception is
        // swallowed, leaving the list and the page number unchanged.
        protected void onNoticeResult(String result) {
            list_notices.stopRefresh();
            list_notices.stopLoadMore();
            try {
                JSONObject jsonObject = new JSONObject(result);
                totalNoticePage = jsonObject.getInt("totalpage");
                String tail_results = jsonObject.getString("notice");
                List<NoticeBean> cs = new Gson().fromJson(tail_results, new TypeToken<List<NoticeBean>>() {
                }.getType());
                if (cs != null && cs.size() > 0) {
                    currentNoticePagenum = currentNoticePagenum + 1;
                    rv_noresult.setVisibility(View.GONE);
                    noticeBeansList.addAll(cs);
                    noticeBeansList_sql = (ArrayList<NoticeBean>) sqliteHanler.query(false, null, null, null, null, null);
                    if (null != noticeBeansList_sql) {
                        Logger.debug("NoticeList", "sql_size0:" + noticeBeansList_sql.size());
                    }
                    if (noticeBeansList_sql.size() > 0) {
                        markReadState(noticeBeansList, noticeBeansList_sql);
                    }
                    MyApplication.postMessage(noticeBeansList.size());
                    adapter.notifyDataSetChanged();
                } else {
                    MyApplication.showToast("暂无更多公告信息!");
                    if (noticeBeansList.size() > 0) {
                        rv_noresult.setVisibility(View.GONE);
                    } else {
                        rv_noresult.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Passed to NoticeAdapter as a class, together with the row layout.
     */
    public static class ViewHolder {
        public TextView tv_notice_title, tv_notice_content, tv_notice_time;
        public View view_readtip;
    }
}
