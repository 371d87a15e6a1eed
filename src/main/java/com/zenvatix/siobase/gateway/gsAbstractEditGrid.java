/*
 * Gives a page a typed handle on a grid component and adds no calls.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.components.gsEditGrid;

public class gsAbstractEditGrid extends gsAbstractEditBaseControl {

	public gsAbstractEditGrid(gsEditGrid theComponent) {
		super(theComponent);
	}
}
