package com.zenvatix.siobase.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Label editor: its caption and a text shown below it; label class "CENTER" centres both.
 */
public class gsEditLabel extends gsEditBaseControl {

	private TextView component;

	public gsEditLabel(Context context) {
		super(context);
	}

	@Override
	public void CreateVisualComponent() {
		super.CreateVisualComponent();
		if (getEditor().H == LayoutParams.WRAP_CONTENT)
			innerLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		component = new TextView(theContext);
		innerLayout.addView(component, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if ("CENTER".equals(getEditor().getLabelClass())) {
			component.setGravity(Gravity.CENTER_HORIZONTAL);
			if (getChildAt(0) instanceof TextView)
				((TextView) getChildAt(0)).setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}

	@Override
	public void SetValue(Object Valor) {
		component.setText(Valor == null ? "" : Valor.toString());
	}

	@Override
	public Object GetValue() {
		return component.getText().toString();
	}
}
