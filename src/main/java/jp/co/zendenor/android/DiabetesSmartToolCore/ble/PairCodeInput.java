/*
 * Pairs a Bluetooth LE meter through a code the user types in. CreateInit stops the background BLE
 * service, then connect drops any old bond and opens GATT to the given address.
 * onServicesDiscovered picks one characteristic for both notifications and writes, then requests
 * bonding. Pressing the send button injects a 0xBF frame into processReceived. processReceived
 * reassembles notification chunks into frames and answers 0xBF with a 0xB0 frame and 0xB1 with a
 * 0xB2 frame, both carrying the code. A 0xB3 frame ends the exchange. Every outcome goes through
 * showResultDialog, which lets only the first result show a dialog.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

import glucose.AppLog;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import app.meter2.BleProtocolCodec;
import app.meter2.MeterSession;
import app.meter2.ServiceController;

@SuppressWarnings({"deprecation", "BooleanMethodIsAlwaysInverted"})
public class PairCodeInput extends BaseActivity4 {

    private enum PairingState {
	    START,
	    BF_RECV,
	    B0_SEND,
	    B1_RECV,
	    B2_SEND,
	    B3_RECV,
    }

    // Records the last pairing step reached. It is static, so it is shared by all instances of the
    // activity.
    private static PairingState state;

    Context context;
    Handler handler;

    private TextView messageView;
    
    private LinearLayout instructionLayout;
    private LinearLayout codeLayout;

    private Button primaryButton;
    private Button secondaryButton;

    private ImageView stepImage1;
    private ImageView stepImage2;
    private ImageView stepImage3;
    private ImageView stepImage4;

    private BluetoothAdapter bluetoothAdapter;

    // Package-visible so DialogClickListener can disconnect and close it. connect replaces it and
    // onDestroy nulls it.
    BluetoothGatt gatt;

    // Reassembles notification chunks into one frame. receiveLength counts the valid bytes and is
    // reset to 0 whenever a frame is taken out or the buffer overflows.
    private byte[] receiveBuffer = new byte[10000];
    private int receiveLength = 0;

    private EditText codeInput;

    private String logTag;
    private MeterSession sessionLog;
    
    // Static so DialogClickListener can reach it through the class. It is assigned in CreateInit.
    static SharedPreferences preferences;
	
    private BluetoothGattCharacteristic txCharacteristic;

    String meterName;
    String macAddress;
	String masterMacAddress;
	
	// Guard that lets only the first success or failure report post a dialog. Later GATT errors or
	// disconnects are ignored.
	private boolean dialogShown;
	
	// Set by btnPassSend_Click and cleared once a 0xBF frame is handled. While it is false,
	// incoming 0xBF chunks are dropped.
	private boolean passSendClicked; 
	
	// Read from PAIRING_MODE with a default of 10. It only decides which step images onResume
	// shows.
	private int pairingMode;

	// Prefixes the codec's log text with the current time and writes it to logTag. Errors are
	// swallowed so logging cannot interrupt the exchange.
	private void logSent(byte[] data, String message) {
	    try {
	    	BleProtocolCodec codec = new BleProtocolCodec();
	        String s = ServiceController.currentTimeText() + " " + codec.toLogText("S:", data) + " " + message;
	    	ServiceController.writeLog(logTag, true, s);
	    } catch (Exception ex) {
	    }
	}
	
	private void logReceived(byte[] data, String message) {
	    try {
	    	BleProtocolCodec codec = new BleProtocolCodec();
	        String s = ServiceController.currentTimeText() + " " + codec.toLogText("R:", data) + " " + message;
	    	ServiceController.writeLog(logTag, true, s);
	    } catch (Exception ex) {
	    }
	}
	
	private void logMessage(String message){
	    try {
	    	String s = ServiceController.currentTimeText() + " " + message;
	    	ServiceController.writeLog(logTag, true, s);
	    } catch (Exception ex) {
	    }
	}
	
	// Calls BluetoothDevice.removeBond through reflection. An empty address returns at once. A
	// null address or a failed call throws, and the exception is ignored.
	final void removeBond(String address) {
		try {
			if(address.length() == 0)
				return;

			BluetoothDevice dev = bluetoothAdapter.getRemoteDevice(address);
			Method m = dev.getClass().getMethod("removeBond",(Class[]) null);
	        m.invoke(dev, (Object[]) null);
	    }
	    catch ( Exception e ) {
	    }
	}
	
	// BleDispLog defaults to 2. Only the value 1 turns protocol logging on.
	private boolean isDispLogEnabled() {
    	try {
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		return prefs.getInt("BleDispLog", 2) == 1;
    	} catch (Exception e) {
	    	return false;
	    }
	}

	// Closes any earlier GATT and waits 2 s before reconnecting. It removes the bond before
	// connecting; bonding is requested again in onServicesDiscovered. The call blocks the calling
	// thread for those 2 s.
	private void connect() {
		try {
			if (bluetoothAdapter == null)
		        return;

		    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
		    if (device == null)
	            return;
		    		    
		    if (gatt != null) {
		    	gatt.close();
		    	gatt = null;
			    try {Thread.sleep(2000);} catch (Exception ex) {}
		    }

		    removeBond(macAddress);

		    sessionLog = new MeterSession();
		    sessionLog.setup(bluetoothAdapter.getAddress(), macAddress);
		    
	        // autoConnect is true, so the connection is set up whenever the device becomes
	        // reachable rather than failing fast.
	        gatt = device.connectGatt(this, true, gattCallback);
		}
	    catch (Exception ex) {
		}
	}

	// These callbacks run off the main thread, so results reach the UI only by posting through
	// handler in showResultDialog.
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
	    @Override
	    public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
	    	try {
	            // Any non-success status ends pairing as failed, whatever the new state is.
	            if (status != BluetoothGatt.GATT_SUCCESS) {
	            	showResultDialog(false);
	            	return;
	        	}

	            switch (newState) {
	            case BluetoothProfile.STATE_CONNECTED:
		            if (!gatt.discoverServices()) {
		            	showResultDialog(false);
		            	return;
		            }
	                break;	                
	            // This also fires after DialogClickListener disconnects. By then dialogShown is
	            // already true, so no second dialog appears.
	            case BluetoothProfile.STATE_DISCONNECTED:
	            	showResultDialog(false);
	                break;	                
	            }
	    	}
	    	catch (Exception ex) {
			}
	    }

	    @Override
	    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
	    	try {
	        	if (status == BluetoothGatt.GATT_SUCCESS) {
		            // Meter type 3 uses the notify characteristic and every other type uses the
		            // report characteristic. The chosen one also serves as the write target. A
		            // missing service throws, which the catch turns into a failure dialog.
		            if (ServiceController.getMeterType(macAddress) == 3) {
		            	txCharacteristic = gatt.getService(BleGattUuids.mainServiceUuid).getCharacteristic(BleGattUuids.notifyCharUuid);
		            }
		            else {
		            	txCharacteristic = gatt.getService(BleGattUuids.mainServiceUuid).getCharacteristic(BleGattUuids.reportCharUuid);
		            }
	                setNotification(txCharacteristic, true);
	                // Bonding is requested only after notifications are enabled on the
	                // characteristic.
	                bluetoothAdapter.getRemoteDevice(macAddress).createBond();

	            }
	            else {
	            	showResultDialog(false);
	            	return;
	            }   	        	
	    	}
	    	catch (Exception ex) {
            	showResultDialog(false);
			}
	    }

	    @Override
	    public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
		    try {
	            if (status == BluetoothGatt.GATT_SUCCESS)
	            	onCharacteristicReceived(characteristic);
	            else
	            	showResultDialog(false);
		    } catch (Exception x) {
            	showResultDialog(false);
		    }
	    }
	    
	    @Override
	    public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
	    }

	    @Override
	    public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
	    	// Has no try of its own; onCharacteristicReceived swallows any exception from
	    	// processReceived.
	    	onCharacteristicReceived(characteristic);
	    }
	};

	public void onCharacteristicReceived(BluetoothGattCharacteristic characteristic) {
		try {
			processReceived(characteristic);
		} catch (Exception ex){
		}
	}

	// The first caller sets dialogShown and posts a PairCodeDialog to the main thread. Every later
	// call returns without effect.
	public void showResultDialog(boolean success) {
    	try {
    		if (dialogShown) {
    			return;
    		}
			dialogShown = true;
    		handler.post(new PairCodeDialog(this, success));
    	}
        catch (Exception e) {
        	e.getMessage();
        }
	}

	@Override
	protected void CreateInit() {
		try{
	        super.CreateInit();

	        context = this;
	        handler = new Handler();

	        passSendClicked = false;
	        
	        pairingMode = getIntent().getExtras().getInt("PAIRING_MODE", 10);

			AppLog.log("stopService(pair_code_input)...");
	        // The background service is stopped before this screen opens its own GATT connection
	        // to the meter.
	        ServiceController.stopBleService(this);

	        messageView = findViewById(ViewIds.pairMessage);
	        
	        instructionLayout = findViewById(ViewIds.pairInstructionLayout);
	        codeLayout = findViewById(ViewIds.pairCodeLayout);
	        
	        stepImage1 = findViewById(ViewIds.pairStepImage1);
	        stepImage2 = findViewById(ViewIds.pairStepImage2);
	        stepImage3 = findViewById(ViewIds.pairStepImage3);
	        stepImage4 = findViewById(ViewIds.pairStepImage4);

	        instructionLayout.setVisibility(View.VISIBLE);
	        codeLayout.setVisibility(View.GONE);
	        
	        primaryButton = findViewById(ViewIds.pairPrimaryButton);
	        secondaryButton = findViewById(ViewIds.pairSecondaryButton);

	        codeInput = findViewById(ViewIds.pairCodeInput);
			
			final BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
		    bluetoothAdapter = bluetoothManager.getAdapter();
		    preferences = PreferenceManager.getDefaultSharedPreferences(this);

		    this.dialogShown = false;

			// When Bluetooth is off, connect() runs from onActivityResult once the user enables it.
			if (!bluetoothAdapter.isEnabled()) {
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(intent, 1);
			}

	        Bundle extras = getIntent().getExtras();
	        if (extras != null) {
	        	meterName = extras.getString("MeterName");
	        	macAddress = extras.getString("MacAddress");

				// Connects at once only when Bluetooth is already on.
				if (bluetoothAdapter.isEnabled())
					connect();
	        }
		}         
		catch (Exception e) {
	    }
	} 

	// Does nothing until both the adapter and gatt exist. It changes only local notification
	// delivery for the characteristic.
	public void setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if(bluetoothAdapter == null || gatt == null)
			return;

		gatt.setCharacteristicNotification(characteristic, enabled);
	}

	// The write result is only logged. A false return is not retried and does not fail the
	// pairing.
	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (gatt == null)
			return;

		if (gatt.writeCharacteristic(characteristic)) {
	        if (isDispLogEnabled()) {
	        	logSent(characteristic.getValue(), "(return=true)");
	        }
		}
		else {
	        if (isDispLogEnabled()) {
	        	logSent(characteristic.getValue(), "(return=false)");
	        }
		}
	}

    // Switches from the instruction panel to code entry. It clears passSendClicked so a 0xBF frame
    // is ignored until the user presses send.
    public void btnBleDialogNext_Click(View view)
    {
        try {
        	passSendClicked = false;
        	
     		instructionLayout.setVisibility(View.GONE);
     		codeLayout.setVisibility(View.VISIBLE);
     		messageView.setText(StringIds.pairCodeInputMessage);
        } catch (Exception ex) {
        }
    }

    // Frame rule: a chunk whose first decoded byte is 0xBF completes a frame at once. Any other
    // chunk completes a frame only when its last decoded byte is 0x06 or 0x15; until then bytes
    // are collected. For example, chunks [B1 …] then […, 06] are joined into one frame.
    public void processReceived(BluetoothGattCharacteristic characteristic) {
        try {
		    BleProtocolCodec codec = new BleProtocolCodec();

		    byte[] rcvcode = characteristic.getValue();
		    if (isDispLogEnabled()) {
            	logReceived(characteristic.getValue(), "");
            }
		    if (rcvcode == null || rcvcode.length == 0) {
		    	return;
		    }
			
			if (passSendClicked == false && codec.decode(rcvcode[0]) == (byte) 0xBF)
			{
				if (isDispLogEnabled()) {
	            	logMessage("booPassSendClick = false; 0xBF return;");        		
				}
				return;
			}
			
	        // Overflow throws away both the buffer and the incoming chunk. Reassembly starts over
	        // with the next chunk.
	        if (rcvcode.length > receiveBuffer.length - receiveLength) {
	        	receiveBuffer = new byte[10000];
	        	receiveLength = 0;
	        	return;
	        }
	        for (int i = 0; i < rcvcode.length; i++){
	        	receiveBuffer[i + receiveLength] = rcvcode[i];
	        }
	        receiveLength = receiveLength + rcvcode.length;

			byte[] data; 

		    if (codec.decode(rcvcode[0]) == (byte) 0xBF) {
		    	// A 0xBF frame is answered only once per button press.
		    	passSendClicked = false;

		    	data = new byte[receiveLength];
		    	System.arraycopy(receiveBuffer, 0, data, 0, receiveLength);
	            receiveBuffer = new byte[10000];	
		    }
		    else {
			    if (codec.decode(rcvcode[rcvcode.length-1]) != 0x06
			    	&& codec.decode(rcvcode[rcvcode.length-1]) != 0x15) 
			    	return;

			    data = new byte[receiveLength];
		    	System.arraycopy(receiveBuffer, 0, data, 0, receiveLength);
	            receiveBuffer = new byte[10000];
		    }
		    receiveLength = 0;
		    
		    // The reply is the typed code plus "|" in ASCII, each byte encoded, behind one encoded
		    // header byte. For example, code "1234" gives 6 bytes: the header, then
		    // '1','2','3','4','|'.
		    if (codec.decode(data[0]) == (byte) 0xB1 || codec.decode(data[0]) == (byte) 0xBF) {
			    if (codec.decode(data[0]) == (byte) 0xBF)
			    	state = PairingState.BF_RECV;
			    else {
			    	state = PairingState.B1_RECV;
			    	// A 0xB1 frame whose second byte is 0x15 reports failure, but the reply below
			    	// is still built.
			    	if(data.length < 2 || codec.decode(data[1]) == 0x15) {
			    		showResultDialog(false);
			    	}
			    }

			    String strCommandData = codeInput.getText().toString() + "|";
			    
			    byte[] dataCode = strCommandData.getBytes("US-ASCII");
			    byte[] code = new byte[1 + dataCode.length];
			    for (int i = 0; i < dataCode.length; i++) {
			    	code[i + 1] = codec.encode(dataCode[i]);
			    }
			    
			    if (codec.decode(data[0]) == (byte) 0xBF) {
			    	code[0] = codec.encode((byte) 0xB0);
			    }
			    else {
			        code[0] = codec.encode((byte) 0xB2);

			        // Bytes 13–24 must exist, so a frame shorter than 25 bytes fails. The 12 bytes
			        // are rendered by toText and joined in pairs into six colon-separated groups.
			        if (data.length < 25) {
			        	showResultDialog(false);
			        	return;
			        }

			    	masterMacAddress = String.format("%s%s:%s%s:%s%s:%s%s:%s%s:%s%s"
			    			, codec.toText(data[13])
			    			, codec.toText(data[14])
							, codec.toText(data[15])
							, codec.toText(data[16])
							, codec.toText(data[17])
							, codec.toText(data[18])
							, codec.toText(data[19])
							, codec.toText(data[20])
							, codec.toText(data[21])
							, codec.toText(data[22])
							, codec.toText(data[23])
							, codec.toText(data[24]));

			        if (isDispLogEnabled()) {
		            	logMessage("MasterMacAddress:" + masterMacAddress);
		            }
			    }

			    // The same characteristic that delivered notifications is written. Its value is
			    // set just before the write.
			    txCharacteristic.setValue(code);
                writeCharacteristic(txCharacteristic);

			    state = (codec.decode(data[0]) == (byte) 0xBF ? PairingState.B0_SEND : PairingState.B2_SEND);
			}
		    else if (codec.decode(data[0]) == (byte) 0xB3) {
			    state = PairingState.B3_RECV;
			    
			    // A second byte of 0x15, or a missing second byte, fails. Anything else clears the
			    // buffer and reports success.
			    if (data.length < 2 || codec.decode(data[1]) == 0x15) {
			        showResultDialog(false);
			    }
			    else {
			    	receiveBuffer = new byte[10000];
		            receiveLength = 0;
		            showResultDialog(true);
			    }
			}
		}
	    catch (Exception ex) {
	    }
	}

    // Puts one encoded 0xBF byte into txCharacteristic and feeds it through the receive path as if
    // the meter had sent it. passSendClicked is set first so the frame is not dropped. This makes
    // processReceived send the 0xB0 reply. Before service discovery txCharacteristic is null and
    // nothing happens.
    public void btnPassSend_Click(View v) {
        try {
		    BleProtocolCodec codec = new BleProtocolCodec();

		    byte[] command = new byte[1];
    		if (isDispLogEnabled()) {
        		logMessage("BF ダミー受信");        		
    		}
		    command[0] = codec.encode((byte) 0xBF);
		    txCharacteristic.setValue(command);
		    
		    this.passSendClicked = true;
		    
            onCharacteristicReceived(txCharacteristic);
        } catch (Exception x) {
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout must be set before CreateInit, because CreateInit looks up views with
        // findViewById.
        setContentView(LayoutIds.pairCodeInputActivity);

        CreateInit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the Bluetooth enable request in CreateInit. Without an address
		// there is nothing to connect to.
		if (requestCode == 1 && resultCode == RESULT_OK && macAddress != null) {
			connect();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closes the GATT connection if DialogClickListener has not already done so.
		super.onDestroy();

		if (gatt != null) {
		    gatt.disconnect();
		    gatt.close();
	    	gatt = null;
	    }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
        // Releases the step images while the screen is paused. onResume loads them again.
        stepImage1.setImageDrawable(null);
        stepImage2.setImageDrawable(null);
        stepImage3.setImageDrawable(null);
        stepImage4.setImageDrawable(null);        
	}

	@Override
	protected void onResume() {
		super.onResume();
        
        AppState.currentScreenCode = 15;
        BottomNavBarUpdate(this);
        try { 
            stepImage1.setImageResource(DrawableIds.pairingStep1);
            stepImage3.setImageResource(DrawableIds.pairingStep3);
            // Mode 10, the default, shows the standard images for steps 2 and 4. Every other mode
            // shows the alternate images.
            if (pairingMode == 10) {
                stepImage2.setImageResource(DrawableIds.pairingStep2);
				stepImage4.setImageResource(DrawableIds.pairingStep4);                    
            }
            else {
                stepImage2.setImageResource(DrawableIds.pairingStep2Alt);
				stepImage4.setImageResource(DrawableIds.pairingStep4Alt);                    
            }
        } catch (Exception x) {
        }   
	}
}
