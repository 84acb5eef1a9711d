/*
 * Checks ScheduleComparators on four schedules with tied prices and tied departures, relying on
 * Collections.sort being stable. Also checks that a WebScheduleVo survives being written into a
 * Parcel inside an Intent and read back.
 */
package cn.ralledor.phone.app.util;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.ralledor.phone.coach.ticket.bean.WebScheduleVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleComparatorsTest {

    private static WebScheduleVo schedule(String code, double price, long departDate) {
        WebScheduleVo vo = new WebScheduleVo();
        vo.setCode(code);
        vo.setPaixunprice(price);
        vo.setPaixundepartdate(departDate);
        return vo;
    }

    private static String codes(List<WebScheduleVo> list) {
        StringBuilder sb = new StringBuilder();
        for (WebScheduleVo vo : list) {
            sb.append(vo.getCode());
        }
        return sb.toString();
    }

    @Test
    public void sortsByPriceAndDepartureBothWaysKeepingTiesInOrder() {
        List<WebScheduleVo> list = new ArrayList<>(Arrays.asList(
                schedule("A", 52.5, 201612150830L), schedule("B", 48, 201612150700L),
                schedule("C", 52.5, 201612151200L), schedule("D", 61, 201612150700L)));
        // A and C share a price, and B and D share a departure. Each sort starts from the previous
        // order, and stable sorting keeps ties as they were: price ascending gives BACD,
        // descending from there gives DACB, departure ascending gives DBAC because D came before
        // B, and descending gives CADB.
        Collections.sort(list, ScheduleComparators.PRICE_ASC);
        assertEquals("BACD", codes(list));
        Collections.sort(list, ScheduleComparators.PRICE_DESC);
        assertEquals("DACB", codes(list));
        Collections.sort(list, ScheduleComparators.DEPART_DATE_ASC);
        assertEquals("DBAC", codes(list));
        Collections.sort(list, ScheduleComparators.DEPART_DATE_DESC);
        assertEquals("CADB", codes(list));
    }

    @Test
    public void scheduleKeepsItsFieldsThroughAParcelledIntent() {
        WebScheduleVo vo = schedule("K101", 48.5, 201612150700L);
        vo.setResidualnumber(12);
        // stationorgid and isaddschedule are public fields set directly and checked after the
        // round trip, like the values set through setters.
        vo.stationorgid = 7;
        vo.isaddschedule = "1";
        vo.setScheduletype("2");
        vo.setAddress("八一大道");
        Intent intent = new Intent().putParcelableArrayListExtra("schedule", new ArrayList<>(Collections.singletonList(vo)));
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewind before reading, or createFromParcel would start at the end of the written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Without this class loader, the extras bundle cannot find WebScheduleVo when it is
        // unparcelled.
        copy.setExtrasClassLoader(WebScheduleVo.class.getClassLoader());
        WebScheduleVo back = copy.<WebScheduleVo>getParcelableArrayListExtra("schedule").get(0);
        assertEquals("K101", back.getCode());
        assertEquals(12, back.getResidualnumber());
        // A delta of 0 requires the price to come back exactly.
        assertEquals(48.5, back.getPaixunprice(), 0);
        assertEquals(7, back.stationorgid);
        assertEquals("1", back.isaddschedule);
        assertEquals("2", back.getScheduletype());
        assertEquals("八一大道", back.getAddress());
    }
}
