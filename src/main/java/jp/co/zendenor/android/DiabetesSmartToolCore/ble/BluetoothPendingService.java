/*
 * Keeps a foreground service alive that listens for Bluetooth adapter state changes. On Android Q
 * and later, onCreate registers a BleReceiver for ACTION_STATE_CHANGED and posts a
 * minimum-importance notification so the service can run in the foreground. onDestroy unregisters
 * the receiver under the same version check. The service cannot be bound, and start commands are
 * passed through unchanged.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import app.meter2.ServiceController;

@SuppressWarnings("deprecation")
public class BluetoothPendingService extends Service {

    /**
     * A single receiver instance is kept so that the object registered in onCreate is the same one
     * unregistered in onDestroy.
     */
    private final BleReceiver broadcastReceiver = new BleReceiver();
    private Context mContext;

	/**
	 * Creates the channel before building the notification because the builder is tied to that
	 * channel id. If the notification manager is null, no channel is made and startForeground is
	 * never called.
	 */
	private void startForegroundNotification() {
		final NotificationManager notificationManager;
		final int id = 1;
		NotificationChannel channel;
		Notification.Builder builder;

		notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		String channelName = this.getString(ServiceController.getChannelTitleId(mContext));
		channel = new NotificationChannel( "Notification_chID_background",channelName ,NotificationManager.IMPORTANCE_MIN);
		if(notificationManager !=null){
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(mContext,"Notification_chID_background"); // "Notification_chID_background" must be matched with the channel defined above
			builder.setContentTitle(channelName);
			builder.setContentText(this.getString(StringIds.backgroundServiceText));
			builder.setAutoCancel(true);
			builder.setWhen(System.currentTimeMillis());
			builder.setSmallIcon(DrawableIds.notificationSmallIcon);
			builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), DrawableIds.notificationLargeIcon));
			Notification notification = builder.build();
			startForeground(id,notification);
		}
	}
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
    	Log.d("BluetoothPendingService", "onCreate()");
        mContext = this.getApplicationContext();
        
    	// Registration and the foreground notification both happen only on Q and later. Below Q
    	// the service does nothing but log.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {        	
            final IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(broadcastReceiver, filter);
            
            this.startForegroundNotification();            
    	}
    }
    
    @Override
    public void onDestroy() {
    	Log.d("BluetoothPendingService", "onDestroy()");
		try {
	        super.onDestroy();
	
	    	// Uses the same version check as onCreate, so unregistering is only attempted on the
	    	// same SDK levels where registering happened. Any exception, such as a receiver that
	    	// was never registered, is logged and swallowed.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
	            unregisterReceiver(broadcastReceiver);
	    	}
		}
		catch (Exception e) {
			Log.d("BluetoothPendingService", "onDestroy():" + e.getMessage());
		}
    }
   
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Log.d("BluetoothPendingService", "onStartCommand()");
    	return super.onStartCommand(intent, flags, startId);
    } 
}
