/*
 * Lets the user pick passengers from the shared CoachState.oftenUseItems list shown through
 * AddRiderAdapter, and returns the choice in CoachState.oftenUseList. Adapter check callbacks
 * record ticked rows by id in hashMapChecked; onResume either reloads the list from
 * OftenUseService when CoachState.isLoaded is set, or reapplies those checks as row flags, where
 * "1" means selected. Confirming validates ticked rows, copies them into oftenUseList, writes
 * every row back through EntityDao and closes the screen. New and edited passengers go through
 * AppendRiderActivity or a PassengerEditFragment stacked over the list.
 */
package cn.ralledor.phone.coach.order.ui;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.StringUtils;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.config.CoachParamKeys;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.order.adapter.AddRiderAdapter;
import cn.ralledor.phone.coach.order.api.OftenUseService;
import cn.ralledor.phone.coach.order.bean.OftenUse;
import cn.ralledor.phone.coach.order.bean.OftenUseChange;
import cn.ralledor.phone.coach.order.view.PassengerEditFragment;
import cn.ralledor.phone.net.EntityDao;
import cn.ralledor.phone.net.PreferencesStore;
import cn.ralledor.phone.user.bean.VipUser;

import com.google.gson.Gson;
import com.ta.a.b;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 乘车人列表UI
 */
