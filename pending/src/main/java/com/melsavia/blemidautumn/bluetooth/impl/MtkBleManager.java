/*
 * Keeps one BLE link to a wearable through a vendor wearable library and Android's GATT callbacks,
 * behind a process-wide instance that init creates. A connection starts in connectDevice or
 * reconnect, and each arms a 20 s timeout. onConnectionStateChange cancels that timeout and, on
 * connect, arms a 10 s discovery timeout; enableNotifications cancels it once the command
 * characteristic is seen, and the send queue starts after that. Incoming notifications are
 * assembled into packets and forwarded to BleService, while write results drive BleSendQueue's
 * success and retry handling. All timers and the GATT close run on the main looper through one
 * shared Handler, and the callbacks share the connecting, connected, gatt and characteristics
 * fields.
 */
package com.melsavia.blemidautumn.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ble.DescriptorUuids;
import app.ble.GattUuids;
import app.ble.LocalBluetoothManager;
import ble.ProtocolUuids;
import ble.ServiceUuids;
import callback.ResultListener;
import config.ByteArrays;
import config.DebugConfig;
import config.DefaultUuids;
import config.LogConfig;
import gatt.GattCallback;
import gatt.GattCallbackRegistry;
import gatt.GattOperations;
import log.Logger;
import packet.PacketAssembler;
import queue.BaseTask;
import queue.BleSendQueue;
import queue.SendTask;
import scan.ScanListener;
import util.BluetoothUtils;
import util.Checksum;
import util.LogFileHelper;

/**
 * disConnect：没有重置状态
 */

public class MtkBleManager extends HidUtils {

    /**
     * A single thread, so each found device reaches BleService in arrival order, off the thread
     * that delivered the scan callback.
     */
    private static final ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();
    /**
     * Static and shared; counts runs of notifyRetryRunnable and is reset to 0 on disconnect, so
     * the notify off/on cycle runs at most once per connection.
     */
    private static int notifyRetryCount = 0;
    /**
     * Every timeout, retry and close in this class is posted here, so they run on the main thread
     * one at a time.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static flag read by reconnect; while it is false, a disconnect or a timeout never starts a
     * new connection attempt.
     */
    private static boolean autoReconnect = false;
    /**
     * Set when the link reports connected and cleared on disconnect; GATT reads, writes and
     * setNotify do nothing while it is null.
     */
    private BluetoothGatt gatt = null;
    private BluetoothGattCharacteristic batteryCharacteristic = null;
    private BluetoothGattDescriptor clientConfigDescriptor = null;
    private ResultListener stateListener = null;
    /**
     * Client config value that is written to the battery characteristic's descriptor; the
     * initializer below fills it.
     */
    private byte[] notifyValue = new byte[2];
    /**
     * Reconnect attempts since the last connection state callback; connectTimeoutRunnable allows
     * another reconnect only while it is 0.
     */
    private int reconnectCount = 0;
    private boolean unusedFlag = false;
    private boolean connectedFlag=false;
    private static MtkBleManager instance = null;
    private boolean debugLog = true;
    /**
     * Last state passed to the listener, with -1 for none yet or disconnected; a first reading
     * other than -1 is therefore reported with notify true.
     */
    private int lastState = -1;
    private boolean connected = false;
    /**
     * Blocks connectDevice and reconnect until a state callback or a timeout clears it.
     */
    private boolean connecting = false;
    private Context context;
    private BluetoothManager bluetoothManager = null;
    private BleService bleService;
    /**
     * Characteristics of the protocol service, replaced on each service discovery;
     * getCharacteristic and the notify retry search this list, and it stays empty until discovery.
     */
    List<BluetoothGattCharacteristic> characteristics = new ArrayList<>();

    {
        // These two bytes match Android's ENABLE_NOTIFICATION_VALUE, so writing them turns on
        // notifications for the battery characteristic.
        notifyValue[0] = (byte) 0x01;
        notifyValue[1] = (byte) 0x00;
    }

