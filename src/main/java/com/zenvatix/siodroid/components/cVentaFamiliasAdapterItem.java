package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A cell of a group grid (layout familias_item): the group's name, bold when it is the selected
 * one (isSe), with its image above unless NoImage.
 */
public class cVentaFamiliasAdapterItem extends TextView {

	public boolean isSe = false;
	private String Codigo, Nombre;
	private byte[] Imagen;
	private boolean NoImage = false;
	private cVentaFamiliasAdapterItemSimple Simple;

	public cVentaFamiliasAdapterItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getCodigo() { return Codigo; }
	public void setCodigo(String v) { Codigo = v; }
	public void setNombre(String v) { Nombre = v; }
	public void setImagen(byte[] v) { Imagen = v; }
	public void setNoImage(boolean v) { NoImage = v; }
	public void setSimple(cVentaFamiliasAdapterItemSimple v) { Simple = v; }

	/** Shows the values set; conNombre: the name as the cell's text. */
	public void ConstructView(boolean conNombre) {
		setText(conNombre ? Nombre : "");
		setTypeface(null, isSe ? Typeface.BOLD : Typeface.NORMAL);
		setCompoundDrawablesWithIntrinsicBounds(null, !NoImage && Imagen != null ? new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(Imagen, 0, Imagen.length)) : null, null, null);
	}
}
