package com.zenvatix.siodroid.components;

import android.content.Context;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;

public class cBotoneraTicket extends gsKeyboardPanel {


    /**
     * The whole layout is fixed here, after super() has set up the base panel that AddKeyRegion
     * registers into. Nothing is rebuilt later, so changes to the config values read below take
     * effect only for panels constructed afterwards.
     */
    public cBotoneraTicket(Context mcontext) {
        super(mcontext);

        //Metemos los botones
        if (cMain.currentPragma.PRAGMAKIND != pPragma.pragmaKindEnum.vendingjura_market) {
            // The full keypad has 20 AddKey calls filling its 5 columns by 4 rows. The visor is
            // shown only in this region.
            gsKeyboardPanel.KeyRegion KR = AddKeyRegion(1, "default");

            // KD holds whichever KeyDefinition AddKey last returned, so colours can be set on that
            // key right after it is added.
            KeyDefinition KD = null;
            KR.mVisorVisible = true;
            KR.mTextoAdaptivo = false;

            // The grid size must stay equal to the number of keys added below. Adding or removing
            // a key means resizing here, or padding with an Empty key as the other regions do.
            KR.setNumColumns(5);
            KR.setNumRows(4);

            KR.AddKey("7", "7", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            KR.AddKey("8", "8", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            KR.AddKey("9", "9", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            KR.AddKey("*", "*", null, gsKeyboardPanelKeyButtonKindEnum.Key);

            // With CLNT/ZONASPUESTOSSINO equal to "S", Park1 also gets an alternate colour and a
            // second "Recover" definition through AddKeyOnFill. Any other value gives a plain blue
            // Park1.
            if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "ZONASPUESTOSSINO"), "S")) {
                KD = KR.AddKey("Park1", "", cCommon.getDrawable(R.drawable.kb_minimize), gsKeyboardPanelKeyButtonKindEnum.Custom);
                KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
                KD.altButtonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
                KD.AddKeyOnFill("Recover", "", cCommon.getDrawable(R.drawable.kb_recover), gsKeyboardPanelKeyButtonKindEnum.Custom);
            } else {
                KD = KR.AddKey("Park1", "", cCommon.getDrawable(R.drawable.kb_minimize), gsKeyboardPanelKeyButtonKindEnum.Custom);
                KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
            }

            KR.AddKey("4", "4", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            KR.AddKey("5", "5", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            KR.AddKey("6", "6", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            KR.AddKey("%", "%", null, gsKeyboardPanelKeyButtonKindEnum.Key);

            KD = KR.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;

            KR.AddKey("1", "1", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            KR.AddKey("2", "2", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            KR.AddKey("3", "3", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            KR.AddKey("-", "-", null, gsKeyboardPanelKeyButtonKindEnum.Key);

            KD = KR.AddKey("FastCash", "", cCommon.getDrawable(R.drawable.kb_fastcash), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Green;

            KR.AddKey("0", "0", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            KR.AddKey(".", ".", null, gsKeyboardPanelKeyButtonKindEnum.Key);
            // Digits and operators use the Key kind, with the same string as name and caption. Del
            // and Enter use the dedicated Delete and Enter kinds instead.
            KR.AddKey("Del", "Del", null, gsKeyboardPanelKeyButtonKindEnum.Delete);
            KR.AddKey("Enter", "Enter", null, gsKeyboardPanelKeyButtonKindEnum.Enter);
            // The icon keys pass an empty caption and a drawable from cCommon.getDrawable, so only
            // the icon identifies them.
            KD = KR.AddKey("Cash", "", cCommon.getDrawable(R.drawable.kb_cobrar), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Green;

            // The "mini" region is a single row of 5 action keys with no visor. It is what
            // getDefaultKeyboard returns when KEYBOARDSIZE is "N".
            KeyRegion KR1 = AddKeyRegion(2, "mini");
            KR1.mVisorVisible = false;
            KR1.mTextoAdaptivo = false;
            KR1.setNumColumns(5);
            KR1.setNumRows(1);

            KD = KR1.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;

            KD = KR1.AddKey("Park", "", cCommon.getDrawable(R.drawable.kb_park), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;

            KD = KR1.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;

            // This AddKey overload takes the colour directly, so the returned definition is not
            // kept in KD.
            KR1.AddKey("FastCash", "", cCommon.getDrawable(R.drawable.kb_fastcash), gsKeyboardPanelKeyButtonKindEnum.Custom, gsKeyboardPanelKeyButtonColorEnum.Green, 1);
            KR1.AddKey("Cash", "", cCommon.getDrawable(R.drawable.kb_cobrar), gsKeyboardPanelKeyButtonKindEnum.Custom, gsKeyboardPanelKeyButtonColorEnum.Green);

            // The "line" region has 16 keys for its 4 by 4 grid. They fall into blue line-editing
            // keys, orange keys and the shared action keys.
            KeyRegion KR2 = AddKeyRegion(3, "line");
            KR2.mVisorVisible = false;
            KR2.mTextoAdaptivo = false;
            KR2.setNumColumns(4);
            KR2.setNumRows(4);

            KD = KR2.AddKey("Plus", "", cCommon.getDrawable(R.drawable.kb_plusline), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
            KD = KR2.AddKey("Minus", "", cCommon.getDrawable(R.drawable.kb_minusline), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
            KD = KR2.AddKey("Delete", "", cCommon.getDrawable(R.drawable.kb_delline), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;
            KD = KR2.AddKey("Park2", "", cCommon.getDrawable(R.drawable.kb_numeric), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;

            KD = KR2.AddKey("Suplementos", "", cCommon.getDrawable(R.drawable.kb_suplemento), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
            KD = KR2.AddKey("Modificadores", "", cCommon.getDrawable(R.drawable.kb_modificador), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
            KD = KR2.AddKey("Packs", "", cCommon.getDrawable(R.drawable.kb_pack), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;
            // The Empty key fills the eighth cell, so the 16 calls still match the 4 by 4 grid.
            KR2.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);

            KD = KR2.AddKey("Invitar", "", cCommon.getDrawable(R.drawable.kb_invitation), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Orange;
            KD = KR2.AddKey("Nombre", "", cCommon.getDrawable(R.drawable.kb_nombre), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Orange;
            KD = KR2.AddKey("Cocina", "", cCommon.getDrawable(R.drawable.kb_cocina), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Orange;
            KD = KR2.AddKey("Precio", "", cCommon.getDrawable(R.drawable.kb_changeprice), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Orange;

            KD = KR2.AddKey("Park", "", cCommon.getDrawable(R.drawable.kb_park), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;

            KD = KR2.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;

            KR2.AddKey("FastCash", "", cCommon.getDrawable(R.drawable.kb_fastcash), gsKeyboardPanelKeyButtonKindEnum.Custom, gsKeyboardPanelKeyButtonColorEnum.Green, 1);
            KR2.AddKey("Cash", "", cCommon.getDrawable(R.drawable.kb_cobrar), gsKeyboardPanelKeyButtonKindEnum.Custom, gsKeyboardPanelKeyButtonColorEnum.Green);

            // The "header" region has 8 cells for its 4 by 2 grid. The Empty key takes the third
            // cell, so Park1 lands fourth.
            gsKeyboardPanel.KeyRegion KR3 = AddKeyRegion(4, "header");
            KR3.mVisorVisible = false;
            KR3.mTextoAdaptivo = false;
            KR3.setNumColumns(4);
            KR3.setNumRows(2);

            KD = KR3.AddKey("Comensales", "", cCommon.getDrawable(R.drawable.kb_comensales), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;

            KD = KR3.AddKey("User", "", cCommon.getDrawable(R.drawable.kb_user), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;

            KR3.AddKey("", "", null, gsKeyboardPanelKeyButtonKindEnum.Empty);


            KD = KR3.AddKey("Park1", "", cCommon.getDrawable(R.drawable.kb_minimize), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;

            KD = KR3.AddKey("Park", "", cCommon.getDrawable(R.drawable.kb_park), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Blue;

            KD = KR3.AddKey("Descartar", "", cCommon.getDrawable(R.drawable.kb_cross), gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;

            KR3.AddKey("FastCash", "", cCommon.getDrawable(R.drawable.kb_fastcash), gsKeyboardPanelKeyButtonKindEnum.Custom, gsKeyboardPanelKeyButtonColorEnum.Green, 1);
            KR3.AddKey("Cash", "", cCommon.getDrawable(R.drawable.kb_cobrar), gsKeyboardPanelKeyButtonKindEnum.Custom, gsKeyboardPanelKeyButtonColorEnum.Green);

        } else {
            // The vendingjura_market layout is one column of two keys. Here the visor is hidden
            // and adaptive text is on, because these keys show translated captions instead of
            // icons.
            gsKeyboardPanel.KeyRegion KR = AddKeyRegion(1, "default");

            KeyDefinition KD = null;
            KR.mVisorVisible = false;
            KR.mTextoAdaptivo = true;

            KR.setNumColumns(1);
            KR.setNumRows(2);
            // The inherited row-height array gets one entry per row, 1 and 1.8, so the second row
            // (Descartar) is sized differently from the first (FastCash). The array length must
            // match setNumRows(2).
            ROWS_HEIGHTS = new float[2];
            ROWS_HEIGHTS[0] = 1f;
            ROWS_HEIGHTS[1] = 1.8f;

            // Captions come from cCommon.getLanguageString with the keys "PAGAR_AHORA" and
            // "Cancelar". The action names FastCash and Descartar stay the same as in the other
            // layout.
            KD = KR.AddKey("FastCash", cCommon.getLanguageString("PAGAR_AHORA"), null, gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Green;

            KD = KR.AddKey("Descartar", cCommon.getLanguageString("Cancelar"), null, gsKeyboardPanelKeyButtonKindEnum.Custom);
            KD.buttonColor = gsKeyboardPanelKeyButtonColorEnum.Red;
        }
    }

    @Override
    public String getDefaultKeyboard() {
        // Returns "mini" only when CAJA/KEYBOARDSIZE equals "N". Any other value gives "default".
        // The returned string must match a region name passed to AddKeyRegion.
        return pBasics.isEquals("N", gsConfigData.GetConfig("CAJA", "KEYBOARDSIZE")) ? "mini" : "default";
    }
}
