/*
 * Robolectric tests that drive the start screen and the search screen by clicking their buttons,
 * then check the shown text, image, dialogs, toasts and the next activity started. Each test first
 * sets up saved boxes, Wi-Fi scan results or network state, and only then starts the activity
 * under test. The helpers shows and confirm carry the checks that several tests share.
 */
package com.ixderia.bsmartview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.content.Context;
import android.widget.ImageView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

public class StartActivityTest extends AppTestBase {

	/**
	 * The label is the model-name string, one space, then the expected text; total is
	 * "position/count", e.g. "2/2" for the second of two boxes. The picture is matched by the
	 * resource id its drawable was created from.
	 */
	private void shows(StartActivity start, String text, String total, int picture) {
		assertEquals(app.getString(R.string.Start_modelname) + " " + text, text(start, R.id.Select_Text));
		assertEquals(total, text(start, R.id.Total_Text));
		ImageView image = start.findViewById(R.id.Select_Image);
		assertEquals(picture, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	private void confirm(int title) {
		// Takes whichever alert dialog was shown last, so a dialog opened after another one is the
		// one checked.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper, such as a follow-up dialog or an
		// activity start, before the next assertion.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void savedBoxesShowAndWrapAround() {
		register("Runz View", "jch_bb_1", "1111", "car");
		register("G3000", "jch_bb_2", "2222", "van");
		StartActivity start = start(StartActivity.class);

		shows(start, "Runz View   car", "1/2", R.drawable.jch);
		// Next on the last entry (2/2) wraps back to 1/2, and Prev on the first entry wraps to
		// 2/2.
		start.findViewById(R.id.Next_Button).performClick();
		shows(start, "G3000   van", "2/2", R.drawable.g3000);
		start.findViewById(R.id.Next_Button).performClick();
		shows(start, "Runz View   car", "1/2", R.drawable.jch);
		start.findViewById(R.id.Prev_Button).performClick();
		shows(start, "G3000   van", "2/2", R.drawable.g3000);
	}

	@Test
	public void deleteRemovesTheSelectedBoxAndTheLastOneAsksForANewSearch() {
		register("Runz View", "jch_bb_1", "1111", "car");
		register("G3000", "jch_bb_2", "2222", "van");
		StartActivity start = start(StartActivity.class);
		// Moves to the second box so that the deletion hits the selected entry, not the first one.
		start.findViewById(R.id.Next_Button).performClick();

		start.findViewById(R.id.Del_Button).performClick();
		confirm(R.string.Dialog_Delete_Title);
		shows(start, "Runz View   car", "1/1", R.drawable.jch);
		// Reads the list again after freshApp, so the check covers the saved list and not only the
		// screen.
		freshApp();
		assertEquals("jch_bb_1", DataManager.getInstance(app).getBbLists().get(0).bbSSID);

		start = start(StartActivity.class);
		start.findViewById(R.id.Del_Button).performClick();
		confirm(R.string.Dialog_Delete_Title);
		// Deleting the only box leaves the list empty, and a second, no-list dialog follows whose
		// confirmation opens ListActivity.
		assertTrue(DataManager.getInstance().getBbLists().isEmpty());
		confirm(R.string.Dialog_No_List_Title);
		assertEquals(ListActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptyListOffersASearch() {
		StartActivity start = start(StartActivity.class);
		// With nothing registered, the no-list dialog comes up as soon as the screen starts.
		confirm(R.string.Dialog_No_List_Title);
		assertEquals(ListActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingTheAppReturnsThePhoneToItsOwnWifiWithoutWaitingForIt() {
		NetworkInfo wifiNetwork = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiNetwork);
		shadowOf(connectivity).setActiveNetworkInfo(wifiNetwork);
		register("Runz View", "jch_bb_1", "1111", "car");
		// The phone is on "home" when the screen starts and moves to the box's network afterwards.
		joinWifi("home");
		StartActivity start = start(StartActivity.class);

		joinWifi("jch_bb_1"); // the phone went over to the box
		long before = System.currentTimeMillis();
		start.finish();
		// finish must return within 2 s. The switch back may finish later, so it is polled for up
		// to 5 s, with the SSID in quotes as WifiManager stores it.
		assertTrue("finish waits for the Wi-Fi", System.currentTimeMillis() - before < 2000);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		waitFor("the phone's own network", 5000, () -> wifi.getConfiguredNetworks().stream().anyMatch(c -> "\"home\"".equals(c.SSID)));
		joinWifi("home");
	}

	@Test
	public void searchScreenOpensTheListOnlyWhenABoxIsInRange() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// A scan that holds only the home network gives the no-box toast and starts nothing.
		shadowOf(wifi).setScanResults(List.of(ShadowScanResult.newInstance("home", "00:00:00:00:00:01", "", -50, 2412)));
		SearchActivity search = start(SearchActivity.class);
		search.findViewById(R.id.Search_Button_SearchActivity).performClick();
		assertEquals(app.getString(R.string.Search_NO_BB), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(search).getNextStartedActivity());

		ScanResult janus = ShadowScanResult.newInstance("janus_01", "00:00:00:00:00:02", "", -40, 2437);
		shadowOf(wifi).setScanResults(List.of(janus));
		search.findViewById(R.id.Search_Button_SearchActivity).performClick();
		assertEquals(ListActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}
}
