/*
 * Manages the signed-in user's frequent passengers: a list reloaded from OftenUseService on every
 * resume, with a per-row delete and a PassengerEditFragment stacked over the list for adding or
 * editing. Row clicks and the add button both set the selection through setMsg with resid 0, put a
 * title containing 添加 or 修改 and open the editor. setMsg with resid 1 merges an added passenger and
 * with resid 2 copies edits into the selected one. The title text doubles as the state flag: back
 * and the left button close the editor when it holds either word and finish the activity
 * otherwise.
 */
package cn.ralledor.phone.user.ui;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.config.CoachParamKeys;
import cn.ralledor.phone.coach.order.adapter.RiderManagerAdapter;
import cn.ralledor.phone.coach.order.api.OftenUseService;
import cn.ralledor.phone.coach.order.bean.OftenUse;
import cn.ralledor.phone.coach.order.bean.OftenUseChange;
import cn.ralledor.phone.coach.order.view.PassengerEditFragment;
import cn.ralledor.phone.coach.order.view.TipDialog;
import cn.ralledor.phone.user.bean.VipUser;

import com.google.gson.Gson;
import com.ta.a.b;
import com.ta.f.a.a_2;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用乘车人管理
 */
public class RiderManagerActivity extends BaseActivity {
	private OftenUseService server;
	private LoadingDialogHelper pd;
	private ListView lv;
	private RiderManagerAdapter adapter;
	/**
	 * The single list handed to the adapter; loads, deletes and edits mutate it in place and then
	 * notify the adapter.
	 */
	private List<OftenUse> data;
	private RelativeLayout rv_noresult;
	private TipDialog tipDialog;
	private OftenUse selectedItem;
	// 上次点击时间
	long lastClickTime = 0;

