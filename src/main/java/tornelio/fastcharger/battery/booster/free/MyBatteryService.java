package tornelio.fastcharger.battery.booster.free;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by FastBatteryBooster in onCreate; keeps the app's process running and is started
 * again by the system if it is killed.
 */
public class MyBatteryService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
