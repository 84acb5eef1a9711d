package standin.host;

// The start: does what the device does when the app is launched, under Robolectric. The runner
// starts the stand-in backend and points the app at it (coach.api.host ...), and creates the
// Application (MyApplication, from the manifest). This launches the manifest's launcher activity
// (the splash), runs the main thread until the splash hands over to the next screen
// (HomeGroupActivity), starts that screen and prints the text of its visible views, the tab shown
// included. Run: mvn -q test -Dtest=AppHost

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(StandInRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Activity splash = Robolectric.buildActivity(activityClass(launcher.activityInfo.name), launch).setup().get();
		System.out.println("== " + splash.getClass().getSimpleName());
		print(splash.getWindow().getDecorView());
		MainThread.runUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return splash.isFinishing();
		});
		Intent next = shadowOf(splash).getNextStartedActivity();
		if (next == null) {
			System.out.println("(the splash stayed: " + splash.isFinishing() + ")");
			return;
		}
		LocalActivities.enable();
		Activity home = Robolectric.buildActivity(activityClass(next.getComponent().getClassName()), next).setup().get();
		MainThread.runUntil(() -> false);
		System.out.println("== " + home.getClass().getSimpleName());
		print(home.getWindow().getDecorView());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(name);
	}

	/** The text of every shown TextView (buttons included), in layout order. */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				System.out.println(text.toString().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
