/*
 * Finds a serial port service on one remote Bluetooth device and exchanges data with it in one of
 * two modes. startRequest (mode 0) parses a ">>"-separated string, saves the screen and hands the
 * work to a SplashTask on a new thread. openStream (mode 1) parses a btspp URL and does the whole
 * exchange on the caller's thread, returning the reply text as a stream. The search runs in
 * discoverServices, which starts an asynchronous search and blocks until serviceSearchCompleted
 * sets searchDone; sendRequest then opens the first record found. Fields carry one exchange's
 * state between these steps, and reset clears most of them afterwards.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Discovers a Bluetooth serial port service and sends a request to it.
 */
public final class BluetoothServiceFinder implements DiscoveryListener {

	/**
	 * Records reported by servicesDiscovered for the current search; only the first is used, and
	 * reset empties it.
	 */
	private Vector serviceRecords = new Vector();
	private Displayable returnScreen;
	private Display display;

	private String deviceAddress;
	private String uuid;
	private String clientName;
	private int port;
	/**
	 * 0 for a startRequest exchange, 1 for openStream; it selects both the parsing in parseUrl and
	 * the bytes written in sendRequest.
	 */
	private int mode;
	/**
	 * Cleared before each search and set by serviceSearchCompleted; the waiting side reads it
	 * under this object's monitor.
	 */
	private boolean searchDone;

	protected final void startRequest(Display display, String data) {
		mode = 0;
		// mode must be set before parseUrl, which branches on it.
		parseUrl(data);

		returnScreen = display.getCurrent();
		this.display = display;

		new Thread(new SplashTask(this)).start();
	}

	protected final InputStream openStream(Display display, String url) {
		InputStream response;

		mode = 1;
		response = null;
		parseUrl(url);

		returnScreen = display.getCurrent();
		this.display = display;

		try {
			response = discoverServices();
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The 2 s pause above runs even after a failure, then the screen saved at entry is
		// restored.
		this.display.setCurrent(returnScreen);
		// reset leaves mode, port and searchDone as they are; each entry point sets mode again
		// before parsing.
		reset();
		return response;
	}

	private void parseUrl(String url) {
		int beginIndex, endIndex;

		switch (mode) {
			case 0:
				// Mode 0 expects address>>uuid>>clientName>>port, so "A>>B>>C>>12" gives A, B, C
				// and 12. A missing separator makes indexOf return -1 and substring throw, while a
				// non-numeric port becomes 0.
				beginIndex = url.indexOf(">>");
				deviceAddress = url.substring(0, beginIndex);
				endIndex = url.indexOf(">>", beginIndex + 2);
				uuid = url.substring(beginIndex + 2, endIndex);
				beginIndex = url.indexOf(">>", endIndex + 2);
				clientName = url.substring(endIndex + 2, beginIndex);
				try {
					port = Integer.parseInt(url.substring(beginIndex + 2));					
				}
				catch (NumberFormatException exception) {
					port = 0;
				}
				break;

			case 1:
				deviceAddress = url.substring("btspp://".length());
				break;
		}
		// Runs after either branch, so the search UUID always ends as "1101", which
		// discoverServices reads as a short hex UUID.
		uuid = "1101";
	}

	private void reset() {
		serviceRecords.removeAllElements();

		returnScreen = null;
		display = null;
		deviceAddress = null;
		uuid = null;
		clientName = null;
	}

	private InputStream discoverServices() {
		InputStream response;
		UUID[] uuidSet;
	    DiscoveryAgent agent;
	    BtDevice device;

		response = null;
		uuidSet = new UUID[] { new UUID(uuid, true) };
		MainController.showAlert(display, returnScreen, "Service decovery", "Bluetooth service discovering...", AlertType.INFO, Alert.FOREVER, true);
		device = new BtDevice(deviceAddress);

		try {
			// Cleared before searchServices so that a completion callback arriving before the wait
			// below is not lost.
			searchDone = false;
			agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
			// A null attribute set asks only for the default attributes; BtDevice is passed as the
			// RemoteDevice to search.
			agent.searchServices(null, uuidSet, device, this);
		}
		catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}

		try {
			synchronized (this) {
				// The loop, rather than a single wait, keeps waiting through wakeups that come
				// before serviceSearchCompleted has run.
				while (!searchDone) {
					wait();
				}
			}
		} catch (InterruptedException exception) {
			exception.printStackTrace();
			return null;
		}
		// The completion result code is never inspected, so a failed or cancelled search also
		// arrives here with no records.
		if (serviceRecords.size() == 0) {
			MainController.showAlert(display, returnScreen, "Service decovery error", "No proper services were found", AlertType.ERROR, 4000, false);
		}
		else {
			response = sendRequest();
		}
		return response;
	}

