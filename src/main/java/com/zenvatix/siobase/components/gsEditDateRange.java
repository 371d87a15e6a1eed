package com.zenvatix.siobase.components;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date range editor with three pages: All (no filter), Month (a whole month, moved with the
 * arrows) and Period (a first and a last day, picked in a calendar). Both ends are inclusive.
 */
public class gsEditDateRange extends gsEditBaseControl {

	private Date FromDate = new Date();
	private Date ToDate = new Date();
	private pEnum.DateRangeModeEnum Mode = pEnum.DateRangeModeEnum.All;

	private LinearLayout MODOS;
	private LinearLayout FILAMES, FILAPERIODO;
	private TextView MES;
	private Button DESDE, HASTA;

	public gsEditDateRange(Context context) {
		super(context);
	}

	@Override
	public void CreateVisualComponent() {
		super.CreateVisualComponent();
		MODOS = new LinearLayout(theContext);
		for (final pEnum.DateRangeModeEnum M : pEnum.DateRangeModeEnum.values()) {
			RadioButton RB = new RadioButton(theContext);
			RB.setText(cComponentsCommon.getMasterLanguageString(M == pEnum.DateRangeModeEnum.All ? "Todo" : M == pEnum.DateRangeModeEnum.Month ? "Mes" : "Periodo"));
			RB.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setDateRangeMode(M);
				}
			});
			MODOS.addView(RB);
		}
		innerLayout.addView(MODOS);

		FILAMES = new LinearLayout(theContext);
		Button ANTERIOR = new Button(theContext);
		ANTERIOR.setText("<");
		ANTERIOR.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MoveMonth(-1);
			}
		});
		MES = new TextView(theContext);
		MES.setGravity(android.view.Gravity.CENTER);
		Button SIGUIENTE = new Button(theContext);
		SIGUIENTE.setText(">");
		SIGUIENTE.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MoveMonth(1);
			}
		});
		FILAMES.addView(ANTERIOR);
		FILAMES.addView(MES, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		FILAMES.addView(SIGUIENTE);
		innerLayout.addView(FILAMES);

		FILAPERIODO = new LinearLayout(theContext);
		DESDE = new Button(theContext);
		HASTA = new Button(theContext);
		DESDE.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PickDate(true);
			}
		});
		HASTA.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PickDate(false);
			}
		});
		FILAPERIODO.addView(DESDE, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		FILAPERIODO.addView(HASTA, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		innerLayout.addView(FILAPERIODO);

		setDateRangeMode(Mode);
	}

	public void setFromDate(Date d) {
		FromDate = new Date(d.getTime());
		Update();
	}

	public void setToDate(Date d) {
		ToDate = new Date(d.getTime());
		Update();
	}

	/** Month mode covers the whole month of the first date. */
	public void setDateRangeMode(pEnum.DateRangeModeEnum mode) {
		Mode = mode;
		if (mode == pEnum.DateRangeModeEnum.Month)
			MoveMonth(0);
		Update();
	}

	private void MoveMonth(int months) {
		Calendar C = Calendar.getInstance();
		C.setTime(FromDate);
		C.set(C.get(Calendar.YEAR), C.get(Calendar.MONTH), 1, 0, 0, 0);
		C.set(Calendar.MILLISECOND, 0);
		C.add(Calendar.MONTH, months);
		FromDate = C.getTime();
		C.set(Calendar.DAY_OF_MONTH, C.getActualMaximum(Calendar.DAY_OF_MONTH));
		C.set(Calendar.HOUR_OF_DAY, 23);
		C.set(Calendar.MINUTE, 59);
		C.set(Calendar.SECOND, 59);
		ToDate = C.getTime();
		Update();
	}

	// The first day starts at 00:00:00 and the last one ends at 23:59:59.
	private void PickDate(final boolean desde) {
		final Calendar C = Calendar.getInstance();
		C.setTime(desde ? FromDate : ToDate);
		new DatePickerDialog(theContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				if (desde) {
					C.set(year, month, day, 0, 0, 0);
					FromDate = C.getTime();
				} else {
					C.set(year, month, day, 23, 59, 59);
					ToDate = C.getTime();
				}
				Update();
			}
		}, C.get(Calendar.YEAR), C.get(Calendar.MONTH), C.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void Update() {
		if (MODOS == null)
			return;
		for (int i = 0; i < MODOS.getChildCount(); i++)
			((RadioButton) MODOS.getChildAt(i)).setChecked(i == Mode.ordinal());
		FILAMES.setVisibility(Mode == pEnum.DateRangeModeEnum.Month ? VISIBLE : GONE);
		FILAPERIODO.setVisibility(Mode == pEnum.DateRangeModeEnum.Period ? VISIBLE : GONE);
		MES.setText(new SimpleDateFormat("MMMM yyyy").format(FromDate));
		DESDE.setText(pBasics.getStringFromDate(FromDate));
		HASTA.setText(pBasics.getStringFromDate(ToDate));
	}

	@Override
	public void SetValue(Object Valor) {
		pDateRange DR = (pDateRange) Valor;
		setFromDate(DR.FromDate);
		setToDate(DR.ToDate);
		setDateRangeMode(DR.AllDates ? pEnum.DateRangeModeEnum.All : pEnum.DateRangeModeEnum.Period);
	}

	/** A new pDateRange each time, so that callers may change its dates. */
	@Override
	public Object GetValue() {
		pDateRange DR = new pDateRange();
		DR.AllDates = Mode == pEnum.DateRangeModeEnum.All;
		DR.FromDate = new Date(FromDate.getTime());
		DR.ToDate = new Date(ToDate.getTime());
		return DR;
	}

	private boolean[] PAGINAS = {true, true, true};

	public void setPageEnabled(pEnum.DateRangeModeEnum page, boolean enabled) {
		PAGINAS[page.ordinal()] = enabled;
	}

	/** Shows the pages that are enabled. */
	public void setTabs() {
		for (int i = 0; i < MODOS.getChildCount(); i++)
			MODOS.getChildAt(i).setVisibility(PAGINAS[i] ? VISIBLE : GONE);
	}
}
