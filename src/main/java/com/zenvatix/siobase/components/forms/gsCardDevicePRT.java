/*
 * Prints a test receipt on a printer device from the serial, network, Bluetooth and Casio test
 * buttons of a device card form. The serial, network and Casio handlers first ask
 * gsDevicePRTStatus for the printer status and print only inside its callback when the status is
 * Ok. The Bluetooth handler prints directly. Each print loads a character XML and the device's
 * Test.xml template from the app assets into a TemplateManager. It then builds a
 * CustomPrinterEngine for the device's port, hands it an empty TicketData and prints the template
 * under the same name key it was loaded with.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;

import java.io.IOException;

public class gsCardDevicePRT extends gsCardDeviceGeneric {

	/**
	 * A null device gets a new gsDevicePRT, so theDevice is non-null after construction. A
	 * non-null argument that is not a gsDevicePRT throws ClassCastException here.
	 */
	public gsCardDevicePRT(Context context, Object thedevice) {
		super(context);

		DeviceKind = pEnum.DeviceKindEnum.PRT;
		if (thedevice!=null)
			theDevice = (gsDevicePRT) thedevice;
		else
			theDevice = new gsDevicePRT();

	}
	@Override
	public void SerialPanelButtonTestClick(View self) throws IOException {
		if (theDevice==null) {
			return;
		}
		// For any status other than Ok the switch has no matching case, so nothing is printed and
		// no message is shown.
		gsDevicePRTStatus.getPrinterStatusAndQuestion((gsDevicePRT)theDevice, new gsDevicePRTStatus.PrinterStatusListener() {
			@Override
			public void onResult(gsDevicePRTStatus.Status status) {
				switch (status) {
					case Ok:
						try{
							String PruebaReceipt = "PruebaReceipt";
							TemplateManager templateManager = new TemplateManager();
							// The character table is read before the template, and DevicePRT is
							// attached before LoadTemplate, so the template is parsed with both
							// already set on the manager.
							templateManager.Init(cComponentsCommon.context.getAssets().open("xml/InternationalChars.xml"));
							gsDevicePRT DevicePRT = (gsDevicePRT) theDevice;
							templateManager.DevicePRT=DevicePRT;
							templateManager.LoadTemplate(cComponentsCommon.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT,"Test.xml","")), "ES", PruebaReceipt);
							TicketData receipt = new TicketData();
							// The serial test is the only one that passes a real baud rate,
							// converted from the device's speed enum by pBasics.BaudFromEnum. The
							// other tests pass 0 with the resolved port.
							CustomPrinterEngine Engine = new CustomPrinterEngine(theDevice.getPort(), pBasics.BaudFromEnum(theDevice.getPortSpeed()), (gsDevicePRT) theDevice);
							Engine.setDataToPrint(receipt);
							Engine.Print(templateManager, "ES", PruebaReceipt,null);
						}catch (Exception e){
							// Any exception inside the callback, including asset open failures,
							// ends up here as a long toast showing the exception's toString. It
							// does not reach the caller.
							Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
						}
						break;
				}
			}
		}, context);

	}
	@Override
	public void NetworkPanelButtonTestClick(View self) throws IOException {
		if (theDevice==null) {
			return;
		}
		gsDevicePRTStatus.getPrinterStatusAndQuestion((gsDevicePRT)theDevice, new gsDevicePRTStatus.PrinterStatusListener() {
			@Override
			public void onResult(gsDevicePRTStatus.Status status) {
				switch (status) {
					case Ok:
						try{
							String PruebaReceipt = "PruebaReceipt";
							TemplateManager templateManager = new TemplateManager();
							templateManager.Init(cComponentsCommon.context.getAssets().open("xml/InternationalChars.xml"));
							gsDevicePRT DevicePRT = (gsDevicePRT) theDevice;
							templateManager.DevicePRT=DevicePRT;
							templateManager.LoadTemplate(cComponentsCommon.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT,"Test.xml","")), "ES", PruebaReceipt);
							TicketData receipt = new TicketData();
							// The network test uses getResolvedPort rather than getPort and passes
							// 0 as the speed argument.
							CustomPrinterEngine Engine = new CustomPrinterEngine(((gsDevicePRT)theDevice).getResolvedPort(), 0, (gsDevicePRT) theDevice);
							Engine.setDataToPrint(receipt);
							Engine.Print(templateManager, "ES", PruebaReceipt,null);
						}catch (Exception e){
							Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
						}
						break;
				}
			}
		}, context);

	}
	@Override
	public void BluetoothPanelButtonTestClick(View self) throws IOException {
		if (theDevice==null) {
			return;
		}
		// With no status query and no try block, an IOException from opening the assets, or any
		// exception from the engine, propagates out of this method to the caller.
		String PruebaReceipt = "PruebaReceipt";
		TemplateManager templateManager = new TemplateManager();
		templateManager.Init(cComponentsCommon.context.getAssets().open("xml/InternationalChars.xml"));
		gsDevicePRT DevicePRT = (gsDevicePRT) theDevice;
		templateManager.DevicePRT=DevicePRT;
		templateManager.LoadTemplate(cComponentsCommon.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT,"Test.xml","")), "ES", PruebaReceipt);
		TicketData receipt = new TicketData();
		CustomPrinterEngine Engine = new CustomPrinterEngine(((gsDevicePRT)theDevice).getResolvedPort(), 0, (gsDevicePRT) theDevice);
		Engine.setDataToPrint(receipt);
		Engine.Print(templateManager, "ES", PruebaReceipt,null);

	}

	/**
	 * The keyboard panel test has no behaviour for a printer card.
	 */
	@Override
	public void KeyboardPanelButtonTestClick(View self)
	{
	}

	@Override
	public void CasioPanelButtonTestClick(View self) throws IOException {
		if (theDevice==null) {
			return;
		}
		gsDevicePRTStatus.getPrinterStatusAndQuestion((gsDevicePRT)theDevice, new gsDevicePRTStatus.PrinterStatusListener() {
			@Override
			public void onResult(gsDevicePRTStatus.Status status) {
				switch (status) {
					case Ok:
						try{
							String PruebaReceipt = "PruebaReceipt";
							TemplateManager templateManager = new TemplateManager();
							templateManager.DevicePRT=((gsDevicePRT) theDevice);
							// Unlike the other tests, the character file comes from the device's
							// Get_Command_Characters instead of the fixed InternationalChars.xml
							// asset. The device is set on the manager before Init as well as after
							// it.
							templateManager.Init(cComponentsCommon.context.getAssets().open(((gsDevicePRT)theDevice).Get_Command_Characters()));
							gsDevicePRT DevicePRT = (gsDevicePRT) theDevice;
							templateManager.DevicePRT=DevicePRT;
							templateManager.LoadTemplate(cComponentsCommon.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT,"Test.xml","")), "ES", PruebaReceipt);
							TicketData receipt = new TicketData();
							CustomPrinterEngine Engine = new CustomPrinterEngine(((gsDevicePRT)theDevice).getResolvedPort(), 0, (gsDevicePRT) theDevice);
							Engine.setDataToPrint(receipt);
							Engine.Print(templateManager, "ES", PruebaReceipt,null);
						}catch (Exception e){
							Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
						}
						break;
				}
			}
		}, context);
	}

	/**
	 * The data object handed to the engine for printing. Each test print passes a fresh instance,
	 * so Logotipo is null and dummy is unset.
	 */
	protected class TicketData {
		public byte[] Logotipo = null;
		String dummy;


	}
}
