/*
 * Runs a Bluetooth RFCOMM serial link that waits for an incoming connection and then passes
 * everything it receives to a Handler. start() opens an insecure server socket on an AcceptThread.
 * When a client connects, connected() stops listening, hands the socket to a ConnectedThread and
 * moves the state from 1 (listen) to 3 (connected). The ConnectedThread posts each chunk it reads
 * as message 2 and each write as message 3, and it restarts listening when its read fails. Thread
 * swaps happen under the service's monitor, and each setState call is posted to the handler as
 * message 1.
 */
package device.meter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.zendenor.android.DiabetesSmartToolCore.blcon.BluetoothSPP;

public class BluetoothSppService {
	private final BluetoothAdapter bluetoothAdapter;
	private final Handler handler;
	private AcceptThread secureAcceptThread;
	private AcceptThread insecureAcceptThread;
	private ConnectedThread connectedThread;
	/**
	 * State codes as named in the log text: 0 none, 1 listen, 2 connecting, 3 connected. Writes
	 * happen under this object's lock.
	 */
	private int state;

	/**
	 * Starts at state 0 without calling setState, so the handler gets no state message until
	 * start() or stop().
	 */
	public BluetoothSppService(Context context, Handler handler) {
		BluetoothSPP.log("BluetoothSPPService--");
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		state = 0;
		this.handler = handler;
	}

	/**
	 * Runs inside ConnectedThread's synchronized block. It posts message 5 carrying a "toast"
	 * string, then returns the service to listening.
	 */
	private void connectionLost() {
		BluetoothSPP.log("BluetoothSPPService-connectionLost-");
		Message msg = handler.obtainMessage(5);
		Bundle bundle = new Bundle();
		bundle.putString("toast", "Device connection was lost");
		msg.setData(bundle);
		handler.sendMessage(msg);
		start();
	}

