/*
 * Drives the app once in Robolectric from the command line and prints its screen as text. A
 * battery broadcast is built from system properties and made sticky, and then the activity is set
 * up. After that the static views the activity exposes are read back: the level, the charging
 * line, each heading paired with its detail line, which of four battery frames is the icon's
 * background, and whether the On button shows.
 */
package tornelio.fastcharger.battery.booster.free;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric and prints what its screen shows. The device's part is a sticky
 * ACTION_BATTERY_CHANGED with -Dlevel, -Dstatus (BatteryManager.BATTERY_STATUS_*) and -Dplugged
 * (BatteryManager.BATTERY_PLUGGED_*, 0 for none). Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class FastBatteryBoosterLauncher {

	@Test
	public void start() {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// Integer.getInteger reads the -D system property and falls back to the default when it is
		// unset or not a number.
		battery.putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("level", 60));
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		battery.putExtra(BatteryManager.EXTRA_STATUS, Integer.getInteger("status",
				BatteryManager.BATTERY_STATUS_CHARGING));
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, Integer.getInteger("plugged",
				BatteryManager.BATTERY_PLUGGED_AC));
		battery.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
		battery.putExtra(BatteryManager.EXTRA_PRESENT, true);
		battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 300);
		battery.putExtra(BatteryManager.EXTRA_VOLTAGE, 4000);
		// The broadcast is sent before the activity is built, so it is already sticky when the
		// activity registers for ACTION_BATTERY_CHANGED during setup.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);

		Robolectric.buildActivity(FastBatteryBooster.class).setup();
		System.out.println(FastBatteryBooster.batteryLevel.getText() + "  "
				+ FastBatteryBooster.chargingOption.getText());
		// Headings and details are newline-joined, so line i of each belongs to the same row.
		// Split drops trailing empty strings, so a detail text that ends in "\n" gives no extra
		// row.
		String[] headings = FastBatteryBooster.batteryHeading.getText().toString().split("\n");
		String[] details = FastBatteryBooster.batteryDetail.getText().toString().split("\n");
		// The headings decide the row count, and a heading with no matching detail line is printed
		// with an empty string.
		for (int i = 0; i < headings.length; i++)
			System.out.println(headings[i] + " " + (i < details.length ? details[i] : ""));
		// The background is compared by identity with each of the first four animation frames, so
		// nothing is printed when it is none of them.
		for (int i = 0; i < 4; i++)
			if (FastBatteryBooster.ivBattery.getBackground() == FastBatteryBooster.mBatteryAnimation
					.getFrame(i))
				System.out.println("Icon: battery" + (i + 1));
		System.out.println("Button: "
				+ (FastBatteryBooster.OnBtn.getVisibility() == View.VISIBLE ? "On" : "Off"));
	}
}
