/*
 * Resolves server hosts once, at class load: defaultHost and qtripHost come from system properties
 * and fall back to the literals here. baseHost, publicHost, webHost, versionXmlUrl, qtripUrl and
 * the cache key copy values at that moment, so later reassignment of defaultHost or appVersion
 * does not reach them.
 */
package cn.ralledor.phone.config;

public class ApiConfig {
    /**
     * 测试地址
     */
    public static String testHost = "http://test-api.example/";

    /**
     * 正式地址
     */
    public static String releaseHost = "http://www.release-api.example/";

    /**
     * 默认地址
     */
    public static String defaultHost = System.getProperty("coach.api.host", releaseHost);

    /**
     * 要请求的地址
     */
    public static String baseHost = defaultHost;
    public static String publicHost = defaultHost;
    public static String webHost = defaultHost;


    public static String domainName = "test-api.example";


    /**
     * 嗨出行地址
     */
    public static String qtripHost = System.getProperty("coach.qtrip.host", "http://travel-dev.example/");

    /**
     * 嗨出行页面地址
     */
    public static String qtripUrl = qtripHost + "qtrip/";

    public static String appVersion = "0";
    /**
     * 版本号接口
     */
    public final static String versionXmlUrl = "" + publicHost + "public/phoneClient/version.xml";

    /**
     * 推荐路线缓存
     */
    public static String RECOMMEND_ROUTE_CACHE_KEY = "qtrip_bus365GetRecommendRouteAllBusiness" + appVersion;
}