	private synchronized void setState(int state) {
		BluetoothSPP.log("BluetoothSPPService-setState-:" + state);
		this.state = state;
		// Posted on every call, even when the state is unchanged; arg1 carries the new state and
		// arg2 is always -1.
		handler.obtainMessage(1, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized void start() {
		BluetoothSPP.log("BluetoothSPPService-start()-");
		if (connectedThread != null) {
			BluetoothSPP.log("BluetoothSPPService-start()-mConnectedThread.cancel()");
			connectedThread.cancel();
			connectedThread = null;
		}
		BluetoothSPP.log("BluetoothSPPService-setState-STATE_LISTEN");
		setState(1);
		// An existing accept thread is kept, so calling start() repeatedly never opens a second
		// server socket.
		if (insecureAcceptThread == null) {
			insecureAcceptThread = new AcceptThread(false);
			BluetoothSPP.log("mInsecureAcceptThread.start()");
			insecureAcceptThread.start();
		}
	}

	/**
	 * Tears down the current connection and both accept threads so that only the new socket stays
	 * open. It posts message 4 with the device name, and sets state 3 last.
	 */
	public synchronized void connected(BluetoothSocket socket, BluetoothDevice device,
			final String socketType) {
		BluetoothSPP.log("BluetoothSPPService-connected-");
		if (connectedThread != null) {
			BluetoothSPP.log("BluetoothSPPService-mConnectedThread-cancel");
			connectedThread.cancel();
			connectedThread = null;
		}
		if (secureAcceptThread != null) {
			BluetoothSPP.log("BluetoothSPPService-mSecureAcceptThread-cancel");
			secureAcceptThread.cancel();
			secureAcceptThread = null;
		}
		if (insecureAcceptThread != null) {
			BluetoothSPP.log("BluetoothSPPService-mInsecureAcceptThread-cancel");
			insecureAcceptThread.cancel();
			insecureAcceptThread = null;
		}
		connectedThread = new ConnectedThread(socket, socketType);
		connectedThread.start();
		BluetoothSPP.log("BluetoothSPPService-mConnectedThread.start()");
		Message msg = handler.obtainMessage(4);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		BluetoothSPP.log("DEVICE_NAME-" + device.getName());
		msg.setData(bundle);
		handler.sendMessage(msg);
		BluetoothSPP.log("BluetoothSPPService-setState-STATE_CONNECTED");
		setState(3);
	}

	public void write(byte[] out) {
		BluetoothSPP.log("BluetoothSPPService-write-");
		ConnectedThread r;
		// The connection is read under the lock but written outside it, so a blocking write does
		// not hold up the other synchronized methods. Data is dropped silently unless the state is
		// 3.
		synchronized (this) {
			if (state != 3) {
				return;
			}
			r = connectedThread;
		}
		r.write(out);
	}

	/**
	 * After this, a ConnectedThread whose read fails sees connectedThread is no longer itself and
	 * exits without restarting listening.
	 */
	public synchronized void stop() {
		BluetoothSPP.log("BluetoothSPPService-stop-");
		if (connectedThread != null) {
			connectedThread.cancel();
			BluetoothSPP.log("cancel()-");
			connectedThread = null;
		}
		if (secureAcceptThread != null) {
			BluetoothSPP.log("BluetoothSPPService-mSecureAcceptThread.cancel()");
			secureAcceptThread.cancel();
			BluetoothSPP.log("cancel()-");
			secureAcceptThread = null;
		}
		if (insecureAcceptThread != null) {
			BluetoothSPP.log("BluetoothSPPService-mInsecureAcceptThread.cancel()-");
			insecureAcceptThread.cancel();
			BluetoothSPP.log("cancel()-");
			insecureAcceptThread = null;
		}
		BluetoothSPP.log("BluetoothSPPService-setState-STATE_NONE");
		setState(0);
	}

	/**
	 * The server socket is opened in the constructor. If opening fails it stays null and run()
	 * returns at once.
	 */
	private class AcceptThread extends Thread {
		private final BluetoothServerSocket serverSocket;
		private String socketType;

		public AcceptThread(boolean secure) {
			BluetoothSPP.log("AcceptThread");
			BluetoothServerSocket bluetoothServerSocket = null;
			socketType = secure ? "Secure" : "Insecure";
			BluetoothSPP.log("AcceptThread_mSocketType_" + socketType);
			try {
				if (secure) {
					bluetoothServerSocket = bluetoothAdapter
							.listenUsingRfcommWithServiceRecord("BluetoothSPPSecure",
									SppUuids.secureUuid);
					BluetoothSPP.log("AcceptThread_secure:" + socketType);
				} else {
					bluetoothServerSocket = bluetoothAdapter
							.listenUsingInsecureRfcommWithServiceRecord("BluetoothSPPInsecure",
									SppUuids.insecureUuid);
					BluetoothSPP.log("AcceptThread_Insecure:"
							+ socketType);
				}
			} catch (IOException ex) {
				BluetoothSPP.log("AcceptThread_err" + ex.getMessage());
			}
			BluetoothSPP.log("AcceptThread__" + bluetoothServerSocket);
			serverSocket = bluetoothServerSocket;
		}

		public void run() {
			BluetoothSPP.log("AcceptThread__run__");
			setName("AcceptThread" + socketType);
			BluetoothSPP.log("mSocketType_AcceptThread:"
					+ socketType);
			if (serverSocket == null) {
				return;
			}
			// accept() blocks until a client connects or the socket is closed.
			while (state != 3) {
				BluetoothSPP.log("AcceptThread__run__mState" + state);
				BluetoothSocket socket;
				try {
					socket = serverSocket.accept();
				} catch (IOException ex) {
					BluetoothSPP.log("AcceptThread_err---------------");
					BluetoothSPP.log("AcceptThread_err1:" + ex.getMessage());
					return;
				}
				BluetoothSPP.log("socket");
				if (socket != null) {
					synchronized (BluetoothSppService.this) {
						BluetoothSPP
								.log("mState" + state);
						// Cases fall through on purpose
						switch (state) {
						// A socket that arrives while stopped or already connected is closed at
						// once; in states 1 and 2 it becomes the connection.
						case 0:
							BluetoothSPP.log("AcceptThread_STATE_NONE");
						case 3:
							BluetoothSPP.log("AcceptThread_STATE_CONNECTED");
							try {
								socket.close();
							} catch (IOException ex) {
								BluetoothSPP.log("AcceptThread_err2" + ex.getMessage());
							}
							break;
						case 1:
							BluetoothSPP.log("AcceptThread_STATE_LISTEN");
						case 2:
							BluetoothSPP.log("AcceptThread_STATE_CONNECTING");
							// connected() cancels this thread's own server socket and sets state
							// 3, so the loop condition ends the thread.
							connected(socket, socket.getRemoteDevice(),
									socketType);
							break;
						}
					}
				}
			}
		}

		/**
		 * Closing the socket makes a blocked accept() in run() throw, which ends that loop.
		 */
		public void cancel() {
			try {
				BluetoothSPP
						.log("mmServerSocket.close()----!!");
				if (serverSocket != null) {
					serverSocket.close();
				}
				BluetoothSPP
						.log("mmServerSocket.close()");
			} catch (IOException ex) {
				BluetoothSPP
						.log("AcceptThread-err-" + ex.getMessage());
			}
		}
	}

	/**
	 * Owns one connected socket. Its streams stay null if fetching them failed in the constructor.
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private final InputStream inputStream;
		private final OutputStream outputStream;

		public ConnectedThread(BluetoothSocket socket, String socketType) {
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			BluetoothSPP.log("ConnectedThread_______");
			this.socket = socket;
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException ex) {
				BluetoothSPP.log("ConnectedThread_err:"
						+ ex.getMessage());
			}
			inputStream = tmpIn;
			outputStream = tmpOut;
		}

		public void run() {
			try {
				while (true) {
					byte[] buffer = new byte[1024];
					// Blocks until at least one byte arrives and returns at most 1024; the count
					// is passed as arg1.
					int bytes = inputStream.read(buffer);
					BluetoothSPP.log("bytes:" + bytes);
					// Every message carries its own buffer array. Only the first arg1 bytes are
					// valid.
					handler.obtainMessage(2, bytes, -1, buffer).sendToTarget();
				}
			} catch (IOException ex) {
				BluetoothSPP.log("ConnectedThread_run_err:"
						+ ex.getMessage());
				synchronized (BluetoothSppService.this) {
					// A connection that was cancelled on purpose or replaced ends quietly; only
					// the current connection reports the loss and restarts listening.
					if (connectedThread != this) {
						return;
					}
					connectionLost();
					BluetoothSppService.this.start();
				}
				BluetoothSPP
						.log("BluetoothSPPService-start-");
			}
		}

		public void write(byte[] buffer) {
			try {
				BluetoothSPP.log("BluetoothSPPService-write-");
				outputStream.write(buffer);
				// The sent array is echoed to the handler as message 3 only when the write
				// succeeds; an IOException skips the echo.
				handler.obtainMessage(3, -1, -1, buffer).sendToTarget();
			} catch (IOException ex) {
			}
		}

		/**
		 * Closing the socket makes the blocked read in run() throw, which ends the thread.
		 */
		public void cancel() {
			try {
				BluetoothSPP.log("BluetoothSPPService-cancel-");
				socket.close();
			} catch (IOException ex) {
			}
		}
	}
}
