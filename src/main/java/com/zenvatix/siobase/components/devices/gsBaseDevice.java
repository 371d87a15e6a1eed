package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.common.pEnum;

import java.io.FileOutputStream;

/**
 * A device and the port it is connected by: a serial port (its device file), a network
 * address, a Bluetooth address, or the terminal itself (Internal).
 */
public class gsBaseDevice {

	public interface OnClosedEventListener {
		void onClosed();

		boolean mustClose();
	}

	public pEnum.DeviceConnectionKindEnum ConnectionKind = pEnum.DeviceConnectionKindEnum.Network;
	public String Port = "";
	public pEnum.SpeedEnum PortSpeed = pEnum.SpeedEnum.S9600;
	public boolean IsBluetooth21AndUp = true;
	protected OnClosedEventListener ClosedListener;

	public pEnum.DeviceConnectionKindEnum getConnectionKind() {
		return ConnectionKind;
	}

	public String getPort() {
		return Port;
	}

	public pEnum.SpeedEnum getPortSpeed() {
		return PortSpeed;
	}

	public boolean getIsBluetooth21AndUp() {
		return IsBluetooth21AndUp;
	}

	public void setOnClosedEventListener(OnClosedEventListener listener) {
		ClosedListener = listener;
	}

	/**
	 * Writes the data to the serial port's device file, which the port is opened for and closed
	 * after; the close listener is then told.
	 */
	public void SendText(byte[] data) {
		try (FileOutputStream OUT = new FileOutputStream(Port)) {
			OUT.write(data);
		} catch (Exception e) {
			android.util.Log.e("gsBaseDevice", Port + ": " + e);
		}
		if (ClosedListener != null && ClosedListener.mustClose())
			ClosedListener.onClosed();
	}

	/** The port is opened for each send, so there is nothing left open. */
	public void ClosePort() {
	}

	public void DisposePort() {
	}
}
