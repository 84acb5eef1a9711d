/*
 * Wrapper whose one public list holds the stations of a lookup result.
 */
package cn.ralledor.phone.coach.ticket.bean;

import java.util.List;

/**
 * 车站查询结果：{"data":[车站…]}
 */
public class StationInfo {
    public List<Citys> data;
}
