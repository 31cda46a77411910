/*
 * Opens SetupActivity from StartActivity for a registered box, and waits until the settings read
 * from the box have filled the form. The serial field showing BB0001 is taken as the sign that
 * they have. Tests then change widgets and press save or cancel, and check the box's stored keys
 * after a restart, or reopen the screen to see the saved values come back. The password given to
 * openSetup is the one stored with the registered box, so a wrong one makes the read fail.
 */
package com.ixderia.bsmartview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** SetupActivity: the box's settings read over the manager port, and saved back. */
public class SetupTest extends AppTestBase {

	private SetupActivity openSetup(String password) throws IOException {
		register("Runz View", "jch_bb_1", password, "car");
		joinWifi("jch_bb_1");
		StartActivity start = start(StartActivity.class);
		start.findViewById(R.id.Setup_Button).performClick();
		return next(start, SetupActivity.class);
	}

	private SetupActivity openFilledSetup() throws IOException {
		SetupActivity setup = openSetup("1619");
		waitFor("the box's settings", 15000, () -> text(setup, R.id.event2_serial).equals("BB0001"));
		return setup;
	}

	private static int selected(SetupActivity setup, int spinner) {
		return ((Spinner) setup.findViewById(spinner)).getSelectedItemPosition();
	}

	private static boolean checked(SetupActivity setup, int button) {
		return ((CompoundButton) setup.findViewById(button)).isChecked();
	}

	@Test
	public void setupShowsTheBoxSettingsAndSavesChanges() throws IOException {
		startBox();
		SetupActivity setup = openFilledSetup();
		// These are spinner positions as the screen maps them from the box's values, not the
		// values themselves; the messages on two of the asserts below mark cases where the two
		// differ.
		assertEquals(1, selected(setup, R.id.setup_resolution1));
		assertEquals(2, selected(setup, R.id.setup_camera_normal2));
		assertEquals(1, selected(setup, R.id.setup_camera_bright2));
		assertEquals(15, selected(setup, R.id.setup_system2_stz));
		assertTrue(checked(setup, R.id.setup_system2_audiorec) && checked(setup, R.id.setup_system2_speaker));
		assertFalse(checked(setup, R.id.setup_system2_AutoReboot) || checked(setup, R.id.setup_event2_timeset));
		assertTrue(checked(setup, R.id.setup_event1_emergency) && !checked(setup, R.id.setup_event1_motion));
		assertEquals("the box's 0 is the high end", 2, selected(setup, R.id.setup_event1_impact_spinner));
		assertEquals(1, selected(setup, R.id.setup_event1_parking_spinner));
		assertEquals("10 seconds", 4, selected(setup, R.id.setup_event1_postalarm));
		assertEquals(3, ((SeekBar) setup.findViewById(R.id.setup_event1_eventratio)).getProgress());

		((EditText) setup.findViewById(R.id.event2_carinfo)).setText("서울12가3456");
		((CheckBox) setup.findViewById(R.id.setup_system2_summertime)).setChecked(true);
		// performClick toggles the speaker box, which was checked, so it is saved as 0.
		setup.findViewById(R.id.setup_system2_speaker).performClick();
		((Spinner) setup.findViewById(R.id.setup_event1_postalarm)).setSelection(6);
		((Spinner) setup.findViewById(R.id.setup_event1_parking_spinner)).setSelection(0);
		((CheckBox) setup.findViewById(R.id.setup_system2_AutoReboot)).setChecked(true);
		TimePicker reboot = setup.findViewById(R.id.setup_system2_AutoReboot_time);
		reboot.setCurrentHour(3);
		reboot.setCurrentMinute(30);
		// A successful save shows the reboot toast and closes the screen.
		setup.findViewById(R.id.setup_save_save).performClick();
		waitForToast(R.string.Setup_Reboot, 10000);
		assertTrue(setup.isFinishing());

		restartBox();
		assertEquals("서울12가3456", box.get("car_info"));
		assertEquals("the last key too", "1", box.get("use_summertime"));
		assertEquals("0", box.get("speaker"));
		// The box keeps the post alarm value, not the spinner position, so position 6 is stored as
		// 14.
		assertEquals("14", box.get("post_alarm"));
		// The scale is reversed: parking position 0 is stored as 2, and the unchanged impact
		// position 2 is stored as 0.
		assertEquals("2", box.get("parking_sensitivity"));
		assertEquals("0", box.get("gsensor_sensitivity"));
		assertEquals("03:30", box.get("auto_reboot"));

		// Opening the screen again reads the saved values back from the box into the form.
		SetupActivity again = openFilledSetup();
		assertEquals("서울12가3456", text(again, R.id.event2_carinfo));
		assertFalse(checked(again, R.id.setup_system2_speaker));
		assertEquals(6, selected(again, R.id.setup_event1_postalarm));
		assertEquals(0, selected(again, R.id.setup_event1_parking_spinner));
		assertTrue(checked(again, R.id.setup_system2_AutoReboot));
		assertEquals(30, (int) ((TimePicker) again.findViewById(R.id.setup_system2_AutoReboot_time)).getCurrentMinute());
	}

	@Test
	public void cancelSendsNothing() throws IOException {
		startBox();
		SetupActivity setup = openFilledSetup();
		((EditText) setup.findViewById(R.id.event2_carinfo)).setText("12GA3456");
		setup.findViewById(R.id.setup_save_cancel).performClick();
		assertTrue(setup.isFinishing());
		// The edited car info was never sent, so the box still reads it as empty.
		waitFor("the setup connection to close", 5000, () -> box.get("car_info").isEmpty());
		// No box.properties appears in the copied folder, so the box wrote nothing to disk.
		assertFalse(new File(boxFolder, "box.properties").exists());
	}

	@Test
	public void aWrongStoredPasswordOrALostBoxFails() throws IOException {
		startBox();
		// 9999 is stored as the box's password, so reading the settings fails.
		SetupActivity setup = openSetup("9999");
		waitForToast(R.string.Connection_Detail_Fail, 15000);
		assertTrue(setup.isFinishing());

		app.deleteFile("setting.dat"); // the right password now, then the box goes out of reach before Save
		freshApp();
		SetupActivity lost = openFilledSetup();
		// The box is closed after the form has filled, so only the save's connection meets a
		// missing box.
		box.close();
		lost.findViewById(R.id.setup_save_save).performClick();
		waitFor("the screen to close", 15000, lost::isFinishing);
		// The failed save closes the screen with the same toast as a failed read.
		assertEquals(app.getString(R.string.Connection_Detail_Fail), ShadowToast.getTextOfLatestToast());
	}
}
