/*
 * CreateDataConnection sets up the activations query on the "licenses" connection under the id
 * "main". CreateFields declares its four fields and a grid whose columns show them.
 * ViewInitialized opens a dialog over viewRoot.
 */
package com.zenvatix.siodroid.assist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siodroid.cCommon;

/**
 * Card over the licence page with the activations recorded on this device (table
 * tl_Activaciones of "licenses"), newest first; closing the card releases it.
 */
public class aLicenciasJSONHistorial extends gsGenericData {

	public aLicenciasJSONHistorial(Object theParent, Context theContext) {
		// Passes null to the base constructor and keeps the owner in CardParent.
		super(null);
		context = theContext;
		CardParent = theParent;
		// A fresh RelativeLayout becomes the view root that the dialog later shows.
		viewRoot = new RelativeLayout(context);
		PageLayout = pEnum.pageLayout.Manual;
	}

	@Override
	public void CreateDataConnection() {
		QueryAdd("main", "SELECT Fecha, Licencia, Desde, Hasta FROM tl_Activaciones ORDER BY Fecha DESC", "licenses");
	}

	@Override
	public void CreateFields() {
		FieldAdd("main", "Fecha", "DM_DATETIME", false, false);
		FieldAdd("main", "Licencia", "DM_CODIGO_20", true, false);
		FieldAdd("main", "Desde", "DM_DATETIME", false, false);
		FieldAdd("main", "Hasta", "DM_DATETIME", false, false);

		// The grid is added before its columns because each column looks it up by name as its
		// parent; if a column came first, the lookup would return null.
		EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Activaciones", null, 10, 10, -1, 360, "", GetDataSourceFindById("main"), true, "", 0);
		// Each column binds one field of "main" to the grid, with a translated caption and the
		// same domain as its field.
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Activaciones"), 0, 0, 180, cCommon.getLanguageString("Fecha"), GetDataSourceFindById("main").FieldCollectionFindByName("Fecha"), "DM_DATETIME", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Licencia", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Activaciones"), 0, 0, 200, cCommon.getLanguageString("Licencia"), GetDataSourceFindById("main").FieldCollectionFindByName("Licencia"), "DM_CODIGO_20", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Desde", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Activaciones"), 0, 0, 180, cCommon.getLanguageString("Desde"), GetDataSourceFindById("main").FieldCollectionFindByName("Desde"), "DM_DATETIME", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, "Ed_Hasta", GetDataViewFindById("main").EditorCollectionFindByName("Gr_Activaciones"), 0, 0, 180, cCommon.getLanguageString("Hasta"), GetDataSourceFindById("main").FieldCollectionFindByName("Hasta"), "DM_DATETIME", 0);
	}

	/** Shows the card. */
	@Override
	public void ViewInitialized() {
		new AlertDialog.Builder(context).setTitle(CardCaption).setView(viewRoot)
				.setPositiveButton(android.R.string.ok, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Runs on every dismissal, whether by OK, back or a touch outside, so the
						// card is released either way.
						Close();
					}
				}).show();
	}

	/**
	 * These hooks are empty: the card has no actions, filter bar, toolbar or footer.
	 */
	@Override
	public void CreateActions() {
	}

	@Override
	public void CreateFilterBar() {
	}

	@Override
	public void CreateToolBar() {
	}

	@Override
	public void CreateFooterBar() {
	}
}
