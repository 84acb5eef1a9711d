/*
 * Holds a departure city name; tongbu overwrites it with another instance's name and throws if
 * that instance is null.
 */
package cn.ralledor.phone.bean;

/**
 * 出发城市
 */
public class DepartCity {
	private String cityName;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	/**
	 * 同步：复制另一个出发城市的信息
	 */
	public void tongbu(DepartCity other) {
		this.cityName = other.cityName;
	}
}
