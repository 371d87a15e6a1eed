/*
 * Builds a second document button panel with the same four regions as cBotoneraDocumentoPC. These
 * are "default", "mini", "line" and "header", each five columns wide, and getDefaultKeyboard again
 * picks "mini". The layouts differ in one way only: a blue Generar button is added to every
 * region, in a slot the PC layout fills with an Empty key. Everything is set up once, in the
 * constructor, by calling AddKeyRegion and then adding keys row by row.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

public class cBotoneraDocumentoPP extends cBotoneraDocumento {

	/**
	 * Each region receives exactly columns times rows AddKey calls, giving 20, 5, 10 and 5 keys.
	 * Adding or removing a key therefore needs a matching Empty filler or grid-size change to keep
	 * that count.
	 */
	public cBotoneraDocumentoPP(Context mcontext) {
		super(mcontext);

		//adds 4 KEYREGIONs
		//KEYREGION_1
		gsKeyboardPanel.KeyRegion KR = AddKeyRegion(1,"default");
		// The visor is shown only in this numeric region. The other three regions set it to false,
		// and every region leaves mTextoAdaptivo off.
		KR.mVisorVisible=true;
		KR.mTextoAdaptivo=false;
		KR.setNumColumns(5);
		KR.setNumRows(4);
		//Fila 1
		KR.AddKey("7", "7", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("8", "8", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("9", "9", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("*", "*", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
		// Icon buttons pass an empty label plus a drawable, then colour the key object that AddKey
		// returns.
		KR.AddKey("Park1", "", cCommon.getDrawable(R.drawable.kb_minimize), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor=gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
		//Fila 2
		KR.AddKey("4", "4", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("5", "5", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("6", "6", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("%", "%", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
		// Generar fills the fifth slot of row 2, where cBotoneraDocumentoPC has an Empty filler,
		// so this grid has no blank slots.
		KR.AddKey("Generar", "", cCommon.getDrawable(R.drawable.kb_generar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor=gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
		//Fila 3
		KR.AddKey("1", "1", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("2", "2", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("3", "3", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("-", "-", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red;
		//Fila 4
		KR.AddKey("0", "0", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
		KR.AddKey(".", ".", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
		// Del and Enter use the dedicated Delete and Enter kinds; only the digits, '.', '*', '%'
		// and '-' use the plain Key kind.
		KR.AddKey("Del", "Del", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Delete);
		KR.AddKey("Enter", "Enter", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Enter);
		KR.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor=gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green;
		
		//KEYREGION_2
		KR = AddKeyRegion(2,"mini");
		KR.mVisorVisible=false;
		KR.mTextoAdaptivo=false;
		KR.setNumColumns(5);
		KR.setNumRows(1);
		//Fila 1
		KR.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor=gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
		KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
		KR.AddKey("Generar", "", cCommon.getDrawable(R.drawable.kb_generar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor=gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
		KR.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red;
		KR.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green;
		
		//KEYREGION_3
		KR = AddKeyRegion(3,"line");
		KR.mVisorVisible=false;
		KR.mTextoAdaptivo=false;
		KR.setNumColumns(5);
		KR.setNumRows(2);
		//Fila 1
		KR.AddKey("Plus", "", cCommon.getDrawable(R.drawable.kb_plusline), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor=gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
		KR.AddKey("Minus", "", cCommon.getDrawable(R.drawable.kb_minusline), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor=gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
		KR.AddKey("Delete", "", cCommon.getDrawable(R.drawable.kb_delline), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor=gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red;
		KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
		KR.AddKey("Precio", "", cCommon.getDrawable(R.drawable.kb_changeprice), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor=gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange;
		//Fila 2
		KR.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor=gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
		KR.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
		// Generar sits in the third slot, matching its position in the mini and header bars.
		KR.AddKey("Generar", "", cCommon.getDrawable(R.drawable.kb_generar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor=gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
		KR.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red;
		KR.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green;
		
		gsKeyboardPanel.KeyRegion krE;
		//KEYREGION_4 (HEADER)
		krE = AddKeyRegion(4,"header");
		krE.mVisorVisible=false;
		krE.mTextoAdaptivo=false;
		krE.setNumColumns(5);
		krE.setNumRows(1);
		krE.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor=gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
		krE.AddKey("Fecha", "", cCommon.getDrawable(R.drawable.kb_fecha1), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange;
		// The third slot again holds Generar, so the same id appears in all four regions of this
		// panel, as do Descartar and Save.
		krE.AddKey("Generar", "", cCommon.getDrawable(R.drawable.kb_generar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor=gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
		krE.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red;
		krE.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green;

	}

	/**
	 * Refers to region 2 by the name passed to AddKeyRegion(2,"mini"), so the two strings must
	 * change together.
	 */
	@Override
	public String getDefaultKeyboard() {
		return "mini";
	}
	
	
	
}
