/*
 * Lists the frequent riders stored locally for the first stored VipUser and lets the user delete
 * one through a confirmation dialog or open PassengerEditFragment from the add icon. setMsg
 * receives results by code: 1 appends a rider, 2 overwrites the fields of the rider returned by
 * getMsg, and 0 goes to BaseActivity.
 */
package cn.ralledor.jxphone.ui;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.bean.OftenUse;
import cn.ralledor.jxphone.bean.VipUser;
import cn.ralledor.jxphone.db.BusLineDao;
import cn.ralledor.jxphone.fragment.PassengerEditFragment;
import cn.ralledor.jxphone.server.OftenUseServer;
import cn.ralledor.jxphone.ui.adapter.ViewHolderAdapter;
import cn.ralledor.jxphone.view.TipDialog;

import java.util.List;

public class RiderManagerActivity extends BaseActivity {

	List<OftenUse> data;
	BusLineDao<OftenUse> sqliteHanler;
	ViewHolderAdapter adapter;
	String userid;
	private ListView lv;
	private AdapterView.OnItemClickListener listener = new RiderItemClickListener(this);

	private View.OnClickListener[] listeners = new View.OnClickListener[2];
	TipDialog tipDialog;
	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
		case R.id.btn_del:
			// The delete button's tag must hold the row's OftenUse; it is remembered in
			// currentUser before the dialog opens.
			currentUser = (OftenUse) v.getTag();
			tipDialog = new TipDialog(this, "", "您确认要删除”"
					+ currentUser.getName() + "”吗？",
					new String[] { "关闭", "确认" },
					new View.OnClickListener[] { new CancelClickListener(this),
							new ConfirmDeleteListener(this) });
			tipDialog.show();
			break;
		}
			
	}

	OftenUse currentUser;
	OftenUseServer server;

	@Override
	public void setMsg(Object msg, int wheat) {
		
		// Code 2 copies every field onto the existing object in place, so the adapter's list needs
		// no replacement, only a refresh. Codes other than 0, 1 and 2 are ignored.
		switch (wheat) {
		case 0:
			super.setMsg(msg, wheat);
			break;
		case 1:
			data.add((OftenUse) msg);
			adapter.notifyDataSetChanged();
			break;
		case 2:
			OftenUse oldUser = (OftenUse) getMsg();
			OftenUse newUse = (OftenUse) msg;
			oldUser.setCardid(newUse.getCardid());
			oldUser.setCardtype(newUse.getCardtype());
			oldUser.setEmail(newUse.getEmail());
			oldUser.setId(newUse.getId());
			oldUser.setMobile(newUse.getMobile());
			oldUser.setName(newUse.getName());
			oldUser.setVipid(newUse.getVipid());
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		sqliteHanler.close();
		super.onDestroy();
	}

	final void initTitleFeature() {
		// Returns while any fragment is on the back stack, so a second tap on the add icon with
		// the editor open does nothing.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.fragment_down_in,
				R.anim.fragment_down_out, R.anim.fragment_down_in,
				R.anim.fragment_down_out);
		transaction.add(R.id.content, new PassengerEditFragment());
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void initViews() {
		setTitleWithButtons("常用乘车人", R.drawable.btn_back,R.drawable.addicon);
		sqliteHanler = new BusLineDao<OftenUse>(OftenUse.class);
		
		// A VipUser row must exist; if findFirst returns null, getUserid throws
		// NullPointerException.
		VipUser vipuser=MyApplication.getDbHelper().findFirst( VipUser.class);
		userid=vipuser.getUserid();
		// Only riders whose vipid equals this user's id are loaded into the list the adapter
		// shows.
		data = sqliteHanler.query(true, "vipid=" + userid, null,
				null, null, null);
		sqliteHanler.close();
		adapter = new ViewHolderAdapter(this, R.layout.activity_rider_manager_item, data, ViewHolder.class, this);

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(listener);
		server=new OftenUseServer();
	}

	@Override
	protected void onNextClick(Button v) {
		
		// Code 0 goes to BaseActivity.setMsg with null before the editor is opened.
		setMsg(null, 0);
		initTitleFeature();
	}
	public static class ViewHolder {
		@com.ta.a.b
		public Button btn_del;
		public TextView tv_name;
		public TextView tv_phone;
		public TextView tv_card;
	}
}
