package com.zenvatix.siodroid;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.forms.gsCardDevicePRT;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.dDevices;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The devices screen: the ticket printer's card, saved with Guardar. A printer not set up yet is
 * a network printer at the address and port of settings DISPOSITIVOS/HOST and PUERTO.
 * The keys above the card show the card of a kitchen printer (Cocina 1..6) instead.
 */
public class pDispositivos extends cSiodroidActivity {

	gsCardDevicePRT CARD;
	// the printer the card shows: PRT, or a kitchen printer CO1..CO6
	String CODIGO = "PRT";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = "pDispositivos";
		super.onCreate(savedInstanceState);
		SetTitle(R.string.Dispositivos);

		gsDevicePRT DEV = dDevices.LoadDevicePRT();
		if (DEV == null)
			DEV = NewPrinter();
		CARD = new gsCardDevicePRT(this, DEV);
		CARD.ShowDevice();

		LinearLayout LL = new LinearLayout(this);
		LL.setOrientation(LinearLayout.VERTICAL);
		final TextView TV = new TextView(this);
		TV.setText(R.string.Impresora_de_tickets);
		// the kitchen printers: a key each shows that printer on the card (a new one when not set up)
		LinearLayout SEL = new LinearLayout(this);
		for (int i = 0; i <= 6; i++) {
			final String COD = i == 0 ? "PRT" : "CO" + i;
			final String NOMBRE = i == 0 ? getString(R.string.Impresora_de_tickets) : cCommon.getLanguageString("Cocina") + " " + i;
			Button BS = new Button(this);
			BS.setText(NOMBRE);
			BS.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gsDevicePRT D = dDevices.LoadDevice(COD);
					CARD.theDevice = D == null ? NewPrinter() : D;
					CARD.ShowDevice();
					TV.setText(NOMBRE);
					CODIGO = COD;
				}
			});
			SEL.addView(BS);
		}
		android.widget.HorizontalScrollView HS = new android.widget.HorizontalScrollView(this);
		HS.addView(SEL);
		LL.addView(HS);
		LL.addView(TV);
		LL.addView(CARD);
		Button B = new Button(this);
		B.setText(cCommon.getLanguageString("Guardar"));
		B.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dDevices.SaveDevice(CODIGO, (gsDevicePRT) CARD.getDevice());
				Toast.makeText(pDispositivos.this, cCommon.getLanguageString("Guardado"), Toast.LENGTH_SHORT).show();
			}
		});
		LL.addView(B);
		ScrollView SV = new ScrollView(this);
		SV.addView(LL);
		setContentView(SV);
	}

	// A network printer at the configured address, with the app's logo as header logo.
	private gsDevicePRT NewPrinter() {
		gsDevicePRT D = new gsDevicePRT();
		String HOST = gsConfigData.GetConfig("DISPOSITIVOS", "HOST");
		String PUERTO = gsConfigData.GetConfig("DISPOSITIVOS", "PUERTO");
		D.Port = pBasics.isNotNullAndEmpty(HOST) ? HOST : "localhost";
		if (pBasics.isNotNullAndEmpty(PUERTO))
			D.PuertoRed = Integer.parseInt(PUERTO);
		try (InputStream IN = getAssets().open("img/logo.png")) {
			ByteArrayOutputStream OUT = new ByteArrayOutputStream();
			byte[] BUF = new byte[4096];
			for (int n; (n = IN.read(BUF)) > 0; )
				OUT.write(BUF, 0, n);
			D.LogoCabecera = OUT.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return D;
	}
}
