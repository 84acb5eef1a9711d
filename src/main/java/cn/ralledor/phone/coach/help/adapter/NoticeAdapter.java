/*
 * Binds each notice bean into a row holder from the notice list screen. It shows title, summary
 * and update time as HTML, and draws the title grey once the notice counts as read.
 */
package cn.ralledor.phone.coach.help.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.app.adapter.BaseListAdapter;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.coach.help.bean.NoticeBean;
import cn.ralledor.phone.coach.help.ui.NoticeListActivity;

import java.util.List;

public class NoticeAdapter extends BaseListAdapter<NoticeListActivity.ViewHolder, NoticeBean> {

	
	private Context context;
	
	public NoticeAdapter(Context context, int res, List<NoticeBean> list,
			Class<NoticeListActivity.ViewHolder> holderClazz, View.OnClickListener click) {
		super(context, res, list, holderClazz, click);
		this.context = context;
	}

	@Override
	protected void bindView(NoticeListActivity.ViewHolder holder, NoticeBean t,int position) {
		
		// Each field passes through StringUtils.toDisplayText and then Html.fromHtml, so markup in
		// the text is rendered rather than shown raw.
		holder.tv_notice_content.setText(Html.fromHtml(StringUtils.toDisplayText(t.getOverview())));
		holder.tv_notice_title.setText(Html.fromHtml(StringUtils.toDisplayText(t.getTitle())));
		holder.tv_notice_time.setText(Html.fromHtml(StringUtils.toDisplayText(t.getUpdatetime())));
		// Both branches set a colour, so the title colour depends only on this notice's hasRead
		// value; any value above zero counts as read.
		if(t.getHasRead() > 0){
			holder.tv_notice_title.setTextColor(context.getResources().getColor(R.color.title_gray_text));
		}else{
			holder.tv_notice_title.setTextColor(context.getResources().getColor(R.color.black_text));
		}
	}
	
	
}
