/*
 * Turns each ACTION_BATTERY_CHANGED broadcast into the labels, buttons and battery image of
 * FastBatteryBooster, writing straight into that activity's static views and fields. It stores the
 * level both in its own static level and in FastBatteryBooster.mBatteryLevel, then branches on the
 * plug source. While plugged in it only updates the labels. While unplugged it also stops the
 * charging animation, shows the still frame, resets the buttons to On and restores any radios
 * recorded when the mode was turned on. It relies on onCreate having filled the static views
 * before the receiver is registered.
 */
package tornelio.fastcharger.battery.booster.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;

public class FastBatteryBoosterReciever extends BroadcastReceiver {
	/**
	 * Last level read, or 0 if the extra is missing.
	 */
	public static int level;

	/**
	 * The activity argument is not stored; all access goes through FastBatteryBooster's static
	 * members.
	 */
	public FastBatteryBoosterReciever(FastBatteryBooster fastBatteryMonitor) {
	}

	/**
	 * A receiver registered through registerReceiver without a handler runs on the main thread,
	 * which is why it can update views directly.
	 */
	@Override
	public void onReceive(Context c, Intent intent) {
		// Missing extras default to 0. level is also FastBatteryBooster.mBatteryLevel, from which
		// the still frame is drawn.
		int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

		level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		FastBatteryBooster.mBatteryLevel = level;
		// Scale is only displayed. The level is shown with a percent sign as received and is not
		// divided by the scale.
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		Bundle bundle = intent.getExtras();
		// Bundle.getBoolean gives false when the key is absent, so a broadcast without
		// EXTRA_PRESENT counts as no battery present and triggers the !present writes.
		boolean present = bundle.getBoolean(BatteryManager.EXTRA_PRESENT);
		intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,
				0);
		int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

		// The six labels line up with the six lines written to batteryDetail: health, level, plug
		// source, scale, temperature and voltage.
		FastBatteryBooster.batteryHeading
				.setText("Health:\nCharge:\nPlugged:\nScale:\nTemperature:\nVoltage:\n");

