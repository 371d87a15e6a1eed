package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.zenvatix.siobase.data.database.gsGenericDataCursor;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;

import java.util.ArrayList;

/**
 * Chart editor (Pie): the series title, one slice per row of the data source sized by the
 * value field, and a legend with each category and its value.
 */
public class gsEditChart extends gsEditBaseControl {

	private static final int[] COLORES = {0xFF4E79A7, 0xFFF28E2B, 0xFFE15759, 0xFF76B7B2, 0xFF59A14F, 0xFFEDC948, 0xFFB07AA1, 0xFF9C755F};

	private ArrayList<String> LEYENDAS = new ArrayList<String>();
	private ArrayList<Double> VALORES = new ArrayList<Double>();
	private View GRAFICO;

	public gsEditChart(Context context) {
		super(context);
	}

	@Override
	public void CreateVisualComponent() {
		super.CreateVisualComponent();
		GRAFICO = new View(theContext) {
			@Override
			protected void onDraw(Canvas canvas) {
				Draw(canvas, getWidth(), getHeight());
			}
		};
		innerLayout.addView(GRAFICO, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		getEditor().DataSource.addOnDataSourceRefreshListener(new gsGenericDataSource.OnDataSourceRefreshListener() {
			@Override
			public void Refreshed() {
				Refresh();
			}
		});
	}

	/** Reads the series from the data source; the cursor keeps its position. */
	public void Refresh() {
		gsGenericDataSource DS = getEditor().DataSource;
		gsGenericDataCursor C = DS.GetCursor();
		LEYENDAS.clear();
		VALORES.clear();
		int POS = C.getCursor().getPosition();
		for (boolean HAY = C.moveToFirst(); HAY; HAY = C.moveToNext()) {
			LEYENDAS.add(gsGenericData.GetFieldText(DS, getEditor().ChartCategoryField) + ": " + gsGenericData.GetFieldText(DS, getEditor().ChartValueField));
			VALORES.add(C.getDouble(getEditor().ChartValueField));
		}
		C.getCursor().moveToPosition(POS);
		GRAFICO.invalidate();
	}

	private void Draw(Canvas canvas, int w, int h) {
		float DP = getResources().getDisplayMetrics().density;
		Paint P = new Paint(Paint.ANTI_ALIAS_FLAG);
		P.setTextSize(14 * DP);
		float LINEA = 20 * DP;
		P.setColor(Color.BLACK);
		canvas.drawText(getEditor().ChartSeriesTitle, 4 * DP, LINEA - 4 * DP, P);

		double TOTAL = 0;
		for (Double V : VALORES)
			TOTAL += V;
		float LADO = Math.min(w, h - LINEA * (VALORES.size() + 1)) - 8 * DP;
		float ANGULO = -90;
		for (int i = 0; i < VALORES.size(); i++) {
			P.setColor(COLORES[i % COLORES.length]);
			if (LADO > 0 && TOTAL > 0) {
				float BARRIDO = (float) (VALORES.get(i) / TOTAL * 360);
				canvas.drawArc(new RectF((w - LADO) / 2, LINEA, (w + LADO) / 2, LINEA + LADO), ANGULO, BARRIDO, true, P);
				ANGULO += BARRIDO;
			}
			float Y = LINEA + Math.max(LADO, 0) + 4 * DP + LINEA * i;
			canvas.drawRect(4 * DP, Y, 16 * DP, Y + 12 * DP, P);
			P.setColor(Color.BLACK);
			canvas.drawText(LEYENDAS.get(i), 22 * DP, Y + 12 * DP, P);
		}
	}

	@Override
	public void SetValue(Object Valor) {
	}

	/** The slices shown: "category: value" each. */
	@Override
	public Object GetValue() {
		return new ArrayList<String>(LEYENDAS);
	}
}
