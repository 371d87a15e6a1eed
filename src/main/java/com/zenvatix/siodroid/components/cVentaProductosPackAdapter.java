/*
 * Runs one query when built and keeps its cursor open for the adapter's whole life. getItem and
 * Articulo both move that shared cursor to a row before reading it. getView reuses a Button it is
 * given or makes one, labels it with the row's name, and wires click and long click to the
 * OnElementSelected listener. The listener gets the row's code and a newly built cArticulo.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;

/**
 * The products that may be chosen in one group of a pack article: the articles of
 * t0_PacksArticulos for the article's TipoPack and the group, by name, a button each. Close
 * releases the query.
 */
public class cVentaProductosPackAdapter extends BaseAdapter {

	public interface OnElementSelected {
		void onClick(Object sender, Object codigo, cPersistArticulos.cArticulo articulo);
		void onLongClick(Object sender, Object codigo, cPersistArticulos.cArticulo articulo);
	}

	private Context mContext;
	private Cursor CURSOR;
	private OnElementSelected onElementSelected;
	// the catalogue holds no images of the articles, so the buttons show their names either way
	private boolean imagesVisibility = true;

	public cVentaProductosPackAdapter(Context ctx, String articulo, String grupo) {
		mContext = ctx;
		CURSOR = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase().rawQuery(
				"SELECT A.Codigo, A.Nombre, A.IVA, A.IVA2, A.Tipo, A.TipoPack, A.UnidadCodigo, A.UnidadValor, A.PerteneceA FROM tm_Articulos P"
						+ " JOIN t0_PacksArticulos PA ON PA.Codigo_Pack = P.TipoPack JOIN tm_Articulos A ON A.Codigo = PA.Articulo"
						+ " WHERE P.Codigo = ? AND PA.Codigo = ? ORDER BY A.Nombre", new String[]{String.valueOf(articulo), String.valueOf(grupo)});
	}

	public void setImagesVisibility(boolean valor) {
		imagesVisibility = valor;
	}

	public void setOnElementSelected(OnElementSelected value) {
		onElementSelected = value;
	}

	public void Close() {
		CURSOR.close();
	}

	@Override
	public int getCount() {
		// Checking isClosed lets the list ask for a count after Close without touching the
		// released cursor, so the list then shows no rows.
		return CURSOR.isClosed() ? 0 : CURSOR.getCount();
	}

	@Override
	public Object getItem(int i) {
		CURSOR.moveToPosition(i);
		// Column 0 is A.Codigo, the value handed to the listener as codigo.
		return CURSOR.getString(0);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	// The article of row i
	private cPersistArticulos.cArticulo Articulo(int i) {
		CURSOR.moveToPosition(i);
		cPersistArticulos.cArticulo A = new cPersistArticulos.cArticulo();
		A.nombre = CURSOR.getString(1);
		A.IVA1 = CURSOR.getString(2);
		A.IVA2 = CURSOR.getString(3);
		A.tipo = CURSOR.getString(4);
		A.tipopack = CURSOR.getString(5);
		A.unidadcodigo = CURSOR.getString(6);
		// UnidadValor can be NULL, and isNull keeps it null instead of reading a number from it.
		A.unidadvalor = CURSOR.isNull(7) ? null : CURSOR.getFloat(7);
		A.pertenecea = CURSOR.getString(8);
		return A;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		Button B = view instanceof Button ? (Button) view : new Button(mContext);
		B.setText(Articulo(position).nombre);
		B.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener, getItem and Articulo are all read when the click happens, not when
				// the view is built, so a listener set later still receives the events.
				if (onElementSelected != null)
					onElementSelected.onClick(v, getItem(position), Articulo(position));
			}
		});
		B.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (onElementSelected != null)
					onElementSelected.onLongClick(v, getItem(position), Articulo(position));
				// Returning true consumes the long press, so a plain click does not follow it.
				return true;
			}
		});
		return B;
	}
}
