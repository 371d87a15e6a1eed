package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditSwitch;

/**
 * What a page holds of a two-state switch editor.
 */
public class gsAbstractEditSwitch extends gsAbstractEditBaseControl {

	public gsAbstractEditSwitch(gsEditSwitch theComponent) {
		super(theComponent);
	}

	/** Called when the switch changes to the other state. */
	public void setOnControlClickListener(OnAbstractControlClickListener listener) {
		((gsEditSwitch) component).OnChange = listener;
	}

	public void setEnabled(boolean enabled) {
		((gsEditSwitch) component).setEnabled(enabled);
	}
}
