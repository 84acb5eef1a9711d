/*
 * Builds every coach API address once, when the class loads, from the host and version suffix that
 * ApiConfig holds at that moment. Java initialises these statics in textual order and rejects
 * simple-name forward references, so apiHost and appVersionSuffix must stay declared above the
 * constants that use them. These finals are not compile-time constants, so reassigning apiHost
 * later leaves them unchanged. Some entries carry the host and some are relative paths that
 * callers must prefix themselves, as HotLineRepository does with homeNoticeUrl.
 */
package cn.ralledor.phone.coach.config;

import cn.ralledor.phone.config.ApiConfig;

public class CoachUrls {
    public static String imageHost = ApiConfig.defaultHost;
    /**
     * Mutable, but only code that reads apiHost at call time sees a new value; for example,
     * queryHomeNotices joins it on every call.
     */
    public static String apiHost = ApiConfig.defaultHost;
    public static String appVersionSuffix = ApiConfig.appVersion;
    public static String weatherUrl = "https://api.thinkpage.cn/v2/weather/future.json";
    /**
     * Built from apiHost, not imageHost, so changing imageHost never affects it.
     */
    public static final String imageBaseUrl = apiHost + "public/www/images/";
    public static final String webBaseUrl = apiHost + "public/www/";
    public static final String rsaDataUrl = apiHost + "user/getRSAData/";
    /**
     * Relative and without a separator: with appVersion "0" this is "lottery0", whereas
     * lotteryInfoUrl below is "lottery/0", so the two give different paths and are not
     * interchangeable.
     */
    public static final String lotteryUrl = "lottery" + appVersionSuffix;
    public static final String phoneParamUrl = "phoneparam" + appVersionSuffix;
    public static final String sendVerifyCodeUrl = apiHost + "user/sendverifycodetophone";
    public static final String registerUrl = apiHost + "user/register";
    public static final String activePhoneUserUrl = apiHost + "user/activephoneuser";
    public static final String loginUrl = apiHost + "user/login";
    public static final String qqLoginUrl = apiHost + "user/qqAndroidLogin/";
    public static final String sinaLoginUrl = apiHost + "user/sinaAndroidLogin/";
    /**
     * Paths ending in a literal "/0" ignore appVersionSuffix, so changing the version leaves them
     * as they are.
     */
    public static final String sendCheckCodeUrl = apiHost + "user/sendcheckcodebyusername/0";
    public static final String checkUsernameUrl = apiHost + "user/checkusername_phone/0";
    public static final String modifyPasswordUrl = apiHost + "user/modifypassword";
    public static final String lotteryDynamicUrl = "lotteryDynamic/" + appVersionSuffix;
    public static final String lotteryInfoUrl = "lottery/" + appVersionSuffix;
    public static final String updateUserUrl = apiHost + "user/updateuser";
    public static final String updatePasswordUrl = apiHost + "user/updatepassword";
    public static final String checkPhoneVerifyCodeUrl = apiHost + "user/checkphoneverifycode";
    public static final String cancelCitysUrl = apiHost + "businfo/queryAllCansellCitys/";
    public static final String cancelBusinfosUrl = apiHost + "businfo/queryAllCansellBusinfos/";
    public static final String departCitiesUrl = apiHost + "schedule/departcities/0";
    public static final String reachStationsUrl = "schedule/reachstations2/"
            + appVersionSuffix;
    public static final String reachRecommendUrl = "schedule/reachrecommend/"
            + appVersionSuffix;
    public static final String provincesUrl = apiHost + "index/getProvinces/0";
    public static final String citiesUrl = apiHost + "index/getCities/0";
    public static final String searchBusInfosUrl = apiHost + "businfo/searchBusInfos/0";
    public static final String searchBusInfos2Url = apiHost + "businfo/searchBusInfos2/0";
    public static final String busInfoDetailUrl = apiHost + "businfo/searchBusInfoDetail/0";
    public static final String passengerListUrl = apiHost + "passenger/getPiList/0";
    public static final String addPassengerUrl = apiHost + "passenger/addPi_android/0";
    public static final String deletePassengerUrl = apiHost + "passenger/deletePi/0";
    public static final String updatePassengerUrl = apiHost + "passenger/updatePi";
    /**
     * Starts null and nothing in this class sets it, so any reader must handle the null case.
     */
    public static String cachedUrl = null;
    public static final String findShareUrl = "findShare/" + appVersionSuffix;
    public static final String shareSuccessUrl = "shareSuccess/" + appVersionSuffix;
    public static final String myCouponsUrl = "myCoupons/" + appVersionSuffix;
    public static final String queryWaitAssessmentUrl = "queryWaitAssessment/" + appVersionSuffix;
    public static final String saveAssessmentUrl = "saveAssessment/" + appVersionSuffix;
    public static final String progressingUrl = apiHost + "ticket/progressing";
    public static final String adviceUrl = apiHost + "advice" + appVersionSuffix;
    public static final String noticeUrl = apiHost + "app/notice" + appVersionSuffix;
    public static final String noticePageUrl = apiHost + "app/noticepage/" + appVersionSuffix;
    public static final String serviceFeeUrl = "servicefee" + appVersionSuffix;
    /**
     * Relative; HotLineRepository prefixes apiHost, which with the default suffix gives the host
     * followed by "app/homenotice0".
     */
    public static final String homeNoticeUrl = "app/homenotice" + appVersionSuffix;
}
