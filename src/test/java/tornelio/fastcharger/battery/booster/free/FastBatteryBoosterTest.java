/*
 * Tests the battery screen in Robolectric. Each test sets up device state first (packages,
 * Bluetooth, networks), then sends a sticky battery broadcast and builds the activity. It then
 * drives buttons, dialogs and more broadcasts. Results are read from the static views and fields
 * that FastBatteryBooster exposes, and from Robolectric shadows for services, activities, toasts,
 * settings and receivers. Every helper that causes work idles the main looper, so receivers and
 * click handlers have run before any assertion.
 */
package tornelio.fastcharger.battery.booster.free;

import static android.os.BatteryManager.BATTERY_HEALTH_DEAD;
import static android.os.BatteryManager.BATTERY_HEALTH_GOOD;
import static android.os.BatteryManager.BATTERY_HEALTH_OVERHEAT;
import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FastBatteryBoosterTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	private BluetoothAdapter bluetooth;

	@Before
	public void freshDevice() {
		// Each test is a new process: the adapter that the class held from an earlier test is gone.
		bluetooth = FastBatteryBooster.bluetooth = BluetoothAdapter.getDefaultAdapter();
		// Both network types start disconnected, so a test sees a data connection only when it
		// sets one before starting.
		network(ConnectivityManager.TYPE_WIFI, false);
		network(ConnectivityManager.TYPE_MOBILE, false);
	}

	private void network(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are no detailed state, the given type, subtype 0 and available, with
		// CONNECTED or DISCONNECTED as the state.
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * Scale is 100, so level reads as a percent. With temperature 357 and voltage 4100, the
	 * assertions expect "35°C" and "4100 mV" in the details.
	 */
	private void battery(int level, int status, int plugged, int health) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
		intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
		intent.putExtra(BatteryManager.EXTRA_STATUS, status);
		intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
		intent.putExtra(BatteryManager.EXTRA_HEALTH, health);
		intent.putExtra(BatteryManager.EXTRA_PRESENT, true);
		intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, 357);
		intent.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100);
		app.sendStickyBroadcast(intent);
		// Idling delivers the broadcast to the registered receiver now, so callers can assert
		// right after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityController<FastBatteryBooster> start(int level, int status, int plugged) {
		battery(level, status, plugged, BATTERY_HEALTH_GOOD);
		// setup runs the activity through create, start and resume. The controller is returned so
		// a test can destroy it.
		return Robolectric.buildActivity(FastBatteryBooster.class).setup();
	}

	private static int frame() {
		// Comparing the resource id the background was created from avoids relying on drawable
		// identity. In the tests, level 60 gives battery3, and both 80 and 100 give battery4.
		return shadowOf(FastBatteryBooster.ivBattery.getBackground()).getCreatedFromResId();
	}

	private static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null both when no dialog exists and when the latest one was dismissed, so tests
		// can assert that a dialog closed.
		return dialog != null && dialog.isShowing()
				? shadowOf(dialog).getTitle().toString() : null;
	}

	private static void click(int button) {
		// A dialog must already have been shown, or getLatestAlertDialog returns null and this
		// throws.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickOn(int buttonId) {
		// Uses the activity's static act field, so an activity must have been started first.
		FastBatteryBooster.act.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean modeOn() {
		// Both buttons are checked, so a state where only one has switched counts as off.
		return FastBatteryBooster.OffBtn.getVisibility() == View.VISIBLE
				&& FastBatteryBooster.OnBtn.getVisibility() == View.GONE;
	}

	@Test
	public void startShowsTheBatteryAndStartsTheService() {
		FastBatteryBooster activity = start(60, BATTERY_STATUS_DISCHARGING, 0).get();

		assertEquals(R.drawable.battery3, frame());
		assertEquals("60%", FastBatteryBooster.batteryLevel.getText().toString());
		// With plugged 0 the third line reads "None". The fourth line is 100, the same as the
		// scale sent.
		assertEquals("Good\n60%\nNone\n100\n35\u00B0C\n4100 mV\n",
				FastBatteryBooster.batteryDetail.getText().toString());
		// The service start is recorded on the activity's shadow, and this reads the first one.
		assertEquals(MyBatteryService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void fullBatteryDialogClosesOnOk() {
		start(100, BATTERY_STATUS_FULL, BATTERY_PLUGGED_AC);
		assertEquals(R.drawable.battery4, frame());
		assertEquals("Battery is Full!", dialogTitle());

		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(null, dialogTitle());
	}

	@Test
	public void detailsFollowEachBroadcast() {
		start(60, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC);
		assertEquals("Good\n60%\nCharger\n100\n35\u00B0C\n4100 mV\n",
				FastBatteryBooster.batteryDetail.getText().toString());
		assertEquals("PLUGGED IN, charging", FastBatteryBooster.chargingOption.getText().toString());

		battery(61, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_USB, BATTERY_HEALTH_OVERHEAT);
		assertTrue(FastBatteryBooster.batteryDetail.getText().toString()
				.startsWith("Over heat\n61%\nUSB\n"));

		battery(62, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_WIRELESS, BATTERY_HEALTH_GOOD);
		assertTrue(FastBatteryBooster.batteryDetail.getText().toString()
				.startsWith("Good\n62%\nCharger\n"));
		assertEquals("PLUGGED IN, charging", FastBatteryBooster.chargingOption.getText().toString());

		battery(59, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_DEAD);
		assertTrue(FastBatteryBooster.batteryDetail.getText().toString()
				.startsWith("battery dead\n59%\nNone\n"));
		assertEquals("59%", FastBatteryBooster.batteryLevel.getText().toString());
		assertEquals("PLUGGED OUT, not charging",
				FastBatteryBooster.chargingOption.getText().toString());
	}

	private void install(String packageName, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// The FLAG_SYSTEM bit is what separates the two installed packages.
		info.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void onWhileChargingStartsTheMode() {
		install("zz.other", 0);
		install("zzz.system", ApplicationInfo.FLAG_SYSTEM);
		shadowOf(bluetooth).setEnabled(true);
		network(ConnectivityManager.TYPE_MOBILE, true);
		start(60, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC);

		clickOn(R.id.btnOn);
		assertTrue(modeOn());
		assertEquals("FAST Charging MODE", FastBatteryBooster.chargingOption.getText().toString());
		assertEquals("FAST Charging MODE is ON", ShadowToast.getTextOfLatestToast());
		assertFalse(bluetooth.isEnabled());
		assertEquals(0, Settings.System.getInt(app.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, -1));
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// getBackgroundPackage gives the last package passed to killBackgroundProcesses. The
		// assertion expects the non-system package there.
		assertEquals("zz.other", shadowOf(am).getBackgroundPackage());
		// Connected mobile data is what brings up this question.
		assertEquals("Want to turn Off Mobile Data..?", dialogTitle());

		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(null, dialogTitle());
	}

	@Test
	public void onWhileDischargingAsksForTheCharger() {
		// Status DISCHARGING with plugged 0 means On shows the charger prompt and leaves the On
		// button in place.
		start(60, BATTERY_STATUS_DISCHARGING, 0);

		clickOn(R.id.btnOn);
		assertEquals("Plug Charger", dialogTitle());
		assertEquals(View.VISIBLE, FastBatteryBooster.OnBtn.getVisibility());
	}

	private void modeOnWithRadiosOn() {
		shadowOf(bluetooth).setEnabled(true);
		network(ConnectivityManager.TYPE_WIFI, true);
		start(60, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC);
		clickOn(R.id.btnOn);
		// Wi-Fi is forced off after the click, so a true result in the later check can only come
		// from the restore when the mode ends.
		wifi.setWifiEnabled(false);
	}

	private void assertModeEndedWithRadiosBack() {
		assertFalse(modeOn());
		assertEquals(View.VISIBLE, FastBatteryBooster.OnBtn.getVisibility());
		assertEquals(R.drawable.battery3, frame());
		assertTrue(wifi.isWifiEnabled());
		assertTrue(bluetooth.isEnabled());

		// The restore is used up: a later update while unplugged leaves the user's choice.
		wifi.setWifiEnabled(false);
		// A second unplugged broadcast must not switch Wi-Fi on again.
		battery(60, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_GOOD);
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void offEndsTheModeAndTurnsTheRadiosBackOn() {
		modeOnWithRadiosOn();

		clickOn(R.id.btnOff);
		assertModeEndedWithRadiosBack();
	}

	@Test
	public void unpluggingEndsTheModeAndTurnsTheRadiosBackOn() {
		modeOnWithRadiosOn();

		battery(60, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_GOOD);
		assertModeEndedWithRadiosBack();
	}

	@Test
	public void backAsksToQuitRatesAndFinishes() {
		FastBatteryBooster activity = start(60, BATTERY_STATUS_DISCHARGING, 0).get();

		activity.onBackPressed();
		assertEquals("Are you sure to Quit!", dialogTitle());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(null, dialogTitle());

		activity.onBackPressed();
		click(DialogInterface.BUTTON_NEUTRAL);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertTrue(rate.getDataString().endsWith("?id=" + app.getPackageName()));
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closingUnregistersTheReceiver() {
		ActivityController<FastBatteryBooster> controller = start(60, BATTERY_STATUS_DISCHARGING, 0);
		Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED);
		assertTrue(shadowOf(app).hasReceiverForIntent(changed));

		controller.destroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(changed));
	}

	@Test
	public void stillFrameFollowsTheLatestLevel() {
		// Level 20 at start, then 80 before On. After Off the frame must show battery4 for 80, not
		// a frame for the level seen at start, and it stays so after unplugging.
		start(20, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC);
		battery(80, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, BATTERY_HEALTH_GOOD);
		clickOn(R.id.btnOn);

		clickOn(R.id.btnOff);
		assertEquals(R.drawable.battery4, frame());
		battery(80, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_GOOD);
		assertEquals(R.drawable.battery4, frame());
	}

	@Test
	public void fullBatteryOnTheChargerCountsAsCharging() {
		// Status FULL while on AC counts as charging, so On starts the mode. The full-battery
		// dialog is closed first.
		start(100, BATTERY_STATUS_FULL, BATTERY_PLUGGED_AC);
		click(DialogInterface.BUTTON_POSITIVE);

		clickOn(R.id.btnOn);
		assertTrue(modeOn());
	}

	@Test
	public void radiosOffAtTheNextUseStayOff() {
		// The first use runs with both radios connected and answers Yes to the data question. The
		// second use runs with both disconnected and Wi-Fi off. It gets no data question, and its
		// Off leaves Wi-Fi off, so the restore covers only what was on at that use.
		network(ConnectivityManager.TYPE_WIFI, true);
		network(ConnectivityManager.TYPE_MOBILE, true);
		start(60, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC);
		clickOn(R.id.btnOn);
		click(DialogInterface.BUTTON_POSITIVE);
		clickOn(R.id.btnOff);

		network(ConnectivityManager.TYPE_WIFI, false);
		network(ConnectivityManager.TYPE_MOBILE, false);
		wifi.setWifiEnabled(false);
		clickOn(R.id.btnOn);
		assertEquals(null, dialogTitle());
		clickOn(R.id.btnOff);
		assertFalse(wifi.isWifiEnabled());
	}
}
