/*
 * Turns the lines that a TemplateManager renders from the data passed to setDataToPrint into
 * screen or PDF items: images become bitmaps, page breaks stay bare, and other lines become text
 * with a size and a gravity.
 */
package com.zenvatix.siobase.components.viewlib;

import android.graphics.BitmapFactory;
import android.view.Gravity;

import com.zenvatix.siobase.components.printerlib.TemplateManager.Linea;

import java.util.ArrayList;

/**
 * Renders a template with the data object to items for the screen or a PDF.
 */
public class CustomViewEngine {

	private Object Data;

	public void setDataToPrint(Object data) {
		Data = data;
	}

	public ArrayList<TemplateManager.TemplateCreatedItem> Print(TemplateManager tm, String lang, String templateName) throws Exception {
		ArrayList<TemplateManager.TemplateCreatedItem> ITEMS = new ArrayList<TemplateManager.TemplateCreatedItem>();
		for (Linea L : tm.Render(lang, templateName, Data)) {
			// Command lines give no item.
			if (L.Comando != null)
				continue;
			TemplateManager.TemplateCreatedItem I = tm.new TemplateCreatedItem();
			I._IsNewPage = L.NuevaPagina;
			if (L.Imagen != null)
				I._Image = BitmapFactory.decodeByteArray(L.Imagen, 0, L.Imagen.length);
			else if (!L.NuevaPagina) {
				I._AccessText = new TemplateManager.AccessText();
				I._AccessText.Text = L.Texto;
				I._AccessText.Tag = L.Tamano;
				I._AccessText.TextSize = L.Comprimido ? tm.sizeCompress : tm.sizeNormal;
				// Any alignment but center or right, such as left, gives Gravity.LEFT.
				I._AccessText.Gravity = L.Alineacion.equals("center") ? Gravity.CENTER : L.Alineacion.equals("right") ? Gravity.RIGHT : Gravity.LEFT;
			}
			ITEMS.add(I);
		}
		return ITEMS;
	}
}
