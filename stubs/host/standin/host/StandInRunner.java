package standin.host;

// Stands in for the device and its network: a Robolectric runner that starts the stand-in backend
// (standin.server.StandInServer) once per JVM before the Application is created, points the app
// at it through the settings coach.api.host and coach.qtrip.host (and the sign-in web APIs through
// weixin.api.host and weibo.api.host, the map SDK's geocoding through baidu.api.host),
// switches on the pay SDK's
// in-process backend (wepay.mock) and gives the location stand-in a fix (standin.location). The
// sandbox shares package standin.server (and Gson, which its state is made of) with this JVM, so a
// test reads the server's stored state directly: StandInServer.get().data.

import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import standin.server.StandInServer;

public class StandInRunner extends RobolectricTestRunner {

	public StandInRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		startBackend();
	}

	/** Starts the server (once) seeded from stubs/data/seed.json and sets the settings. */
	public static StandInServer startBackend() {
		StandInServer s;
		try {
			s = StandInServer.start(Paths.get("stubs/data/seed.json"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("coach.api.host", s.url());
		System.setProperty("coach.qtrip.host", s.url());
		System.setProperty("wepay.mock", "true");
		System.setProperty("weixin.api.host", s.url());
		System.setProperty("weibo.api.host", s.url());
		System.setProperty("baidu.api.host", s.url());
		if (System.getProperty("standin.location") == null) {
			JsonObject city = s.list("cities").get(0).getAsJsonObject();
			System.setProperty("standin.location", city.get("province").getAsString() + ","
					+ city.get("findname").getAsString() + "," + city.get("lat") + "," + city.get("lng"));
		}
		return s;
	}

	/**
	 * Each test starts the app on its own fresh storage, as a new install does: the app keeps its
	 * preferences store in a static singleton bound to the first context, so it is dropped before
	 * the Application is created. Likewise the WeChat API WXEntryActivity keeps from the first
	 * screen that made it (it would answer to an earlier test's Application).
	 */
	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		String[][] firstContext = { { "cn.ralledor.phone.net.PreferencesStore", "instance" },
				{ "cn.ralledor.phone.wxapi.WXEntryActivity", "wxapi" } };
		for (String[] f : firstContext) {
			Field store = sandbox.getRobolectricClassLoader().loadClass(f[0]).getDeclaredField(f[1]);
			store.setAccessible(true);
			store.set(null, null);
		}
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("standin.server.")
				.doNotAcquirePackage("com.google.gson.")
				.build();
	}
}
