package tornelio.fastcharger.battery.booster.free;

import static android.os.BatteryManager.BATTERY_HEALTH_GOOD;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FastBatteryBoosterTest {
	private final Application app = RuntimeEnvironment.getApplication();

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
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityController<FastBatteryBooster> start(int level, int status, int plugged) {
		battery(level, status, plugged, BATTERY_HEALTH_GOOD);
		return Robolectric.buildActivity(FastBatteryBooster.class).setup();
	}

	private static int frame() {
		return shadowOf(FastBatteryBooster.ivBattery.getBackground()).getCreatedFromResId();
	}

	@Test
	public void startShowsTheBatteryAndStartsTheService() {
		FastBatteryBooster activity = start(60, BATTERY_STATUS_DISCHARGING, 0).get();

		assertEquals(R.drawable.battery3, frame());
		assertEquals("60%", FastBatteryBooster.batteryLevel.getText().toString());
		assertEquals("Good\n60%\nNone\n100\n35\u00B0C\n4100 mV\n",
				FastBatteryBooster.batteryDetail.getText().toString());
		assertEquals(MyBatteryService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}
}
