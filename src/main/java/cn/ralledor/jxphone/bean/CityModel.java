/*
 * Holds a city name and a sort key as plain strings, with accessors that set and return them
 * unchecked, so either may be null.
 */
package cn.ralledor.jxphone.bean;

public class CityModel {

    private String NameSort;

    private String CityName;

    public String getCityName() {
        return CityName;
    }

    public String getNameSort() {
        return this.NameSort;
    }

    public void setCityName(String cityName) {
        this.CityName = cityName;
    }

    public void setNameSort(String nameSort) {
        this.NameSort = nameSort;
    }
}
