package com.zenvatix.siodroid;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.reports.aListadoVentasUsuarios;

/**
 * The reports screen: a button per report; the chosen report page is shown below them, with
 * this screen as its form, and the menu runs the page's print commands.
 */
public class pInformesLauncher extends cSiodroidActivity {

	/** Print options that the shown page offers besides CSV, PDF and e-mail (set by the page). */
	public boolean print_showticketprinter, print_showacrobat, print_showprinter;

	// The reports: caption and page class, built with (parent, context, form).
	static final pMenu.Entrada[] INFORMES = {
		new pMenu.Entrada(R.string.Ventas_por_Usuario, aListadoVentasUsuarios.class),
		new pMenu.Entrada(R.string.Informe_X, com.zenvatix.siodroid.reports.aListadoX.class),
		new pMenu.Entrada(R.string.Informe_Z, com.zenvatix.siodroid.reports.aListadoZClosed.class),
	};

	// Menu ids of the print commands: PRINT + ordinal of the PrintAction.
	static final int PRINT = 100;

	private LinearLayout PAGINA;
	gsGenericData Pagina;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = "pInformesLauncher";
		super.onCreate(savedInstanceState);
		SetTitle(R.string.Informes);

		LinearLayout LL = new LinearLayout(this);
		LL.setOrientation(LinearLayout.VERTICAL);
		LinearLayout BOTONES = new LinearLayout(this);
		for (final pMenu.Entrada E : INFORMES) {
			Button B = new Button(this);
			B.setText(cCommon.getLanguageString(E.caption));
			B.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OpenPage(E.activity);
				}
			});
			BOTONES.addView(B);
		}
		LL.addView(BOTONES);
		PAGINA = new LinearLayout(this);
		PAGINA.setOrientation(LinearLayout.VERTICAL);
		LL.addView(PAGINA, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(LL);
	}

	/** Closes the page shown and shows a new page of the given class. */
	public void OpenPage(Class<?> page) {
		if (Pagina != null)
			Pagina.Close();
		print_showticketprinter = print_showacrobat = print_showprinter = false;
		try {
			Pagina = (gsGenericData) page.getConstructor(Object.class, Context.class, cSiodroidActivity.class).newInstance(PAGINA, this, this);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Pagina.CreateLayout("main");
		invalidateOptionsMenu();
	}

	@Override
	protected void MenuCreated() {
		if (Pagina == null)
			return;
		for (pEnum.PrintAction A : pEnum.PrintAction.values()) {
			boolean OFRECIDA = A == pEnum.PrintAction.PrintTicket || A == pEnum.PrintAction.PrintTicketEmail ? print_showticketprinter || print_showprinter : A != pEnum.PrintAction.GooglePrint || print_showprinter;
			if (OFRECIDA)
				ActivityMenu.add(Menu.NONE, PRINT + A.ordinal(), Menu.NONE, cCommon.getLanguageString("Informe_" + A.name()));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() >= PRINT && Pagina != null) {
			Pagina.Command_Generic(pEnum.PrintAction.values()[item.getItemId() - PRINT]);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (Pagina != null)
			Pagina.Close();
		super.onDestroy();
	}
}
