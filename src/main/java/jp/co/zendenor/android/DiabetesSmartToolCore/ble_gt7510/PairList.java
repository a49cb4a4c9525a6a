/*
 * Lists nearby Bluetooth LE devices whose name starts with "GT-7510" and passes a chosen one to
 * the Pairing screen. Each onResume either asks for Bluetooth to be switched on or builds a fresh
 * list adapter and starts a 20-second scan. Scan results are moved to the UI thread and added once
 * per device. When the timed stop fires, checkLocation shows a dialog if nothing was found.
 * Tapping a row stops the scan and starts Pairing with request code 10. A RESULT_OK from it is
 * returned to this screen's caller and this screen finishes. onPause stops the scan and empties
 * the list.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble_gt7510;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

/**
 * BLE - Paring list
 */
public class PairList extends BaseActivity4 {
	/**
	 * Created in onCreate on the UI thread, so the delayed stop task runs there.
	 */
	private Handler handler;
	private Context context;

	private BluetoothAdapter bluetoothAdapter;
	private BluetoothLeScanner leScanner;

	/**
	 * True from startScan until a stop; it keeps the scan button from starting a second scan.
	 */
	private boolean scanning;
	private ListView listView;
	private Button scanButton;
	private DeviceListAdapter deviceAdapter;
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Stops a second pairing dialog from stacking; only the dialog's OK button clears it.
	 */
	private boolean dialogShowing;
	/**
	 * Holds the most recently scheduled auto-stop so that manual stops and item taps can cancel
	 * it.
	 */
	private Runnable stopScanTask;

