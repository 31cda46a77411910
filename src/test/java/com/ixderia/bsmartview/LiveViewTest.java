package com.ixderia.bsmartview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.SurfaceView;

import blackbox.BlackBox;

import com.ixderia.bsmartview.network.StreamSocket;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The native decoder, and the live view of PlayerActivity: front and rear camera, capture. */
public class LiveViewTest extends AppTestBase {

	@Test
	public void decoderTurnsAClipPictureIntoTheBitmapAtHalfSize() throws IOException {
		List<BlackBox.Picture> front = BlackBox.pictures(new File("stubs/blackbox/box/front.h264"));
		List<BlackBox.Picture> rear = BlackBox.pictures(new File("stubs/blackbox/box/rear.h264"));
		// One decoder instance is opened here and carries state between calls, so the order of the
		// decodeFrame calls below matters.
		DecodeFrame decoder = new DecodeFrame(4, 0);
		decoder.openDecoder();
		Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.RGB_565);

		assertTrue(rear.get(1).data.length > 0 && !rear.get(1).key);
		// The arguments give the clip's 1280x720 size and the 640x360 bitmap. A negative result is
		// the decoder's refusal, and here it comes because no key picture has reached it yet.
		assertTrue("a predicted picture before any key picture", decoder.decodeFrame(rear.get(1).data, bitmap, 1280, 720, 640, 360, 1, 6, 1) < 0);
		assertTrue(decoder.decodeFrame(front.get(0).data, bitmap, 1280, 720, 640, 360, 0, 6, 0) >= 0);
		// (320, 90) and (320, 270) are the centre column at a quarter and at three quarters of the
		// 360-pixel height, the same two points that shows samples on the live image.
		assertTrue(near(bitmap.getPixel(320, 90), Color.RED));
		assertTrue(near(bitmap.getPixel(320, 270), Color.WHITE));
		// The front clip's second picture now decodes, because its key picture was decoded just
		// before it.
		assertTrue(decoder.decodeFrame(front.get(1).data, bitmap, 1280, 720, 640, 360, 0, 6, 1) >= 0);
		decoder.closeDecoder();
	}

	@Test
	public void liveViewShowsTheFrontCamera() throws IOException, InterruptedException {
		PlayerActivity player = connect();
		waitFor("the front camera's picture", 15000, () -> shows(Color.RED));
		// Camera flag 0 marks the front camera. The channel test expects 1 after switching to the
		// rear.
		assertEquals(0, DataManager.getInstance().getBeforeImage().getCameraFlag());
		assertNotEquals(0, DataManager.getInstance().getBeforeImage().getTimeStamp());
		assertTrue(player.findViewById(R.id.Player_ChannelButton).isEnabled());

		ViewThread view = DataManager.getInstance().getViewThread();
		SurfaceView surface = player.findViewById(R.id.SurfaceView_Player_Screen);
		((PlayerSurfaceView) surface).surfaceDestroyed(surface.getHolder()); // the screen goes dark
		Thread.sleep(200); // the paused view thread is waiting by now
		controller(player).pause().stop().destroy();
		// join waits at most five seconds, so a view thread that never ends fails the assertion
		// instead of hanging the test run.
		view.join(5000);
		assertFalse("the view thread ends with the screen", view.isAlive());
	}

	@Test
	public void channelButtonSwitchesToTheRearCamera() throws IOException {
		// watch, not connect, so the click comes only after settle has seen no channel change or
		// video reset still pending.
		PlayerActivity player = watch();
		player.findViewById(R.id.Player_ChannelButton).performClick();
		waitFor("the rear camera's picture", 15000, () -> shows(Color.BLUE));
		assertEquals(1, DataManager.getInstance().getBeforeImage().getCameraFlag());
	}

	@Test
	public void captureSavesTheCurrentPictureAsJpeg() throws IOException {
		PlayerActivity player = connect();
		player.findViewById(R.id.Player_CaptureButton).performClick();
		// Before any picture has arrived, capture only shows this toast and saves nothing, which
		// is why exactly two files are expected at the end.
		waitForToast(R.string.Message_Image_No_Play_Image, 1000);

		waitFor("the front camera's picture", 15000, () -> shows(Color.RED));
		player.findViewById(R.id.Player_CaptureButton).performClick();
		waitForToast(R.string.Message_Image_Saved, 1000);
		long first = LocalTime.now().toNanoOfDay() / 1000000; // the box's clock, not older than the captured picture
		// File names carry the time only to the second, so two captures within one second would
		// share a name and leave one file instead of two.
		waitFor("a picture a second later", 5000, () -> {
			DataManagerStructure.DrawImageInfo picture = DataManager.getInstance().getBeforeImage(); // once: the view thread swaps it
			return picture != null && picture.getTimeStamp() >= first + 1000;
		});
		player.findViewById(R.id.Player_CaptureButton).performClick();
		waitForToast(R.string.Message_Image_Saved, 1000);

		File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/RunzView").listFiles();
		assertEquals(2, saved.length);
		for (File file : saved) { // named by the picture's time of day, as the box's clock gives it
			Matcher name = Pattern.compile("Screen Shot " + LocalDate.now() + " (\\d\\d)\\.(\\d\\d)\\.(\\d\\d)\\.jpg").matcher(file.getName());
			assertTrue(file.getName(), name.matches());
			LocalTime taken = LocalTime.of(Integer.parseInt(name.group(1)), Integer.parseInt(name.group(2)), Integer.parseInt(name.group(3)));
			// The name's time comes from the box's clock, so the test allows 30 seconds of
			// difference from the phone's clock.
			assertTrue(file.getName(), Math.abs(Duration.between(taken, LocalTime.now()).getSeconds()) < 30);
			BufferedImage jpeg = ImageIO.read(file);
			// 640 is the half-size bitmap that the 1280-pixel clip is decoded into.
			assertEquals(640, jpeg.getWidth());
			assertTrue(near(jpeg.getRGB(320, 90), Color.RED));
			assertTrue(near(jpeg.getRGB(320, 270), Color.WHITE));
		}
	}

	@Test
	public void aWrongPasswordOrASilentBoxClosesTheScreen() throws IOException {
		// No box is running yet, so the first screen cannot connect at all. 9999 is also not the
		// box's password, which the second screen meets once startBox runs.
		register("Runz View", "jch_bb_1", "9999", "car");
		joinWifi("jch_bb_1");
		start(StartActivity.class);
		// PlayerActivity is started with a plain intent, without the Connect click that connect
		// uses.
		PlayerActivity player = start(PlayerActivity.class);
		waitForToast(R.string.Connection_Detail_Fail, 15000);
		assertTrue(player.isFinishing());

		startBox();
		player = start(PlayerActivity.class);
		waitForToast(R.string.Add_Model_PassIncorrect, 15000);
		assertTrue(player.isFinishing());
	}

	@Test
	public void aSecondViewerIsTurnedAway() throws IOException {
		watch();
		ViewThread firstView = DataManager.getInstance().getViewThread();
		StreamSocket firstStream = DataManager.getInstance().getStreamSocket();
		PlayerActivity second = start(PlayerActivity.class);
		// The second screen is refused while the first viewer still holds the stream.
		waitForToast(R.string.Multi_Access, 10000);
		assertTrue(second.isFinishing());
		// Ends the first viewer's thread and stream by hand; tearDown only destroys the started
		// screens and closes the box.
		firstView.setDoThread(false);
		firstStream.stop();
	}
}
