/*
 * Holds the visual component behind an editor, so a page can reach it through one base type.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.persistence.gsEditor;

/**
 * What a page holds of an editor's visual component (gsEditor.getComponentReference()).
 */
public class gsAbstractEditBaseControl {

	/**
	 * Subclasses cast this back to the component type that their constructor took.
	 */
	protected gsEditBaseControl component;

	public gsAbstractEditBaseControl(gsEditBaseControl theComponent) {
		component = theComponent;
	}

	public gsEditBaseControl getComponent() {
		return component;
	}

	public interface OnAbstractControlClickListener {
		void onClick(Object sender, gsEditor editor);
	}
}
