/*
 * Drives the screen where a rider enters passenger details for one coach schedule, sees the fare
 * with optional insurance, and submits an order. init fills the form from the stored VipUser
 * through CoachState.contactPerson and shows the WebScheduleVo taken from the launching Intent. It
 * also sets up the insurance spinner, whose choice sets mPremiumcount and redraws the price. The
 * buy-self button validates the form, stores the form's rider as the only entry of
 * CoachState.oftenUseList, and runs three network steps, each started by the previous one's
 * success callback: createOrder, requestCreateOrder, then gotoPay, which opens PayActivity. The
 * buy-others button updates the local rider table and opens AddRiderActivity instead, and most
 * shared state lives in CoachState static fields.
 */
package cn.ralledor.phone.coach.order.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;
import cn.ralledor.phone.app.util.TypedHandler;
import cn.ralledor.phone.app.bean.WayOfPay;
import cn.ralledor.phone.app.tool.NameValidator;
import cn.ralledor.phone.app.ui.BaseActivity;
import cn.ralledor.phone.app.view.LoadingDialogHelper;
import cn.ralledor.phone.coach.config.CoachParamKeys;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.coach.order.adapter.StringSpinnerAdapter;
import cn.ralledor.phone.coach.order.api.OftenUseService;
import cn.ralledor.phone.coach.order.api.OrderPayService;
import cn.ralledor.phone.coach.order.api.OrderServer;
import cn.ralledor.phone.coach.order.bean.OftenUse;
import cn.ralledor.phone.coach.order.bean.OftenUseChange;
import cn.ralledor.phone.coach.order.bean.OrderContactPerson;
import cn.ralledor.phone.coach.order.bean.Orders;
import cn.ralledor.phone.coach.ticket.bean.WebScheduleVo;
import cn.ralledor.phone.net.EntityDao;
import cn.ralledor.phone.net.PreferencesStore;
import cn.ralledor.phone.user.bean.VipUser;
import cn.ralledor.phone.user.view.LoginFragment;

