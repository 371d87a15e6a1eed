package com.zenvatix.siobase.components.devices;

/**
 * A card payment terminal: its model (device code) and port. The models TEF00001 and TEF00011
 * charge at once through CommitTransaction; the others through their driver
 * (exporters.cExporterPaymentSkeleton). In this build the terminal is the stand-in
 * com.zenvatix.standin.CardTerminal.
 */
public class gsDeviceTEF extends gsBaseDevice {

	public static class DeviceModel {
		String DeviceCode;

		public String getDeviceCode() {
			return DeviceCode;
		}
	}

	private final DeviceModel Model = new DeviceModel();

	public gsDeviceTEF(String deviceCode, String port) {
		Model.DeviceCode = deviceCode;
		Port = port;
	}

	public DeviceModel getDeviceModel() {
		return Model;
	}

	/** Charges the amount: 0 accepted, -2 declined (-1 when the terminal does not answer). */
	public int CommitTransaction(float amount, boolean preauth) {
		return com.zenvatix.standin.CardTerminal.Cargo(amount, 0) != null ? 0 : -2;
	}
}
