/*
 * Stand-in for the SDK's view injection (obfuscated com.a.a.b_2), written from MyCouponActivity:
 * fills every field of the activity annotated with com.a.a.f.a.d by the view of that id.
 */
package com.a.a;

import android.app.Activity;

import com.a.a.f.a.d;

import java.lang.reflect.Field;

public class b_2 {

	public static void a(Activity activity) {
		for (Field field : activity.getClass().getDeclaredFields()) {
			d inject = field.getAnnotation(d.class);
			if (inject != null) {
				try {
					field.setAccessible(true);
					field.set(activity, activity.findViewById(inject.a()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
