/*
 * A button editor: once the base frame is built, a button showing the editor's caption fills
 * innerLayout, and the button's text is the editor's value.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

/**
 * Button editor: shows the editor's caption; the page runs the editor's action on a click.
 */
public class gsEditButton extends gsEditBaseControl {

	private Button component;

	public gsEditButton(Context context) {
		super(context);
	}

	public Button getComponent() {
		return component;
	}

	@Override
	public void CreateVisualComponent() {
		// The base call must come first because it creates innerLayout.
		super.CreateVisualComponent();
		component = new Button(theContext);
		component.setText(getEditor().Caption);
		component.setPadding(0, 0, 0, 0);
		if (getEditor().bW) {
			component.setBackgroundColor(Color.BLACK);
			component.setTextColor(Color.WHITE);
		}
		innerLayout.addView(component, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void SetValue(Object Valor) {
		// Valor must be a String or null, and component exists only after CreateVisualComponent
		// has run.
		component.setText((String) Valor);
	}

	@Override
	public Object GetValue() {
		return component.getText().toString();
	}
}
