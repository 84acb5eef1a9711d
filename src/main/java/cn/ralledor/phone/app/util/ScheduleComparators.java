/*
 * Provides Comparators for WebScheduleVo lists, ascending and descending by price and by departure
 * date.
 */
package cn.ralledor.phone.app.util;

import cn.ralledor.phone.coach.ticket.bean.WebScheduleVo;

import java.util.Comparator;

public class ScheduleComparators {
  /**
   * 升序 按价格
   */
  public static final Comparator<WebScheduleVo> PRICE_ASC = new Comparator<WebScheduleVo>() {
    @Override
    public int compare(WebScheduleVo lhs, WebScheduleVo rhs) {
      // Compares with > and < rather than subtraction, so large values cannot overflow into the
      // wrong sign, and equal values return 0.
      if (lhs.getPaixunprice() > rhs.getPaixunprice()) {
        return 1;
      } else if (lhs.getPaixunprice() < rhs.getPaixunprice()) {
        return -1;
      }
      return 0;
    }
  };
  /**
   * 降序 按价格
   */
  public static final Comparator<WebScheduleVo> PRICE_DESC = new Comparator<WebScheduleVo>() {
    // Swaps the sides of PRICE_ASC. For example, prices 30, 10, 20 sort as 10, 20, 30 ascending
    // and 30, 20, 10 descending. Because ties return 0, a stable sort such as Collections.sort
    // keeps tied entries in input order.
    @Override
    public int compare(WebScheduleVo lhs, WebScheduleVo rhs) {
      if (rhs.getPaixunprice() > lhs.getPaixunprice()) {
        return 1;
      } else if (rhs.getPaixunprice() < lhs.getPaixunprice()) {
        return -1;
      }
      return 0;
    }
  };
  /**
   * 降序 按出发日期
   */
  public static final Comparator<WebScheduleVo> DEPART_DATE_DESC = new Comparator<WebScheduleVo>() {
    // Same reversed pattern as PRICE_DESC, but on the departure date value, so the latest date
    // comes first.
    @Override
    public int compare(WebScheduleVo lhs, WebScheduleVo rhs) {
      if (rhs.getPaixundepartdate() > lhs.getPaixundepartdate()) {
        return 1;
      } else if (rhs.getPaixundepartdate() < lhs.getPaixundepartdate()) {
        return -1;
      }
      return 0;
    }
  };
  /**
   * 升序 按出发日期
   */
  public static final Comparator<WebScheduleVo> DEPART_DATE_ASC = new Comparator<WebScheduleVo>() {
    @Override
    public int compare(WebScheduleVo lhs, WebScheduleVo rhs) {
      if (lhs.getPaixundepartdate() > rhs.getPaixundepartdate()) {
        return 1;
      } else if (lhs.getPaixundepartdate() < rhs.getPaixundepartdate()) {
        return -1;
      }
      return 0;
    }
  };
}
