/*
 * Shows the ticket server's status text and a button that starts or stops ServerService,
 * refreshing both through Common's onStatus hook, which this screen sets while it exists.
 */
package com.zenvatix.siodroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siodroid.server.Common;
import com.zenvatix.siodroid.server.Core;
import com.zenvatix.siodroid.server.ServerService;

/**
 * The ticket server's screen: its status, and a button that starts or stops its service.
 */
public class pServidor extends cSiodroidActivity {

	public TextView ESTADO;
	public Button BOTON;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = "pServidor";
		super.onCreate(savedInstanceState);
		SetTitle(R.string.Servidor);

		LinearLayout LL = new LinearLayout(this);
		LL.setOrientation(LinearLayout.VERTICAL);
		ESTADO = new TextView(this);
		LL.addView(ESTADO);
		BOTON = new Button(this);
		BOTON.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stop uses the intent stored in Core.SERVICEINTENT by the start branch, so both
				// name the same service.
				if (ServerService.ACTIVO)
					stopService(Core.SERVICEINTENT);
				else
					startService(Core.SERVICEINTENT = new Intent(pServidor.this, ServerService.class));
			}
		});
		LL.addView(BOTON);
		setContentView(LL);
		// Registered here and cleared in onDestroy, so later status changes do not call into this
		// screen's views once it is gone.
		Common.onStatus = new Runnable() {
			@Override
			public void run() {
				Mostrar();
			}
		};
		Mostrar();
	}

	void Mostrar() {
		ESTADO.setText(Common.STATUS);
		// The caption follows ServerService.ACTIVO, so it names the action the next click will
		// take.
		BOTON.setText(cCommon.getLanguageString(ServerService.ACTIVO ? "Detener" : "Iniciar"));
	}

	@Override
	protected void onDestroy() {
		Common.onStatus = null;
		super.onDestroy();
	}
}
