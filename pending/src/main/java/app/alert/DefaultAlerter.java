/*
 * Forwards alert levels to FmpServerAlertService: building a DefaultAlerter starts the service
 * once with no extras, and each alert call starts it again with the level in the "state" extra.
 */
package app.alert;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melsavia.blemidautumn.bluetooth.leprofiles.fmpserver.FmpServerAlertService;

class DefaultAlerter implements Alerter {

	private final Context context;

	DefaultAlerter(Context context){
		Log.v("DefaultAlerter", "DefaultAlerter");
		this.context = context;
        context.startService(new Intent(context, FmpServerAlertService.class));
	}

	@Override
	public final boolean alert(int level) {

		Log.d("DefaultAlerter", "alert: level = " + level);

        Intent i = new Intent(context, FmpServerAlertService.class);
        i.putExtra("state", level);
        context.startService(i);

		// Returns true whatever happens to the service start.
		return true;
	}
}
