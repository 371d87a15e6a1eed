/*
 * Forwards enable, caption and visibility changes to a button component.
 */
package com.zenvatix.siobase.gateway;

import android.view.View;

import com.zenvatix.siobase.components.gsEditButton;

/**
 * What a page holds of a button editor.
 */
public class gsAbstractEditButton extends gsAbstractEditBaseControl {

	public gsAbstractEditButton(gsEditButton theComponent) {
		super(theComponent);
	}

	/**
	 * Acts on the inner widget from getComponent, unlike setVisible, which acts on the whole
	 * component.
	 */
	public void setEnabled(boolean enabled) {
		((gsEditButton) component).getComponent().setEnabled(enabled);
	}

	public void setCaption(String caption) {
		((gsEditButton) component).getComponent().setText(caption);
	}

	/**
	 * GONE also frees the button's space in the layout.
	 */
	public void setVisible(boolean visible) {
		component.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
