/*
 * Builds a keypad panel whose key regions depend on pBasics.IsFullSize(). In full size it gets one
 * "default" region: a 3 by 4 grid of digits, a point and a red Del key. Otherwise it adds three 4
 * by 4 regions. The first is "default" (id 1), with digits and custom keys in the fourth column.
 * The other two are "actions" (id 2) and "actionsnoprt" (id 3), which hold the same keys in the
 * same order and differ only in the Print key.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class cBotoneraCobro extends gsKeyboardPanel {

	public cBotoneraCobro(Context mcontext) {
		super(mcontext);
		
		if (pBasics.IsFullSize()) {

			// 3 columns by 4 rows give 12 slots, matching the 12 AddKey calls that follow.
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
			
			KR.AddKey("Del", "Del", null,
					gsKeyboardPanelKeyButtonKindEnum.Delete).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;
			
		} else {

			// 4 by 4 gives 16 slots. Each group of four holds three number-pad keys followed by
			// one custom key: Alternate1, Dividir, Proforma and Finalizar in turn.
			gsKeyboardPanel.KeyRegion KR = this.AddKeyRegion(1, "default");
			KR.mVisorVisible = true;
			KR.mTextoAdaptivo = false;
			KR.setNumColumns(4);
			KR.setNumRows(4);
			
			KR.AddKey("7", "7", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("8", "8", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("9", "9", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);				
			
			// Custom keys take their look from the drawable in the third argument and leave the
			// caption empty; the first argument carries the key name, such as Alternate1.
			KR.AddKey("Alternate1", "",
					cCommon.getDrawable(R.drawable.kb_numeric), 
					gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
			
			KR.AddKey("4", "4", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("5", "5", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("6", "6", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			// Dividir sets no buttonColor, so it keeps whatever colour AddKey assigns by default.
			KR.AddKey("Dividir", "",
					cCommon.getDrawable(R.drawable.kb_dividir), 
					gsKeyboardPanelKeyButtonKindEnum.Custom);
			
			KR.AddKey("1","1", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("2", "2", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("3", "3", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("Proforma", "",
					cCommon.getDrawable(R.drawable.kb_proforma), 
					gsKeyboardPanelKeyButtonKindEnum.Custom ).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
			
			KR.AddKey("0", "0", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey(".", ".", null,
					gsKeyboardPanelKeyButtonKindEnum.Key);
			
			KR.AddKey("Del", "Del", null,
					gsKeyboardPanelKeyButtonKindEnum.Delete).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;
			
			KR.AddKey("Finalizar", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Green;

			//actions...
			
			KR = AddKeyRegion(2, "actions");
			KR.mVisorVisible = true;
			KR.mTextoAdaptivo = false;
			KR.setNumColumns(4);
			KR.setNumRows(4);
			
			// Three Empty keys come before Alternate2. This puts it in the same fourth position
			// that Alternate1 takes in the default region.
			KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);			
			KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);			
			KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);			
			
			KR.AddKey("Alternate2", "", 
					cCommon.getDrawable(R.drawable.kb_numeric), 
					gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
			
			KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);			
			KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);			
			KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);			
			KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);

			// Customer and Discount start the third group of four, followed by an Empty key and
			// then Proforma in its fourth position.
			KR.AddKey("Customer", "", 
					cCommon.getDrawable(R.drawable.kb_customer), 
					gsKeyboardPanelKeyButtonKindEnum.Custom);			
			KR.AddKey("Discount", "", 
					cCommon.getDrawable(R.drawable.kb_discount), 
					gsKeyboardPanelKeyButtonKindEnum.Custom);			
			KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
			KR.AddKey("Proforma", "", 
					cCommon.getDrawable(R.drawable.kb_proforma), 
					gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
			
			KR.AddKey("Fraccionar", "", 
					cCommon.getDrawable(R.drawable.kb_fraccionar), 
					gsKeyboardPanelKeyButtonKindEnum.Custom);
			KR.AddKey("Drawer", "", 
					cCommon.getDrawable(R.drawable.kb_drawer), 
					gsKeyboardPanelKeyButtonKindEnum.Custom);			
			// This Print key uses kb_prton and green. Region 3 repeats the layout with kb_prtoff
			// and red, giving two looks for the same key name.
			KR.AddKey("Print", "", 
					cCommon.getDrawable(R.drawable.kb_prton), 
					gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Green;
			KR.AddKey("Finalizar", "", 
					cCommon.getDrawable(R.drawable.kb_finalizar), 
					gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Green;

			// Region 3 copies region 2 key for key, with 16 keys in the same order. A change to
			// one layout has to be made in both for them to stay alike apart from Print.
			KR = AddKeyRegion(3, "actionsnoprt");
			KR.mVisorVisible = true;
			KR.mTextoAdaptivo = false;
			KR.setNumColumns(4);
			KR.setNumRows(4);
			
			KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);			
			KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);			
			KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);			
			
			KR.AddKey("Alternate2", "", 
					cCommon.getDrawable(R.drawable.kb_numeric), 
					gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
			
			KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);			
			KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);			
			KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);			
			KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);

			KR.AddKey("Customer", "", 
					cCommon.getDrawable(R.drawable.kb_customer), 
					gsKeyboardPanelKeyButtonKindEnum.Custom);			
			KR.AddKey("Discount", "", 
					cCommon.getDrawable(R.drawable.kb_discount), 
					gsKeyboardPanelKeyButtonKindEnum.Custom);			
			KR.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);
			KR.AddKey("Proforma", "", 
					cCommon.getDrawable(R.drawable.kb_proforma), 
					gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
			
			KR.AddKey("Fraccionar", "", 
					cCommon.getDrawable(R.drawable.kb_fraccionar), 
					gsKeyboardPanelKeyButtonKindEnum.Custom);
			KR.AddKey("Drawer", "", 
					cCommon.getDrawable(R.drawable.kb_drawer), 
					gsKeyboardPanelKeyButtonKindEnum.Custom);			
			// This is the only difference from region 2: the kb_prtoff drawable and red, instead
			// of kb_prton and green.
			KR.AddKey("Print", "", 
					cCommon.getDrawable(R.drawable.kb_prtoff), 
					gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;
			KR.AddKey("Finalizar", "", 
					cCommon.getDrawable(R.drawable.kb_finalizar), 
					gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanelKeyButtonColorEnum.Green;
	
		}
	}

	/**
	 * Returns the name given to region 1 in both branches, which is the only region the full-size
	 * layout builds.
	 */
	@Override
	public String getDefaultKeyboard() {
		return "default";		
	}



}
