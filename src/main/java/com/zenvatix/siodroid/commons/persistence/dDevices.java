/*
 * Printer settings are stored as one row per device code in td_Dispositivos, through the "devices"
 * connection: LoadDevice maps a row to a gsDevicePRT and SaveDevice writes it back, with
 * fixed-code wrappers for the ticket printer and the six kitchen printers. The card terminal,
 * customer display and cash drawer are built from configuration settings instead of the table.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;

/**
 * The configured devices, kept in td_Dispositivos of the "devices" database: the ticket printer
 * (PRT) and the kitchen printers (CO1..CO6).
 */
public class dDevices {

	private static SQLiteDatabase DB() {
		return gsGenericDataConnections.DataConnectionFindByName("devices").GetDatabase();
	}

	/** The printer stored under code, or null when there is none. */
	public static gsDevicePRT LoadDevice(String code) {
		// The column order here fixes the cursor indexes read below, so a new column must be added
		// in both places.
		Cursor C = DB().rawQuery("SELECT Conexion, Puerto, PuertoRed, Lpr, ColaLpr, Velocidad, ImprimirCabecera, ImprimirPie, LogoCabecera, LogoPie, Cajon, Caracteres FROM td_Dispositivos WHERE Codigo = ?", new String[]{code});
		try {
			// With no row for code the method returns null, which is the test that
			// IsDeviceConfiguredPRT relies on.
			if (!C.moveToFirst())
				return null;
			gsDevicePRT D = new gsDevicePRT();
			// valueOf throws on a stored text that is not exactly a constant name; SaveDevice
			// writes name(), so a saved row reads back.
			D.ConnectionKind = pEnum.DeviceConnectionKindEnum.valueOf(C.getString(0));
			D.Port = C.getString(1);
			D.PuertoRed = C.getInt(2);
			// Flags are read as integers, and any nonzero value counts as true.
			D.Lpr = C.getInt(3) != 0;
			D.ColaLpr = C.getString(4);
			D.PortSpeed = pEnum.SpeedEnum.valueOf(C.getString(5));
			D.PrintCabecera = C.getInt(6) != 0;
			D.PrintPie = C.getInt(7) != 0;
			D.LogoCabecera = C.getBlob(8);
			D.LogoPie = C.getBlob(9);
			D.PortDrawer = C.getInt(10) != 0;
			D.CommandCharacters = C.getString(11);
			return D;
		} finally {
			// The finally block closes the cursor on the null return and on a failed enum
			// conversion as well.
			C.close();
		}
	}

	public static void SaveDevice(String code, gsDevicePRT device) {
		ContentValues CV = new ContentValues();
		CV.put("Codigo", code);
		// A null ConnectionKind or PortSpeed makes name() throw before anything is written.
		CV.put("Conexion", device.ConnectionKind.name());
		CV.put("Puerto", device.Port);
		CV.put("PuertoRed", device.PuertoRed);
		CV.put("Lpr", device.Lpr);
		CV.put("ColaLpr", device.ColaLpr);
		CV.put("Velocidad", device.PortSpeed.name());
		CV.put("ImprimirCabecera", device.PrintCabecera);
		CV.put("ImprimirPie", device.PrintPie);
		CV.put("LogoCabecera", device.LogoCabecera);
		CV.put("LogoPie", device.LogoPie);
		CV.put("Cajon", device.PortDrawer);
		CV.put("Caracteres", device.CommandCharacters);
		// With CONFLICT_REPLACE a row that clashes on a unique key is deleted and this one
		// inserted, so saving again overwrites rather than failing.
		DB().insertWithOnConflict("td_Dispositivos", null, CV, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static gsDevicePRT LoadDevicePRT() {
		return LoadDevice("PRT");
	}

	public static boolean IsDeviceConfiguredPRT() {
		// The whole row is loaded only to test that it exists.
		return LoadDevicePRT() != null;
	}

	public static gsDevicePRT LoadDeviceCO1() {
		return LoadDevice("CO1");
	}

	public static gsDevicePRT LoadDeviceCO2() {
		return LoadDevice("CO2");
	}

	public static gsDevicePRT LoadDeviceCO3() {
		return LoadDevice("CO3");
	}

	public static gsDevicePRT LoadDeviceCO4() {
		return LoadDevice("CO4");
	}

	public static gsDevicePRT LoadDeviceCO5() {
		return LoadDevice("CO5");
	}

	public static gsDevicePRT LoadDeviceCO6() {
		return LoadDevice("CO6");
	}

	// The card terminal, the customer display and the cash drawer come from the settings:
	// TEF / MODELO (its device code) and PUERTO; VFD / PUERTO and DRA / PUERTO (host:port).

	/** The card payment terminal; null when none is set up. */
	public static com.zenvatix.siobase.components.devices.gsDeviceTEF LoadDeviceTEF() {
		String MODELO = com.zenvatix.siobase.data.gsConfigData.GetConfig("TEF", "MODELO");
		// A terminal is built only when MODELO is set; PUERTO is passed as read, even when empty.
		return com.zenvatix.siobase.common.pBasics.isNotNullAndEmpty(MODELO) ? new com.zenvatix.siobase.components.devices.gsDeviceTEF(MODELO, com.zenvatix.siobase.data.gsConfigData.GetConfig("TEF", "PUERTO")) : null;
	}

	public static com.zenvatix.siobase.components.devices.gsDeviceVFD LoadDeviceVFD() {
		return Puerto(new com.zenvatix.siobase.components.devices.gsDeviceVFD(), "VFD");
	}

	public static com.zenvatix.siobase.components.devices.gsDeviceDRA LoadDeviceDRA() {
		return Puerto(new com.zenvatix.siobase.components.devices.gsDeviceDRA(), "DRA");
	}

	// the network device at the setting's port, or null
	private static <D extends com.zenvatix.siobase.components.devices.gsBaseDevice> D Puerto(D device, String seccion) {
		// The port is set before the check, so the new device is simply dropped when the setting
		// is empty.
		device.Port = com.zenvatix.siobase.data.gsConfigData.GetConfig(seccion, "PUERTO");
		return com.zenvatix.siobase.common.pBasics.isNotNullAndEmpty(device.Port) ? device : null;
	}
}