	/**
	 * Results may arrive off the UI thread, so changes to the adapter are posted to it.
	 */
	private ScanCallback scanCallback = new ScanCallback() {

		@Override
		public void onScanResult(int callbackType, final ScanResult result) {
			super.onScanResult(callbackType, result);
			if (result == null) {
				return;
			}
			try {
				if (result.getDevice() == null) {
					return;
				}
				PairList.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {

							String devicename = result.getDevice().getName();
							if (devicename == null) {
								return;
							}
							// Only matching names are listed, always as connectable. The RSSI is
							// shifted by 100, so -65 dBm shows as 35.
							if (devicename.startsWith("GT-7510")) {
								deviceAdapter.addDevice(result.getDevice(), result.getRssi() + 100, true);
								deviceAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.getMessage();
						}
					}
				});
			} catch (Exception e) {
			}

		}
	};

	/**
	 * StartStopスキャンボタンの表示状態変更
	 *
	 * @param startScan
	 */
	private void updateButton(boolean startScan) {
		// True shows the idle, enabled button; false shows the running text and disables it for
		// the length of the scan.
		if (startScan) {
			this.scanButton.setText(StringIds.scanStart);
			this.scanButton.setEnabled(true);
		} else {
			this.scanButton.setText(StringIds.scanRunning);
			this.scanButton.setEnabled(false);
		}
	}

	/**
	 * ダイアログ表示
	 *
	 * @param isPaired
	 */
	private void showDialog(boolean isPaired) {
		try {
			// Returns at once while a dialog from an earlier call is still open.
			if (this.dialogShowing == true) {
				return;
			}
			dialogShowing = true;
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(StringIds.pairingDialogTitle);
			dialogBuilder.setMessage(StringIds.pairingDialogMessage);
			dialogBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialogShowing = false;
						}
					});
			dialogBuilder.show();
		} catch (Exception e) {
		}
	}
	/**
	 * Keeps three parallel lists indexed by row position; addDevice and clearDevices change all
	 * three together so the positions stay aligned.
	 */
	private class DeviceListAdapter extends BaseAdapter {
		private ArrayList<BluetoothDevice> devices;
		private ArrayList<Integer> rssiList;
		private ArrayList<Boolean> connectableList;
		private LayoutInflater inflater;

		public DeviceListAdapter() {
			super();
			devices = new ArrayList<BluetoothDevice>();
			rssiList = new ArrayList<Integer>();
			connectableList = new ArrayList<Boolean>();
			this.inflater = PairList.this.getLayoutInflater();
		}

		public void addDevice(BluetoothDevice device, int rssi,
				boolean connectable) {
			// BluetoothDevice equality compares addresses, so repeated results for one device are
			// dropped and its first RSSI is kept.
			if (!devices.contains(device)) {
				devices.add(device);
				rssiList.add(rssi);
				connectableList.add(connectable);
			}
		}

		public void clearDevices() {
			devices.clear();
			rssiList.clear();
			connectableList.clear();
		}

		public BluetoothDevice getDevice(int position) {
			return devices.get(position);
		}

		public int getDeviceCount() {
			return devices.size();
		}

		public boolean isConnectable(int position) {
			return connectableList.get(position);
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int i) {
			return devices.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			try {
				ViewHolder viewHolder;
				// A recycled row reuses the ViewHolder stored in its tag instead of looking up its
				// views again.
				if (convertView == null) {
					convertView = inflater.inflate(LayoutIds.pairingListItem, null);
					viewHolder = new ViewHolder();
					viewHolder.addressView = (TextView) convertView
							.findViewById(ViewIds.deviceAddress);
					viewHolder.nameView = (TextView) convertView
							.findViewById(ViewIds.deviceName);
					viewHolder.rssiView = (TextView) convertView
							.findViewById(ViewIds.rssiValue);
					viewHolder.rssiLabelView = (TextView) convertView
							.findViewById(ViewIds.rssiLabel);
					viewHolder.statusView = (TextView) convertView
							.findViewById(ViewIds.deviceStatus);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				BluetoothDevice device = devices.get(i);
				final String deviceName = device.getName();
				if (deviceName != null && deviceName.length() > 0) {
					viewHolder.nameView.setText(deviceName);
				} else {
					viewHolder.nameView.setText(StringIds.unknownDeviceName);
				}
				viewHolder.addressView.setText(device.getAddress());
				// Connectable rows show the RSSI; other rows hide it and show the status text
				// instead.
				if (connectableList.get(i)) {
					viewHolder.rssiLabelView.setVisibility(View.VISIBLE);
					viewHolder.rssiView.setVisibility(View.VISIBLE);
					viewHolder.statusView.setVisibility(View.GONE);
					viewHolder.rssiView.setText(rssiList.get(i).toString());
				} else {
					viewHolder.rssiLabelView.setVisibility(View.GONE);
					viewHolder.rssiView.setVisibility(View.GONE);
					viewHolder.statusView.setVisibility(View.VISIBLE);
				}
				return convertView;
			} catch (Exception e) {
			}
			// Reached only when binding throws.
			return null;
		}
	}
	/**
	 *
	 * スキャン状態を設定
	 *
	 * @param enable
	 *            スキャンするか否か
	 */
	private void setScanning(boolean enable) {
		try {
			if (enable == true) {
				// A new stop task is made for each scan. It resets the button, stops the scanner,
				// refreshes the menu and checks whether anything was found.
				stopScanTask = new Runnable() {
					@Override
					public void run() {
						// 停止ボタン表示
						scanning = false;
						updateButton(true);
						leScanner.stopScan(scanCallback);
						invalidateOptionsMenu();
						checkLocation();
					}
				};
				scanning = true;
				this.updateButton(false); // 停止ボタン
				// The stop is posted 20000 ms after the scan starts, which ends the scan unless a
				// manual stop or an item tap cancels it first.
				leScanner.startScan(scanCallback);
				// さらに延期
				handler.postDelayed(stopScanTask, 20000);
			} else {
				// Removing the pending task keeps an old timer from stopping a later scan or
				// showing the location dialog.
				if (stopScanTask != null) {
					handler.removeCallbacks(stopScanTask);
				}
				scanning = false;
				this.updateButton(true);
				leScanner.stopScan(scanCallback);
			}
			// Makes the options menu rebuild so it can reflect the new scanning state.
			invalidateOptionsMenu();
		} catch (Exception e) {
		}
	}

	/**
	 *
	 * 位置推定が有効か確認
	 *
	 */

	private void checkLocation() {
		try {
			if (this.deviceAdapter == null) {
				return;
			}
			// The dialog appears only when the scan found no device.
			if (this.deviceAdapter.getDeviceCount() > 0) {
				return;
			}

			LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			boolean gpsEnabled     = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringIds.locationDialogTitle);

			// On API 23 and above, a note about location is added, with a button that opens
			// location settings, when both the GPS and network providers are off.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
				String l_dialogMessage = getString( StringIds.noDeviceMessage );
				if(  (!gpsEnabled) && (!networkEnabled) )
				{
					l_dialogMessage = l_dialogMessage + getString( StringIds.locationDisabledMessage );
				}

				builder.setMessage( l_dialogMessage );

				if(  (!gpsEnabled) && (!networkEnabled) )
				{
					builder.setPositiveButton(StringIds.settingsButton, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						}
					});
				}
			} else {
				builder.setMessage( StringIds.noDeviceMessage );
			}

			builder.setNegativeButton(StringIds.closeButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closing the dialog empties the device list.
					deviceAdapter.clearDevices();
				}
			});
			builder.create();
			builder.show();
		} catch (Exception e) {
			e.getMessage();
		}
	}



	/**
	 * スキャン開始ボタン
	 *
	 * @param view
	 */
	public void btnScan_Click(View view) {
		try {
			if (!scanning) {
				// The old adapter is emptied, then a fresh one is attached before scanning starts.
				deviceAdapter.clearDevices();
				deviceAdapter = new DeviceListAdapter();
				listView.setAdapter(deviceAdapter);

				setScanning(true);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 操作結果（戻りのデータを設定して終了する場合）
	 *
	 * @param requestCode
     *            呼び出し時のリクエストコード
	 * @param resultCode
     *            操作結果（RESULT_OK、RESULT_CANCELED等）
	 * @param data
     *            戻りの情報のIntent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Request 10 comes from the Pairing launch in the item click. Success passes its data
			// back to this screen's caller; the Bluetooth-enable request goes to the superclass.
			if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
				this.setResult(Activity.RESULT_OK, data);
				finish();
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(LayoutIds.pairingList);
			this.handler = new Handler();
			this.context = this.getBaseContext();

			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = bluetoothManager.getAdapter();

			// A device without Bluetooth cannot use this screen, so it closes.
			if (bluetoothAdapter == null) {
				Toast.makeText(this, StringIds.bluetoothUnavailable, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			// This can be null while Bluetooth is off, which is why onPause and onResume fetch it
			// again when it is missing.
			leScanner = bluetoothAdapter.getBluetoothLeScanner();

			scanButton = (Button) findViewById(ViewIds.btnScan);
			listView = (ListView) findViewById(ViewIds.deviceList);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						final BluetoothDevice device = deviceAdapter.getDevice(position);
						final Intent intent;
						if (device == null) {
							return;
						}
						// A tap ends any running scan straight away.
						if (scanning) {
							leScanner.stopScan(scanCallback);
							scanning = false;
							updateButton(true);
						}
						if (deviceAdapter.isConnectable(position) == true) {
							// Cancelling the timer keeps the auto-stop and the location dialog
							// from firing while Pairing is in front.
							if (stopScanTask != null) {
								handler.removeCallbacks(stopScanTask);
							}

							// The extras "MeterName" and "MacAddress" carry the choice to Pairing,
							// and request 10 matches onActivityResult.
							intent = new Intent(context, Pairing.class);
							intent.putExtra("MeterName", device.getName());
							intent.putExtra("MacAddress", device.getAddress());

							startActivityForResult( intent, 10);
						} else {
							// ＧＴ無い場合は画面表示
							showDialog(false);
						}
					} catch (Exception e) {
						e.getMessage();
					}
				}
			});

		} catch (Exception e) {
			e.getMessage();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Scanning is only stopped when Bluetooth is on, because the scanner is unavailable
			// otherwise.
			if (bluetoothAdapter.isEnabled()) {
				if (this.leScanner == null) {
					leScanner = bluetoothAdapter.getBluetoothLeScanner();
				}
				setScanning(false);
				deviceAdapter.clearDevices();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CreateInit();
		try {
			if ( !bluetoothAdapter.isEnabled() )
			{
				if ( !bluetoothAdapter.isEnabled() )
				{
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// Asks the user to switch Bluetooth on. When the prompt closes, this screen
					// resumes again and, if Bluetooth is now on, takes the scanning branch.
					startActivityForResult(enableBtIntent, 1);
				}
			} else {
				if (this.leScanner == null) {
					leScanner = bluetoothAdapter.getBluetoothLeScanner();
				}
				// Each resume starts from an empty adapter, matching the clear done in onPause.
				deviceAdapter = new DeviceListAdapter();
				listView.setAdapter(deviceAdapter);
				setScanning(true);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Caches each row's views in its tag so getView does not look them up on every bind.
	 */
	static class ViewHolder {
		TextView nameView;
		TextView addressView;
		TextView rssiView;
		TextView rssiLabelView;
		TextView statusView;
	}

}
