/*
 * Builds a numeric keypad panel with a single key region named "default", choosing between two
 * layouts by pBasics.IsFullSize(). The full-size layout is a 3 by 4 grid of digits, a decimal
 * point and a red Del key. The other layout is 4 by 4 and adds Empty padding keys and a green
 * Finalizar custom key. getDefaultKeyboard returns that region's name.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class cBotoneraCaja extends gsKeyboardPanel {

	public cBotoneraCaja(Context mcontext) {
		super(mcontext);
		
		if (pBasics.IsFullSize()) {
			// 3 columns by 4 rows give 12 slots, filled by exactly the 12 AddKey calls below.
			gsKeyboardPanel.KeyRegion KR = this.AddKeyRegion(1, "default");
	        KR.mVisorVisible = true;
			KR.mTextoAdaptivo = false;
			KR.setNumColumns(3);
			KR.setNumRows(4);
			
			KR.AddKey("7", "7", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("8", "8", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("9", "9", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);				
			
			KR.AddKey("4", "4", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("5", "5", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("6", "6", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("1","1", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("2", "2", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("3", "3", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("0", "0", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey(".", ".", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			// AddKey returns the key it creates, so its colour can be set in the same statement.
			KR.AddKey("Del", "Del", null,
					gsKeyboardPanelKeyButtonKindEnum.Delete).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;
			
		} else {

			gsKeyboardPanel.KeyRegion KR = this.AddKeyRegion(1, "default");
			KR.mVisorVisible = true;
			KR.mTextoAdaptivo = false;
			// 4 columns by 4 rows give 16 slots: three groups of three digits, each followed by an
			// Empty key (12), then 0, the point, Del and Finalizar (4).
			KR.setNumColumns(4);
			KR.setNumRows(4);
			
			KR.AddKey("7", "7", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("8", "8", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("9", "9", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);				
			
			// Empty takes the fourth position in this group of four additions; in the last group
			// that position holds Finalizar.
			KR.AddKey("", "", null,
					gsKeyboardPanelKeyButtonKindEnum.Empty);
			
			KR.AddKey("4", "4", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("5", "5", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("6", "6", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("", "", null,
					gsKeyboardPanelKeyButtonKindEnum.Empty);
			
			KR.AddKey("1","1", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("2", "2", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("3", "3", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("", "", null,
					gsKeyboardPanelKeyButtonKindEnum.Empty);
			
			KR.AddKey("0", "0", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey(".", ".", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("Del", "Del", null,
					gsKeyboardPanelKeyButtonKindEnum.Delete).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;
			
			// Finalizar shows a drawable instead of text, so its caption argument is empty.
			KR.AddKey("Finalizar", "",
					cCommon.getDrawable(R.drawable.kb_finalizar),
					gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Green;
			
		}
	}

	/**
	 * Returns the name of the only region that either layout builds.
	 */
	@Override
	public String getDefaultKeyboard() {
		return "default";		
	}



}
