/*
 * A vertical card that edits a gsBaseDevice. ShowDevice rebuilds the views from theDevice:
 * connection-kind radios, port and speed, plus, for a gsDevicePRT, the network port, LPR and the
 * logo and drawer options. getDevice writes what is shown back into the same object, so ShowDevice
 * must run before it. The test button first calls getDevice, then dispatches on the chosen
 * connection kind to a test method that subclasses override.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDevicePRT;

import java.io.IOException;

/**
 * Configuration card of a device: its connection kind, port and options, and a test button that
 * runs the test of the chosen connection (the subclass's *PanelButtonTestClick).
 */
public class gsCardDeviceGeneric extends LinearLayout {

	protected Context context;
	public pEnum.DeviceKindEnum DeviceKind;
	/**
	 * Edited in place: getDevice returns this same object after writing the card's values into it.
	 */
	public gsBaseDevice theDevice;

	RadioGroup Conexion;
	EditText Ed_Puerto, Ed_PuertoRed, Ed_ColaLpr;
	CheckBox Ch_Lpr, Ch_Cabecera, Ch_Pie, Ch_Cajon;
	Spinner Sp_Velocidad;

	public gsCardDeviceGeneric(Context context) {
		super(context);
		this.context = context;
		setOrientation(VERTICAL);
	}

	private static String T(String key) {
		return cComponentsCommon.getMasterLanguageString(key);
	}

	/**
	 * Adds a caption label and then the field, so views stack in the order the helpers are called;
	 * number limits the keyboard to digits.
	 */
	private EditText Edit(String caption, boolean number) {
		TextView TV = new TextView(context);
		TV.setText(T(caption));
		addView(TV);
		EditText ED = new EditText(context);
		if (number)
			ED.setInputType(InputType.TYPE_CLASS_NUMBER);
		addView(ED);
		return ED;
	}

	private CheckBox Check(String caption) {
		CheckBox CB = new CheckBox(context);
		CB.setText(T(caption));
		addView(CB);
		return CB;
	}

	/** Builds the card's views from theDevice. */
	public void ShowDevice() {
		// Clears the views of any earlier call so the card can be rebuilt for another device.
		removeAllViews();
		Conexion = new RadioGroup(context);
		Conexion.setOrientation(HORIZONTAL);
		for (pEnum.DeviceConnectionKindEnum K : pEnum.DeviceConnectionKindEnum.values()) {
			RadioButton RB = new RadioButton(context);
			// The id is the ordinal plus one so that it stays positive; getDevice subtracts one to
			// get the constant back. For example, Bluetooth, with ordinal 3, has id 4.
			RB.setId(K.ordinal() + 1);
			RB.setText(T("Conexion_" + K.name()));
			Conexion.addView(RB);
		}
		Conexion.check(theDevice.ConnectionKind.ordinal() + 1);
		addView(Conexion);
		Ed_Puerto = Edit("Puerto o dirección", false);
		Ed_Puerto.setText(theDevice.Port);
		Sp_Velocidad = new Spinner(context);
		Sp_Velocidad.setAdapter(new ArrayAdapter<pEnum.SpeedEnum>(context, android.R.layout.simple_spinner_item, pEnum.SpeedEnum.values()));
		// The adapter lists SpeedEnum.values() in order, so the ordinal is also the spinner
		// position.
		Sp_Velocidad.setSelection(theDevice.PortSpeed.ordinal());
		addView(Sp_Velocidad);
		if (theDevice instanceof gsDevicePRT) {
			gsDevicePRT P = (gsDevicePRT) theDevice;
			Ed_PuertoRed = Edit("Puerto de red", true);
			Ed_PuertoRed.setText(String.valueOf(P.PuertoRed));
			Ch_Lpr = Check("LPR");
			Ch_Lpr.setChecked(P.Lpr);
			Ed_ColaLpr = Edit("Cola LPR", false);
			Ed_ColaLpr.setText(P.ColaLpr);
			Ch_Cabecera = Check("Logotipo de cabecera");
			Ch_Cabecera.setChecked(P.PrintCabecera);
			Ch_Pie = Check("Logotipo de pie");
			Ch_Pie.setChecked(P.PrintPie);
			Ch_Cajon = Check("Cajón portamonedas");
			Ch_Cajon.setChecked(P.PortDrawer);
		}
		Button B = new Button(context);
		B.setText(T("Probar"));
		B.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// getDevice runs first, so the test sees the values currently on screen;
					// Internal falls to the default branch.
					switch (getDevice().ConnectionKind) {
						case Serial:
							SerialPanelButtonTestClick(v);
							break;
						case Network:
							NetworkPanelButtonTestClick(v);
							break;
						case Bluetooth:
							BluetoothPanelButtonTestClick(v);
							break;
						default:
							CasioPanelButtonTestClick(v);
							break;
					}
				} catch (IOException e) {
					// A failed test is reported as a toast rather than thrown.
					Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
				}
			}
		});
		addView(B);
	}

	/** theDevice with what the card shows. */
	public gsBaseDevice getDevice() {
		theDevice.ConnectionKind = pEnum.DeviceConnectionKindEnum.values()[Conexion.getCheckedRadioButtonId() - 1];
		theDevice.Port = Ed_Puerto.getText().toString().trim();
		theDevice.PortSpeed = (pEnum.SpeedEnum) Sp_Velocidad.getSelectedItem();
		if (theDevice instanceof gsDevicePRT) {
			gsDevicePRT P = (gsDevicePRT) theDevice;
			// The leading "0" turns an empty field into 0, and "9100" becomes "09100", which
			// parses as 9100.
			P.PuertoRed = Integer.parseInt("0" + Ed_PuertoRed.getText().toString().trim());
			P.Lpr = Ch_Lpr.isChecked();
			P.ColaLpr = Ed_ColaLpr.getText().toString().trim();
			P.PrintCabecera = Ch_Cabecera.isChecked();
			P.PrintPie = Ch_Pie.isChecked();
			P.PortDrawer = Ch_Cajon.isChecked();
		}
		return theDevice;
	}

	/**
	 * Empty here; subclasses override these to test each connection kind.
	 */
	public void SerialPanelButtonTestClick(View self) throws IOException {
	}

	public void NetworkPanelButtonTestClick(View self) throws IOException {
	}

	public void BluetoothPanelButtonTestClick(View self) throws IOException {
	}

	public void KeyboardPanelButtonTestClick(View self) throws IOException {
	}

	public void CasioPanelButtonTestClick(View self) throws IOException {
	}
}
