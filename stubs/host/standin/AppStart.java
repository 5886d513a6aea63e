package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.gallenix.nine.music.player.activities.ActivitySplash;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app in Robolectric, its host here, from its launcher ActivitySplash, with
 * the media store stand-in registered and external storage mounted (the host's part), and prints
 * what the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);

		Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		System.out.println("screen: " + splash.getClass().getSimpleName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		String toast = ShadowToast.getTextOfLatestToast();
		System.out.println("toast: " + (toast == null ? "(none)" : toast));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("next screen: " + (next == null ? "(none)" : next.getComponent().getShortClassName()));
		System.out.println("splash closed: " + splash.isFinishing());
	}
}
