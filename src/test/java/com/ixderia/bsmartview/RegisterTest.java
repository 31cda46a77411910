package com.ixderia.bsmartview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

/** Search for boxes (ListActivity) and register one with a password (AddActivity). */
public class RegisterTest extends AppTestBase {

	private ListActivity search(String... ssids) {
		List<android.net.wifi.ScanResult> results = new java.util.ArrayList<>();
		for (String ssid : ssids)
			results.add(ShadowScanResult.newInstance(ssid, "00:00:00:00:00:0" + results.size(), "", -40, 2437));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
		StartActivity start = start(StartActivity.class);
		start.findViewById(R.id.Add_Button).performClick();
		return next(start, ListActivity.class);
	}

	private TextView row(ListActivity list) {
		ListView view = list.findViewById(R.id.list);
		// Builds the first row's view from the adapter, so its text and colour can be read without
		// a layout pass.
		return (TextView) view.getAdapter().getView(0, null, view).findViewById(R.id.text);
	}

	private AddActivity tapFirstBox(ListActivity list) {
		waitFor("a found box", 10000, () -> ((ListView) list.findViewById(R.id.list)).getAdapter().getCount() == 1);
		ListView view = list.findViewById(R.id.list);
		view.performItemClick(null, 0, 0);
		return next(list, AddActivity.class);
	}

	private void type(AddActivity add, int id, String text) {
		((EditText) add.findViewById(id)).setText(text);
	}

	@Test
	public void searchListsTheBoxesInRangeWithTheirModel() throws IOException {
		startBox();
		joinWifi("jch_bb_1");
		// home has no box behind it, so only jch_bb_1 gives a row.
		ListActivity list = search("home", "jch_bb_1");
		waitFor("a found box", 10000, () -> ((ListView) list.findViewById(R.id.list)).getAdapter().getCount() == 1);
		assertEquals("jch_bb_1  Model : Runz View", row(list).getText().toString());
		// White marks a box that is not registered yet.
		assertEquals(Color.WHITE, row(list).getCurrentTextColor());

		// The same SSID is added only to the in-memory list, not saved, so the next search shows
		// the row as registered.
		DataManager.getInstance().getBbLists().add(new ArrayAdapters.BBListInfo("Runz View", "", "1619", 0, false, "jch_bb_1", 1));
		controller(list).pause().stop().restart().resume(); // the user leaves the screen and comes back
		list.findViewById(R.id.listactivity_search).performClick();
		Dialog searching = ShadowDialog.getLatestDialog();
		boolean[] emptied = { false };
		waitFor("the search", 10000, () -> {
			// Notes any moment during the search when the list does not show exactly one row,
			// until the searching dialog closes.
			emptied[0] |= ((ListView) list.findViewById(R.id.list)).getAdapter().getCount() != 1;
			return !searching.isShowing();
		});
		assertFalse("the list shown stays whole while the search runs", emptied[0]);
		assertTrue(row(list).getText().toString().endsWith(app.getString(R.string.SSID_Register)));
		// Yellow together with the SSID_Register suffix marks a box that is already registered.
		assertEquals(Color.YELLOW, row(list).getCurrentTextColor());
	}

	@Test
	public void searchWithoutBoxesSaysSo() {
		// home has no box behind it, so the search finds nothing.
		ListActivity list = search("home");
		waitForToast(R.string.Search_NO_BB, 5000);
		// Recreating destroys this instance. Its handler must not still hold a pending message 0.
		controller(list).recreate();
		assertFalse("the destroyed screen's timer stops", list.mTimerHandler.hasMessages(0));
	}

	@Test
	public void registerSetsTheNewPasswordAndSavesTheBox() throws IOException {
		// An earlier box is registered first, so the new box becomes entry 1 and the counter reads
		// 2/2.
		register("G3000", "jch_bb_2", "2222", "van");
		startBox();
		joinWifi("jch_bb_1");
		AddActivity add = (AddActivity) controller(tapFirstBox(search("jch_bb_1"))).recreate().get(); // turned
		assertFalse(add.findViewById(R.id.add_model_password_old).isEnabled());

		add.findViewById(R.id.addactivity_add).performClick();
		// Pressing Add with every password field empty gives only this toast.
		waitForToast(R.string.Add_Model_PassRequired, 5000);

		type(add, R.id.add_model_password, "4321");
		type(add, R.id.add_model_password1, "1234");
		add.findViewById(R.id.addactivity_add).performClick();
		// 4321 and 1234 do not match, so the box keeps its password 1619 and the screen stays
		// open.
		waitForToast(R.string.Add_Model_PassIncorrect, 5000);
		assertFalse(add.isFinishing());
		assertEquals("1619", box.get("password"));

		type(add, R.id.add_model_password1, "4321");
		type(add, R.id.add_model_nickname, "car");
		add.findViewById(R.id.addactivity_add).performClick();
		// Matching entries set the new password and close the screen.
		waitForToast(R.string.Add_Model_PassSuccess, 10000);
		assertTrue(add.isFinishing());

		// The restart starts the box again from its folder, so the values read below are the ones
		// it kept.
		restartBox();
		assertEquals("4321", box.get("password"));
		assertEquals("1", box.get("changepwd"));
		// freshApp drops the DataManager singleton, so the list is read again from setting.dat.
		freshApp();
		StartActivity start = start(StartActivity.class);
		start.findViewById(R.id.Next_Button).performClick();
		// The text is the model name, three spaces, then the nickname.
		assertEquals(app.getString(R.string.Start_modelname) + " Runz View   car", text(start, R.id.Select_Text));
		assertEquals("2/2", text(start, R.id.Total_Text));
		assertEquals("4321", DataManager.getInstance().getBbLists().get(1).bbPassword);
	}

	@Test
	public void aWrongOldPasswordIsRefused() throws IOException {
		// Written before startBox, so the box starts with password 4321 and a changed-password
		// flag.
		try (FileWriter state = new FileWriter(new java.io.File(boxFolder(), "box.properties"))) {
			state.write("password=4321\nchangepwd=1\n");
		}
		startBox();
		joinWifi("jch_bb_1");
		AddActivity add = tapFirstBox(search("jch_bb_1"));
		assertTrue(add.findViewById(R.id.add_model_password_old).isEnabled());

		type(add, R.id.add_model_password_old, "0000");
		type(add, R.id.add_model_password, "5555");
		type(add, R.id.add_model_password1, "5555");
		add.findViewById(R.id.addactivity_add).performClick();
		waitForToast(R.string.Add_Model_PassIncorrect, 15000);
		assertEquals("4321", box.get("password"));
		// A refused registration leaves the app's list of boxes empty.
		assertTrue(DataManager.getInstance().getBbLists().isEmpty());
	}
}
