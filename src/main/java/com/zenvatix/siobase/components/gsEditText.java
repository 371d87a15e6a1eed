package com.zenvatix.siobase.components;

import android.content.Context;
import android.widget.EditText;

/**
 * Text editor: one line to type in; a read-only editor only shows its value.
 */
public class gsEditText extends gsEditBaseControl {

	private EditText component;

	public gsEditText(Context context) {
		super(context);
	}

	public EditText getComponent() {
		return component;
	}

	@Override
	public void CreateVisualComponent() {
		super.CreateVisualComponent();
		if (getEditor().H == LayoutParams.WRAP_CONTENT)
			innerLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		component = new EditText(theContext);
		component.setSingleLine();
		if (getEditor().EditorReadOnly)
			component.setKeyListener(null);
		innerLayout.addView(component, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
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