	@Override
	public void init() {
		setTitleBarTexts("常用乘车人", "", "添加", R.drawable.back, 0);
		server = new OftenUseService();
		pd = new LoadingDialogHelper(this, server);
		lv.setEmptyView(findViewById(R.id.rv_noresult));
		data = new ArrayList<OftenUse>();
		adapter = new RiderManagerAdapter(this, R.layout.ridiermanager_item, data, ViewHolder.class, this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(listener);
	}

	@Override
	protected void onResume() {
		// Reloading on every resume keeps the list current after returning from other screens.
		a_2 ap = MyApplication.initDbHelper();
		loadOftenUsers(ap);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void loadOftenUsers(final a_2 ap) {
		String userId = ap.a(VipUser.class).getUserid();
		// A fresh service instance, separate from the field used for deletes and for the loading
		// dialog.
		OftenUseService server = new OftenUseService();
		server.loadOftenUses(userId, "1", "100", new TypedHandler<OftenUseChange>() {
			@Override
			protected void onStatusMessage(String requestMsg) {
				pd.show(requestMsg);
			}

			@Override
			protected void onDataMessage(String msg) {
				try {
					pd.dismiss(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onOtherMessage(Message msg) {
			}

			@Override
			protected void onResult(OftenUseChange listoften) {
				ArrayList<OftenUse> oftenUses = new ArrayList<OftenUse>();
				oftenUses.clear();
				// A null list from the server is treated as empty, so the list is cleared and the
				// no-result view is shown.
				oftenUses = listoften.getOftenUses() != null ? (ArrayList<OftenUse>) listoften.getOftenUses() : oftenUses;
				data.clear();
				data.addAll(oftenUses);
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				if (data != null && data.size() > 0) {
					rv_noresult.setVisibility(View.GONE);
				} else {
					rv_noresult.setVisibility(View.VISIBLE);
				}
				// 乘车人信息加载成功缓存
				ap.a(CoachParamKeys.cardTypeListKey, new Gson().toJson(listoften.getCardTypeLists()));
			}

			@Override
			protected void onStringResult(String res) {
				// A string result leaves the current list as it is, but shows the no-result view
				// and the message.
				rv_noresult.setVisibility(View.VISIBLE);
				MyApplication.showToast(res);
			}
		});
	}

	/**
	 * Row views for RiderManagerAdapter, which receives this class in init.
	 */
	public static class ViewHolder {
		@b
		public ImageView btn_del;
		public TextView tv_name;
		public TextView tv_phone;
		public TextView tv_cardtype;
		public TextView tv_card;
	}

	@Override
	public void setListenerAction(View v) {
		switch (v.getId()) {
		case R.id.btn_del:
			// The delete icon's tag must hold its OftenUse; the selection is kept in a field
			// because the confirm callbacks read it later.
			selectedItem = (OftenUse) v.getTag();
			tipDialog = new TipDialog(this, "", "您确认要删除”" + selectedItem.getName() + "”吗？", new String[] {
					"取消", "确认" }, new View.OnClickListener[] { new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String id = selectedItem.getId();
					a_2 ap = MyApplication.initDbHelper();
					String userId = ap.a(VipUser.class).getUserid();
					server.deleteOftenUse(userId, id, new TypedHandler() {
						@Override
						protected void onStatusMessage(String requestMsg) {
						}

						@Override
						protected void onDataMessage(String msg) {
						}

						@Override
						protected void onOtherMessage(Message what) {
						}

						@Override
						protected void onStringResult(String res) {
							tipDialog.dismiss();
							MyApplication.showToast(res);
						}

						@Override
						protected void onResult(Object returnResult) {
							String msg = (String) returnResult;
							onDeleteSuccess(msg);
						}

						protected void onDeleteSuccess(String msg) {
							// Scans every row and keeps the last position whose id matches the
							// deleted passenger.
							String id = selectedItem.getId();
							int index = 0;
							for (int i = 0; i < data.size(); i++) {
								if (id != null && id.equals(data.get(i).getId())) {
									index = i;
								}
							}
							data.remove(index);
							adapter.notifyDataSetChanged();
							MyApplication.showToast(msg);
							tipDialog.dismiss();
						}
					});
				}
			} });
			tipDialog.show();
			break;
		}
	}

	@Override
	public void setMsg(Object msg, int resid) {
		switch (resid) {
		case 0:
			// resid 0 is passed straight to the base class; the add path sends null and the item
			// click sends the tapped passenger.
			super.setMsg(msg, resid);
			break;
		case 1:
			OftenUse oftenUse = (OftenUse) msg;
			// Closes the editor first, then reloads from the server and also appends the new
			// passenger locally so it shows before the reload returns.
			onLeftButtonClick(leftButton);
			// 每次添加乘车人后--刷新列表
			a_2 ap = MyApplication.initDbHelper();
			loadOftenUsers(ap);
			if (data == null) {
				data = new ArrayList<OftenUse>();
			}
			data.add(oftenUse);
			adapter.setData(data);
			adapter.notifyDataSetChanged();
			break;
		case 2:
			onLeftButtonClick(leftButton);
			OftenUse newOftenUse = (OftenUse) msg;
			// Edits are copied field by field into the object getMsg() returns, which the item
			// click set from the adapter, so a notify is enough to show them.
			OftenUse oftenUse2 = (OftenUse) getMsg();
			oftenUse2.setCardid(newOftenUse.getCardid());
			oftenUse2.setCardtype(newOftenUse.getCardtype());
			oftenUse2.setCardtypeval(newOftenUse.getCardtypeval());
			oftenUse2.setEmail(newOftenUse.getEmail());
			oftenUse2.setId(newOftenUse.getId());
			oftenUse2.setMobile(newOftenUse.getMobile());
			oftenUse2.setName(newOftenUse.getName());
			oftenUse2.setVipid(newOftenUse.getVipid());
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onRightButtonClick(TextView rightButton) {
		long currentTime = System.currentTimeMillis();
		// With an accepted tap at 1000 ms, a tap at 1500 is ignored (500 is not over 800) and one
		// at 1900 goes through (900).
		if (currentTime - lastClickTime > 800) {
			rightButton.setClickable(true);
			lastClickTime = currentTime;
			setMsg(null, 0);// 重新赋值-防止残留
			setTitle("添加常用乘车人");
			rightButton.setVisibility(View.GONE);
			openPassengerEditor();
		}
	}

	@Override
	public void onBackPressed() {
		// Back follows the same path as the title bar's left button, closing an open editor before
		// leaving the screen.
		onLeftButtonClick(leftButton);
	}

	@Override
	protected void onLeftButtonClick(TextView leftButton) {
		String titleMeg = getTitle().toString();
		// The title text tells whether the editor is open: 添加 or 修改 means it is, and anything else
		// finishes the activity.
		if (titleMeg.contains("添加")) {
			setTitle("常用乘车人");
			rightButton.setVisibility(View.VISIBLE);
			getSupportFragmentManager().popBackStack();
			// The right button is shown immediately and again 500 ms later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					rightButton.setVisibility(View.VISIBLE);
				}
			}, 500);
		} else if (titleMeg.contains("修改")) {
			setTitle("常用乘车人");
			rightButton.setVisibility(View.VISIBLE);
			Runtime.getRuntime();
			getSupportFragmentManager().popBackStack();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					rightButton.setVisibility(View.VISIBLE);
				}
			}, 500);
		} else {
			this.finish();
		}
	}

	/**
	 * 打开乘车人编辑页面
	 */
	private void openPassengerEditor() {
		// Allows one editor at a time: if any fragment is already on the back stack, the call does
		// nothing.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.fragment_up_in, R.anim.fragment_up_out, R.anim.fragment_up_in,
				R.anim.fragment_up_out);
		// Added over the list container and put on the back stack, so popBackStack in
		// onLeftButtonClick removes it with the fragment_up_out animation.
		transaction.add(R.id.fl_rider, new PassengerEditFragment());
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * 点击条目修改乘车人
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			OftenUse oftenUse = (OftenUse) adapter.getItem(position);
			// The tapped passenger becomes the selection that setMsg case 2 later updates in
			// place.
			setMsg(oftenUse, 0);
			setTitle("修改常用乘车人");
			rightButton.setVisibility(View.GONE);
			openPassengerEditor();
		}
	};
}