import com.google.gson.Gson;
import com.ta.a.b;
import com.ta.f.a.a_2;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OrderForMeActivity extends BaseActivity {
    /**
     * "为自己购票"Button
     */
    @b
    private Button buy_self_orderforme;
    /**
     * "为他人购票"Button
     */
    @b
    private Button buy_others_orderforme;
    /**
     * 班次信息及须知
     */
    private TextView tv_start_orderforme, tv_end_orderforme, tv_price_orderforme, tv_order_total_orderforme, tv_order_xuzhi, tv_banci_orderforme, tv_bus_type_orderforme, tv_bus_start_time_orderforme, tv_licheng_orderforme;

    /**
     * Schedule read from the Intent extra "detailemessage" in fillScheduleInfo. updatePrice and
     * both order requests read it, so no price or order code may run before fillScheduleInfo.
     */
    private WebScheduleVo webScheduleVo;
    /**
     * 乘车人信息 TextView
     */
    private TextView name_orderforme, phone_orederforme, lisence_orderforme, mail_orderforme, baoxian__orderforme;
    /**
     * LoadingDialogHelper
     */
    private LoadingDialogHelper progressDialog;
    /**
     * 浮动层;用于放置登录Fragment
     */
    private FrameLayout fl_mybus365_orderforme;
    /**
     * LinearLayout
     */
    private LinearLayout ll_sfxz_baoxian, ll_premium;
    /**
     * Spinner
     */
    private Spinner spinner_me;

    // 常用乘车人对象
    private OftenUse oftenUse;

    // 乘车人姓名
    private String name;
    // 身份证号码
    private String card;
    /**
     * 存放有关乘车人信息的集合
     */
    private List<OftenUse> oftenUses;
    private List<OftenUse> mmList = new ArrayList<>();
    /**
     * 乘车人手机号码
     */
    private String phone;
    /**
     * OrderServer
     */
    private OrderServer orderServer;
    /**
     * EntityDao<OftenUse>
     */
    private EntityDao<OftenUse> sqliteHanler;
    /**
     * PreferencesStore
     */
    private PreferencesStore preferenceHandle;
    /**
     * 邮箱
     */
    private String stremail;
    /**
     * SharedPreferences
     */
    private SharedPreferences spn;
    /**
     * Editor
     */
    private SharedPreferences.Editor editor;
    /**
     * 单独保险的价格
     */
    private float myAllPremiun = 0f;
    /**
     * 用户名
     */
    private String userName;

    private View myView;

    /**
     * Template for the total line, built in updatePrice: %1$s is the total and %2$s the insurance
     * amount shown in brackets. showInsurance formats it, so updatePrice must set it before
     * calling showInsurance.
     */
    private String myHtml;
    /**
     * 用户的Id,具有唯一性
     */
    private String userID;
    /**
     * 保险份数
     */
    private int mPremiumcount = 1;

    /**
     * Pickup-method indicators. init recolours them according to CoachState.selectedCity and
     * relabels them when CoachState.sessionId is "3".
     */
    private ImageView iv_getTicketbyLisence;
    private TextView tv_getTicketbyLisence;
    private ImageView iv_getTicketbysms;
    private TextView tv_smsTickets;
    private TextView tv_getTicketWay;
    /**
     * Opens and closes the notice panel ll_xuzhi_orderforme. Its right-hand arrow shows up while
     * the panel is open and down while it is closed.
     */
    @b
    private Button btn_xuzhi_orderforme;
    @b
    private LinearLayout ll_xuzhi_orderforme;
    /**
     * Created and added over fl_mybus365_orderforme only when CoachState.isLoaded is false.
     */
    private LoginFragment loginfragment = null;

    /**
     * Order matters here. Views are styled first. The contact form is then filled from the stored
     * user, and the schedule and price are shown. The spinner is wired only after that, so its
     * forced selection can recompute a price that already has a schedule.
     */
    @Override
    public void init() {
        initTitle("申请订单");
        if (Build.VERSION.SDK_INT > 11) {
            fl_mybus365_orderforme
                    .setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        name_orderforme.setHintTextColor(getResources().getColor(R.color.bse));
        phone_orederforme.setHintTextColor(getResources().getColor(R.color.bse));
        lisence_orderforme.setHintTextColor(getResources().getColor(R.color.bse));
        mail_orderforme.setHintTextColor(getResources().getColor(R.color.bse));
        lisence_orderforme.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        // fillScheduleInfo writes the displayed schedule strings into these "initOrderInfo"
        // preferences, so spn must be set before that call.
        spn = getSharedPreferences("initOrderInfo", MODE_PRIVATE);
        preferenceHandle = MyApplication.initDbHelper();

        // Only the pickup icons and the ID field hint depend on the city code. City "2" highlights
        // both SMS and ID pickup. Cities "1", "3" and "4" highlight SMS only and mark the ID field
        // as optional.
        if ("2".equals(CoachState.selectedCity)) {
            iv_getTicketbysms.setBackgroundResource(R.drawable.smtype);
            tv_smsTickets.setTextColor(Color.BLACK);
            iv_getTicketbyLisence.setBackgroundResource(R.drawable.lisencecard);
            tv_getTicketbyLisence.setTextColor(Color.BLACK);
        } else if ("1".equals(CoachState.selectedCity) || "4".equals(CoachState.selectedCity) || "3".equals(CoachState.selectedCity)) {
            tv_smsTickets.setTextColor(Color.BLACK);
            iv_getTicketbysms.setBackgroundResource(R.drawable.smtype);
            lisence_orderforme.setHint("(选填项)");
        }
        // The login fragment goes on the back stack, so Back removes it before leaving the
        // activity. The form underneath is still filled by loadUserInfo in both cases.
        if (!CoachState.isLoaded) {

            loginfragment = new LoginFragment();
            setMsg(getString(R.string.title_create_order), 0);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Enter and pop-enter use 0 (no animation). Exit and pop-exit both slide out with
            // fragment_up_out.
            transaction.setCustomAnimations(0, R.anim.fragment_up_out, 0,
                    R.anim.fragment_up_out
            );
            transaction.add(R.id.fl_mybus365_orderforme, loginfragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        preferenceHandle = MyApplication.initDbHelper();
        // loadUserInfo replaces CoachState.contactPerson with the stored user's profile, so it
        // must come before showContactInfo, which copies that object into the form.
        loadUserInfo();
        showContactInfo();
        fillScheduleInfo();
        orderServer = new OrderServer();
        // The loading dialog starts attached to orderServer. createOrder attaches it again to the
        // same server, and gotoPay moves it to the pay service.
        progressDialog = new LoadingDialogHelper(this, orderServer);
        String[] arr = this.getResources().getStringArray(R.array.myarray);
        StringSpinnerAdapter adap = new StringSpinnerAdapter(this, arr);
        adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_me.setAdapter(adap);
        spinner_me.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Any entry whose text is not exactly "0份" counts as one copy, so mPremiumcount is
                // only ever 0 or 1. Example: choosing "0份" in city "2" sets the count to 0 but
                // keeps the ID hint as required, because validateInput checks the ID for that city
                // whatever the count.
                if ("0份".equals(parent.getItemAtPosition(position)
                        .toString())) {
                    mPremiumcount = 0;
                    if (!("2".equals(CoachState.selectedCity))) {
                        lisence_orderforme.setHint("(选填项)");
                    } else {
                        lisence_orderforme.setHint("(必填项)");
                    }
                } else {
                    mPremiumcount = 1;
                    lisence_orderforme.setHint("(必填项)");
                }
                // 更新价格信息
                updatePrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Spinner 默认选择 1 项
        spinner_me.setSelection(1, true);
        //如果特殊线路的话，文字改动
        if ("3".equals(CoachState.sessionId)) {
            // setListenerAction also checks sessionId "3" and then builds the notice from
            // CoachState.startStation instead of the string resource.
            tv_getTicketWay.setText("乘车凭证：");
            btn_xuzhi_orderforme.setText(getString(R.string.btn_order_xuzhi_specialline));
            tv_getTicketbyLisence.setText("身份证");
            tv_smsTickets.setText("短信");

        }

    }

    /**
     * Reads the stored VipUser. The user name and id are kept only when CoachState.isLoaded is
     * true; otherwise both become empty strings, and createOrder sends those values. The contact
     * prefill is rebuilt from the same VipUser in both cases.
     */
    public void loadUserInfo() {
        VipUser vuser = preferenceHandle.a(VipUser.class);
        if (CoachState.isLoaded) {
            userName = vuser.getUsername();
            userID = vuser.getUserid();
        } else {
            userName = "";
            userID = "";
        }
        fillContactFromUser(vuser);
    }

    private void initTitle(String titleString) {
        setTitleBarIcons(titleString, R.drawable.back, 0);
    }

    /**
     * Dispatches clicks by view id. Buy-self submits an order, buy-others leads to
     * AddRiderActivity, and the notice button or the panel itself shows or hides the notice.
     */
    @Override
    public void setListenerAction(View v) {
        switch (v.getId()) {
            case R.id.buy_self_orderforme:
                //再次验证乘坐人输入的信息是否有效
                if (validateInput() == true) {
                    // buildContactPerson also replaces CoachState.oftenUseList with the single
                    // rider from the form. Unless orderStatus is "1", that rider's insurance state
                    // and count are then forced to "0", so no insurance is ordered even if the
                    // spinner shows one copy. showInsurance shows 0.00 in the total for the same
                    // case.
                    CoachState.contactPerson = buildContactPerson();
                    if (!"1".equals(CoachState.orderStatus)) {
                        for (int i = 0; i < CoachState.oftenUseList.size(); i++) {
                            CoachState.oftenUseList.get(i).setPremiumstate("0");
                            CoachState.oftenUseList.get(i).setPremiumcount("0");
                        }

                    }
                    com.b.a.b.a(OrderForMeActivity.this, "btn_order_forme");
                    submitOrder();
                }
                break;
            case R.id.buy_others_orderforme:
                // Logged-in users first refresh their saved riders from the server, and
                // loadOftenUses opens AddRiderActivity when that finishes. Guests get a local
                // delete with the condition vipid=0 and go straight to AddRiderActivity.
                if (CoachState.isLoaded) {
                    loadOftenUses(preferenceHandle);
                } else {
                    EntityDao<OftenUse> sqliteHanler = new EntityDao<OftenUse>(OftenUse.class);
                    preferenceHandle.a(VipUser.class).getUserid();
                    sqliteHanler.delete("vipid=0");//清空以前记录
                    sqliteHanler.initTable();
                    Intent intent = new Intent(OrderForMeActivity.this, AddRiderActivity.class);
                    intent.putExtra("source", "orderforme");
                    // The form is captured before leaving, so the entered details remain in
                    // CoachState.contactPerson while the rider screen is open.
                    CoachState.contactPerson = buildContactPerson();
                    startActivity(intent);
                }
                break;
            case R.id.btn_xuzhi_orderforme:
                // An open panel is hidden and gets a down arrow. A closed panel has its text
                // rebuilt each time it opens and gets an up arrow.
                if (ll_xuzhi_orderforme.getVisibility() == View.VISIBLE) {
                    showXuzhiArrowDown();
                    ll_xuzhi_orderforme.setVisibility(View.GONE);
                    Log.v("OrderForMe", "隐藏须知");
                } else {
                    String tvtext = "";
                    // For sessionId "3" the notice is the HTML of CoachState.startStation
                    // converted to plain text. Otherwise R.string.tv_order_xuzhi is filled with
                    // gridIndex and hourOfDay.
                    if (("3").equals(CoachState.sessionId)) {
                        tvtext = Html.fromHtml(CoachState.startStation).toString();
                    } else {
                        tvtext = getString(R.string.tv_order_xuzhi, CoachState.gridIndex, CoachState.hourOfDay);
                    }
                    tv_order_xuzhi.setText(tvtext);
                    showXuzhiArrowUp();
                    ll_xuzhi_orderforme.setVisibility(View.VISIBLE);
                    Log.v("OrderForMe", "显示");
                }
                break;
            case R.id.ll_xuzhi_orderforme:
                // Tapping the panel itself hides it and resets the arrow through setXuzhiIcon, the
                // same end state as the toggle button's hide branch.
                setXuzhiIcon(R.drawable.down_jietou);
                v.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 获取OftenUse列表<br/>
     * 通过网络访问服务器接收字符串，用GSON完成字符串到Bean的转化
     */
    public void loadOftenUses(final a_2 preferenceHanderl) {
        // Both successful outcomes end by opening AddRiderActivity with source "orderforme" after
        // storing the form as the contact. onResult saves the card-type list and rewrites this
        // user's local rider rows; onStringResult only clears them. The progress dialog follows
        // the status and data messages.
        OftenUseService service = new OftenUseService();
        String vipid = preferenceHanderl.a(VipUser.class).getUserid();
        service.loadOftenUses(vipid, "1", "100",
                new TypedHandler<OftenUseChange>() {

                    @Override
                    protected void onStatusMessage(String msg) {
                        progressDialog.show(msg);
                    }

                    @Override
                    protected void onDataMessage(String msg) {
                        try {
                            progressDialog.dismiss(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onResult(OftenUseChange oftenUseChange) {
                        new ArrayList<>().clear();
                        EntityDao<OftenUse> oftenUseDao = new EntityDao<OftenUse>(OftenUse.class);
                        String vipid = preferenceHanderl.a(VipUser.class)
                                .getUserid();
                        //把证件类型列表存放到数据库
                        preferenceHandle.a(CoachParamKeys.cardTypeListKey, new Gson().toJson(oftenUseChange.getCardTypeLists()));
                        // 清空以前记录
                        oftenUseDao.delete("(vipid=" + vipid + ") or (vipid='" + vipid + "')");
                        ArrayList<OftenUse> oftenUses = oftenUseChange.getOftenUses();
                        // With a null rider list the rows stay deleted, initTable is skipped and
                        // the rider screen still opens.
                        if (null != oftenUses) {
                            for (OftenUse mmoftenUse : oftenUses) {
                                // Each server rider is tagged with the current vipid, so the next
                                // delete for this user also removes it.
                                mmoftenUse.setVipid(vipid);
                                oftenUseDao.insert(mmoftenUse);
                            }
                            oftenUseDao.initTable();
                        }
                        Intent intent = new Intent(OrderForMeActivity.this,
                                AddRiderActivity.class);
                        intent.putExtra("source", "orderforme");
                        CoachState.contactPerson = buildContactPerson();
                        startActivity(intent);
                    }

                    @Override
                    protected void onStringResult(String result) {
                        EntityDao<OftenUse> oftenUseDao = new EntityDao<OftenUse>(
                                OftenUse.class);
                        String vipid = preferenceHanderl.a(VipUser.class)
                                .getUserid();
                        // 清空以前记录
                        oftenUseDao.delete("(vipid=" + vipid + ") or (vipid='"
                                + vipid + "')");
                        oftenUseDao.initTable();
                        Intent intent = new Intent(OrderForMeActivity.this,
                                AddRiderActivity.class);
                        intent.putExtra("source", "orderforme");
                        CoachState.contactPerson = buildContactPerson();
                        startActivity(intent);
                    }

                    @Override
                    protected void onOtherMessage(Message msg) {
                    }
                });

    }


    /**
     * 验证乘车人输入的信息是否有效<br/>
     * (1)姓名不能为空，不能包含空格或数字<br/>
     * (2)英文姓名4~30个字符，中文姓名2~15个字<br/>
     * (3)手机号码不能为空，邮箱可以为空但格式须正确<br/>
     * (4)需要时验证身份证号码
     *
     * @return 输入是否有效
     */
    private boolean validateInput() {
        // Copies all four fields into the name, card, phone and stremail fields; validateIdCard
        // depends on card being set here. The method stops at the first failing rule with a toast.
        // A name containing English letters gets the 4 to 30 length rule, and an all-Chinese name
        // gets the 2 to 15 rule. Example: "张三" (2 characters) passes, while "Li" fails the English
        // minimum of 4.
        name = name_orderforme.getText().toString();
        card = lisence_orderforme.getText().toString();
        phone = phone_orederforme.getText().toString();
        stremail = mail_orderforme.getText().toString();
        if (TextUtils.isEmpty(name)) {
            MyApplication.showToast("乘车人姓名不能为空!");
            name_orderforme.setFocusable(true);
            return false;
        }
        if ((NameValidator.containsSpace(name))) {
            MyApplication.showToast("乘车人姓名不可以包含空格,请重新填写!");
            name_orderforme.setFocusable(true);
            return (false);
        }

        if ((NameValidator.containsDigit(name))) {
            MyApplication.showToast("乘车人姓名不可以包含数字,请重新填写!");
            name_orderforme.setFocusable(true);
            return (false);
        }

        if (NameValidator.containsEnglish(name)) {// 如果是含英文姓名需要检查字数
            if (name.length() < 4 || name.length() > 30) {
                MyApplication.showToast("乘车人英文姓名4~30个英文!");
                name_orderforme.requestFocus();
                return (false);
            }
        }

        if (NameValidator.isAllChinese(name)) {// 如果是全中文姓名需要检查字数
            if (name.length() < 2 || name.length() > 15) {
                MyApplication.showToast("乘车人中文姓名2~15个汉字!");
                name_orderforme.requestFocus();
                return (false);
            }
        }

        // Any non-empty phone text passes this step.
        if (phone == null || phone.length() == 0) {
            MyApplication.showToast("乘车人的手机号码不能为空!");
            phone_orederforme.setFocusable(true);
            return (false);
        }

        // Email is optional: empty text passes, and non-empty text must satisfy
        // NameValidator.isEmail.
        if (stremail != null && stremail.length() > 0 && !NameValidator.isEmail(stremail)) {
            MyApplication.showToast("乘车人的邮箱格式不正确!");
            mail_orderforme.setFocusable(true);
            return (false);
        }
        // The ID check always runs for selectedCity "2". Otherwise it runs only when one copy of
        // insurance is chosen and orderStatus is "1". validateIdCard reads the card field set at
        // the top of this method.
        if ("2".equals(CoachState.selectedCity)) {
            return validateIdCard();
        }
        if (mPremiumcount == 1) {//默认有保险
            if ("1".equals(CoachState.orderStatus)) {
                return validateIdCard();
            } else {
                return true;
            }
        } else {
            return true;
        }

    }


    /**
     * 验证身份证号码
     * (1)身份证号码输入是否为空
     * (2)身份证号码是否包含空格
     * (3)身份证号码是否包含特殊字符
     * (4)乘车人年龄是否在18~70周岁之间
     * @return boolean
     */

    public boolean validateIdCard() {
        final Boolean isTrue = false;

        if (TextUtils.isEmpty(card)) {
            MyApplication.showToast("乘车人的身份证号码不能为空!");
            lisence_orderforme.requestFocus();
            return isTrue;
        }
        if (NameValidator.containsSpace(card)) {
            MyApplication.showToast("乘车人的身份证号码不可以包含空格,请重新填写!");
            lisence_orderforme.setFocusable(true);
            return isTrue;
        }
        if (NameValidator.containsSpecialChar(card)) {
            MyApplication.showToast("乘车人的号码不可以包含特殊字符,请重新填写!");
            lisence_orderforme.setFocusable(true);
            return isTrue;
        }

        int num = NameValidator.getAgeFromIdCard(card);

        if (num < 18 || num > 70) {
            MyApplication.showToast("购买保险时乘车人的年龄必须大于18周岁小于70周岁!");
            lisence_orderforme.requestFocus();
            return isTrue;
        }
        return true;
    }


    /**
     * 创建订单
     */
    private void submitOrder() {
        createOrder();
    }



    /**
     * setCompoundDrawables uses the drawable's bounds exactly as they are, so the bounds are set
     * first from its minimum size. The showXuzhiArrow methods use the intrinsic-bounds variant
     * instead, which needs no setBounds.
     */
    public void setXuzhiIcon(int type) {
        // 这一步必须要做,否则不会显示.系统内置图标
        Drawable right = getResources().getDrawable(type);
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        btn_xuzhi_orderforme.setCompoundDrawables(null, null, right, null);
    }


    /**
     * 显示班次信息 <br/>
     * 将发车时间、星期等填入字符串资源<br/>
     * 在SharedPreferences中保存订票信息以供详情页面查看<br/>
     */
    private void fillScheduleInfo() {
        Intent intent = getIntent();
        editor = spn.edit();
        webScheduleVo = (WebScheduleVo) intent.getParcelableExtra("detailemessage");

        tv_start_orderforme.setText(webScheduleVo.getDepartstation());
        editor.putString("tv_start_orderforme",
                tv_start_orderforme.getText().toString());
        tv_end_orderforme.setText(webScheduleVo.getReachstation());
        editor.putString("tv_end_orderforme", tv_end_orderforme.getText()
                .toString());
        tv_start_orderforme.getPaint().setFakeBoldText(true);
        tv_end_orderforme.getPaint().setFakeBoldText(true);

        String price = webScheduleVo.getDiscountprice();
        // The raw discount price is stored, while the screen shows it as HTML with a yen sign
        // followed by "/张".
        tv_price_orderforme.setText(Html.fromHtml(String.format("<html><body><font color=\"#F00105\">\u00A5%1$s</font> <font color=\"#27292b\">/张</font></body></html>", webScheduleVo.getDiscountprice())));
        editor.putString("tv_price_orderforme", price);
        String weekDay = getWeekday(webScheduleVo.getDepartdate());
        tv_bus_start_time_orderforme.setText(formatString(R.string.tv_bus_start_time_, webScheduleVo.getDepartdate(), weekDay, webScheduleVo.getDeparttime()));
        editor.putString("tv_bus_start_time_orderforme",
                tv_bus_start_time_orderforme.getText().toString());
        Log.v("OrderForMe", "发车时间：" + tv_bus_start_time_orderforme.getText().toString());
        tv_banci_orderforme.setText(formatString(R.string.tv_banci_, webScheduleVo.getCode()));
        editor.putString("tv_banci_orderforme", tv_banci_orderforme.getText()
                .toString());
        tv_bus_type_orderforme.setText(formatString(R.string.tv_order_bus_type_, webScheduleVo.getBustype()));
        editor.putString("tv_bus_type_orderforme", tv_bus_type_orderforme.getText().toString());
        String distance = webScheduleVo.getRundistance();
        // A missing distance, or the literal text "null", is shown as "--".
        if (TextUtils.isEmpty(distance) || "null".equals(distance)) {
            distance = "--";
        }
        tv_licheng_orderforme.setText(formatString(R.string.tv_licheng_, distance));
        editor.putString("tv_licheng_orderforme", tv_licheng_orderforme.getText()
                .toString());
        editor.commit();
        // 更新价格信息
        updatePrice();
    }


    /**
     * Total is the discount price plus copies times the single premium, where the premium comes
     * from the "premium" entry with a default of "0.00". Both strings go through Float.valueOf, so
     * non-numeric text throws NumberFormatException. Example: price 45.50, premium 3.00 and one
     * copy give an insurance of 3.00 and a total of 48.50.
     */
    private void updatePrice() {
        String price = webScheduleVo.getDiscountprice();
        String premiunString = preferenceHandle.getString("premium", "0.00");
        float preminum = Float.valueOf(premiunString);
        float thisprice = Float.valueOf(price);
        // 保险费 = 份数 * 单份保险价格
        float insurance = mPremiumcount * preminum;
        float totalCost = thisprice + insurance + 0;
        myAllPremiun = insurance + 0;
        DecimalFormat df = new DecimalFormat("0.00");
        myHtml = "<html><body><font color=\"#27292b\"></font> <font color=\"#F00105\">\u00A5%1$s</font> <font color=\"#27292b\">\uFF08含保险\u00A5%2$s、手续费除外） </font></body></html>";
        // With no insurance but a non-zero total, the single premium is passed instead of 0. The
        // per-copy line still shows the unit price, while the total line shows 0.00 because
        // mPremiumcount is 0. Example: price 45.50, premium 3.00 and zero copies give a total of
        // 45.50 with 3.00 as the second argument.
        if (0f == insurance && 0F != totalCost) {
            showInsurance(df.format(totalCost), df.format(preminum));
        } else {
            showInsurance(df.format(totalCost), df.format(insurance));
        }
    }

    /**
     * Takes the formatted total and the premium text. Status "0" shows a no-insurance tip and
     * hides ll_premium; any other status shows the per-copy price. The bracketed insurance in the
     * total is non-zero only when the count is 1 and orderStatus is "1".
     */
    public void showInsurance(String ineuranceallstr, String ineurancestr) {
        if ("0".equals(CoachState.orderStatus)) {
            baoxian__orderforme.setText(getString(R.string.station_nobaoxian_tip));
            ll_premium.setVisibility(View.GONE);
        } else {
            baoxian__orderforme.setText(Html.fromHtml(String.format(
                    "交通险意外险<font color='#ff0000'>&#165;%1$s</font>/份 x",
                    ineurancestr)));

        }
        if (mPremiumcount == 0) {
            tv_order_total_orderforme.setText(Html.fromHtml(String.format(
                    myHtml, ineuranceallstr, "0.00")));
        } else if(!"1".equals(CoachState.orderStatus)){
             tv_order_total_orderforme.setText(Html.fromHtml(String.format(
                    myHtml, ineuranceallstr, "0.00")));
        } else {
            tv_order_total_orderforme.setText(Html.fromHtml(String.format(
                    myHtml, ineuranceallstr, ineurancestr)));

        }
    }

    /**
     * 提交订单信息，成功后申请创建订单
     */
    private void createOrder() {
        // First request. It sends the user, schedule ids, seat type, shared rider list, contact,
        // city URL and IP, and device MAC. A result other than the string "false" triggers
        // requestCreateOrder, while a string result is only shown as a toast.
        progressDialog.setListener(orderServer);
        orderServer.createNetOrder(
                userName, userID, webScheduleVo.getId(),
                webScheduleVo.getCenterscheduleplanid(),
                webScheduleVo.getSeattype(), CoachState.oftenUseList,
                CoachState.contactPerson,
                CoachState.cityMessage.getUrl(),
                CoachState.cityMessage.getIP(),
                MyApplication.macAddress,
                new TypedHandler() {
                    @Override
                    protected void onResult(Object result) {
                        handleResult((String) result);
                    }

                    protected void handleResult(String result) {
                        if (!"false".equals(result)) {
                            Log.v("OrderForMe", "即将执行创建订单");
                            requestCreateOrder();
                        }
                    }

                    @Override
                    protected void onStringResult(String result) {
                        MyApplication.showToast(result);
                    }

                    @Override
                    protected void onDataMessage(String msg) {
                        try {
                            progressDialog.dismiss(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onStatusMessage(String msg) {
                        progressDialog.show(msg);
                    }

                    @Override
                    protected void onOtherMessage(Message msg) {
                    }
                });
    }


    /**
     * 向服务器申请当前订单
     */
    protected void requestCreateOrder() {
        // Second request, which includes the client info JSON. A parsed Orders result moves on to
        // gotoPay. A string result is shown as a toast and the user stays on the form.
        orderServer.createOrder(userName, userID, webScheduleVo.getId(), webScheduleVo.getSeattype(),
                CoachState.oftenUseList, CoachState.contactPerson, MyApplication.getClientInfoJson(),
                new TypedHandler<Orders>() {
                    @Override
                    protected void onStatusMessage(String msg) {
                        progressDialog.show(msg);
                    }

                    @Override
                    protected void onDataMessage(String msg) {
                        try {
                            progressDialog.dismiss(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onResult(Orders result) {
                        Log.v("OrderForMe", " 创建订单成功，获取支付方式中");
                        gotoPay(result);
                    }

                    @Override
                    protected void onStringResult(String result) {
                        MyApplication.showToast(result);
                    }

                    @Override
                    protected void onOtherMessage(Message msg) {
                    }
                });
    }

    /**
     * @param order Order 当前订单
     */
    private void gotoPay(final Orders order) {
        // Loads the payment methods. On success the shared rider list is cleared, PayActivity
        // receives the order and the list, and this activity finishes, so Back does not return to
        // the submitted form. A string result is ignored.
        OrderPayService orderPayService = new OrderPayService();
        progressDialog.setListener(orderPayService);
        orderPayService.loadPayWays(new TypedHandler<ArrayList<WayOfPay>>() {
            @Override
            protected void onStringResult(String result) {
            }

            @Override
            protected void onResult(ArrayList<WayOfPay> result) {
                CoachState.oftenUseList.clear();
                Intent intent = new Intent(OrderForMeActivity.this, PayActivity.class);
                intent.putExtra("Orders", order);
                intent.putExtra("WayOfPaylist", result);
                startActivity(intent);
                finish();
            }

            @Override
            protected void onOtherMessage(Message msg) {
            }

            @Override
            protected void onStatusMessage(String msg) {
                progressDialog.show(msg);
            }

            @Override
            protected void onDataMessage(String msg) {
                try {
                    progressDialog.dismiss(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 根据用户信息填充预填的联系人信息
     *
     * @param user 当前用户信息
     */
    public void fillContactFromUser(VipUser user) {
        // Builds a new contact from the profile, copying only non-empty fields; an email of "null"
        // in any letter case counts as empty. It always replaces CoachState.contactPerson, which
        // is why showContactInfo can read that field without a check after init.
        OrderContactPerson contact = new OrderContactPerson();
        String email = user.getEmail();
        if ("null".equalsIgnoreCase(email)) {
            email = "";
        }
        String cartNumber = user.getIdnum();
        String name = user.getRealname();
        String phone = user.getPhonenum();
        if (!TextUtils.isEmpty(email)) {
            contact.setPassengeremail(email);
        }
        if (!TextUtils.isEmpty(cartNumber)) {
            contact.setPassengerIdnum(cartNumber);
        }
        if (!TextUtils.isEmpty(name)) {
            contact.setPassengername(name);
        }
        if (!TextUtils.isEmpty(phone)) {
            contact.setPassengerphone(phone);
        }
        CoachState.contactPerson = contact;
    }

    /**
     * 构建联系人信息
     *
     * @return 构建的联系人信息
     */
    protected OrderContactPerson buildContactPerson() {
        // Unlike fillContactFromUser, copies every field exactly as typed, empty ones included.
        // Calling saveOftenUse has the side effect of replacing CoachState.oftenUseList.
        OrderContactPerson contact = new OrderContactPerson();
        contact.setPassengername(name_orderforme.getText().toString());
        contact.setPassengerphone(phone_orederforme.getText().toString());
        contact.setPassengeremail(mail_orderforme.getText().toString());
        contact.setPassengerIdnum(lisence_orderforme.getText().toString());
        saveOftenUse();
        return contact;
    }

    /**
     * 显示联系人的信息<br/>
     * 获得用户存储的联系人信息，将其字段显示在联系人的显示区域
     * (1)获取乘车人的姓名
     * (2)获得乘车人手机号
     * (3)获得乘车人身份证号码
     * (4)获取乘车人的邮箱
     */
    public void showContactInfo() {
        // Reads CoachState.contactPerson, which loadUserInfo sets just before this call in init.
        name_orderforme.setText(nullToEmpty(CoachState.contactPerson.getPassengername()));
        phone_orederforme.setText(nullToEmpty(CoachState.contactPerson.getPassengerphone()));
        lisence_orderforme.setText(nullToEmpty(CoachState.contactPerson.getPassengerIdnum()));
        mail_orderforme.setText(nullToEmpty(CoachState.contactPerson.getPassengeremail()));
    }

    /**
     * 存储用户信息，并将用户信息封装为OftenUse使用<br/>
     * 参数为常用乘车人对象(userId作为乘车人的唯一标识)<br/>
     * 分为游客(系统的当前时间作为Id)与用户登陆(用户的Id)两种情况<br/>
     * 1.设置姓名，2.设置手机号码，3.设置身份证信息，4.设置邮箱信息
     */
    private void saveOftenUse() {
        // The rider id is the user id when logged in; otherwise it is the current time in
        // milliseconds as text, so each guest save gets a new id. premiumcount and premiumstate
        // both take the spinner count, "0" or "1". The shared list is cleared first, so afterwards
        // it holds exactly this one rider.
        oftenUse = new OftenUse();
        oftenUse.setName(name_orderforme.getText().toString());
        oftenUse.setMobile(phone_orederforme.getText().toString());
        oftenUse.setCardid(lisence_orderforme.getText().toString());
        oftenUse.setEmail(mail_orderforme.getText().toString());
        if (CoachState.isLoaded) {
            oftenUse.setId(userID);
        } else {
            oftenUse.setId(System.currentTimeMillis() + "");
        }
        oftenUse.setPremiumcount(mPremiumcount + "");
        oftenUse.setPremiumstate(String.valueOf(mPremiumcount));
        CoachState.oftenUseList.clear();
        CoachState.oftenUseList.add(oftenUse);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, Back included, is passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Parses a yyyy-MM-dd date, where DAY_OF_WEEK 1 is Sunday and gives "星期天". A date that falls
     * on a Wednesday gives 4 and "星期三". If parsing fails, the exception is printed and the
     * calendar keeps the current date, so today's weekday is returned.
     */
    private String getWeekday(String value) {
        String week_return = "星期";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(sdf.parse(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                week_return += "天";
                break;
            case 2:
                week_return += "一";
                break;
            case 3:
                week_return += "二";
                break;
            case 4:
                week_return += "三";
                break;
            case 5:
                week_return += "四";
                break;
            case 6:
                week_return += "五";
                break;
            case 7:
                week_return += "六";
                break;
            default:
                break;
        }
        return week_return;
    }

    /**
     * Unlike setXuzhiIcon, these two arrow setters use the intrinsic-bounds variant and need no
     * setBounds call.
     */
    public void showXuzhiArrowUp() {
        btn_xuzhi_orderforme.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_jietou, 0);
    }

    public void showXuzhiArrowDown() {
        btn_xuzhi_orderforme.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_jietou, 0);
    }

}