		// AC, USB and wireless count as plugged; every other EXTRA_PLUGGED value, including 0,
		// takes the unplugged branch.
		if (plugged == BatteryManager.BATTERY_PLUGGED_AC
				|| plugged == BatteryManager.BATTERY_PLUGGED_USB
				|| plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
			// Starts from "USB" and "Good" on each broadcast, so values from earlier broadcasts
			// never carry over. AC and wireless chargers show as "Charger".
			FastBatteryBooster.batteryPlug = "USB";
			FastBatteryBooster.chargingOption.setText("PLUGGED IN, charging");
			FastBatteryBooster.healthString = "Good";
			if (plugged == BatteryManager.BATTERY_PLUGGED_AC
					|| plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS)
				FastBatteryBooster.batteryPlug = "Charger";
			// Several blocks may write the same two views, and the last one to run decides the
			// text. Example: with GOOD health and a battery present, only the COLD check passes
			// and writes.
			if (health != BatteryManager.BATTERY_HEALTH_GOOD) {
				FastBatteryBooster.batteryLevel.setText(String.valueOf(level)
						+ "%");
				// EXTRA_TEMPERATURE is in tenths of a degree Celsius. Division binds before the
				// string concatenation and drops the remainder, so 315 prints as 31, a degree sign
				// and C.
				FastBatteryBooster.batteryDetail.setText(String
						.valueOf(FastBatteryBooster.healthString
								+ "\n"
								+ level
								+ "%"
								+ "\n"
								+ FastBatteryBooster.batteryPlug
								+ "\n"
								+ scale
								+ "\n"
								+ temperature
								/ 10
								+ ((char) (0x00B0)) + "C" + "\n" + voltage
								+ " " + "mV" + "\n"));
			}
			if (!present) {
				FastBatteryBooster.batteryLevel.setText(String.valueOf(level)
						+ "%");
				FastBatteryBooster.batteryDetail.setText(String
						.valueOf(FastBatteryBooster.healthString
								+ "\n"
								+ level
								+ "%"
								+ "\n"
								+ FastBatteryBooster.batteryPlug
								+ "\n"
								+ scale
								+ "\n"
								+ temperature
								/ 10
								+ ((char) (0x00B0)) + "C" + "\n" + voltage
								+ " " + "mV" + "\n"));
			}
			// healthString changes only for overheat and dead, and it changes before the COLD
			// check rewrites the views, so those words reach the screen. Any other non-good
			// health, cold included, is shown as Good.
			if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
				FastBatteryBooster.healthString = "Over heat";
				if (!present) {
					FastBatteryBooster.batteryLevel.setText(String
							.valueOf(level) + "%");
					FastBatteryBooster.batteryDetail.setText(String
							.valueOf(FastBatteryBooster.healthString
									+ "\n"
									+ level
									+ "%"
									+ "\n"
									+ FastBatteryBooster.batteryPlug
									+ "\n"
									+ scale
									+ "\n"
									+ temperature
									/ 10
									+ ((char) (0x00B0)) + "C" + "\n" + voltage
									+ " " + "mV" + "\n"));
				}
			}
			if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
				FastBatteryBooster.healthString = "battery dead";
				if (!present) {
					FastBatteryBooster.batteryLevel.setText(String
							.valueOf(level) + "%");
					FastBatteryBooster.batteryDetail.setText(String
							.valueOf(FastBatteryBooster.healthString
									+ "\n"
									+ level
									+ "%"
									+ "\n"
									+ FastBatteryBooster.batteryPlug
									+ "\n"
									+ scale
									+ "\n"
									+ temperature
									/ 10
									+ ((char) (0x00B0)) + "C" + "\n" + voltage
									+ " " + "mV" + "\n"));
				}
			}
			// Example: health OVERHEAT, level 80, battery present. This write runs after
			// healthString became "Over heat", so the detail reads "Over heat", "80%", then the
			// plug source.
			if (health != BatteryManager.BATTERY_HEALTH_COLD) {
				FastBatteryBooster.batteryLevel.setText(String.valueOf(level)
						+ "%");
				FastBatteryBooster.batteryDetail.setText(String
						.valueOf(FastBatteryBooster.healthString
								+ "\n"
								+ level
								+ "%"
								+ "\n"
								+ FastBatteryBooster.batteryPlug
								+ "\n"
								+ scale
								+ "\n"
								+ temperature
								/ 10
								+ ((char) (0x00B0)) + "C" + "\n" + voltage
								+ " " + "mV" + "\n" + ""));
			}
			if (!present) {
				FastBatteryBooster.batteryLevel.setText(String.valueOf(level)
						+ "%");
				FastBatteryBooster.batteryDetail.setText(String
						.valueOf(FastBatteryBooster.healthString
								+ "\n"
								+ level
								+ "%"
								+ "\n"
								+ FastBatteryBooster.batteryPlug
								+ "\n"
								+ scale
								+ "\n"
								+ temperature
								/ 10
								+ ((char) (0x00B0)) + "C" + "\n" + voltage
								+ " " + "mV" + "\n"));
			}
		} else {
			// Runs on every broadcast while unplugged, not just when the charger is removed. The
			// Wi-Fi, Bluetooth and data restores recorded at the last On run once: the flags are
			// cleared after them. The icon frame comes from mBatteryLevel, which is level.
			FastBatteryBooster.mBatteryAnimation.stop();

			// Uses the same four ranges as FastBatteryBooster. mBatteryLevel was set from this
			// broadcast at the top of the method, so the frame matches the level just read.
			if (FastBatteryBooster.mBatteryLevel > 0
					&& FastBatteryBooster.mBatteryLevel <= 25)
				FastBatteryBooster.ivBattery
						.setBackgroundDrawable(FastBatteryBooster.mBatteryAnimation
								.getFrame(0));
			else if (FastBatteryBooster.mBatteryLevel > 25
					&& FastBatteryBooster.mBatteryLevel <= 50)
				FastBatteryBooster.ivBattery
						.setBackgroundDrawable(FastBatteryBooster.mBatteryAnimation
								.getFrame(1));
			else if (FastBatteryBooster.mBatteryLevel > 50
					&& FastBatteryBooster.mBatteryLevel <= 75)
				FastBatteryBooster.ivBattery
						.setBackgroundDrawable(FastBatteryBooster.mBatteryAnimation
								.getFrame(2));
			else if (FastBatteryBooster.mBatteryLevel > 75
					&& FastBatteryBooster.mBatteryLevel <= 100)
				FastBatteryBooster.ivBattery
						.setBackgroundDrawable(FastBatteryBooster.mBatteryAnimation
								.getFrame(3));

			// The buttons return to the On state on every unplugged broadcast, whether or not the
			// mode was on.
			FastBatteryBooster.OffBtn.setVisibility(View.GONE);
			FastBatteryBooster.OnBtn.setVisibility(View.VISIBLE);

			if (FastBatteryBooster.wifiCheck) {
				// act supplies the Context because the receiver keeps none of its own.
				WifiManager conWifiManager = (WifiManager) FastBatteryBooster.act.
						getSystemService(Context.WIFI_SERVICE);
				conWifiManager.setWifiEnabled(true);
			}
			if (FastBatteryBooster.btCheck)
				FastBatteryBooster.bluetooth.enable();
			if (FastBatteryBooster.mobDataCheck)
				FastBatteryBooster.act.setDataConnectionEnabled(true, FastBatteryBooster.act);
			FastBatteryBooster.wifiCheck = FastBatteryBooster.btCheck =
					FastBatteryBooster.mobDataCheck = false;

			// Reset on each broadcast so that labels left by the plugged branch do not carry over.
			FastBatteryBooster.batteryPlug = "None";
			FastBatteryBooster.chargingOption.setText("PLUGGED OUT, not charging");
			FastBatteryBooster.healthString = "Good";
			FastBatteryBooster.batteryDetail.setVisibility(View.VISIBLE);
			if (health != BatteryManager.BATTERY_HEALTH_GOOD) {
				FastBatteryBooster.batteryLevel.setText(String.valueOf(level)
						+ "%");
				FastBatteryBooster.batteryDetail.setText(String
						.valueOf(FastBatteryBooster.healthString
								+ "\n"
								+ level
								+ "%"
								+ "\n"
								+ FastBatteryBooster.batteryPlug
								+ "\n"
								+ scale
								+ "\n"
								+ temperature
								/ 10
								+ ((char) (0x00B0)) + "C" + "\n" + voltage
								+ " " + "mV" + "\n"));
				if (plugged == BatteryManager.BATTERY_PLUGGED_AC)
					FastBatteryBooster.batteryPlug = "Charger";
			}
			if (!present) {
				FastBatteryBooster.batteryLevel.setText(String.valueOf(level)
						+ "%");
				FastBatteryBooster.batteryDetail.setText(String
						.valueOf(FastBatteryBooster.healthString
								+ "\n"
								+ level
								+ "%"
								+ "\n"
								+ FastBatteryBooster.batteryPlug
								+ "\n"
								+ scale
								+ "\n"
								+ temperature
								/ 10
								+ ((char) (0x00B0)) + "C" + "\n" + voltage
								+ " " + "mV" + "\n"));
			}
			if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
				FastBatteryBooster.healthString = "Over heat";
				if (!present) {
					FastBatteryBooster.batteryLevel.setText(String
							.valueOf(level) + "%");
					FastBatteryBooster.batteryDetail.setText(String
							.valueOf(FastBatteryBooster.healthString
									+ "\n"
									+ level
									+ "%"
									+ "\n"
									+ FastBatteryBooster.batteryPlug
									+ "\n"
									+ scale
									+ "\n"
									+ temperature
									/ 10
									+ ((char) (0x00B0)) + "C" + "\n" + voltage
									+ " " + "mV" + "\n"));
				}
			}
			if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
				FastBatteryBooster.healthString = "battery dead";
				if (!present) {
					FastBatteryBooster.batteryLevel.setText(String
							.valueOf(level) + "%");
					FastBatteryBooster.batteryDetail.setText(String
							.valueOf(FastBatteryBooster.healthString
									+ "\n"
									+ level
									+ "%"
									+ "\n"
									+ FastBatteryBooster.batteryPlug
									+ "\n"
									+ scale
									+ "\n"
									+ temperature
									/ 10
									+ ((char) (0x00B0)) + "C" + "\n" + voltage
									+ " " + "mV" + "\n"));
				}
			}
			// As in the plugged branch, this write usually runs last. With a battery present and
			// GOOD health it is the only write, showing Good, the level, None, scale, temperature
			// and voltage.
			if (health != BatteryManager.BATTERY_HEALTH_COLD) {
				FastBatteryBooster.batteryLevel.setText(String.valueOf(level)
						+ "%");
				FastBatteryBooster.batteryDetail.setText(String
						.valueOf(FastBatteryBooster.healthString
								+ "\n"
								+ level
								+ "%"
								+ "\n"
								+ FastBatteryBooster.batteryPlug
								+ "\n"
								+ scale
								+ "\n"
								+ temperature
								/ 10
								+ ((char) (0x00B0)) + "C" + "\n" + voltage
								+ " " + "mV" + "\n"));
			}
			if (!present) {
				FastBatteryBooster.batteryLevel.setText(String.valueOf(level)
						+ "%");
				FastBatteryBooster.batteryDetail.setText(String
						.valueOf(FastBatteryBooster.healthString
								+ "\n"
								+ level
								+ "%"
								+ "\n"
								+ FastBatteryBooster.batteryPlug
								+ "\n"
								+ scale
								+ "\n"
								+ temperature
								/ 10
								+ ((char) (0x00B0)) + "C" + "\n" + voltage
								+ " " + "mV" + "\n"));
			}
		}
	}
}
