/*
 * A process-wide cache of search criteria, selections, user details, counters and flags. Screens
 * share it by reading and writing these public static fields directly. Nothing guards concurrent
 * access, and values last only while the class stays loaded, so a fresh process starts again from
 * the defaults here. The lists marked final keep one instance for the whole run and must be
 * refilled with clear and add, since callers may hold the same reference; the non-final
 * collections can be replaced outright.
 */
package cn.ralledor.phone.coach.config;

import cn.ralledor.phone.bean.DepartCity;
import cn.ralledor.phone.coach.festicity.bean.Description;
import cn.ralledor.phone.coach.festicity.bean.ShareBean;
import cn.ralledor.phone.coach.order.bean.OftenUse;
import cn.ralledor.phone.coach.order.bean.OrderContactPerson;
import cn.ralledor.phone.coach.ticket.bean.CityMessage;
import cn.ralledor.phone.coach.ticket.bean.SellTimer;
import cn.ralledor.phone.coach.ticket.bean.StationMessage;
import cn.ralledor.phone.coach.ticket.bean.Ticket;
import cn.ralledor.phone.coach.ticket.bean.WebScheduleVo;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于存放各种标志、状态，缓存
 */
@SuppressWarnings("ALL")
public class CoachState {
    public static int stateCode = 1;
    public static DepartCity departCity;
    public static BDLocation currentLocation;
    public static int pageNo;
    public static int pageSizeDefault;
    /**
     * Starts as an empty string rather than null, like departDate, filterText and the station
     * names below, so string calls on them work before anything is assigned.
     */
    public static String searchKeyword = "";
    public static String cityName;
    public static String stationName;
    public static WebScheduleVo webSchedule;
    public static String payType;
    public static int queryType;
    public static String sessionId;
    // 系统参数038的说明
    public static String paramRemark;
    // 当前系统可预订天数
    public static int maxDays;
    // 保存所有城市名称
    public final static List<String> cityNames = new ArrayList<String>();
    // 保存所有城市名称和城市代码键值对
    public static Map<String, String> cityMap = new HashMap<String, String>();
    // 是否已读取数据
    public static boolean isLoaded = false;
    // 常用联系人
    public final static ArrayList<OftenUse> oftenUseList = new ArrayList<OftenUse>();
    /**
     * A separate, reassignable list from oftenUseList above; filling one does not change the
     * other.
     */
    public static List<OftenUse> oftenUseItems = new ArrayList<OftenUse>();

    // 已选择的城市,选择城市时使用
    public static String selectedCity = null;
    public static boolean flagEnabled = true;
    public static List<Description> descriptionList = new ArrayList<Description>();
    // 票类集合
    public final static ArrayList<Ticket> ticketList = new ArrayList<Ticket>();
    // 筛选时间集合
    public static ArrayList<SellTimer> sellTimerList = new ArrayList<SellTimer>();
    /**
     * These start as new instances rather than null, so their fields can be read or set without a
     * null check before the first assignment.
     */
    public static CityMessage cityMessage = new CityMessage();
    public static StationMessage stationMessage = new StationMessage();
    public static int seatType = 7;
    public static String departDate = "";
    public static String endDate = "";
    public static String filterText = "";
    public static int ticketStatus = 5;
    public static int orderCount;
    public static int couponCount;
    public static String startStation = "";
    public static String endStation = "";
    public static String departCityCode;
    public static String reachCityCode;
    public static OrderContactPerson contactPerson = new OrderContactPerson();
    public static String orderStatus = "0";
    public static int cityType;
    public static int selectedPosition;
    public static int currentTab;
    /**
     * A single space; changing it changes how any code that uses it joins or splits passenger
     * names.
     */
    public static String passengerSeparator = " ";// 乘车人分隔符

    public static String returnCity;
    public static String placeholderText = " ";// 选填项字符串
    public static String shareText = "";
    public static String myTicketId;
    public static int ticketCount;
    public static int seatCount;
    public static boolean themeSelected = false;
    // 是否有优惠券标识
    public static Boolean hasCoupon = false;
    // 是否是夜间车标识
    public static Boolean isNight = false;
    // 是否是免费车标识
    public static Boolean isFree = false;
    public static float discount = 0;
    public static long lastTime = 0;
    public static String channelName = "";

    public static boolean isOnline = false;
    public static String zone = "";
    public static int weekDays[] = {1, 7};
    public static int themeType;
    public static boolean needRefresh = false;
    public static boolean isFromShare = false;
    public static String currentTime;

    public static ShareBean shareBean = new ShareBean();
    public static int maxCount = 10;
    public static String tipText = "";
    // 定位得到的省份、城市
    public static String returnDate;
    public static String lastLocation;
    // 选择的出发日期(yyyy-MM-dd)和农历文字
    public static String userName;
    public static String userPhone;
    public static boolean ordersLoaded;
    public static boolean flagAj;
    public static boolean flagV;
    public static boolean hasUnfinishedOrder;
    public static String insuranceFlag;
    public static boolean loginRequired;
    public static boolean orderDataSynced;
    public static boolean orderPending;
    public static boolean reviewPending;
    public static int displayWidth;
    public static int displayHeight;
    public static String totalRemainTime;
    public static String wxAuthCode;
    // 购票须知中的两个数值：系统参数018，016（分钟换算为小时）
    public static int gridIndex;
    public static int hourOfDay;
}
