package cn.ralledor.phone.user;

import static cn.ralledor.phone.user.Kit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.coach.config.CoachState;
import cn.ralledor.phone.user.ui.MyCouponActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.host.StandInRunner;

@RunWith(StandInRunner.class)
public class CouponTest {

	/** The pay screen hands its coupons over as "lists"; an unused, valid one is taken for the order. */
	@Test
	public void aUsableCouponIsChosenForThePayment() throws Exception {
		String coupons = "[{\"couponid\":71,\"couponamount\":5,\"awardmodel\":\"分享红包\",\"createtime\":\"2024-01-01\","
				+ "\"validtime\":\"2099-01-01\",\"isouttime\":1,\"status\":0},{\"couponid\":72,\"couponamount\":3,"
				+ "\"awardmodel\":\"注册红包\",\"createtime\":\"2024-02-01\",\"validtime\":\"2099-02-01\",\"isouttime\":0,\"status\":0}]";
		CoachState.lastTime = 0;
		CoachState.discount = 0;
		MyCouponActivity a = Robolectric.buildActivity(MyCouponActivity.class, new Intent().putExtra("lists", coupons))
				.setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_mycoupon);
		assertEquals(2, list.getAdapter().getCount());
		View expired = list.getAdapter().getView(0, null, list);
		assertEquals("5 元红包(分享红包)", ((TextView) expired.findViewById(R.id.tv_coupon_item)).getText().toString());
		assertEquals(View.VISIBLE, expired.findViewById(R.id.fl_mycoupon).getVisibility());
		View usable = list.getAdapter().getView(1, null, list);
		assertEquals("有效期至：2099-02-01", ((TextView) usable.findViewById(R.id.tv_coupon_timeend)).getText().toString());
		list.performItemClick(expired, 0, 0);
		assertFalse(a.isFinishing());
		list.performItemClick(usable, 1, 1);
		assertTrue(a.isFinishing());
		assertEquals(72, CoachState.lastTime);
		assertEquals(3f, CoachState.discount, 0f);
	}

	@Test
	public void withoutCouponsTheEmptyStateShows() throws Exception {
		MyCouponActivity a = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.fl_coupon_list).getVisibility());
	}
}