	/**
	 * Implementation for Discovery Listener.
	 * @param index Transaction index.
	 * @param recArray Array of service records.
	 */
	public final void servicesDiscovered(int index, ServiceRecord[] recArray) {

		// May be called several times during one search; each batch is appended.
		for (int i = 0; i < recArray.length; i++) {
			serviceRecords.addElement(recArray[i]);
		}
	}

	/**
	 * Wakes up the thread waiting for the search to end.
	 * @param index Transaction index.
	 * @param result Discovery result code.
	 */
	public final void serviceSearchCompleted(int index, int result) {

		synchronized (this) {
			searchDone = true;
			notify();
		}
	}

	public final void inquiryCompleted(int result) {}

	/**
	 * Connects to first available service start point and writes current data to it.
	 */
	private InputStream sendRequest() {
		ByteArrayInputStream response;
		ServiceRecord record;
		String url;
		StreamConnection stream;
		DataOutputStream output;
		DataInputStream input;
		int attempts;
		String localAddress, xml;

		response = null;
		MainController.showAlert(display, returnScreen, "Request sending...", "Please wait...", AlertType.INFO, Alert.FOREVER, true);
		attempts = 0;
		output = null;
		input = null;
		stream = null;
		// Only the first record is tried; NOAUTHENTICATE_NOENCRYPT and false ask for a plain
		// connection in which this device need not be master.
		record = (ServiceRecord)serviceRecords.elementAt(0);
		url = record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);

		// At most 7 attempts; each failure shows an alert and pauses 500 ms before the next try.
		while (stream == null && attempts < 7) {

			try {
				attempts++;				
				stream = (StreamConnection)Connector.open(url);
			}
			catch(Exception exception) {
				stream = null;
				MainController.showAlert(display, returnScreen, "Request error", "can't connect to: " + url, AlertType.ERROR, 4000, false);
				try {
					Thread.sleep(500);
				} catch (Exception exception1) {}
			}
		}
		if (stream == null) {
			MainController.showAlert(display, returnScreen, "Request error", "CNX error can't open the connect to: " + url, AlertType.ERROR, 4000, false);
			return null;
		}

		try {
			localAddress = LocalDevice.getLocalDevice().getBluetoothAddress();
			output = stream.openDataOutputStream();

			/* each request starts with its code byte */
			switch (mode) {
				case 0:
					// Mode 0 writes a code byte, then the client name, port, local address and
					// friendly name; nothing is read back, so response stays null.
					output.writeByte(82);
					output.writeUTF(clientName);
					output.writeInt(port);
					output.writeUTF(localAddress);
					output.writeUTF(LocalDevice.getLocalDevice().getFriendlyName());
					output.flush();
					break;
				case 1:
					// Mode 1 sends only the code byte, reads one UTF string as the reply and wraps
					// its bytes in the platform default encoding, then sends a closing byte;
					// writeByte keeps the low 8 bits of 239.
					output.writeByte(83);
					output.flush();
					input = stream.openDataInputStream();
					xml = input.readUTF();
					try {
						if (xml != null) {
							response = new ByteArrayInputStream(xml.getBytes());
						}
					}
					catch (Exception exception) {
						exception.printStackTrace();
					}
					output.writeByte(239);
					output.flush();
					break;
			}
		}
		catch (Exception exception) {
			exception.printStackTrace();
			MainController.showAlert(display, returnScreen, "Request error", "Send error -> " + exception.getMessage(), AlertType.ERROR, 4000, false);
		}
		// Each stream is closed on its own with its failure caught, so the connection below is
		// still closed.
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			stream.close();
		} catch (IOException e) {}
		return response;
	}

	public final void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {}

	/**
	 * Package-level bridges that let other classes, such as the task started by startRequest,
	 * drive discovery and cleanup on an instance.
	 */
	static InputStream runDiscovery(BluetoothServiceFinder finder) {return finder.discoverServices();}
	static Displayable getReturnScreen(BluetoothServiceFinder finder) {return finder.returnScreen;}
	static Display getDisplay(BluetoothServiceFinder finder) {return finder.display;}
	static void resetState(BluetoothServiceFinder finder) {finder.reset();}
}