    /**
     * Private, so instances come only from init; builds the GATT callback, gives it its UUID set,
     * enables it and registers it on the main looper.
     */
    private MtkBleManager(BleService bleService) {
        super(bleService);
        this.bleService = bleService;
        this.context = bleService.getApplicationContext();
        Logger.record("WearableManager init " + coms.mediatek.wearable.d_2.t().x(true, bleService, null, ByteArrays.initValue));
        if (coms.mediatek.wearable.d_2.t().w() != 1) {
            coms.mediatek.wearable.d_2.t().B();
        }
        Logger.debug("---------" + coms.mediatek.wearable.d_2.t().w());
        gattCallback = new MtkGattCallback();
        // The callback gets a sorted set of four UUIDs: the characteristic read for battery level,
        // the client config descriptor, and the protocol command and notify characteristics.
        TreeSet<UUID> callbackUuids = new TreeSet<>();
        callbackUuids.add(GattUuids.uuidThird);
        callbackUuids.add(DescriptorUuids.clientConfig);
        callbackUuids.add(ProtocolUuids.commandCharacteristic);
        callbackUuids.add(ProtocolUuids.notifyCharacteristic);
        gattCallback.setUuids(callbackUuids);
        gattCallback.setEnabled(true);
        GattCallbackRegistry.register(gattCallback, Looper.getMainLooper());
        // Assigned here as well, so the instance is visible as soon as construction ends, before
        // init stores it again.
        instance = this;


    }

