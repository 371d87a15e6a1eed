package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;

/**
 * A ticket or kitchen printer: its connection, its logos (PNG) and whether a cash drawer hangs
 * from it. A network printer takes raw jobs on PuertoRed, or LPR jobs for queue ColaLpr.
 */
public class gsDevicePRT extends gsBaseDevice {

	public int PuertoRed = 9100;
	public boolean Lpr;
	public String ColaLpr = "";
	public boolean PrintCabecera = true, PrintPie, PortDrawer;
	public byte[] LogoCabecera, LogoPie;
	/** Asset of the printer's character and command table. */
	public String CommandCharacters = "xml/InternationalChars.xml";

	/** Asset path of a template: xml/[region/]file. The device may be null. */
	public static String constructPath(gsDevicePRT dev, String templateFile, String regionPrefix) {
		return "xml/" + (pBasics.isNotNullAndEmpty(regionPrefix) ? regionPrefix + "/" : "") + templateFile;
	}

	/** Templates have one paper width, so this is constructPath. */
	public static String constructPathOnly60mm(gsDevicePRT dev, String templateFile, String regionPrefix) {
		return constructPath(dev, templateFile, regionPrefix);
	}

	public String Get_Command_Characters() {
		return CommandCharacters;
	}

	/** The port jobs go to: host:port for a network printer, else the port itself. */
	public String getResolvedPort() {
		return ConnectionKind == pEnum.DeviceConnectionKindEnum.Network ? Port + ":" + PuertoRed : Port;
	}

	public boolean getPrintCabecera() {
		return PrintCabecera;
	}

	public boolean getPrintPie() {
		return PrintPie;
	}

	public boolean getPortDrawer() {
		return PortDrawer;
	}
}
