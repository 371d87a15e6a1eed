package com.zenvatix.siobase.components.hardware.bluetooth;

/**
 * Sends to a Bluetooth printer on a thread of its own.
 */
public class BluetoothPort {

	public enum BlueMode {write}

	public static void Setup(String address, byte[] data, BlueMode mode, BluetoothConnection.OnBluetoothReceiveInfo callback, boolean bluetooth21AndUp, Object extra) {
		BluetoothConnection BC = new BluetoothConnection();
		BC.Address = address;
		BC.Data = data;
		BC.Secure = bluetooth21AndUp;
		BC.Callback = callback;
		new Thread(BC).start();
	}
}
