/*
 * Lists the stored frequent passengers for the logged-in member, or for vipid 0 when logged out.
 * The user can pick riders, toggle an insurance note, set a per-passenger premium count of 0 or 1,
 * and open an edit fragment. Confirming with the title button or return writes every row back and
 * copies flagged passengers into AppConfig.selectedPassengers. The screen closes only when at
 * least one passenger is selected. setMsg receives passengers added elsewhere and refreshes the
 * list.
 */
package cn.ralledor.jxphone.ui;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.MyApplication;
import cn.ralledor.jxphone.R;
import cn.ralledor.jxphone.data.BusLineDao;
import cn.ralledor.jxphone.data.ConfigStore;
import cn.ralledor.jxphone.bean.OftenUse;
import cn.ralledor.jxphone.bean.VipUser;
import cn.ralledor.jxphone.config.AppConfig;
import cn.ralledor.jxphone.fragment.PassengerEditFragment;
import cn.ralledor.jxphone.ui.adapter.PassengerAdapter;

import com.ta.a.b;

import java.util.List;

/**
 * 添加乘车人
 * 
 */

public class AddRiderActivity extends BaseActivity {


	@b
	private Button btn_insurance_information, btn_ok;

	@b
	private Button btn_add_passenger;

	@b
	private TextView tv_insurance_information;

	private ListView lv_passengers;

	private List<OftenUse> oftenUses;

	private BusLineDao<OftenUse> sqliteHanler;

	private PassengerAdapter adapter;

	private ConfigStore preferenceHandle;

	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {

		// 关闭保险说明
		case R.id.btn_ok:
			tv_insurance_information.setVisibility(View.GONE);
			break;

		case R.id.btn_return:
			initTitleFeature();
			break;
		// 保险说明
		case R.id.btn_insurance_information:
			if (tv_insurance_information.getVisibility() == View.GONE) {
				tv_insurance_information.setVisibility(View.VISIBLE);
			} else {
				tv_insurance_information.setVisibility(View.GONE);
			}
			break;

		// 添加乘车人
		case R.id.btn_add_passenger:
			setMsg(null, 0);
			loadLayoutFromName();
			break;

		case R.id.rl_edit:
			setMsg(v.getTag(), 0);
			loadLayoutFromName();
			break;

		case R.id.btn_premium_add:
			setPremium(v, "1");
			break;
		case R.id.btn_premium_reduce:
			setPremium(v, "0");
			break;
		}
	}

	/**
	 * Add and reduce work as a toggle pair: the pressed button is disabled and its sibling in the
	 * same parent enabled, so the count only moves between 0 and 1.
	 */
	private void setPremium(View v, String num) {
		v.setClickable(false);
		v.setEnabled(false);

		LinearLayout premium = (LinearLayout) v
				.getParent();
		if (v.getId() == R.id.btn_premium_add) {
			Button reduce = (Button) premium.findViewById(R.id.btn_premium_reduce);
			reduce.setClickable(true);
			reduce.setEnabled(true);
		} else {
			Button add = (Button) premium.findViewById(R.id.btn_premium_add);
			add.setClickable(true);
			add.setEnabled(true);
		}
		// The parent layout's view id serves as the index into oftenUses; id 2 updates the third
		// passenger.
		OftenUse oftenUse = oftenUses.get(premium.getId());
		oftenUse.setPremiumcount(num);
		// Premium state follows the count: "1" gives state "1", and "0" gives state "0".
		if (Integer.valueOf(num) > 0) {
			oftenUse.setPremiumstate("1");
		} else {
			oftenUse.setPremiumstate("0");
		}
		TextView tv_premium_num = (TextView) premium
				.findViewById(R.id.tv_premium_num);
		tv_premium_num.setText(num);
	}

	// 启动动画布局方式
	private void loadLayoutFromName() {
		// 获取FragmentManager

		if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
			// 获取FragmentTransaction
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			// The same push-left pair is used for the enter/exit and for the pop enter/pop exit
			// animations.
			ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
					R.anim.push_left_in, R.anim.push_left_out);

			// 添加乘车人编辑页面
			ft.add(R.id.frame_container, new PassengerEditFragment());
			// The back stack lets Back remove the editor, and the count check above keeps a second
			// editor from being stacked while one is open.
			ft.addToBackStack(null);
			ft.commit();
		}

	}

	@Override
	public void initViews() {
		setTitleWithButtons("选择乘车人",
				R.drawable.button_backright, R.drawable.button_ok);
		sqliteHanler = new BusLineDao<OftenUse>(OftenUse.class);
		preferenceHandle = MyApplication.getDbHelper();
		// Passengers are filtered by the member's user id, or by vipid 0 when not logged in; the
		// id is concatenated into the SQL selection.
		if(AppConfig.isLogin){
			VipUser user = preferenceHandle.get(VipUser.class);//读取sharepreferance中的数据
			oftenUses = sqliteHanler
					.query(false, "vipid=" + user.getUserid(), null, null, null, null);
		} else {
			oftenUses = sqliteHanler
					.query(false, "vipid=" + "0", null, null, null, null);
		}
		sqliteHanler.close();

		adapter = new PassengerAdapter(this, R.layout.row_addrider,
				oftenUses, AddRiderActivity$ViewHold.class, this, preferenceHandle);

		lv_passengers.setAdapter(adapter);
	}

	@Override
	protected void onNextClick(Button button) {
		initTitleFeature();
	}

	private void initTitleFeature() {

		// The shared selection is rebuilt from scratch each time, so deselected passengers drop
		// out.
		AppConfig.selectedPassengers.clear();
		for (OftenUse oftOftenUse : oftenUses) {

			if ("1".equals(oftOftenUse.getFlag())) {
				AppConfig.selectedPassengers.add(oftOftenUse); // 添加到已选择的乘车人中
			}
			// Every row, selected or not, is written back by id so flag and premium changes
			// persist.
			sqliteHanler.update(oftOftenUse, "id=" + oftOftenUse.getId());
		}

		if (AppConfig.selectedPassengers.size() < 1) {
			MyApplication.sendObjMessage("至少选择一个乘车人");
		} else {
			finish();
		}
	}

	@Override
	public void setMsg(Object msg, int type) {
		super.setMsg(msg, type);
		// Type 1 appends the passenger and then refreshes as type 2 does; any other type only
		// reaches the base class.
		switch (type) {
		case 1:
			oftenUses.add((OftenUse) msg);
			adapter.notifyDataSetChanged();
			// 无 break，继续执行 case 2
		case 2:
			adapter.notifyDataSetChanged();
			break;
		}
	}

}
