/*
 * Data holder shaped like a weather response: a success flag string and a list of per-day entries
 * whose fields are all strings, so any numeric value must be parsed by callers.
 */
package cn.ralledor.phone.app.bean;

import java.util.List;

public class Weather {

	public String success;
	public List<WeatherFuture> result;

	public class WeatherFuture {
		public String cityid;// 城市id
		public String citynm;
		public String cityno;
		public String days;
		public String humidity;
		public String humi_low;
		public String humi_high;
		public String temperature;
		public String temp_low;
		public String temp_high;
		public String week;
		public String weather;
		public String weather_icon;
		public String weather_icon1;
		public String weatid;
		public String weatid1;
		public String wind;
		public String windid;
		public String winp;
		public String winpid;
		public String weaid;
	}
}
