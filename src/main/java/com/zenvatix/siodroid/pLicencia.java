/*
 * Shows one licence page inside this activity and leaves with RESULT_OK only when the page's
 * CanClose returns true. onCreate builds the page area and a Continuar button, then creates the
 * page of the class named by Pagina() and lays it out as "main". Continuar and Back both go
 * through Salir, and onDestroy closes the page. Ampliar and Cliente only change the page class.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.assist.aLicenciaCLI;
import com.zenvatix.siodroid.assist.aLicenciaJSON;
import com.zenvatix.siodroid.assist.aLicenciaJSONUpgrade;

/**
 * The licence screen: shows a licence page (registration; Ampliar: upgrade; Cliente: client
 * registration) and is left with Continuar or Back only when the page's CanClose allows it.
 */
public class pLicencia extends cSiodroidActivity {

	gsGenericData Pagina;

	/**
	 * The nested subclasses override this, and onCreate calls it after the view is set, so a
	 * subclass picks its page without repeating onCreate.
	 */
	protected Class<?> Pagina() {
		return aLicenciaJSON.class;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = "pLicencia";
		super.onCreate(savedInstanceState);
		SetTitle(R.string.Licencia);

		LinearLayout LL = new LinearLayout(this);
		LL.setOrientation(LinearLayout.VERTICAL);
		LinearLayout PAGINA = new LinearLayout(this);
		PAGINA.setOrientation(LinearLayout.VERTICAL);
		LL.addView(PAGINA, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button CONTINUAR = new Button(this);
		CONTINUAR.setText(cCommon.getLanguageString(R.string.Continuar));
		CONTINUAR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Salir();
			}
		});
		LL.addView(CONTINUAR);
		setContentView(LL);

		try {
			// The page class needs a public constructor taking (parent view, context, form);
			// getConstructor fails otherwise, and that ends in the RuntimeException below.
			Pagina = (gsGenericData) Pagina().getConstructor(Object.class, Context.class, cSiodroidActivity.class).newInstance(PAGINA, this, this);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Pagina.CreateLayout("main");
	}

	/** Leaves the screen if the page allows it. */
	void Salir() {
		if (Pagina.CanClose()) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not call super, so it leaves only when the page allows it, as Continuar does.
		Salir();
	}

	@Override
	protected void onDestroy() {
		Pagina.Close();
		super.onDestroy();
	}

	public static class Ampliar extends pLicencia {
		@Override
		protected Class<?> Pagina() {
			return aLicenciaJSONUpgrade.class;
		}
	}

	public static class Cliente extends pLicencia {
		@Override
		protected Class<?> Pagina() {
			return aLicenciaCLI.class;
		}
	}
}
