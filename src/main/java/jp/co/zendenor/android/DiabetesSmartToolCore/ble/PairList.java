/*
 * Scans for Bluetooth LE meters, lists the ones whose name fits the current pairing mode and sends
 * a tapped device on to a pairing screen. onCreate sets the layout and CreateInit reads the
 * PAIRING_MODE extra, gets the adapter and scanner, fills the instruction texts and wires the list
 * click. Each onResume either asks the system to turn Bluetooth on or installs a fresh
 * DeviceAdapter and starts a scan that stops itself after 10 seconds, and onPause stops the scan
 * and empties the list. Scan results reach the adapter on the UI thread through scanCallback,
 * filtered by name and flagged connectable or not by their address. A pairing screen that returns
 * RESULT_OK has its data passed back to this activity's caller before it finishes.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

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

import FeatureGateOne.ConnectivityChecker;
import app.integrity.PackageChecker;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.ble_g_plus.Pairing;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class PairList extends BaseActivity4 {
    private Button scanButton;
    /**
     * True from setScanning(true) until the scan is stopped by the stop task, setScanning(false)
     * or a list tap; btnScan_Click and the list click read it.
     */
    private boolean scanning;
    private Handler handler;
    private ListView deviceListView;
    private Context context;
    private TextView instructionTitle;
    private TextView instructionText;
    private TextView instructionSubtext;
    private TextView instructionFooter;
    /**
     * Request code for the system enable-Bluetooth prompt; onActivityResult only handles request
     * code 10, so this result goes to the superclass.
     */
    private final static int REQUEST_ENABLE_BT = 1;
    private DeviceAdapter deviceAdapter;
    private BluetoothLeScanner scanner;
    /**
     * Kept in a field so setScanning and the list click can remove it from the handler before it
     * fires.
     */
    private Runnable stopScanTask;
    /**
     * Read from the PAIRING_MODE extra, default 10; the values 10, 11, 16 and 18 choose the name
     * filter in the scan callbacks and, apart from 11, the instruction texts.
     */
    private int pairingMode;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set while the not-connectable dialog is up; only the dialog's OK button and cancel listener
     * set it back to false.
     */
    private boolean dialogShowing;
    private AlertDialog.Builder alertBuilder;

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView nameView;
        TextView addressView;
        TextView rssiView;
        TextView rssiLabelView;
        TextView hintView;
    }

    // Adapter for holding devices found through scanning.
    private class DeviceAdapter extends BaseAdapter {
        /**
         * The three lists are parallel: index i in each one describes the same device, and
         * addDevice and clearDevices change all three together.
         */
        private ArrayList<BluetoothDevice> devices;
        private ArrayList<Integer> rssiValues;
        private ArrayList<Boolean> connectableFlags;
        private LayoutInflater inflater;

        public DeviceAdapter() {
            devices = new ArrayList<BluetoothDevice>();
            rssiValues = new ArrayList<Integer>();
            connectableFlags = new ArrayList<Boolean>();
            inflater = getLayoutInflater();
        }

        /**
         * The duplicate check uses BluetoothDevice.equals, so only the first sighting of a device
         * is kept; later results for it neither add a row nor refresh its stored signal value or
         * connectable flag.
         */
        public void addDevice(BluetoothDevice device, int rssi, boolean connectable) {
            if (!devices.contains(device)) {
                devices.add(device);
                rssiValues.add(rssi);
                connectableFlags.add(connectable);
            }
        }

        /**
         * Does not call notifyDataSetChanged; callers that need the list redrawn do it themselves.
         */
        public void clearDevices() {
            devices.clear();
            rssiValues.clear();
            connectableFlags.clear();
        }

        public BluetoothDevice getDeviceAt(int index) {
            return devices.get(index);
        }

        public int getDeviceTotal() {
            return devices.size();
        }

        public boolean isConnectableAt(int index) {
            return connectableFlags.get(index);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable once the list is cleared and
            // refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no row to recycle, so a new one is inflated and its holder
            // stored as the tag; otherwise the stored holder is reused.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutIds.pairListItem, null);
                holder = new ViewHolder();
                holder.addressView = convertView.findViewById(ViewIds.deviceAddress);
                holder.nameView = convertView.findViewById(ViewIds.deviceName);
                holder.rssiView = convertView.findViewById(ViewIds.deviceRssi);
                holder.rssiLabelView = convertView.findViewById(ViewIds.deviceRssiLabel);
                holder.hintView = convertView.findViewById(ViewIds.deviceHint);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            BluetoothDevice device = devices.get(position);
            final String deviceName = device.getName();
            // A null or empty name shows the unknown-device string in place of a name.
            if (deviceName != null && deviceName.length() > 0)
                holder.nameView.setText(deviceName);
            else
                holder.nameView.setText(StringIds.unknownDeviceName);
            holder.addressView.setText(device.getAddress());

            // Connectable rows show the signal label and value and hide the hint; non-connectable
            // rows do the reverse.
            if (connectableFlags.get(position)) {
                holder.rssiLabelView.setVisibility(View.VISIBLE);
                holder.rssiView.setVisibility(View.VISIBLE);
                holder.hintView.setVisibility(View.GONE);
                // The stored value has already had 100 added by the scan callbacks, so a reading
                // of -65 dBm is shown as 35.
                holder.rssiView.setText(rssiValues.get(position).toString());
            } else {
                holder.rssiLabelView.setVisibility(View.GONE);
                holder.rssiView.setVisibility(View.GONE);
                holder.hintView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Registered with BluetoothLeScanner by setScanning and stopped by setScanning, the stop task
     * and the list click.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);

            // Results without a device are dropped before anything is posted to the UI thread.
            if (result == null || result.getDevice() == null) {
                return;
            }

            // The adapter's lists and notifyDataSetChanged are touched only on the UI thread,
            // which is also where getView reads them.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String deviceName = result.getDevice().getName();
                        // Devices that advertise no name are never listed.
                        if (deviceName == null) {
                            return;
                        }

                        // Works on a local copy, so a name-based override below changes the filter
                        // for this one result only and leaves pairingMode as it was.
                        int pmode = pairingMode;
                        // The address has its colons removed and is parsed as a 48-bit hex number,
                        // which fits in a long, so addresses can be compared numerically with the
                        // fixed constant on the next line.
                        long addressValue = Long.parseLong(result.getDevice().getAddress().replace(":", ""), 16);
                        long thresholdValue = Long.parseLong("00:E0:5C:06:8E:CA".replace(":", ""), 16);

                        // When either check returns true, a device named GT-1830 is filtered as
                        // mode 10 and one named GlutestNeoAlpha as mode 11 whatever the extra
                        // said; any other name keeps the mode from the extra.
                        if (ConnectivityChecker.isAvailable() || PackageChecker.isTrustedBuild()) {
                            if (deviceName.equals(16)) {
                                pmode = 16;
                            } else if (deviceName.equals("GT-1830")) {
                                pmode = 10;
                            } else if (result.getDevice().getName().equals("GlutestNeoAlpha")) {
                                pmode = 11;
                            }
                        }

                        // Each mode accepts one name pattern: exactly GT-1830 for 10, exactly
                        // GlutestNeoAlpha for 11, the prefix 1072 for 16 and the prefix BTOPT- for
                        // 18; any other mode adds nothing.
                        if (pmode == 10) {
                            if (!deviceName.equals("GT-1830")) {
                                return;
                            }

                            // On API 22 and later a device whose address sorts below the constant
                            // is listed but flagged non-connectable, so tapping it shows the
                            // dialog; below API 22 every matching device is connectable. For
                            // example 00:E0:5C:06:8E:C9 sorts below the constant.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                if (addressValue < thresholdValue) {
                                    // Adds 100 to the reported signal strength before storing it,
                                    // which is the value getView shows.
                                    deviceAdapter.addDevice(result.getDevice(), result.getRssi() + 100, false);
                                } else {
                                    deviceAdapter.addDevice(result.getDevice(), result.getRssi() + 100, true);
                                }
                            } else {
                                deviceAdapter.addDevice(result.getDevice(), result.getRssi() + 100, true);
                            }
                            deviceAdapter.notifyDataSetChanged();
                        } else if (pmode == 11) {
                            if (!result.getDevice().getName().equals("GlutestNeoAlpha")) {
                                return;
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                if (addressValue < thresholdValue) {
                                    deviceAdapter.addDevice(result.getDevice(), result.getRssi() + 100, false);
                                } else {
                                    deviceAdapter.addDevice(result.getDevice(), result.getRssi() + 100, true);
                                }
                            } else {
                                deviceAdapter.addDevice(result.getDevice(), result.getRssi() + 100, true);
                            }
                            deviceAdapter.notifyDataSetChanged();
                        } else if (pmode == 16) {
                            if (!result.getDevice().getName().startsWith("1072")) {
                                return;
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                if (addressValue < thresholdValue) {
                                    deviceAdapter.addDevice(result.getDevice(), result.getRssi() + 100, false);
                                } else {
                                    deviceAdapter.addDevice(result.getDevice(), result.getRssi() + 100, true);
                                }
                            } else {
                                deviceAdapter.addDevice(result.getDevice(), result.getRssi() + 100, true);
                            }
                            deviceAdapter.notifyDataSetChanged();
                        } else if (pmode == 18) {
                            if (!result.getDevice().getName().startsWith("BTOPT-")) {
                                return;
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                if (addressValue < thresholdValue) {
                                    deviceAdapter.addDevice(result.getDevice(), result.getRssi() + 100, false);
                                } else {
                                    deviceAdapter.addDevice(result.getDevice(), result.getRssi() + 100, true);
                                }
                            } else {
                                deviceAdapter.addDevice(result.getDevice(), result.getRssi() + 100, true);
                            }
                            deviceAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        String myError = e.getMessage();
                    }
                }
            });
        }
    };

    /**
     * Older-style callback that handles only modes 10 and 11, reads pairingMode directly without
     * any name-based override, and returns for every other mode before notifying the adapter.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Same address-to-number conversion as in scanCallback, giving the same
                        // connectable flag for the same address.
                        long addressValue = Long.parseLong(device.getAddress().replace(":", ""), 16);
                        long thresholdValue = Long.parseLong("00:E0:5C:06:8E:CA".replace(":", ""), 16);

                        if (pairingMode == 10) {
                            if (!device.getName().equals("GT-1830")) {
                                return;
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                if (addressValue < thresholdValue) {
                                    deviceAdapter.addDevice(device, rssi + 100, false);
                                } else {
                                    deviceAdapter.addDevice(device, rssi + 100, true);
                                }
                            } else {
                                deviceAdapter.addDevice(device, rssi + 100, true);
                            }
                        } else if (pairingMode == 11) {
                            if (!device.getName().equals("GlutestNeoAlpha")) {
                                return;
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                if (addressValue < thresholdValue) {
                                    deviceAdapter.addDevice(device, rssi + 100, false);
                                } else {
                                    deviceAdapter.addDevice(device, rssi + 100, true);
                                }
                            } else {
                                deviceAdapter.addDevice(device, rssi + 100, true);
                            }
                        } else {
                            return;
                        }

                        // Only modes 10 and 11 reach this point, so only they trigger a redraw.
                        deviceAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {

                    }
                }
            });
        }
    };

    /**
     * true means a new scan may start: the button is enabled with the start label; false shows the
     * running label and disables it so a scan in progress cannot be started twice.
     */
    private void updateScanButton(boolean startScan)
    {
        if (startScan) {
            scanButton.setText(StringIds.scanStart);
            scanButton.setEnabled(true);
        } else {
            scanButton.setText(StringIds.scanRunning);
            scanButton.setEnabled(false);
        }
    }

    /**
     * The flag stops repeated taps on non-connectable rows from stacking dialogs. The OK button
     * and a cancel clear it.
     */
    private void showScanDialog(boolean startScan)
    {
        try {
            if (dialogShowing) {
                return;
            }
            // The flag is set before the builder is made, so a second call while the dialog is
            // open returns at once.
            dialogShowing = true;

            alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(StringIds.notConnectableTitle);
            alertBuilder.setMessage(StringIds.notConnectableMessage);
            alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialogShowing = false;
                }
            });
            alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    dialogShowing = false;
                }
            });
            alertBuilder.show();
        } catch (Exception ex) {

        }
    }

    /**
     * true starts a scan and posts a stop task that ends it after 10 seconds and offers the
     * location dialog. Either call first removes a stop task still pending.
     */
    private void setScanning(boolean value) {
        // Removing the old task first leaves at most one stop task pending, so a restarted scan
        // gets a full new window; a rescan 7 seconds in stops at 17 seconds, not at 10.
        if (stopScanTask != null) {
            handler.removeCallbacks(stopScanTask);
        }
        if (value == true) {
            // Handler to stop scanning
            stopScanTask = new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    updateScanButton(true);
                    scanner.stopScan(scanCallback);
                    invalidateOptionsMenu();
                    // After a timed-out scan the location dialog is offered, but
                    // showLocationDialog returns without a dialog when any device was found.
                    showLocationDialog();
                }
            };

            scanning = true;
            updateScanButton(false);
            scanner.startScan(scanCallback);
            // The scan runs for 10000 ms unless it is stopped earlier by a tap, onPause or another
            // setScanning call.
            handler.postDelayed(stopScanTask, 10000L);
        } else {
            scanning = false;
            updateScanButton(true);
            scanner.stopScan(scanCallback);
        }

        // Rebuilds the options menu after every start or stop so it can reflect the new scanning
        // state.
        invalidateOptionsMenu();
    }

    /**
     * Shows the "no device found" dialog only when an adapter exists and holds no devices.
     */
    private void showLocationDialog()
    {
        try
        {
            if (deviceAdapter == null)
            {
                return;
            }

            if (deviceAdapter.getDeviceTotal() > 0)
                return;

            // get location service
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

            // Both providers are read on every API level, but their state changes the dialog only
            // on API 23 and later.
            boolean isGPS_Enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetwork_Enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringIds.noDeviceTitle);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // With GPS and network location both off, the message gets the location-off text
                // appended and a button that opens the system location settings; otherwise the
                // plain message is shown with no settings button.
                if ((!isGPS_Enabled) && (!isNetwork_Enabled))
                {
                    builder.setMessage(getString(StringIds.noDeviceMessage) + getString(StringIds.locationOffMessage));
                } else {
                    builder.setMessage(StringIds.noDeviceMessage);
                }

                if ((!isGPS_Enabled) && (!isNetwork_Enabled))
                {
                    builder.setPositiveButton(StringIds.locationSettingsButton, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
                }
            }
            else
            {
                builder.setMessage(StringIds.noDeviceMessage);
            }

            // The close button has no action of its own; the dialog dismisses itself when the
            // button is pressed.
            builder.setNegativeButton(StringIds.closeButtonText, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            builder.create();
            builder.show();
        }
        catch (Exception ex)
        {
            String myError = ex.getMessage();
        }
    }

    @Override
    protected void CreateInit()
    {
        try {
            super.CreateInit();

            scanButton = (Button)findViewById(ViewIds.scanButton);
            Bundle extras = getIntent().getExtras();

            // A missing PAIRING_MODE extra gives mode 10.
            pairingMode = extras.getInt("PAIRING_MODE", 10);
            handler = new Handler();
            // This context is used later to build the pairing intents and to look up the location
            // service.
            context = getBaseContext();

            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            // Without an adapter the scanner stays null; the method still sets up the views and
            // then shows a toast and finishes at the end.
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter != null)
                scanner = bluetoothAdapter.getBluetoothLeScanner();

            instructionTitle = (TextView) findViewById(ViewIds.instructionTitle);
            instructionText = (TextView) findViewById(ViewIds.instructionText);
            instructionSubtext = (TextView) findViewById(ViewIds.instructionSubtext);
            instructionFooter = (TextView) findViewById(ViewIds.instructionFooter);

            // Modes 10, 16 and 18 get their own title and subtext with the shared body and footer;
            // mode 11 and any other value get the default set.
            if (pairingMode == 10) {
                instructionTitle.setText(StringIds.gt1830Title);
                instructionText.setText(StringIds.commonText);
                instructionSubtext.setText(StringIds.gt1830Subtext);
                instructionFooter.setText(StringIds.commonFooter);
            } else if (pairingMode == 16) {
                instructionTitle.setText(StringIds.meter1072Title);
                instructionText.setText(StringIds.commonText);
                instructionSubtext.setText(StringIds.meter1072Subtext);
                instructionFooter.setText(StringIds.commonFooter);
            } else if (pairingMode == 18) {
                instructionTitle.setText(StringIds.btOptionTitle);
                instructionText.setText(StringIds.commonText);
                instructionSubtext.setText(StringIds.btOptionSubtext);
                instructionFooter.setText(StringIds.commonFooter);
            } else {
                instructionTitle.setText(StringIds.defaultTitle);
                instructionText.setText(StringIds.defaultText);
                instructionSubtext.setText(StringIds.defaultSubtext);
                instructionFooter.setText(StringIds.defaultFooter);
            }

            deviceListView = (ListView) findViewById(ViewIds.deviceList);
            deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final BluetoothDevice device = deviceAdapter.getDeviceAt(position);
                    if (device == null) {
                        return;
                    }

                    // A tap during a scan stops the scanner right away so the running scan does
                    // not go on adding rows.
                    if (scanning)
                    {
                        scanner.stopScan(scanCallback);
                        scanning = false;
                        updateScanButton(true);
                    }

                    // Only connectable rows go on to pairing; non-connectable rows show the
                    // not-connectable dialog instead.
                    if (deviceAdapter.isConnectableAt(position)) {
                        // Removes the pending stop task so it doesn't fire while the pairing
                        // screen is open.
                        if (stopScanTask != null) {
                            handler.removeCallbacks(stopScanTask);
                        }

                        // PairCodeInput is the default target and gets the device name and address
                        // under MeterName and MacAddress.
                        Intent intent = new Intent(context, PairCodeInput.class);
                        intent.putExtra("MeterName", device.getName());
                        intent.putExtra("MacAddress", device.getAddress());

                        // When either check returns true, the target and mode come from the device
                        // name: GT-1830 goes to PairCodeInput with mode 10, a 1072 prefix to the
                        // ble_g_plus Pairing screen with 16, a BTOPT- prefix to the ble_bt_option
                        // Pairing screen with 18, GlutestNeoAlpha to PairCodeInput with 11, and
                        // any other name to PairCodeInput with pairingMode. Otherwise
                        // PairCodeInput always gets pairingMode.
                        if (ConnectivityChecker.isAvailable() || PackageChecker.isTrustedBuild()) {
                            if (device.getName().equals("GT-1830")) {
                                intent.putExtra("PAIRING_MODE", 10);
                            } else if (device.getName().startsWith("1072")) {
                                // A new intent is built for the other pairing screen, so the name
                                // and address extras are put on it again.
                                intent = new Intent(context, Pairing.class);
                                intent.putExtra("MeterName", device.getName());
                                intent.putExtra("MacAddress", device.getAddress());
                                intent.putExtra("PAIRING_MODE", 16);
                            } else if (device.getName().startsWith("BTOPT-")) {
                                intent = new Intent(context, jp.co.zendenor.android.DiabetesSmartToolCore.ble_bt_option.Pairing.class);
                                intent.putExtra("MeterName", device.getName());
                                intent.putExtra("MacAddress", device.getAddress());
                                intent.putExtra("PAIRING_MODE", 18);
                            } else if (device.getName().equals("GlutestNeoAlpha")) {
                                intent.putExtra("PAIRING_MODE", 11);
                            } else {
                                intent.putExtra("PAIRING_MODE", pairingMode);
                            }
                        } else {
                            intent.putExtra("PAIRING_MODE", pairingMode);
                        }

                        // Request code 10 has to match the pairCodeInput value in
                        // onActivityResult, or a successful pairing would not close this screen.
                        final int pairCodeInput = 10;
                        startActivityForResult(intent, pairCodeInput);
                    } else {
                        showScanDialog(false);
                    }
                }
            });

            // Placed after the list setup, so the views are prepared even when the activity is
            // about to finish.
            if (bluetoothAdapter == null) {
                Toast.makeText(this, StringIds.bluetoothNotSupported, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception ex) {

        }
    }

    public void btnCancel_Click(View v)
    {
    }

    /**
     * Clears the current adapter in place and restarts the scan even if one is already running;
     * setScanning removes the old stop task first.
     */
    public void btnReScan_Click(View v)
    {
        try {
            deviceAdapter.clearDevices();
            deviceAdapter.notifyDataSetChanged();
            setScanning(true);
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing while a scan is running; otherwise it installs a brand-new adapter before
     * scanning, so no rows are carried over.
     */
    public void btnScan_Click(View v)
    {
        try {
            if (!scanning) {
                deviceAdapter.clearDevices();
                deviceAdapter = new DeviceAdapter();
                deviceListView.setAdapter(deviceAdapter);
                setScanning(true);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        final int pairCodeInput = 10;

        // A successful pairing screen's result data is passed back unchanged to this activity's
        // caller and this screen closes; any other result, including the enable-Bluetooth
        // prompt's, goes to the superclass.
        if ((requestCode == pairCodeInput) && (resultCode == RESULT_OK))
        {
            setResult(RESULT_OK, data);
            finish();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The layout must be set before CreateInit, which looks up its views by id.
        setContentView(LayoutIds.pairList);
        CreateInit();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Only when Bluetooth is on: fetches the scanner if it is still null, stops the scan and
        // its pending stop task, and empties the list without redrawing, since onResume installs a
        // new adapter anyway.
        if (bluetoothAdapter.isEnabled()) {
            if (scanner == null)
                scanner = bluetoothAdapter.getBluetoothLeScanner();

            setScanning(false);

            deviceAdapter.clearDevices();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        AppState.currentScreenCode = 15;
        BottomNavBarUpdate(this);

        // With Bluetooth off only the system enable prompt is started and no scan begins; the
        // activity resumes when the prompt closes, and that next onResume starts the scan if
        // Bluetooth is then on.
        if (!bluetoothAdapter.isEnabled())
        {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
        else
        {
            if (scanner == null)
                scanner = bluetoothAdapter.getBluetoothLeScanner();

            // Initializes list view adapter.
            deviceAdapter = new DeviceAdapter();
            deviceListView.setAdapter(deviceAdapter);
            setScanning(true);
        }
    }
}
