/*
 * Keypad panel that adds no key regions itself and names "mini" as its default keyboard.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.components.gsKeyboardPanel;

public class cBotoneraDocumento extends gsKeyboardPanel {

	public cBotoneraDocumento(Context mcontext) {
		super(mcontext);
	}

	@Override
	public String getDefaultKeyboard() {
		return "mini";		
	}



}
