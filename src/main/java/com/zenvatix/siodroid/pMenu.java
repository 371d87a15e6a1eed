/*
 * Lists one button per screen and opens the chosen screen for a result; when the app is neither
 * licensed nor in demo mode, the licence screen is also opened on top as soon as the menu is
 * created.
 */
package com.zenvatix.siodroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The launcher: one entry per screen of the app.
 */
public class pMenu extends cSiodroidActivity {

	/**
	 * Pairs a caption string resource with a class to open; pInformesLauncher uses it too, where
	 * the class is a report page built with (parent, context, form) rather than an activity.
	 */
	static class Entrada {
		final int caption;
		final Class<?> activity;

		Entrada(int caption, Class<?> activity) {
			this.caption = caption;
			this.activity = activity;
		}
	}

	/**
	 * The order here is the button order, and each class must be an activity the app declares,
	 * since the click starts it with an Intent.
	 */
	static final Entrada[] ENTRADAS = {
		new Entrada(R.string.Informes, pInformesLauncher.class),
		new Entrada(R.string.Idioma, pIdioma.class),
		new Entrada(R.string.Dispositivos, pDispositivos.class),
		new Entrada(R.string.Servidor, pServidor.class),
		new Entrada(R.string.Licencia, pLicencia.class),
		new Entrada(R.string.Ampliar_licencia, pLicencia.Ampliar.class),
		new Entrada(R.string.Licencia_cliente, pLicencia.Cliente.class),
		new Entrada(R.string.Venta, pVenta.class),
		new Entrada(R.string.Copia_de_Seguridad, pBackupRestoreDropbox.class),
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = "pMenu";
		super.onCreate(savedInstanceState);
		SetTitle(R.string.app_name);

		LinearLayout LL = new LinearLayout(this);
		LL.setOrientation(LinearLayout.VERTICAL);
		for (final Entrada E : ENTRADAS) {
			Button B = new Button(this);
			B.setText(cCommon.getLanguageString(E.caption));
			B.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every entry and the licence screen share request code 0.
					startActivityForResult(new Intent(pMenu.this, E.activity), 0);
				}
			});
			LL.addView(B);
		}
		ScrollView SV = new ScrollView(this);
		SV.addView(LL);
		setContentView(SV);

		// Neither licensed nor in demo: the licence page comes first
		if (!cMain.isLicensed && !cMain.isDemo)
			startActivityForResult(new Intent(this, pLicencia.class), 0);
	}
}
