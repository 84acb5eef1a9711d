/*
 * Shows the "more" menu, which links to the about page, the style settings and the message center.
 * initViews registers two broadcast receivers, one for the count action and one for the delete
 * action, and onDestroy unregisters each one that is still set. Each resume submits a
 * ContentLoadTask to the shared TaskExecutor.
 */
package cn.ralledor.jxphone.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.PushMessage;
import cn.ralledor.jxphone.db.BusLineDao;
import cn.ralledor.jxphone.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多中的内容界面
 */
public class MoreContentActivity extends BaseActivity {
	int count;
	private DeleteReceiver secondReceiver;
	private CountReceiver receiver;

	@com.ta.a.b
	private TextView tv_more_about365;

	@com.ta.a.b
	private TextView tv_more_styleconfig;

	@com.ta.a.b
	TextView tv_more_message;
	List<PushMessage> selectData;
	List<PushMessage> data = new ArrayList<PushMessage>();
	BusLineDao<PushMessage> sqliteHanler = new BusLineDao<PushMessage>(PushMessage.class);


	@SuppressLint("NewApi")
	public void openActivity(Class<?> pClass) {
		if (pClass != null) {
			Intent intent = new Intent(this, pClass);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

		}

	}

	@Override
	public void setListenerAction(View view) {
		switch (view.getId()) {
		case R.id.tv_more_about365 :
			openActivity(AboutBus365Activity.class);
			break;
		case R.id.tv_more_styleconfig :
			openActivity(StyleConfigActivity.class);
			break;
		case R.id.tv_more_message :
			openActivity(MessageCenterActivity.class);
			break;

		default :
			break;
		}
	}

	@Override
	public void initViews() {
		setTitleWithButtons("更多", R.drawable.bg_backbtn_style, R.drawable.bg_title_style);
		// Registered in initViews and paired with the unregister calls in onDestroy. The count and
		// delete actions go to separate receivers.
		receiver=new CountReceiver(this);
		IntentFilter filter=new IntentFilter();
		filter.addAction("cn.ralledor.jxphone.count");
		registerReceiver(receiver, filter);
		
		secondReceiver=new DeleteReceiver(this);
		IntentFilter secondfilter=new IntentFilter();
		secondfilter.addAction("cn.ralledor.jxphone.delete");
		registerReceiver(secondReceiver, secondfilter);
		

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		// Each receiver is checked and cleared on its own, so either can be unregistered without
		// the other.
		if(secondReceiver!=null)
		{
			unregisterReceiver(secondReceiver);
			secondReceiver=null;
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Queued on every resume, not only the first time the screen is shown.
		TaskExecutor.getInstance().execute(new ContentLoadTask(this)); 
	}

}
