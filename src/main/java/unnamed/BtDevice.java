/*
 * Lets code build a Bluetooth remote device directly from an address string.
 */
package unnamed;

import javax.bluetooth.RemoteDevice;

final class BtDevice extends RemoteDevice {
    
	/**
	 * Made public because the RemoteDevice constructor taking an address is protected.
	 */
	public BtDevice(String address) {
        super(address);
    }
}
