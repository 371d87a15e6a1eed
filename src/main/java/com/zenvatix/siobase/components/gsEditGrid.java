package com.zenvatix.siobase.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataCursor;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;

import java.util.ArrayList;

/**
 * Grid editor: a header with the column captions, the rows of the editor's data source and a
 * footer with each column's operation (Sum, Count). Columns are the editors whose parent is
 * this grid's editor; the rows are read again whenever the data source is refreshed.
 */
public class gsEditGrid extends gsEditBaseControl {

	private ArrayList<String[]> FILAS = new ArrayList<String[]>();
	private BaseAdapter ADAPTADOR;
	private LinearLayout PIE;

	public gsEditGrid(Context context) {
		super(context);
	}

	@Override
	public void CreateVisualComponent() {
		super.CreateVisualComponent();
		ArrayList<gsEditor> COLUMNAS = getEditor().Columns;
		String[] CABECERA = new String[COLUMNAS.size()];
		for (int i = 0; i < CABECERA.length; i++)
			CABECERA[i] = COLUMNAS.get(i).Caption;
		innerLayout.addView(Fila(CABECERA, true));

		ListView LV = new ListView(theContext);
		ADAPTADOR = new BaseAdapter() {
			@Override
			public int getCount() {
				return FILAS.size();
			}

			@Override
			public Object getItem(int position) {
				return FILAS.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return Fila(FILAS.get(position), false);
			}
		};
		LV.setAdapter(ADAPTADOR);
		// A row touched is the current row of the data source.
		LV.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				getEditor().DataSource.GetCursor().getCursor().moveToPosition(position);
			}
		});
		innerLayout.addView(LV, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		PIE = new LinearLayout(theContext);
		innerLayout.addView(PIE);

		getEditor().DataSource.addOnDataSourceRefreshListener(new gsGenericDataSource.OnDataSourceRefreshListener() {
			@Override
			public void Refreshed() {
				Refresh();
			}
		});
	}

	// One line of texts in the widths of the columns; amounts to the right.
	private LinearLayout Fila(String[] textos, boolean negrita) {
		LinearLayout FILA = new LinearLayout(theContext);
		for (int i = 0; i < textos.length; i++) {
			gsEditor COL = getEditor().Columns.get(i);
			TextView TV = new TextView(theContext);
			TV.setText(textos[i]);
			TV.setSingleLine();
			TV.setPadding(4, 2, 4, 2);
			if (negrita)
				TV.setTypeface(psCommon.tf_Bold);
			if ("DM_MONEY".equals(COL.Domain))
				TV.setGravity(Gravity.END);
			FILA.addView(TV, new LayoutParams(COL.W, LayoutParams.WRAP_CONTENT));
		}
		return FILA;
	}

	/** Reads the rows of the data source and works out the footer; the cursor keeps its position. */
	public void Refresh() {
		gsGenericDataSource DS = getEditor().DataSource;
		gsGenericDataCursor C = DS.GetCursor();
		ArrayList<gsEditor> COLUMNAS = getEditor().Columns;
		double[] SUMAS = new double[COLUMNAS.size()];
		FILAS.clear();
		int POS = C.getCursor().getPosition();
		for (boolean HAY = C.moveToFirst(); HAY; HAY = C.moveToNext()) {
			String[] FILA = new String[COLUMNAS.size()];
			for (int i = 0; i < FILA.length; i++) {
				FILA[i] = gsGenericData.GetFieldText(DS, COLUMNAS.get(i).Field.Name);
				if (COLUMNAS.get(i).ColumnOperationKind == pEnum.ColumnOperationKindEnum.Sum)
					SUMAS[i] += C.getDouble(COLUMNAS.get(i).Field.Name);
			}
			FILAS.add(FILA);
		}
		C.getCursor().moveToPosition(POS);

		String[] TOTALES = new String[COLUMNAS.size()];
		for (int i = 0; i < TOTALES.length; i++) {
			gsEditor COL = COLUMNAS.get(i);
			if (COL.ColumnOperationKind == pEnum.ColumnOperationKindEnum.Sum)
				TOTALES[i] = COL.ColumnOperationLiteral + gsGenericData.FormatMoney(SUMAS[i]);
			else if (COL.ColumnOperationKind == pEnum.ColumnOperationKindEnum.Count)
				TOTALES[i] = COL.ColumnOperationLiteral + FILAS.size();
			else
				TOTALES[i] = "";
		}
		PIE.removeAllViews();
		PIE.addView(Fila(TOTALES, true));
		ADAPTADOR.notifyDataSetChanged();
	}

	@Override
	public void SetValue(Object Valor) {
	}

	@Override
	public Object GetValue() {
		return null;
	}
}
