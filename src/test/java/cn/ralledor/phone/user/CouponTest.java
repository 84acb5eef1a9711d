/*
 * Opens the coupon screen with no coupons for anyone and checks that its empty-state layout shows.
 */
package cn.ralledor.phone.user;

import static org.junit.Assert.assertEquals;

import android.view.View;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.user.ui.MyCouponActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.host.StandInRunner;

@RunWith(StandInRunner.class)
public class CouponTest {

	@Test
	public void withoutCouponsTheEmptyStateShows() throws Exception {
		MyCouponActivity a = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		// fl_coupon_list is the layout that shows when the coupon list is empty.
		assertEquals(View.VISIBLE, a.findViewById(R.id.fl_coupon_list).getVisibility());
	}
}
