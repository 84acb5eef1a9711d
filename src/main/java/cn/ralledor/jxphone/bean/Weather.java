/*
 * Holds one weather query result: a status string and a list of cities, each with its update time
 * and a list of daily forecasts, all as public mutable fields.
 */
package cn.ralledor.jxphone.bean;

import java.util.List;

/**
 * 天气查询实体
 *
 */
public class Weather {

    public String status;
    public List<City> weather;

    /**
     * 天气查询接口中，天气查询项目
     *
     */
    public class City {

        /**
         * City and FutureItem are non-static inner classes, so each instance needs an enclosing
         * Weather, as in weather.new City().
         */
        public String city_id;
        public String city_name;
        public String last_update;
        public List<FutureItem> future;

    }

    /**
     * 将来一天的天气情况
     *
     */
    public class FutureItem {

        public String date;

        public String day;

        public String wind;   //风向风力

        /**
         * An unset high or low reads as 0, the int default.
         */
        public int high;           //最高温度

        public int low;            //最低温度

        public int code1;                    //白天天气类型编码

        public int code2;                    //晚上天气类型编码

        public String text;                  //天气描述，如“晴间多云”、“雨转雨夹雪”

        public String cop;                  //保留参数,字符型

    }
}
