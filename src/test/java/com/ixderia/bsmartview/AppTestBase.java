package com.ixderia.bsmartview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import blackbox.BlackBox;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app under Robolectric against the black box stand-in on the loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	protected final Context app = RuntimeEnvironment.getApplication();
	protected BlackBox box;
	protected File boxFolder;
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void freshApp() {
		// DataManager keeps a static instance across tests, so each test, and each later call,
		// starts from what setting.dat holds.
		ReflectionHelpers.setStaticField(DataManager.class, "uniqueInstance", null);
	}

	@After
	public void tearDown() throws IOException {
		// Newest screen first, because start() puts each controller at the front; a screen the
		// test already destroyed throws here and is skipped.
		for (ActivityController<?> c : controllers)
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		// Closed only after the screens, so no screen is still open when its box goes away.
		if (box != null)
			box.close();
	}

	/** A copy of the stand-in's committed state folder, so that a test's changes stay in the test. */
	protected File boxFolder() throws IOException {
		// Copied once per test; restartBox() reuses the same copy, so whatever the box wrote is
		// read back after a restart.
		if (boxFolder == null) {
			boxFolder = temp.newFolder("box");
			Path from = new File("stubs/blackbox/box").toPath();
			try (var files = Files.walk(from)) {
				// Files.walk lists a folder before its contents, so every folder is created before
				// the files copied into it.
				for (Path p : (Iterable<Path>) files::iterator)
					if (!p.equals(from))
						Files.copy(p, boxFolder.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return boxFolder;
	}

	protected BlackBox startBox() throws IOException {
		box = BlackBox.start(boxFolder());
		return box;
	}

	protected void restartBox() throws IOException {
		box.close();
		startBox();
	}

	/** The phone is on this box's Wi-Fi. */
	protected void joinWifi(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** A registered box as AddActivity leaves it in setting.dat. */
	protected void register(String model, String ssid, String password, String nickname) {
		DataManager dm = DataManager.getInstance(app);
		// Saved and then dropped from memory, so the next getInstance() reads the box back from
		// setting.dat as the app would.
		ArrayAdapters.BBListInfo info = new ArrayAdapters.BBListInfo(model, "00:01:02:03:04:05", password, 0, false, ssid, 1);
		info.setNickName(nickname);
		dm.getBbLists().add(info);
		dm.saveInstanceData(app);
		ReflectionHelpers.setStaticField(DataManager.class, "uniqueInstance", null);
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app, type));
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		// Kept at the front so that tearDown() ends the screens in the reverse order of their
		// start.
		controllers.add(0, c);
		return c.setup().get();
	}

	/** The controller of a screen started here: the system's part in its life (leave, return, recreate). */
	protected ActivityController<?> controller(Activity activity) {
		for (ActivityController<?> c : controllers)
			if (c.get() == activity)
				return c;
		throw new AssertionError(activity + " was not started here");
	}

	/** Follows the intent that an activity started to the next screen. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Checked before starting, so a different or missing next screen fails here rather than
		// later.
		assertTrue("expected " + type.getSimpleName() + " to start", intent != null && intent.getComponent().getClassName().equals(type.getName()));
		return start(type, intent);
	}

	/** Start screen, Connect, and the window system's part: the surface is created. */
	protected PlayerActivity connect() throws IOException {
		if (box == null)
			startBox();
		register("Runz View", "jch_bb_1", "1619", "car");
		joinWifi("jch_bb_1");
		StartActivity start = start(StartActivity.class);
		start.findViewById(R.id.Connect_Button).performClick();
		PlayerActivity player = next(start, PlayerActivity.class);
		SurfaceView surface = player.findViewById(R.id.SurfaceView_Player_Screen);
		((PlayerSurfaceView) surface).surfaceCreated(surface.getHolder());
		return player;
	}

	/** Connects, and waits until the front camera is on the screen and the stream has settled. */
	protected PlayerActivity watch() throws IOException {
		PlayerActivity player = connect();
		settle();
		return player;
	}

	protected void settle() {
		DataManager dm = DataManager.getInstance();
		long[] since = { 0 };
		waitFor("the live view", 20000, () -> {
			// The live view counts as settled only when the channel timeout is set, no channel
			// change is running, and the front camera's red-over-white picture is shown.
			boolean settled = dm.getCheckCameraTimeout_ch1() != null && !dm.isChangeChannel()
					&& !dm.getStreamSocket().getDVRPC().getNspcObj().isResetVideoChannelSel() && shows(Color.RED);
			// Any poll that is not settled resets the start time to 0, so the state must hold
			// without a break for more than 1.5 s.
			since[0] = settled ? (since[0] == 0 ? System.currentTimeMillis() : since[0]) : 0;
			return settled && System.currentTimeMillis() - since[0] > 1500; // the stream's restarts are over
		});
	}

	/** Lets time pass on the main looper and in real time until the condition holds. */
	protected void waitFor(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// The main looper gets 50 ms of its clock for posted work, and the sleep below gives
			// background threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				// A condition that throws, for example on an object that does not exist yet,
				// counts as not yet true.
				if (condition.getAsBoolean())
					return;
			} catch (RuntimeException e) {
				// not there yet
			}
			// The deadline is checked after the condition, so a condition that comes true on the
			// last poll still passes.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected void waitForToast(int text, long millis) {
		// String.valueOf turns a missing toast into "null", which matches no string resource.
		waitFor("toast " + app.getString(text), millis, () -> app.getString(text).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Whether the picture shown now has this colour on top and white below, as the clips are made. */
	protected static boolean shows(int top) {
		DataManagerStructure.DrawImageInfo info = DataManager.getInstance().getBeforeImage();
		if (info == null)
			return false;
		Bitmap image = info.getImage();
		// Samples the centre column a quarter and three quarters of the way down.
		return near(image.getPixel(image.getWidth() / 2, image.getHeight() / 4), top)
				&& near(image.getPixel(image.getWidth() / 2, image.getHeight() * 3 / 4), Color.WHITE);
	}

	protected static boolean near(int pixel, int colour) {
		// Each channel may differ by up to 39, which leaves room for decoding loss.
		return Math.abs(Color.red(pixel) - Color.red(colour)) < 40 && Math.abs(Color.green(pixel) - Color.green(colour)) < 40
				&& Math.abs(Color.blue(pixel) - Color.blue(colour)) < 40;
	}
}
