package standin.host;

// Stands in for the device's activity thread where Robolectric leaves it short: an ActivityGroup
// (HomeGroupActivity) starts its tabs through LocalActivityManager, whose launch first asks whether
// the intent is an SDK-sandbox activity. Under Robolectric the activity thread has no system
// context and its package manager cannot answer that, so this gives it the application's context
// and answers "not a sandbox activity", as a device does for the app's own activities. Call once
// per test (inside the sandbox) before starting an ActivityGroup.

import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class LocalActivities {

	public static void enable() throws ClassNotFoundException {
		Object thread = ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityThread"),
				"currentActivityThread");
		ReflectionHelpers.setField(thread, "mSystemContext", RuntimeEnvironment.getApplication().getBaseContext());
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
		Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		final Object real = ReflectionHelpers.getStaticField(flags, "FEATURE_FLAGS");
		Object noSandbox = Proxy.newProxyInstance(featureFlags.getClassLoader(), new Class<?>[] { featureFlags },
				(proxy, method, args) -> "sandboxActivitySdkBasedContext".equals(method.getName()) ? Boolean.FALSE
						: method.invoke(real, args));
		ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", noSandbox);
	}
}
