package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditLabel;

/**
 * What a page holds of a label editor.
 */
public class gsAbstractEditLabel extends gsAbstractEditBaseControl {

	public gsAbstractEditLabel(gsEditLabel theComponent) {
		super(theComponent);
	}

	public void SetValue(String value) {
		component.SetValue(value);
	}
}