    /**
     * Throws IllegalStateException until init has run; code that may run before setup should call
     * init instead.
     */
    public static MtkBleManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MTKBle is null still");
        } else {
            return instance;
        }
    }

    /**
     * Double-checked creation under the class lock. The first call builds the manager and
     * initializes LocalBluetoothManager with the application context; later calls return the
     * existing instance and ignore their argument.
     */
    public static MtkBleManager init(BleService context) {
        if (instance == null) {
            synchronized (MtkBleManager.class) {
                if (instance == null) {
                    instance = new MtkBleManager(context);
                    LocalBluetoothManager.getInstance().init(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Suppresses the notify flag when the state repeats. For example, lastState 80 and state 80
     * give onResult(80, false), while state 79 gives onResult(79, true). With no listener set,
     * lastState is not updated.
     */
    private void dispatchState(int state, boolean notify) {
        if (this.stateListener != null) {
            boolean shouldNotify = this.lastState == state ? false : notify;
            this.lastState = state;
            this.stateListener.onResult(state, shouldNotify);
        }
    }


    private MtkGattCallback gattCallback;

    /**
     * Wakes every thread waiting on the shared HidUtils lock; it is called on disconnect, so
     * waiters are released when the link drops.
     */
    private void notifyWaiters() {
        Object lock = HidUtils.syncLock;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Only the uuidThird characteristic inside the battery service counts, and its first byte goes
     * out as the state. The byte is signed, so 0x64 gives 100 and any byte above 0x7F gives a
     * negative state.
     */
    private void handleBatteryValue(BluetoothGattCharacteristic characteristic) {
        if (characteristic != null) {
            BluetoothGattService service = characteristic.getService();
            if (service != null && service.getUuid().equals(ServiceUuids.batteryService) && characteristic.getUuid().equals(GattUuids.uuidThird)) {
                byte[] value = characteristic.getValue();
                if (value != null && value.length > 0) {
                    this.dispatchState(value[0], true);
                }
            }

        }
    }


    /**
     * Packets shorter than three bytes are dropped. The address comes from the inherited
     * scanResult, not from the GATT device.
     */
    private void forwardData(UUID uuid, byte[] data) {
        if (data.length >= 3) {
            this.bleService.onDataReceived(scanResult.getAddress(), uuid.toString(), data);
        }
    }

    /**
     * The value is handled when onCharacteristicRead fires, which passes it to handleBatteryValue.
     */
    private void readBatteryLevel() {
        if (this.gatt != null && this.batteryCharacteristic != null) {
            GattOperations.getInstance().readCharacteristic(this.gatt, this.batteryCharacteristic);
        }

    }

    /**
     * Skipped when gatt or the descriptor is null, for example when discovery found no client
     * config descriptor on the battery characteristic.
     */
    private void writeClientConfig() {
        if (this.gatt != null && this.clientConfigDescriptor != null) {
            this.clientConfigDescriptor.setValue(this.notifyValue);
            GattOperations.getInstance().writeDescriptor(this.gatt, this.clientConfigDescriptor);
        }

    }

    /**
     * Receives GATT events for the link. Reads and notifications feed battery state and packet
     * assembly, write results feed the send queue, and connection changes drive the outer class's
     * timers.
     */
    private class MtkGattCallback extends GattCallback {

        @Override
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
            if (debugLog) {
                Log.d("BasGatt.CallbackImpl", "onCharacteristicRead: ");
            }

            if (characteristic != null) {
                handleBatteryValue(characteristic);
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {

            if (debugLog) {
                Log.d("BasGatt.CallbackImpl", "onCharacteristicWrite: " + Checksum.toHex(characteristic.getValue()));
            }
            // One timestamp serves the write-log lines of both the success branch and the failure
            // branch.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = formatter.format(Calendar.getInstance().getTime());
            // Status 0 is BluetoothGatt.GATT_SUCCESS.
            if (status == 0) {
                BleSendQueue.getInstance().onWriteSuccess();
                if (DebugConfig.writeLogEnabled) {
                    try {
                        Checksum.writeToFile(LogConfig.logDir,
                                new LogFileHelper().getFilePrefix() + "write.txt",
                                date + " : " +
                                        Checksum.toHex(characteristic.getValue()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Logger.i("BasGatt.CallbackImpl", "将数据" + Checksum.toHex(characteristic.getValue()) + "写入特征（UUID:" +
                        characteristic.getUuid().toString() + "）成功，等待回调响应...");
                bleService.onCharacteristicWrite(bluetoothGatt.getDevice().getAddress(), characteristic.getUuid().toString(), status, characteristic.getValue());
            } else {
                Logger.i("BasGatt.CallbackImpl", "将数据" + Checksum.toHex(characteristic.getValue()) + "写入特征（UUID:" +
                        characteristic.getUuid().toString() + "）失败，等待回调响应...");
                if (DebugConfig.writeLogEnabled) {
                    try {
                        Checksum.writeToFile(LogConfig.logDir,
                                new LogFileHelper().getFilePrefix() + "write.txt",
                                date + " : " + "写入失败" +
                                        Checksum.toHex(characteristic.getValue()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // On failure, the current task is marked for retry only while its retry count is
                // under 2: counts 0 and 1 set retry true, and 2 or more set it false. A task that
                // is not a SendTask is left untouched.
                BaseTask BleSendTask = BleSendQueue.getInstance().getCurrentTask();
                if (BleSendTask instanceof SendTask) {
                    SendTask task = (SendTask) BleSendTask;
                    if (task.getRetryCount() < 2) {
                        task.setRetry(true);
                    } else {
                        task.setRetry(false);
                    }
                }
            }

        }

        /**
         * Turns notifications on the notify characteristic off and, 200 ms later, back on, then
         * sends the service_discovered broadcast 1 s after that. The static counter lets the body
         * run once; a second run only removes itself.
         */
        private Runnable notifyRetryRunnable = new Runnable() {

            @Override
            public void run() {
                notifyRetryCount++;
                if (notifyRetryCount > 1) {
                    mainHandler.removeCallbacks(this);
                    return;
                }
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    if (characteristic.getUuid().equals(ProtocolUuids.notifyCharacteristic)) {
                        // If turning notify off fails because no gatt is held, nothing is
                        // re-enabled and no broadcast is scheduled.
                        if (setNotify(characteristic, false)) {
                            Logger.e("mtk关notify成功");
                            // Pending broadcast and retry posts are dropped, so only the broadcast
                            // scheduled after re-enabling goes out.
                            mainHandler.removeCallbacks(broadcastRunnable);
                            mainHandler.removeCallbacks(notifyRetryRunnable);
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (setNotify(characteristic, true)) {
                                        Logger.e("mtk重开notify成功");
                                    }
                                    mainHandler.postDelayed(broadcastRunnable, 1000);
                                }
                            }, 200);
                        } else {
                            Logger.e("mtk关notify失败");
                        }
                    }
                }
            }
        };


        /**
         * Tells local listeners that the services are usable, carrying connectedFlag as the
         * CONNECTED extra.
         */
        private Runnable broadcastRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.melsavia.sdk.ble.service_discovered");
                intent.putExtra("CONNECTED", connectedFlag);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        };

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // A notification whose first three bytes are 35, -1 and 0 cancels any pending notify
            // off/on cycle.
            if (value.length >= 3 && (value[0] == 35) && (value[1] == -1) && (value[2] == 0)) {
                Logger.e("收到00数据, closeNotifyRunnable移除");
                mainHandler.removeCallbacks(notifyRetryRunnable);
            }
            // getPacket's result is forwarded only when append returns true, tagged with the UUID
            // of the characteristic that delivered the last piece.
            if (PacketAssembler.getInstance().append(value)) {
                forwardData(characteristic.getUuid(), PacketAssembler.getInstance().getPacket());
            }
            Logger.debug("onCharacteristicChanged-->:  " + Checksum.toHex(value));
            // Battery notifications also arrive here, because notify was enabled on the battery
            // characteristic.
            handleBatteryValue(characteristic);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {

            Logger.e("mtk onConnectionStateChange, status = " + status + ", newState = " + newState+"--"+bluetoothGatt.getDevice().getName());
            Logger.record("mtk onConnectionStateChange, status = " + status + ", newState = " + newState+"--"+bluetoothGatt.getDevice().getName());
            // Any state callback ends the wait for a connect or disconnect result, so both
            // timeouts are cancelled and the reconnect counter starts over.
            mainHandler.removeCallbacks(connectTimeoutRunnable);
            mainHandler.removeCallbacks(disconnectTimeoutRunnable);
            reconnectCount = 0;
            String address = bluetoothGatt.getDevice().getAddress();
            // Cleared before branching, so the reconnect at the end of the disconnect branch is
            // not blocked by its own connecting check.
            connecting = false;

            //蓝牙连接状态
            if (BluetoothProfile.STATE_CONNECTED == newState) {
                gatt = bluetoothGatt;
                connectedFlag = true;
                connected = true;
                Log.i("BasGatt.CallbackImpl", "connect success");
                // Discovery must reach the command characteristic within 10 s, or
                // discoveryTimeoutRunnable resets the link and reconnects.
                mainHandler.postDelayed(discoveryTimeoutRunnable, 10000);
                bleService.onConnected(bluetoothGatt.getDevice());
            } else {
                notifyWaiters();
                notifyRetryCount = 0;
                mainHandler.removeCallbacks(notifyRetryRunnable);
                // closeGatt captures gatt before the next line sets it to null. In the other
                // order, the posted close would see null and the old GATT would stay open.
                closeGatt();
                gatt = null;
                // Resets lastState to -1 without notifying, so the next battery value after
                // reconnecting counts as a change.
                dispatchState(-1, false);
                connectedFlag = false;
                connected = false;
                bleService.onDisconnected(address);
                // Returns at once unless auto reconnect is on.
                reconnect();
            }

        }

        @Override
        public void onDescriptorRead(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            if (debugLog) {
                Log.d("BasGatt.CallbackImpl", "onDescriptorRead:");
            }

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            if (debugLog) {
                Log.d("BasGatt.CallbackImpl", "onDescriptorWrite: " + status);
            }
            // Each successful descriptor write sends its own service_discovered broadcast. Turning
            // notify off and on again therefore produces several broadcasts.
            if (status == 0) {
                Logger.e("UUID:" + descriptor.getCharacteristic().getUuid().toString() + "）set notify success");
                Intent intent = new Intent("com.melsavia.sdk.ble.service_discovered");
                intent.putExtra("CONNECTED", connectedFlag);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                Logger.e("UUID:" + descriptor.getCharacteristic().getUuid().toString() + "）set notify failure");
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt bluetoothGatt, int rssi, int status) {
            if (debugLog) {
                Log.d("BasGatt.CallbackImpl", "onReadRemoteRssi: ");
            }

        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt bluetoothGatt, int status) {
            if (debugLog) {
                Log.d("BasGatt.CallbackImpl", "onReliableWriteCompleted: ");
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            if (debugLog) {
                Logger.e("onServicesDiscovered--" + status);
            }
            // Only the protocol service's characteristics are kept; if no service matches, the
            // previous list stays in place.
            Iterator serviceIterator = bluetoothGatt.getServices().iterator();

            while (serviceIterator.hasNext()) {
                BluetoothGattService gattService =(BluetoothGattService) serviceIterator.next();
                if (gattService.getUuid().equals(ProtocolUuids.service)) {
                    Logger.e("====走新协议===" + gattService.getUuid());
                    characteristics = gattService.getCharacteristics();
                    enableNotifications(characteristics);
                }
            }

            // Battery handling is separate from the protocol service: the descriptor write, the
            // local notify enable and the level read each run only when their service,
            // characteristic or descriptor exists.
            BluetoothGattService batteryService = bluetoothGatt.getService(ServiceUuids.batteryService);
            if (batteryService != null) {
                batteryCharacteristic = batteryService.getCharacteristic(GattUuids.uuidThird);
                if (batteryCharacteristic != null) {
                    Log.d("BasGatt.CallbackImpl", "mBatteryLevel = " + batteryCharacteristic.getUuid());

                    clientConfigDescriptor = batteryCharacteristic.getDescriptor(DescriptorUuids.clientConfig);
                    List descriptors = batteryCharacteristic.getDescriptors();
                    if (descriptors != null) {
                        Log.d("BasGatt.CallbackImpl", "list = " + descriptors.size());
                        Iterator descriptorIterator = descriptors.iterator();

                        while (descriptorIterator.hasNext()) {
                            Log.d("BasGatt.CallbackImpl", "desc = " + ((BluetoothGattDescriptor) descriptorIterator.next()).getUuid());
                        }
                    }
                }

                if (clientConfigDescriptor != null) {
                    writeClientConfig();
                } else {
                    Log.e("BasGatt.CallbackImpl", "mClientCharConfig = null");
                }

                if (batteryCharacteristic != null) {
                    if (gatt != null) {
                        Log.d("BasGatt.CallbackImpl", "setCharacteristicNotification" + batteryCharacteristic.getUuid());
                        // Enables local delivery of battery notifications on the phone side; the
                        // descriptor write above enables them on the device.
                        gatt.setCharacteristicNotification(batteryCharacteristic, true);
                    }

                    readBatteryLevel();
                } else {
                    Log.e("BasGatt.CallbackImpl", "mBatteryLevel = null");
                }
            } else {
                Log.e("BasGatt.CallbackImpl", "bas = null");
            }

        }

        /**
         * Acts on the given list after the delay. The notify characteristic gets notifications
         * enabled. The command characteristic marks the device ready: the discovery timeout is
         * cancelled, BleService.onDeviceReady is called and the send queue starts 1 s later.
         * Without a command characteristic, the discovery timeout still fires.
         */
        public void enableNotifications(final List<BluetoothGattCharacteristic> characteristics) {
            // Waits 2 s on the main looper before any descriptor is written.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

            for (BluetoothGattCharacteristic characteristic : characteristics) {
                if (ProtocolUuids.notifyCharacteristic.equals(characteristic.getUuid())) {
                    setNotify(characteristic, true);

                } else if (ProtocolUuids.commandCharacteristic.equals(characteristic.getUuid())) {
                    Logger.e("connect success（UUID:" + characteristic.getUuid().toString() + "）");
                    // Finding the command characteristic is what counts as a finished connection,
                    // so the 10 s discovery timer stops here.
                    mainHandler.removeCallbacks(discoveryTimeoutRunnable);
                    bleService.onDeviceReady(scanResult.getAddress(), characteristic.getUuid(), true);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Starts about 3 s after discovery: 2 s before the loop runs, plus
                            // this 1 s.
                            BleSendQueue.getInstance().start();
                        }
                    }, 1000);

                }
            }
                }
            }, 2000);
        }

        /**
         * Writes the enable or disable notification value to the client config descriptor of the
         * characteristic. Returns false only when no GATT is held.
         */
        public boolean setNotify(BluetoothGattCharacteristic bluetoothGattCharacteristic, boolean bool) {
            if (gatt != null) {
                Logger.debug("mgattmgattmgattmgattmgatt" + gatt.setCharacteristicNotification(bluetoothGattCharacteristic, bool));
                List<BluetoothGattDescriptor> descriptors = bluetoothGattCharacteristic.getDescriptors();
                // Only client config descriptors are written. A characteristic without one gets
                // just the local setCharacteristicNotification and still returns true.
                if ((descriptors != null) && (descriptors.size() > 0)) {
                    for (BluetoothGattDescriptor descriptor : descriptors) {
                        if (!DescriptorUuids.clientConfig.equals(descriptor.getUuid())) {
                            continue;
                        }
                        descriptor.setValue(bool ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        GattOperations.getInstance().writeDescriptor(gatt, descriptor);
                        Logger.debug(bluetoothGattCharacteristic.getUuid() + "=====================" + true);
                    }
                }
                return true;
            } else {
                Logger.debug("setCharacteristicNotification:mGatt==null");
                return false;
            }
        }


    }


    /**
     * The close is posted to the main looper, and acts on the gatt held when the post is queued.
     */
    public void closeGatt() {
        final BluetoothGatt toClose = gatt;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null capture means no gatt was held when closeGatt ran, so nothing is closed
                // or released.
                if (toClose != null) {
                    toClose.close();
                    releaseGatt(toClose);
                }
            }
        });
    }

    /**
     * Uses the address of the current scanResult and returns false when none is set.
     */
    @Override
    public synchronized boolean connect() {
        if (scanResult == null) {
            return false;
        }
        return connectDevice(scanResult.getAddress());
    }

    /**
     * Refuses while an attempt is pending, when no device is selected or when Bluetooth is off.
     * Otherwise it cancels earlier timers, arms a 20 s connect timeout and returns true without
     * waiting for the result. The device comes from addr, while the log shows scanResult's name.
     */
    public synchronized boolean connectDevice(String addr) {
        boolean result = true;
        if (connecting || scanResult == null) {
            Logger.e("有设备正在连接: " + connecting + "/mWristBand==null?:" + (scanResult == null));
            Logger.recordError("有设备正在连接: " + connecting + "/mWristBand==null?:" + (scanResult == null));
            return false;
        } else if (!BluetoothUtils.isBluetoothEnabled(bleService)) {
            Logger.e("蓝牙不可用");
            connecting = false;
            return false;
        } else {
            Logger.record("wearableManager远端设备连接中--" + addr + "===" + scanResult.getName());
            BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
            coms.mediatek.wearable.d_2.t().A(bluetoothDevice);
            bleService.onConnecting();
            connecting = true;
            connected = false;
            // Cancelled first, so a timer left from an earlier attempt cannot fire into this one.
            mainHandler.removeCallbacks(connectTimeoutRunnable);
            mainHandler.removeCallbacks(discoveryTimeoutRunnable);
            mainHandler.removeCallbacks(reconnectRunnable);
            mainHandler.postDelayed(connectTimeoutRunnable, 20000);
            coms.mediatek.wearable.d_2.t().p();
            return result;
        }
    }

    /**
     * Runs when no state callback arrives within 20 s. With reconnectCount at 0, one reconnect is
     * scheduled 1 s later, and reconnect raises the count to 1. A second timeout then gives up and
     * resets the count to 0.
     */
    private Runnable connectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            connecting = false;
            connected = false;
            resetConnection();
            Logger.e("没有收到系统onConnectionStateChange回调");
            Logger.record("没有收到系统onConnectionStateChange回调");
            if (gatt != null && bluetoothManager != null) {
                Logger.e("BluetoothManager状态：" + bluetoothManager.getConnectionState(gatt.getDevice(), BluetoothGatt.GATT));
            }
            bleService.onConnectTimeout();

            if (reconnectCount < 1) {
                mainHandler.postDelayed(reconnectRunnable, 1000);
            } else {
                Logger.e("重连次数超出了设定限制，不重连了");
                Logger.record("重连次数超出了设定限制，不重连了");
                reconnectCount = 0;
            }
        }
    };

    /**
     * Clears both flags and logs the system's view of the link when gatt and bluetoothManager are
     * set; it never schedules a reconnect.
     */
    private Runnable disconnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            connecting = false;
            connected = false;
            Logger.e("断连没有收到系统onConnectionStateChange回调");
            Logger.record("断连没有收到系统onConnectionStateChange回调");
            if (gatt != null && bluetoothManager != null) {
                Logger.e("BluetoothManager状态：" + bluetoothManager.getConnectionState(gatt.getDevice(), BluetoothGatt.GATT));
            }
        }
    };

    /**
     * Fires when the command characteristic is not found within 10 s of connecting. It resets the
     * link and schedules a reconnect after 1 s, whatever reconnectCount is.
     */
    private Runnable discoveryTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            connecting = false;
            connected = false;
            resetConnection();
            Logger.e("没有获取到特征值");
            Logger.record("没有获取到特征值");
            mainHandler.postDelayed(reconnectRunnable, 1000);
        }
    };

    /**
     * Cancels the disconnect timeout and drops queued send tasks, so they do not carry over to the
     * next connection.
     */
    public void resetConnection() {
        mainHandler.removeCallbacks(disconnectTimeoutRunnable);
        Logger.e("mtk代码断连...");
        Logger.record("mtk代码断连...");
        coms.mediatek.wearable.d_2.t().r();
        BleSendQueue.getInstance().clear();
    }

    /**
     * Goes ahead only when no attempt is pending, auto reconnect is on and the device obtained
     * below is non-null. Each attempt raises reconnectCount and arms a fresh 20 s timeout.
     */
    public void reconnect() {
        if (connecting) {
            Logger.e("mtk重连，但有设备正在连接......");
            Logger.record("mtk重连，但有设备正在连接......");
            return;
        }
        if (!autoReconnect) {
            return;
        }
        BluetoothDevice bluetoothDevice = coms.mediatek.wearable.d_2.t().u();
        Logger.e("wearableManager远端设备" + bluetoothDevice);
        if (bluetoothDevice == null) {
            // With no device, connecting stays false and no timer is armed, so reconnecting stops
            // here.
            connecting = false;
        } else {
            connecting = true;
            connected = false;
            reconnectCount++;
            Logger.e("wearableManager远端设备连接中--" + bluetoothDevice.getName() + "/" + bluetoothDevice.getAddress());
            Logger.record("wearableManager远端设备连接中--" + bluetoothDevice.getName() + "/" + bluetoothDevice.getAddress());
            mainHandler.removeCallbacks(connectTimeoutRunnable);
            mainHandler.removeCallbacks(discoveryTimeoutRunnable);
            mainHandler.removeCallbacks(reconnectRunnable);
            mainHandler.postDelayed(connectTimeoutRunnable, 20000);
            bleService.onConnecting();
            coms.mediatek.wearable.d_2.t().p();
        }
    }

    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.e("准备去重连");
            Logger.record("准备去重连");
            reconnect();
        }
    };
    /**
     * onDeviceFound hands each device to BleService on callbackExecutor, passing 0, a new one-byte
     * array and 0 as the other arguments; the other callbacks ignore their events.
     */
    private ScanListener scanListener = new ScanListener() {

        @Override
        public void onDeviceChanged(BluetoothDevice dev) {

        }

        @Override
        public void onDeviceFound(final BluetoothDevice dev) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("-----------" + dev.getName());
                    Logger.debug(dev.getAddress() + "=====" + dev.getName());
                    bleService.onDeviceFound(dev, 0,  new byte[1], 0);
                }
            });

        }

        @Override
        public void onStatusChanged(int status) {

        }

        @Override
        public void onStateChanged(int state, int value) {

        }
    };

    /**
     * Returns quietly when not connected or when the UUID is not in the discovered list; the
     * outcome arrives later in onCharacteristicWrite.
     */
    public void writeCharacteristic(UUID uuid, byte[] data) {
        try {
            BluetoothGattCharacteristic character = getCharacteristic(uuid);
            if (gatt == null || character == null) {
                Logger.i("MTKBle", "mGatt==null?:" + (gatt == null) + "/characteristic==null?:" + (character == null));
                return;
            }
            // 1 is Android's WRITE_TYPE_NO_RESPONSE.
            character.setWriteType(1);
            character.setValue(data);
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String j = simpleDateFormat1.format(Calendar.getInstance().getTime());
            GattOperations.getInstance().writeCharacteristic(gatt, character);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search of the discovered characteristics. It returns the first one with a matching
     * UUID, or null when none matches, the list is empty or iteration throws.
     */
    @Override
    public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {

        try {
            Iterator iterator = characteristics.iterator();

            BluetoothGattCharacteristic characteristic;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                characteristic = (BluetoothGattCharacteristic) iterator.next();
            }
            while (!characteristic.getUuid().equals(uuid));

            return characteristic;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MTKBle", "getCharacteristic-->Exception");
            return null;
        }
    }

    /**
     * After the parent's handling, cancels the disconnect timeout and drops queued sends; gatt and
     * the connection flags change only when onConnectionStateChange reports the disconnect.
     */
    @Override
    public void disconnect(String address, boolean flag) {

        super.disconnect(address, flag);
        mainHandler.removeCallbacks(disconnectTimeoutRunnable);
        Logger.e("mtk代码断连...");
        Logger.record("==============mtk代码断连...");
        coms.mediatek.wearable.d_2.t().r();
        BleSendQueue.getInstance().clear();
    }

    /**
     * The write goes through only if DefaultUuids.writeUuid is among the discovered
     * characteristics; otherwise it is skipped.
     */
    public void writeToDefault(byte[] data) {
        this.writeCharacteristic(DefaultUuids.writeUuid, data);
    }

    /**
     * Checked each time reconnect runs. Turning it off also stops reconnects already scheduled,
     * but not an attempt already under way.
     */
    @Override
    public void setAutoReconnect(boolean enabled) {

        autoReconnect = enabled;
    }

    /**
     * True from the connected state callback until a disconnect callback, a timeout or the start
     * of a new attempt clears it.
     */
    @Override
    public boolean isConnected() {

        return connected;
    }

}
