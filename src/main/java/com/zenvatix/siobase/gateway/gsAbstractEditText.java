package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditText;

/**
 * What a page holds of a text editor.
 */
public class gsAbstractEditText extends gsAbstractEditBaseControl {

	public gsAbstractEditText(gsEditText theComponent) {
		super(theComponent);
	}

	public void setEnabled(boolean enabled) {
		((gsEditText) component).getComponent().setEnabled(enabled);
	}
}