public class AddRiderActivity extends BaseActivity implements
		AddRiderAdapter.RiderSelectListener {

private EntityDao<OftenUse> sqliteHanler;
private LoadingDialogHelper dialog;// 正在加载的对话框
private AddRiderAdapter adapter;
private ArrayList<String> personArrayList;
private PreferencesStore preferenceHandle;
private ScrollView sclv_addrider;
private OftenUseService passengerServer;

@b
private LinearLayout ll_add_passenger;
@b
private Button btn_add_passenger;
public static class ViewHold {
	public CheckBox cb_safe;
	public RelativeLayout rl_edit;
	public TextView tv_name;
	public TextView tv_type;
	public CheckBox cb_select;
	public TextView tv_card_id;
	public TextView tv_phone;
	public RelativeLayout rl_item;
	public LinearLayout ll_premium;
	public Spinner spinner_addrider;
	public TextView tv_premium_num;
	public TextView tv_premium;
	@b
	public Button btn_premium_add;
	@b
	public Button btn_premium_reduce;
	@b
	public Button btn_premium_addrider; // 购买保险添加乘车人
}

private boolean isFirst = false;
/**
 * init overwrites this with the "source" extra, which can be null; confirmRiders treats null like
 * any value other than "orderforme".
 */
private String source = "orderforme";
private ListView lv_passengers;
@b
private Button btn_ok;// 右上角确定按钮
private List<OftenUse> oftenUses = null;
private String specialcertsupport = "";
private String supportTicketName = "";

@b
private TextView tv_insurance_information;
@b
private Button btn_insurance_information;
/**
 * Ticked rows keyed by passenger id: the adapter callbacks fill it, onNewIntent empties it, and
 * syncCheckedFlags reads it.
 */
private HashMap<String, OftenUse> hashMapChecked;// 每个选项的点击状态

private Button btn_premium_addrider;
private int number = 1;

@Override
protected void onRightButtonClick(TextView v) {
	confirmRiders();
}

@Override
public void init() {
	setTitleBarTexts("管理乘车人", "", "确定", R.drawable.back, 0);
	sqliteHanler = new EntityDao<OftenUse>(OftenUse.class);
	preferenceHandle = MyApplication.initDbHelper();
	source = getIntent().getStringExtra("source");
	if (getIntent().getStringExtra("specialcertsupport") != null) {
		specialcertsupport = getIntent().getStringExtra("specialcertsupport");
	}
	if (getIntent().getStringExtra("supportTicketName") != null) {
		supportTicketName = getIntent().getStringExtra("supportTicketName");
	}
	Log.v("mSystem", "再次加载适配器执行了");
	// Every row's flag is reset to "0" so the screen opens with nobody selected, whatever an
	// earlier visit left.
	if (CoachState.oftenUseItems != null) {
		for (int i = 0; i < CoachState.oftenUseItems.size(); i++) {
			CoachState.oftenUseItems.get(i).setFlag("0");
		}
	}
	// The adapter gets the shared CoachState.oftenUseItems list and the two support strings, which
	// stay empty unless the intent supplies them.
	adapter = new AddRiderAdapter(this, R.layout.addrider_item,
			CoachState.oftenUseItems, ViewHold.class, this, preferenceHandle,
			specialcertsupport, supportTicketName);
	adapter.setSelectListener(this);
	lv_passengers.setAdapter(adapter);
	passengerServer = new OftenUseService();
	hashMapChecked = new HashMap<String, OftenUse>();
	dialog = new LoadingDialogHelper(this, passengerServer);
	sclv_addrider.smoothScrollTo(0, 0);
	if (Build.VERSION.SDK_INT >= 10) {
		sclv_addrider.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
}

@Override
protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	// A new intent to this instance drops all recorded checks, but the flags already set on the
	// rows stay as they are.
	if (hashMapChecked != null) {
		hashMapChecked.clear();
	} else {
		hashMapChecked = new HashMap<String, OftenUse>();
	}
}

@Override
protected void onResume() {
	super.onResume();
	// When isLoaded is set, the whole list is fetched again; otherwise the existing rows get their
	// flags rebuilt from hashMapChecked.
	if (CoachState.isLoaded) {
		String userid = preferenceHandle.a(VipUser.class).getUserid();
		loadPassengers(userid);
	} else {
		syncCheckedFlags();
		adapter.notifyDataSetChanged();
	}
}

@Override
public void onRiderChecked(int pos) {
	// Ticking the same passenger twice only overwrites its entry, because the key is the row id.
	final String key = CoachState.oftenUseItems.get(pos).getId();
	OftenUse oftenUse = CoachState.oftenUseItems.get(pos);
	hashMapChecked.put(key, oftenUse);
}

@Override
public void onRiderUnchecked(int pos) {
	final String key = CoachState.oftenUseItems.get(pos).getId();
	hashMapChecked.remove(key);
}

/**
 * Returns true when model and another entry both have premiumstate "1", flag "1" and the same
 * non-empty card id. For example, two ticked insured rows with card id "A" give true, while
 * unticking either one, or clearing its insurance state, gives false.
 */
public boolean hasDuplicatePremiumCard(OftenUse model, int pos) {
	boolean isDuplicate = false;

	for (int i = 0; i < CoachState.oftenUseItems.size(); i++) {
		OftenUse cu = CoachState.oftenUseItems.get(i);
		if ("1".equals(cu.getPremiumstate())) {
			if ("1".equals(model.getPremiumstate())) {
				if (cu.getCardid() != null && cu.getCardid().length() > 0
						&& model.getCardid() != null
						&& model.getCardid().length() > 0
						&& "1".equals(model.getFlag())
						&& "1".equals(cu.getFlag())) {
					if (StringUtils.isEqual(model.getCardid(),
							cu.getCardid())) {
						if (model.getId() != cu.getId()) {
							isDuplicate = true;
							break;
						}
					}
				}
			}
		}
	}
	return isDuplicate;
}

@Override
public void setMsg(Object msg, int stateno) {
	super.setMsg(msg, stateno);
	// Stateno 1 appends msg as a new passenger and refreshes the list, 2 only refreshes, and 0,
	// sent when an edit row is tapped, goes only to the base class.
	switch (stateno) {
	case 1:
		CoachState.oftenUseItems.add((OftenUse) msg);
		adapter.notifyDataSetChanged();
	case 2:
		adapter.notifyDataSetChanged();
		break;
	default:
		break;
	}
}

/**
 * 检查选中的乘车人，保存后关闭界面
 */
private void confirmRiders() {
	// First pass: every ticked row is checked and counted, and the first rule that fails shows a
	// toast and returns before anything is saved.
	int count = 0;
	for (int i = 0; i < CoachState.oftenUseItems.size(); i++) {
		OftenUse oftenUser = CoachState.oftenUseItems.get(i);
		if ("1".equals(oftenUser.getFlag())) {
			// When selectedCity is "2", each ticked row needs a card id; null, empty and the
			// literal text "null" all count as missing.
			if ("2".equals(CoachState.selectedCity)) {
				if (oftenUser.getCardid() == null
						|| oftenUser.getCardid().length() == 0
						|| "null".equals(oftenUser.getCardid())) {
					MyApplication.showToast("乘车人证件号码不能为空!");
					return;
				}
			}
			count++;
			if (!CoachState.oftenUseList.contains(oftenUser)) {
			}
			if ("1".equals(oftenUser.getPremiumstate())) {// 如果要购买保险，身份证号码不能为空
				if (oftenUser.getCardid() == null
						|| oftenUser.getCardid().length() == 0
						|| "null".equals(oftenUser.getCardid())) {
					MyApplication
							.showToast("购买保险的人证件号不能为空!");
					return;
				}
				// 如果已经取消了保险，则可以取消之前填写的身份证号，也就不认为是重复信息了。所以判断要注意标记状态
				if (hasDuplicatePremiumCard(oftenUser, i)) // 遍历
				{
					MyApplication.showToast("购买保险的人证件号不能相同!");
					return;
				}
			}
		}
	}
	int riderSize = CoachState.oftenUseList.size();
	int selectedSize = count;
	String max = preferenceHandle.getString(
			CoachParamKeys.maxPassengerKey, "5");
	int maxNum = Integer.parseInt(max);
	// With nobody ticked, nothing is saved and the screen stays open.
	if (selectedSize < 1) {
		MyApplication.showToast("至少选择一个乘车人!");
		return;
	}
	for (int i = 0; i < CoachState.oftenUseItems.size(); i++) {
		OftenUse oftenUser = CoachState.oftenUseItems.get(i);
		// Each row is copied, so the entries put into oftenUseList are separate objects from the
		// rows the adapter keeps changing.
		OftenUse cloneUser = copyObject(oftenUser);
		if ("1".equals(cloneUser.getFlag())) {
			// 如果选中的自动保存在CoachState.oftenUseList中，不管有未有存储到数据库
			if ("2".equals(CoachState.selectedCity)) {
				// In city "2" an existing entry is matched by card id, so a ticked row with card
				// "A" replaces whichever entry already has "A"; elsewhere the match uses the
				// entry's equals.
				int cardIndex = findCardIndex(cloneUser.getCardid());
				if (cardIndex < 0) {
					CoachState.oftenUseList.add(cloneUser);
				} else {
					CoachState.oftenUseList.set(cardIndex, cloneUser);
				}
			} else {
				if (!CoachState.oftenUseList.contains(cloneUser)) {
					CoachState.oftenUseList.add(cloneUser);
				} else {
					int index = CoachState.oftenUseList.indexOf(cloneUser);
					if (index >= 0) {
						CoachState.oftenUseList.set(index, cloneUser);
					}
				}
			}
		}
		// Runs for every row, ticked or not, and the id is quoted with sqlEscapeString before it
		// goes into the where clause.
		sqliteHanler.update(cloneUser, "id=" + DatabaseUtils.sqlEscapeString(String.valueOf(cloneUser.getId())));// 所有人都更新一遍。不管成没成功。
	}
	// From the "orderforme" source, this screen closes and a new OrderActivity is started; any
	// other source just closes.
	if ((source != null) && ("orderforme".equals(source))) {
		// 返回到出票界面
		finish();
		Intent intent = new Intent(AddRiderActivity.this, OrderActivity.class);
		startActivity(intent);
	} else {
		finish();
	}
}

/**
 * Returns the index of the first oftenUseList entry whose non-empty card id equals cardid, or -1;
 * a null or empty cardid always gives -1.
 */
public int findCardIndex(String cardid) {
	for (int i = 0; i < CoachState.oftenUseList.size(); i++) {
		OftenUse model = CoachState.oftenUseList.get(i);
		String carid = model.getCardid();
		if (carid != null && carid.length() > 0) {
			if (cardid != null && cardid.length() > 0) {
				if (cardid.equals(carid)) {
					return i;
				}
			}
		}
	}
	return -1;
}

@Override
protected void onDestroy() {
	super.onDestroy();
	sqliteHanler.initTable();
}

private void openAppendRider() {
	Intent intent = new Intent();
	intent.setClass(AddRiderActivity.this, AppendRiderActivity.class);
	intent.putExtra("from", "AddRiderActivity");
	if (StringUtils.isNotEmpty(specialcertsupport)) {
		intent.putExtra("specialcertsupport", specialcertsupport);
	}
	if (StringUtils.isNotEmpty(supportTicketName)) {
		intent.putExtra("supportTicketName", supportTicketName);
	}
	startActivity(intent);
}

@Override
public void setListenerAction(View v) {
	switch (v.getId()) {
	case R.id.ll_add_passenger:
		openAppendRider();
		break;
	case R.id.btn_add_passenger:
		showPassengerEditFragment();
		break;
	case R.id.rl_edit:
		setMsg(v.getTag(), 0);
		showPassengerEditFragment();
		break;
	case R.id.btn_ok:
		confirmRiders();
		break;
	case R.id.btn_insurance_information:
		// The insurance button toggles the info text, and tapping the text itself hides it.
		if (tv_insurance_information.getVisibility() == View.GONE) {
			tv_insurance_information.setVisibility(View.VISIBLE);
		} else {
			tv_insurance_information.setVisibility(View.GONE);
		}
		break;
	case R.id.tv_insurance_information:
		tv_insurance_information.setVisibility(View.GONE);
		break;
	default:
		break;
	}
}

private void showPassengerEditFragment() {
	// 多次点击会显示重复的
	if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
		return;
	}
	FragmentTransaction mTransaction = getSupportFragmentManager()
			.beginTransaction();
	mTransaction.setCustomAnimations(R.anim.fragment_up_in,
			R.anim.fragment_up_out, R.anim.fragment_up_in,
			R.anim.fragment_up_out);
	// The editor is added into fl_addrider above the list and put on the back stack, so Back
	// removes it and the entry-count check above keeps it to one at a time.
	mTransaction.add(R.id.fl_addrider, new PassengerEditFragment());
	mTransaction.addToBackStack(null);
	mTransaction.commit();
}

