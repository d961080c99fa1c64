/*
 * Runs the single screen of a battery "fast charging" mode. On create it reads the sticky battery
 * broadcast to pick one of four battery frames, registers FastBatteryBoosterReciever for live
 * updates, starts MyBatteryService and loads a banner and an interstitial ad. The On button works
 * only while charging: it starts the frame animation, records Wi-Fi, mobile data and Bluetooth
 * state through checkNetworkStatus, offers to turn mobile data off, disables Bluetooth, sets
 * brightness to zero and kills background processes of non-system apps. The Off button, and the
 * receiver whenever no charger is plugged, stop the animation and turn the recorded radios back
 * on. Views, the animation and the flags are static so the receiver can reach them, which ties
 * them to the instance that last ran onCreate.
 */
package tornelio.fastcharger.battery.booster.free;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class FastBatteryBooster extends Activity {

	/**
	 * Set in onCreate. The receiver uses it to reach getSystemService and
	 * setDataConnectionEnabled, so it refers to whichever instance was created last.
	 */
	static FastBatteryBooster act;
	/**
	 * btCheck, wifiCheck and mobDataCheck hold what checkNetworkStatus saw when On was pressed.
	 * offFunction and the receiver's unplugged branch re-enable each radio whose flag is true and
	 * then clear all three.
	 */
	static boolean btCheck = false;
	public static boolean wifiCheck;
	public static boolean mobDataCheck;
	/**
	 * Taken once at class load. getDefaultAdapter returns null on devices without Bluetooth.
	 */
	static BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

	private PublisherInterstitialAd interstitialAd;

	AlertDialog.Builder builder;
	/**
	 * Battery level shown as a percent. It is seeded from the sticky broadcast in onCreate,
	 * overwritten by every receiver broadcast, and read to pick the still frame.
	 */
	static int mBatteryLevel;
	BluetoothAdapter btEnable = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Four frames of 300 ms each, looping. Frames 0 to 3 also serve as stills for levels 1-25,
	 * 26-50, 51-75 and 76-100.
	 */
	public static AnimationDrawable mBatteryAnimation;
	/**
	 * The receiver rewrites both strings on each broadcast before putting them into batteryDetail.
	 */
	public static String batteryPlug, healthString;
	static TextView batteryLevel, batteryDetail, chargingOption,
			batteryHeading;
	static ImageView ivBattery;
	static Button OnBtn, OffBtn;
	public BroadcastReceiver batteryInfoReceiver;
	AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fast_battery_booster);

		act = this;
		batteryLevel = (TextView) findViewById(R.id.tvBatteryPercentage);
		chargingOption = (TextView) findViewById(R.id.tvChargingOption);
		batteryHeading = (TextView) findViewById(R.id.tvBatteryheading);
		batteryDetail = (TextView) findViewById(R.id.tvBatterydetail);
		ivBattery = (ImageView) findViewById(R.id.ivBattery);
		OnBtn = (Button) findViewById(R.id.btnOn);
		OffBtn = (Button) findViewById(R.id.btnOff);

		// With a null receiver, registerReceiver registers nothing and returns the last sticky
		// ACTION_BATTERY_CHANGED intent. A missing level gives -1.
		Intent batteryIntent = registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		mBatteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		BitmapDrawable frame1 = (BitmapDrawable) act.getResources()
				.getDrawable(R.drawable.battery1);
		BitmapDrawable frame2 = (BitmapDrawable) act.getResources()
				.getDrawable(R.drawable.battery2);
		BitmapDrawable frame3 = (BitmapDrawable) act.getResources()
				.getDrawable(R.drawable.battery3);
		BitmapDrawable frame4 = (BitmapDrawable) act.getResources()
				.getDrawable(R.drawable.battery4);

		mBatteryAnimation = new AnimationDrawable();
		mBatteryAnimation.addFrame(frame1, 300);
		mBatteryAnimation.addFrame(frame2, 300);
		mBatteryAnimation.addFrame(frame3, 300);
		mBatteryAnimation.addFrame(frame4, 300);
		mBatteryAnimation.setOneShot(false);

		// After the animation is built: the sticky broadcast can reach the receiver at once.
		batteryInfoReceiver = new FastBatteryBoosterReciever(this);
		registerReceiver(batteryInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		// Example: level 40 is above 25 and at most 50, so frame 1 is shown. A level of 0 or -1
		// matches no branch, and the background stays as the layout set it.
		if (mBatteryLevel > 0 && mBatteryLevel <= 25)
			ivBattery.setBackgroundDrawable(mBatteryAnimation.getFrame(0));
		else if (mBatteryLevel > 25 && mBatteryLevel <= 50)
			ivBattery.setBackgroundDrawable(mBatteryAnimation.getFrame(1));
		else if (mBatteryLevel > 50 && mBatteryLevel <= 75)
			ivBattery.setBackgroundDrawable(mBatteryAnimation.getFrame(2));
		else if (mBatteryLevel > 75 && mBatteryLevel <= 100)
			ivBattery.setBackgroundDrawable(mBatteryAnimation.getFrame(3));

		// Checked once here against the sticky level. The receiver does not show this dialog when
		// a later broadcast reaches 100.
		if (mBatteryLevel == 100) {
			AlertDialog batteryFullDialog = new AlertDialog.Builder(this)
					.create();
			batteryFullDialog.setIcon(getResources().getDrawable(
					R.drawable.ic_launcher));
			batteryFullDialog.setCancelable(false);
			batteryFullDialog.setTitle("Battery is Full!");
			batteryFullDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							mBatteryAnimation.stop();
							dialog.cancel();
						}
					});
			batteryFullDialog.show();
		}

		startService(new Intent(this, MyBatteryService.class));

		InitAdmobBanner();

		// Requested here so that InitAdmobInterstitial, called from the On and Off handlers, may
		// already find an ad loaded.
		interstitialAd = new PublisherInterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		interstitialAd.loadAd(new PublisherAdRequest.Builder().build());

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate, so the receiver stops writing into this
		// activity's views once it is destroyed.
		unregisterReceiver(batteryInfoReceiver);
	}

	/**
	 * Handler for the On button. BATTERY_STATUS_CHARGING, or FULL with the charger still in,
	 * enables the mode; any other status shows the "Plug Charger" prompt.
	 */
	public void onFunction(View v) {
		InitAdmobInterstitial();
		// Reads the status from the sticky battery intent, so the check does not wait for the
		// receiver to get a broadcast.
		Intent intent = registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
				|| status == BatteryManager.BATTERY_STATUS_FULL;
		if (isCharging) {
			OnBtn.setVisibility(View.GONE);
			OffBtn.setVisibility(View.VISIBLE);
			ivBattery.setBackgroundDrawable(mBatteryAnimation);
			mBatteryAnimation.start();

			// Must run before the mobile data dialog below, which is shown only if this call set
			// mobDataCheck.
			checkNetworkStatus(); // get network status

			chargingOption.setText("FAST Charging MODE");
			Toast.makeText(FastBatteryBooster.this,
					"FAST Charging MODE is ON", Toast.LENGTH_SHORT).show();
			if (mobDataCheck) {
				AlertDialog mobileDataDialog = new AlertDialog.Builder(this)
						.create();
				mobileDataDialog.setIcon(getResources().getDrawable(
						R.drawable.ic_launcher));
				mobileDataDialog.setCancelable(false);
				mobileDataDialog.setTitle("Want to turn Off Mobile Data..?");
				// The positive button is labelled No and the negative one Yes. Only the negative
				// button turns data off.
				mobileDataDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						"No", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.cancel();
							}
						});

				mobileDataDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						"Yes", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								setDataConnectionEnabled(false,
										FastBatteryBooster.this);
								dialog.cancel();
							}
						});
				mobileDataDialog.show();

			}

			// Bluetooth is switched off after its state was stored in btCheck, so Off or
			// unplugging can turn it back on.
			if (bluetooth.isEnabled())
				bluetooth.disable();

			// Writes the system brightness setting to 0, the bottom of its 0 to 255 range. This
			// requires the WRITE_SETTINGS permission.
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, 0);

			/*
			 * stop running App's
			 */
			PackageManager pm = getPackageManager();
			// Flags 0 asks for every installed application, with no extra metadata.
			List<ApplicationInfo> packages = pm.getInstalledApplications(0);
			ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// System apps are skipped. killBackgroundProcesses needs KILL_BACKGROUND_PROCESSES and
			// does not stop foreground processes.
			for (ApplicationInfo packageInfo : packages) {
				if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
					continue;
				if (packageInfo.packageName.equals("mypackage"))
					continue;
				mActivityManager.killBackgroundProcesses(packageInfo.packageName);
			}
		} else {
			// Not charging: the buttons are reset to the Off state and the user is asked to plug
			// in. Radios, brightness and processes are left alone.
			OffBtn.setVisibility(View.GONE);
			OnBtn.setVisibility(View.VISIBLE);
			builder = new AlertDialog.Builder(FastBatteryBooster.this);
			builder.setTitle("Plug Charger");
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage("Please Connect Charger!");
			builder.setCancelable(false);
			builder.setPositiveButton("OK", null);
			alertDialog = builder.create();
			alertDialog.show();
		}
	}

	/**
	 * Redraws the icon from mBatteryLevel, the level of the latest battery broadcast, and turns
	 * the recorded radios back on once: the flags are cleared after.
	 */
	public void offFunction(View v) {
		OffBtn.setVisibility(View.GONE);
		OnBtn.setVisibility(View.VISIBLE);
		// Stopping leaves the animation on its current frame. The calls below replace it with the
		// still frame for the level.
		mBatteryAnimation.stop();
		InitAdmobInterstitial();

		if (mBatteryLevel > 0 && mBatteryLevel <= 25)
			ivBattery.setBackgroundDrawable(mBatteryAnimation.getFrame(0));
		else if (mBatteryLevel > 25 && mBatteryLevel <= 50)
			ivBattery.setBackgroundDrawable(mBatteryAnimation.getFrame(1));
		else if (mBatteryLevel > 50 && mBatteryLevel <= 75)
			ivBattery.setBackgroundDrawable(mBatteryAnimation.getFrame(2));
		else if (mBatteryLevel > 75 && mBatteryLevel <= 100)
			ivBattery.setBackgroundDrawable(mBatteryAnimation.getFrame(3));

		if (wifiCheck) {
			WifiManager conWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			conWifiManager.setWifiEnabled(true);
		}
		if (btCheck)
			bluetooth.enable();
		if (mobDataCheck)
			setDataConnectionEnabled(true, FastBatteryBooster.this);
		wifiCheck = btCheck = mobDataCheck = false;
	}

	/**
	 * Records in wifiCheck, mobDataCheck and btCheck the state read at this call. Without a mobile
	 * network getNetworkInfo returns null and mobDataCheck is false. A missing Wi-Fi network or
	 * Bluetooth adapter gives null too; the catch-all then ends the method, leaving the remaining
	 * flags unchanged. The sleep blocks the calling thread for 1 s, which is the UI thread when
	 * reached from onFunction.
	 */
	public void checkNetworkStatus() {
		try {
			// check mobile data and WiFi status
			ConnectivityManager conMan = (ConnectivityManager) getSystemService(FastBatteryBooster.CONNECTIVITY_SERVICE);
			// isConnected reports a connected Wi-Fi link, not merely Wi-Fi switched on.
			wifiCheck = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.isConnected();
			Thread.sleep(1000);
			NetworkInfo mobileInfo = conMan.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobileDataState = mobileInfo == null ? null
					: mobileInfo.getState();
			// CONNECTING counts too, so a data link still coming up is recorded as on.
			mobDataCheck = mobileDataState == NetworkInfo.State.CONNECTED
					|| mobileDataState == NetworkInfo.State.CONNECTING;

			// BT status
			BluetoothAdapter bluetoothadapter = BluetoothAdapter
					.getDefaultAdapter();
			if (bluetoothadapter.isEnabled()) {
				btCheck = true;
			} else {
				btCheck = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		AlertDialog quitDialog = new AlertDialog.Builder(this).create();
		quitDialog.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
		quitDialog.setCancelable(false);
		quitDialog.setTitle("Are you sure to Quit!");
		// Yes finishes the activity, which leads to onDestroy and unregisters the battery
		// receiver.
		quitDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.cancel();
						FastBatteryBooster.this.finish();
					}
				});

		quitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.cancel();
					}
				});

		quitDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Rate us",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						try {
							// Opens the store page for this app's package in whatever handles the
							// https link. The catch retries with the same intent.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("https://play.google.com/store/apps/details?id="
											+ getApplication()
													.getPackageName())));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id="
											+ getApplication()
													.getPackageName())));
						}
					}
				});
		quitDialog.show();
	}

	/**
	 * Every exception is caught and ignored, and the method returns true in all cases. Callers
	 * therefore cannot tell whether the data state changed.
	 */
	boolean setDataConnectionEnabled(boolean enabled, FastBatteryBooster booster) {
		// mobile data is switched through hidden service methods via reflection
		try {
			final ConnectivityManager conman = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

			// Runs on API level 8 only: enableDataConnectivity or disableDataConnectivity, as
			// `enabled` asks. The reflective call below then runs on every level.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				Class<?> telClass = Class.forName(telephonyManager.getClass()
						.getName());
				Method telephonyMethod = telClass
						.getDeclaredMethod("getITelephony");
				telephonyMethod.setAccessible(true);
				Object iTelephony = telephonyMethod.invoke(telephonyManager);
				Class<?> serviceClass = Class.forName(iTelephony.getClass()
						.getName());
				Method setDataEnabled = serviceClass
						.getDeclaredMethod(enabled ? "enableDataConnectivity"
								: "disableDataConnectivity");
				setDataEnabled.setAccessible(true);

				setDataEnabled.invoke(iTelephony);
			}

			// Reads the private mService field of the ConnectivityManager and calls its
			// setMobileDataEnabled(boolean) by reflection. If the field or method does not exist,
			// the resulting exception ends up in the empty catch.
			final Class<?> conmanclass = Class.forName(conman.getClass()
					.getName());
			final Field iConnectivityManagerField = conmanclass
					.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			final Object iConnectivityManager = iConnectivityManagerField
					.get(conman);
			final Class<?> iConnectivityManagerClass = Class
					.forName(iConnectivityManager.getClass().getName());
			final Method setMobileDataEnabledMethod = iConnectivityManagerClass
					.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);

			setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Loads the bottom banner with a request built on default settings.
	 */
	private void InitAdmobBanner() {
		AdView adView = (AdView) findViewById(R.id.adViewBottom);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * A loaded ad is shown and the next one is requested at once; otherwise a new load starts. A
	 * press therefore shows an ad only when an earlier load has finished.
	 */
	private void InitAdmobInterstitial() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
			interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
		} else {
			interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
		}
	}

}
