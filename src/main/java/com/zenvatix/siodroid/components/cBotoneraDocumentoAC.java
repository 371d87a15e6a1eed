/*
 * Builds a touch keypad for a document screen by registering four named key regions on the
 * inherited panel and filling each one with keys in a fixed order. For each region the constructor
 * sets its display flags and grid size, then adds exactly columns times rows keys, using Empty
 * keys as fillers. The regions are named "default", "mini", "line" and "header", and
 * getDefaultKeyboard picks "mini" as the starting one. cBotoneraDocumentoIN builds the same
 * regions key for key, so a change here does not carry over to it.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;

/**
 * Adds no fields or handlers of its own. It only configures regions through the inherited
 * AddKeyRegion and overrides the default region name.
 */
public class cBotoneraDocumentoAC extends cBotoneraDocumento {
    public cBotoneraDocumentoAC(Context mcontext) {
        super(mcontext);

        // Region 1, "default", is the full numeric pad. Its 5 columns by 4 rows give 20 cells, and
        // the 20 AddKey calls below come in four blocks of five, one block per row.
        gsKeyboardPanel.KeyRegion KR0 = AddKeyRegion(1, "default");
        // Only this region turns the visor on. The other three set mVisorVisible to false.
        KR0.mVisorVisible = true;
        // mTextoAdaptivo is false in all four regions.
        KR0.mTextoAdaptivo = false;
        KR0.setNumColumns(5);
        KR0.setNumRows(4);

        // Digit and symbol keys use the same string as name and label, pass no drawable and use
        // kind Key.
        KR0.AddKey("7", "7", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR0.AddKey("8", "8", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR0.AddKey("9", "9", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR0.AddKey("*", "*", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        // Custom keys pass an empty label and a drawable instead. AddKey returns the new key, so
        // its buttonColor is set in the same statement. Park1 appears only in this region, while
        // the other three regions use Park2.
        KR0.AddKey("Park1", "", cCommon.getDrawable(R.drawable.kb_minimize), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;

        KR0.AddKey("4", "4", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR0.AddKey("5", "5", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR0.AddKey("6", "6", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR0.AddKey("%", "%", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        // This filler makes the second block five calls long, which keeps the total at 20.
        KR0.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);

        KR0.AddKey("1", "1", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR0.AddKey("2", "2", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR0.AddKey("3", "3", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR0.AddKey("-", "-", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR0.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red;

        KR0.AddKey("0", "0", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        KR0.AddKey(".", ".", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Key);
        // Del and Enter are the only keys whose kinds are Delete and Enter rather than Key or
        // Custom.
        KR0.AddKey("Del", "Del", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Delete);
        KR0.AddKey("Enter", "Enter", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Enter);
        // Every region has a red Descartar key and a green Save key. Here they are the fifth entry
        // of the third and fourth blocks.
        KR0.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green;

        // Region 2, "mini", is one row of five with no visor. Two Empty fillers sit between Park2
        // and the Descartar and Save pair. This is the name that getDefaultKeyboard returns.
        gsKeyboardPanel.KeyRegion KR1 = AddKeyRegion(2, "mini");
        KR1.mVisorVisible = false;
        KR1.mTextoAdaptivo = false;
        KR1.setNumColumns(5);
        KR1.setNumRows(1);


        KR1.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
        KR1.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        KR1.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        KR1.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red;
        KR1.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green;

        // Region 3, "line", has two rows of five. The first block holds Plus, Minus, Delete, a
        // filler and Precio, and the second block repeats the "mini" row exactly.
        gsKeyboardPanel.KeyRegion KR2 = AddKeyRegion(3, "line");
        KR2.mVisorVisible = false;
        KR2.mTextoAdaptivo = false;
        KR2.setNumColumns(5);
        KR2.setNumRows(2);


        // The colours follow one scheme across regions: blue for Park, Plus and Minus; red for
        // Descartar and Delete; orange for Precio and Fecha; green for Save.
        KR2.AddKey("Plus", "", cCommon.getDrawable(R.drawable.kb_plusline), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
        KR2.AddKey("Minus", "", cCommon.getDrawable(R.drawable.kb_minusline), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
        KR2.AddKey("Delete", "", cCommon.getDrawable(R.drawable.kb_delline), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red;
        KR2.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        KR2.AddKey("Precio", "", cCommon.getDrawable(R.drawable.kb_changeprice), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange;


        KR2.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
        KR2.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        KR2.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        KR2.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red;
        KR2.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green;

        // Region 4, "header", is a single row of five like "mini", except that the orange Fecha
        // key takes the place of the first filler.
        gsKeyboardPanel.KeyRegion KR3 = AddKeyRegion(4, "header");
        KR3.mVisorVisible = false;
        KR3.mTextoAdaptivo = false;
        KR3.setNumColumns(5);
        KR3.setNumRows(1);


        KR3.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Blue;
        KR3.AddKey("Fecha", "", cCommon.getDrawable(R.drawable.kb_fecha1), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Orange;

        KR3.AddKey("", "", null, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Empty);
        KR3.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Red;
        KR3.AddKey("Save", "", cCommon.getDrawable(R.drawable.kb_finalizar), gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom).buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Green;


    }

    /**
     * Returns "mini", which has to match a name passed to AddKeyRegion above. Here that is region
     * 2, so renaming that region means changing this string too.
     */
    @Override
    public String getDefaultKeyboard() {
        return "mini";
    }
}