/**
 * 加载乘车人信息
 * 
 * @param userid
 */
private void loadPassengers(String userid) {
	passengerServer.loadOftenUses(userid, "1", "100",
			new TypedHandler<OftenUseChange>() {

				String loadingTip = "获取乘车人";

				@Override
				protected void onResult(OftenUseChange result) {
					// Dismiss errors are only printed, so the list update below still runs.
					try {
						dialog.dismiss(loadingTip);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A null result, or one without passengers, leaves the shared list empty; the
					// adapter is pointed at the same list object again.
					CoachState.oftenUseItems.clear();// 有可能添加新的乘车人后获取到数据后重新加载数据
					if (result != null && result.getOftenUses() != null) {
						CoachState.oftenUseItems.addAll(result
								.getOftenUses());
					}
					adapter.setData(CoachState.oftenUseItems);

					adapter.notifyDataSetChanged();

					// 缓存起来
					if (result != null) {
						// The card type list from the response is stored as Gson JSON under
						// cardTypeListKey.
						preferenceHandle.a(
								CoachParamKeys.cardTypeListKey,
								new Gson().toJson(result.getCardTypeLists()));
					}
				}

				@Override
				protected void onStringResult(String result) {
					// onStringResult and onDataMessage only close the dialog and leave the list as
					// it was.
					try {
						dialog.dismiss(loadingTip);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onOtherMessage(Message msg) {
					// Both status callbacks show the same loading dialog, keyed by loadingTip,
					// that the result callbacks dismiss.
					dialog.show(loadingTip);
				}

				@Override
				protected void onDataMessage(String error) {
					try {
						dialog.dismiss(loadingTip);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onStatusMessage(String message) {
					dialog.show(loadingTip);
				}

			});
}

/**
 * Makes a shallow copy through reflection. The runtime class needs a no-argument constructor it
 * can reach, only fields declared on that class itself are copied, and object fields end up shared
 * with source. If instantiation or access fails, the error is printed and null or a partly filled
 * copy is returned.
 */
public static <T> T copyObject(T source) {

	T dest = null;

	try {

		Class<?> sourceClass = source.getClass();

		dest = (T) sourceClass.newInstance();

		Field[] declaredFields = sourceClass.getDeclaredFields();

		for (Field f : declaredFields) {

			f.setAccessible(true);

			f.set(dest, f.get(source));

		}

	} catch (InstantiationException e) {

		e.printStackTrace();

	} catch (IllegalAccessException e) {

		e.printStackTrace();

	}

	return dest;

}

private void syncCheckedFlags() {
	// With no recorded checks, the flags are left unchanged; otherwise each row becomes "1" if its
	// id is in hashMapChecked and "0" if not.
	if (hashMapChecked != null && hashMapChecked.size() > 0) {
		for (int i = 0; i < CoachState.oftenUseItems.size(); i++) {
			final String key = CoachState.oftenUseItems.get(i).getId();
			if (hashMapChecked.containsKey(key)) {
				CoachState.oftenUseItems.get(i).setFlag("1");
			} else {
				CoachState.oftenUseItems.get(i).setFlag("0");
			}
		}
	}
}
}
