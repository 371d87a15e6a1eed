/*
 * Builds an on-screen keypad as a vertical panel: a single-line visor above a TableLayout grid of
 * inflated key views. Keys are defined per named region, or page, as KeyDefinition objects, and
 * are turned into views only for the current region, REGION_ACTUAL. CreateVisualComponent builds
 * the visor and grid, attaches the panel and selects the starting page, so regions must already be
 * defined by then. Each page change runs constructPage, which in turn runs transferInternalTable,
 * setDimensions and constructInternalTable. Clicks go through OCL, which edits the visor, flips
 * every key's fill state and notifies up to two listeners.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class gsKeyboardPanel extends LinearLayout {
    private Context context;
    private LayoutInflater inflater;

    /**
     * When true, setDimensions divides the parent height by 2.0 instead of 2.6, so each keypad row
     * is taller and the view above gets less height.
     */
    public boolean isMaxi = false;

    public abstract String getDefaultKeyboard();

    // region keyregions
    public class KeyRegion {
        public int id;
        public String name;

        /**
         * When true, constructPage shows the visor header, and setDimensions counts it as one
         * extra row when sizing the view above.
         */
        public boolean mVisorVisible = true;
        public boolean mTextoAdaptivo = false;

        /**
         * Defaults of 5 by 5; constructPage passes these to setDimensions, which sets how many
         * rows and columns constructInternalTable builds for this region.
         */
        private int numColumns = 5;
        private int numRows = 5;

        /**
         * Kept in row-major order: transferInternalTable turns entry n into button n, which fills
         * grid cell n. With 4 columns, entry 9 lands in row 2, column 1.
         */
        public ArrayList<KeyDefinition> keys;

        public KeyRegion() {
            keys = new ArrayList<KeyDefinition>();
        }

        /**
         * Appends a key with the default Common colour and a colspan of 1; returns the definition
         * so the caller can chain AddKeyOnFill or change fields.
         */
        public KeyDefinition AddKey(String codigo, String texto, Drawable image, gsKeyboardPanelKeyButtonKindEnum kind) {
            KeyDefinition KEY = new KeyDefinition();
            KEY.code = codigo;
            KEY.text = texto;
            KEY.image = image;
            KEY.buttonKind = kind;

            keys.add(KEY);
            return KEY;
        }

        public KeyDefinition AddKey(String codigo, String texto, Drawable image, gsKeyboardPanelKeyButtonKindEnum kind, gsKeyboardPanelKeyButtonColorEnum color) {
            KeyDefinition KEY = new KeyDefinition();
            KEY.code = codigo;
            KEY.text = texto;
            KEY.image = image;
            KEY.buttonKind = kind;
            KEY.buttonColor = color;

            keys.add(KEY);
            return KEY;
        }

        /**
         * A span above 1 becomes the TableRow span of the cell in constructInternalTable, so the
         * key covers that many columns.
         */
        public KeyDefinition AddKey(String codigo, String texto, Drawable image, gsKeyboardPanelKeyButtonKindEnum kind, gsKeyboardPanelKeyButtonColorEnum color, int span) {
            KeyDefinition KEY = new KeyDefinition();
            KEY.code = codigo;
            KEY.text = texto;
            KEY.image = image;
            KEY.buttonKind = kind;
            KEY.buttonColor = color;
            KEY.colspan = span;

            keys.add(KEY);
            return KEY;
        }

        public int getNumColumns() {
            return numColumns;
        }

        public void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
        }

        public int getNumRows() {
            return numRows;
        }

        public void setNumRows(int numRows) {
            this.numRows = numRows;
        }
    }

    /**
     * Plain data for one key. The alt fields describe the face shown while the visor holds text,
     * and are used only when hasStates is true.
     */
    public class KeyDefinition {
        public String code;
        public String text;
        public Drawable image;
        public gsKeyboardPanelKeyButtonKindEnum buttonKind;

        /**
         * Read by transferInternalTable and refreshCurrentKeyboard: a disabled key is made
         * non-clickable and drawn at 0.2 alpha. Change it through setKeyState.
         */
        public boolean enabled = true;

        public gsKeyboardPanelKeyButtonColorEnum buttonColor = gsKeyboardPanelKeyButtonColorEnum.Common;
        public int colspan = 1;

        public boolean fillState = false;
        public boolean hasStates = false;

        public String altCode;
        public String altText;
        public Drawable altImage;
        public gsKeyboardPanelKeyButtonKindEnum altButtonKind;

        public boolean doubleSize = false;
        public boolean altEnabled = true;
        public int altColspan = 1;

        public gsKeyboardPanelKeyButtonColorEnum altButtonColor = gsKeyboardPanelKeyButtonColorEnum.Common;

        /**
         * Sets hasStates so transferInternalTable also gives the key view its alternate face;
         * altButtonColor and altColspan keep their defaults unless set directly on the returned
         * definition.
         */
        public KeyDefinition AddKeyOnFill(String altCodigo, String altTexto, Drawable altImagen, gsKeyboardPanelKeyButtonKindEnum altKind) {
            hasStates = true;
            altCode = altCodigo;
            altText = altTexto;
            altImage = altImagen;
            altButtonKind = altKind;
            return this;
        }
    }

    /**
     * Ids are not checked for uniqueness; GetRegionById returns the first region added with a
     * matching id. Id 0 cannot be reached by id, because GetRegionById treats 0 as the default
     * keyboard.
     */
    public KeyRegion AddKeyRegion(int id, String name) {
        KeyRegion KR = new KeyRegion();
        KR.id = id;
        KR.name = name;
        keyRegions.add(KR);
        return KR;
    }

    /**
     * Id 0 is an alias: it resolves by name to getDefaultKeyboard(), which is why REGION_ACTUAL
     * starting at 0 shows the default page. Returns null when no region matches.
     */
    public KeyRegion GetRegionById(int id) {
        if (id != 0) {
            for (KeyRegion KR : keyRegions) {
                if (KR.id == id) {
                    return KR;
                }
            }
        } else {
            return GetRegionByName(getDefaultKeyboard());
        }

        return null;
    }

    /**
     * Linear search comparing names with pBasics.isEquals; the first match wins and null means no
     * region has that name.
     */
    public KeyRegion GetRegionByName(String name) {
        for (KeyRegion KR : keyRegions) {
            if (pBasics.isEquals(KR.name, name)) {
                return KR;
            }
        }

        return null;
    }

    ArrayList<KeyRegion> keyRegions = new ArrayList<KeyRegion>();

    // endregion

    // region listener

    public interface OnKeyboardPanelListener {
        /**
         * The value passed is the key's display text taken from SELECTED, not its code.
         */
        public abstract void onKeyPress(String value, gsKeyboardPanelKey key);

        /**
         * Either name is null when the previous or new region cannot be found, for example on the
         * first selection from a region that was never registered.
         */
        public abstract void onPageSelected(String oldName, String newName);
    }

    // endregion

    public enum gsKeyboardPanelKeyButtonKindEnum {
        /**
         * In the shown code, Custom skips the visor update in OCL, Delete also clears the visor,
         * Dummy cells are left out of the row, and Empty keys are drawn as blank placeholders by
         * getView.
         */
        Key,
        Delete,
        Enter,
        Custom,
        Dummy,
        Empty
    }

    public enum gsKeyboardPanelKeyButtonColorEnum {
        Common,
        Blue,
        Red,
        Orange,
        Green
    }

    // region variables privadas

    LinearLayout[] cells;

    private TextView textoVisor;
    protected float[] ROWS_HEIGHTS;

    private TableLayout gridBotonera;
    private LinearLayout layoutBotonera;

    /**
     * Header holding the visor; created hidden and shown by constructPage only for regions whose
     * mVisorVisible is true.
     */
    LinearLayout CAB;
    private String SELECTED;

    /**
     * Views of the current region only, rebuilt on every page change. Index n matches cells index
     * n and KeyDefinition n of the region.
     */
    private ArrayList<gsKeyboardPanelKey> buttons = new ArrayList<gsKeyboardPanelKey>();
    TableLayout TABLE_LAYOUT;

    boolean fullFill = true;
    Boolean FirstTime = false;

    // endregion

    // region onClick
    View.OnClickListener OCL = new View.OnClickListener() {
        // SELECTED stores the key's text, so two keys with the same text are indistinguishable to
        // listeners.
        @Override
        public void onClick(View v) {
            SELECTED = ((gsKeyboardPanelKey) v).getText();

            // Custom keys leave the visor unchanged; every other kind goes through Do, which
            // appends the text unless it is "del" or "enter".
            if (((gsKeyboardPanelKey) v).getButtonKind() != gsKeyboardPanelKeyButtonKindEnum.Custom) {
                Do(SELECTED);
            }

            // Runs after Do, so a Delete key whose text is not "del" still empties the visor and
            // returns the keys to normal mode.
            if (((gsKeyboardPanelKey) v).getButtonKind() == gsKeyboardPanelKeyButtonKindEnum.Delete) {
                clearValue();
            }

            // Notificación al primer evento que lo pida
            if (onKeyboardPanelListener != null) {
                onKeyboardPanelListener.onKeyPress(SELECTED, (gsKeyboardPanelKey) v);
            }

            // Y también a los que se suscriban al segundo
            if (onKeyboardPanelListener2 != null) {
                onKeyboardPanelListener2.onKeyPress(SELECTED, (gsKeyboardPanelKey) v);
            }

        }
    };
    // endregion

    // region listener

    OnKeyboardPanelListener onKeyboardPanelListener = null;
    OnKeyboardPanelListener onKeyboardPanelListener2 = null;

    // endregion

    public gsKeyboardPanel(Context mcontext) {
        // Vertical orientation stacks the visor header above the key grid in the order
        // CreateVisualComponent adds them.
        super(mcontext);

        setOrientation(LinearLayout.VERTICAL);

        context = mcontext;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ArrayList<gsKeyboardPanelKey> getButtons() {
        return buttons;
    }

    public void setButtons(ArrayList<gsKeyboardPanelKey> buttons) {
        this.buttons = buttons;
    }

    // region constructores visuales

    public void CreateVisualComponent(ViewGroup view, AppCompatActivity activity,
                                      final String Config, final ViewGroup viewSuperior) {

        // Both views are stored before setDimensions runs below, because setDimensions resizes
        // them only when both are set.
        this.viewSuperior = viewSuperior;

        this.viewKeyboard = view;

        CAB = new LinearLayout(this.context);
        CAB.setPadding(0, 5, 0, 5);

        LinearLayout.LayoutParams AA1;
        if (!fullFill) {
            AA1 = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else {
            AA1 = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        AA1.setMargins(0, 0, 0, 5);
        CAB.setLayoutParams(AA1);
        // The background is looked up by theme name through cComponentsCommon rather than by a
        // fixed resource id.
        CAB.setBackgroundResource(cComponentsCommon.getMasterDrawableThemeResource("my_closedborderbuttonbotonera_editor"));

        textoVisor = new TextView(this.context);
        LinearLayout.LayoutParams AA3 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textoVisor.setTextSize(25);
        textoVisor.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textoVisor.setTextColor(Color.BLACK);
        textoVisor.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        textoVisor.setLines(1);
        textoVisor.setSingleLine();

        textoVisor.setText("");

        // Only for API levels 11 to 13 does the visor get a minimum height of 35.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
            textoVisor.setMinHeight(35);
        }

        AA3.setMargins(0, 0, 0, 0);
        textoVisor.setLayoutParams(AA3);
        CAB.addView(textoVisor);
        addView(CAB);

        // Kept hidden here; constructPage decides visibility from the selected region's
        // mVisorVisible.
        CAB.setVisibility(GONE);

        LinearLayout.LayoutParams AA;
        if (!fullFill) {
            AA = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else {
            AA = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        AA.setMargins(0, 0, 0, 0);

        gridBotonera = new TableLayout(this.context);
        gridBotonera.setLayoutParams(AA);

        // Passing 0 by 0 sets TABLE_COLUMNS and TABLE_ROWS to zero and records gridBotonera as the
        // table. The first constructPage then loops zero times over cells, which does not exist
        // yet.
        setDimensions(
                0,
                0,
                gridBotonera);

        addView(gridBotonera);

        // Estamos listos para generar el panel
        view.addView(this);

        setPage(Config);

    }

    // endregion

    private void Do(String selected) {
        // Comparisons ignore case. "enter" deliberately changes nothing here; listeners still
        // receive it from OCL.
        if (selected.equalsIgnoreCase("del")) {
            clearValue();
        } else if (selected.equalsIgnoreCase("enter")) {

        } else {
            textoVisor.setText(textoVisor.getText() + selected);

            // Any text in the visor switches every key to its alternate face; an empty result
            // restores the normal faces.
            if (pBasics.isNotNullAndEmpty(getValueAsString())) {
                setModeAlt();
            } else {
                setModeNormal();
            }
        }
    }

    /**
     * Devuelve, si puede, el valor mostrado en el panel.
     * En caso de que no pueda convertir se le asigna un 0
     */
    public float getValueAsFloat() {
        float f = 0;
        try {
            // Any parse failure is swallowed and 0 is returned, so a visor showing "abc" reads as
            // 0.
            f = Float.valueOf((String) textoVisor.getText());
        } catch (Exception e) {
        }
        return f;
    }

    public String getValueAsString() {
        String salida = "";
        // Returns "" before CreateVisualComponent has created the visor.
        if (textoVisor != null) {

            // Text containing either marker, compared after upper-casing so case is ignored, is
            // reported as empty rather than as the visor content.
            if (textoVisor.getText().toString().toUpperCase().contains("ARBEIDIN")) {
                salida = "";
            } else {
                if (textoVisor.getText().toString().toUpperCase().contains("ARBEIDUIT")) {
                    salida = "";
                } else {
                    salida = textoVisor.getText().toString();
                }
            }

        }
        return salida;

    }

    /**
     * The Float is shown as String.valueOf(valor), so 2 displays as "2.0".
     */
    public void setValue(Float valor) {
        if (textoVisor != null) {
            textoVisor.setText(String.valueOf(valor));
        }

        if (pBasics.isNotNullAndEmpty(String.valueOf(valor))) {
            setModeAlt();
        } else {
            setModeNormal();
        }
    }

    /**
     * An empty or null value shows a blank visor and normal key faces; any other value switches
     * all keys to their alternate faces.
     */
    public void setValue(String valor) {
        if (textoVisor != null) {
            textoVisor.setText(valor);
        }

        if (pBasics.isNotNullAndEmpty(valor)) {
            setModeAlt();
        } else {
            setModeNormal();
        }
    }

    public void clearValue() {
        if (textoVisor != null) {
            // The text empties at once, so a value set right after stays. Hiding then showing the
            // visor, posted to this thread's looper, forces it to be laid out again.
            textoVisor.setText("");
            Handler textViewHandler = new Handler();
            final Runnable updateTextView = new Runnable() {
                @Override
                public void run() {
                    textoVisor.setVisibility(GONE);
                    textoVisor.setVisibility(VISIBLE);
                }
            };
            textViewHandler.post(updateTextView);
        }

        // The visor is empty now, so every key returns to its primary face.
        setModeNormal();
    }

    /**
     * Returns false before the visor exists.
     */
    public boolean isTextEntered() {
        boolean salida = false;

        if (textoVisor != null) {
            salida = pBasics.isNotNullAndEmpty((String) textoVisor.getText());
        }

        return salida;
    }

    // region construcción de la botonera

    protected gsKeyboardPanelKey AddKey(String codigo, String texto, Drawable image, gsKeyboardPanelKeyButtonKindEnum kind) {
        // Each key is a fresh inflation of R.layout.button_botonera, so the layout's root must be
        // a gsKeyboardPanelKey for the cast to hold.
        gsKeyboardPanelKey KEY = (gsKeyboardPanelKey) inflater.inflate(R.layout.button_botonera, null, false);
        KEY.findViewById(R.id.RelativeLayout1).setBackgroundResource(
                cComponentsCommon.getMasterDrawableThemeResource("button_botonera_drawable"));
        KEY.setCode(codigo);
        KEY.setText(texto);
        KEY.setImage(image);
        KEY.setButtonKind(kind);
        // Every generated key shares OCL, so all clicks funnel through the same visor and listener
        // logic.
        KEY.setOnClickListener(OCL);

        buttons.add(KEY);
        return KEY;
    }

    protected void setModeNormal() {
        for (gsKeyboardPanelKey KK : buttons) {
            KK.setFillState(false);
        }
    }

    protected void setModeAlt() {
        for (gsKeyboardPanelKey KK : buttons) {
            KK.setFillState(true);
        }
    }

    /**
     * Matches by code, not by text, and stops at the first match, which then runs the full OCL
     * click path as if it had been tapped.
     */
    public void SimulateKeyPress(String codigo) {
        boolean found = false;
        for (gsKeyboardPanelKey KPK : buttons) {
            if (pBasics.isEquals(KPK.getCode(), codigo)) {
                OCL.onClick(KPK);
                found = true;
                break;
            }
        }

        // With no key coded "Enter" on the page, a throwaway Enter key is inflated only to be
        // passed to the listeners. The visor is untouched, and the value sent is the last SELECTED
        // text.
        if (!found) {
            if (pBasics.isEquals(codigo, "Enter")) {
                gsKeyboardPanelKey v = (gsKeyboardPanelKey) inflater.inflate(R.layout.button_botonera, null, false);
                v.setCode("Enter");
                v.setAltCode("Enter");
                v.setButtonKind(gsKeyboardPanelKeyButtonKindEnum.Enter);
                v.setAltButtonKind(gsKeyboardPanelKeyButtonKindEnum.Enter);

                // Notificación al primer evento que lo pida
                if (onKeyboardPanelListener != null) {
                    onKeyboardPanelListener.onKeyPress(SELECTED, v);
                }

                // Y también a los que se suscriban al segundo
                if (onKeyboardPanelListener2 != null) {
                    onKeyboardPanelListener2.onKeyPress(SELECTED, v);
                }
            }
        }
    }

    /**
     * Two listener slots are kept so that two consumers can observe key presses and page changes
     * at once; each setter replaces only its own slot.
     */
    public void setOnKeyboardPanelListener(OnKeyboardPanelListener onKeyboardPanelListener) {
        this.onKeyboardPanelListener = onKeyboardPanelListener;
    }

    public void setOnKeyboardPanelListener2(OnKeyboardPanelListener onKeyboardPanelListener) {
        this.onKeyboardPanelListener2 = onKeyboardPanelListener;
    }

    /**
     * Besides recording the grid size, it shrinks viewSuperior so the keypad fits below it. With a
     * parent height of 1300, 4 rows and a visible visor: row height = (int)((1300 / 2.6) / 5) =
     * 100, so viewSuperior gets 1300 - 100 * 5 - 25 = 775.
     */
    public void setDimensions(int COLS, int ROWS, TableLayout TABLE_LAYOUT) {
        if (viewKeyboard != null && this.viewSuperior != null) {
            int iROWS = ROWS;

            // Comprobar si el visor está o no visible
            KeyRegion KR = GetRegionById(REGION_ACTUAL);
            if (KR != null) {
                if (KR.mVisorVisible) {
                    iROWS += 1;
                }
            }

            // Measured from viewSuperior's parent, so this is only meaningful after that parent
            // has been laid out; before that getHeight() is 0.
            int MAXHEIGHT = ((View) this.viewSuperior.getParent()).getHeight();

            int MAXHEIGHT_PER_ROW = (int) ((MAXHEIGHT / 2.6) / 5);
            if (this.isMaxi) {
                MAXHEIGHT_PER_ROW = (int) ((MAXHEIGHT / 2.0) / 5);
            }

            // Only LinearLayout and RelativeLayout params are adjusted; any other parent layout
            // type leaves viewSuperior's height unchanged.
            if (this.viewSuperior.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams) this.viewSuperior.getLayoutParams();
                LP.height = MAXHEIGHT - (MAXHEIGHT_PER_ROW * iROWS) - 25;
                this.viewSuperior.setLayoutParams(LP);
            }

            if (this.viewSuperior.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) this.viewSuperior.getLayoutParams();
                LP.height = MAXHEIGHT - (MAXHEIGHT_PER_ROW * iROWS) - 25;
                this.viewSuperior.setLayoutParams(LP);
            }


            // The keyboard host takes all remaining space once the view above has been shortened.
            if (viewKeyboard.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams LP1 = (LinearLayout.LayoutParams) viewKeyboard.getLayoutParams();
                LP1.height = ViewGroup.LayoutParams.MATCH_PARENT;
                viewKeyboard.setLayoutParams(LP1);
            }

            if (viewKeyboard.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams LP1 = (RelativeLayout.LayoutParams) viewKeyboard.getLayoutParams();
                LP1.height = ViewGroup.LayoutParams.MATCH_PARENT;
                viewKeyboard.setLayoutParams(LP1);
            }


        }

        // Recorded even when the view resize above was skipped; constructInternalTable builds from
        // these values.
        TABLE_COLUMNS = COLS;
        TABLE_ROWS = ROWS;
        this.TABLE_LAYOUT = TABLE_LAYOUT;
    }

    ViewGroup viewKeyboard;
    ViewGroup viewSuperior;

    int TABLE_ROWS = 5;
    int TABLE_COLUMNS = 5;
    boolean isConstructed = false;

    /**
     * Guarded by isConstructed, so constructPage resets that flag before each call to force a
     * rebuild.
     */
    private void constructInternalTable() {
        if (!this.isConstructed) {

            // One wrapper LinearLayout per grid slot; cell index is TABLE_COLUMNS * row + column,
            // matching the index into buttons.
            cells = new LinearLayout[TABLE_ROWS * TABLE_COLUMNS];

            TABLE_LAYOUT.removeAllViews();

            float wFinal = 0;
            if (ROWS_HEIGHTS != null) {
                for (int jj = 0; jj < TABLE_ROWS; jj++) {
                    wFinal += ROWS_HEIGHTS[jj];
                }

            }

            for (int i = 0; i < TABLE_ROWS; i++) {
                final TableRow tableRow = new TableRow(context);
                TableLayout.LayoutParams r;
                // Without ROWS_HEIGHTS every row weighs 1; otherwise row i uses ROWS_HEIGHTS[i],
                // so the array needs at least TABLE_ROWS entries.
                if (ROWS_HEIGHTS == null) {
                    r = new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.FILL_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT);
                    r.weight = 1;
                } else {
                    r = new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.FILL_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT);
                    r.weight = ROWS_HEIGHTS[i];
                }
                // A weight sum equal to the column count, with each cell weighing 1, splits the
                // row width evenly; a spanning key takes span columns.
                tableRow.setWeightSum(TABLE_COLUMNS);
                tableRow.setOrientation(TableRow.HORIZONTAL);

                for (int j = 0; j < TABLE_COLUMNS; j++) {
                    cells[(TABLE_COLUMNS * i) + j] = new LinearLayout(context);
                    cells[(TABLE_COLUMNS * i) + j].setPadding(2, 2, 2, 2);

                    // getView reads buttons at this index, so buttons must hold at least
                    // TABLE_ROWS * TABLE_COLUMNS entries for the current region.
                    View VV = getView((TABLE_COLUMNS * i) + j, null, null);

                    TableRow.LayoutParams p = new TableRow.LayoutParams(
                            0,
                            TableRow.LayoutParams.MATCH_PARENT, 1);

                    p.weight = 1;

                    if (VV != null) {
                        if (((gsKeyboardPanelKey) VV).getColspan() > 1) {
                            p.span = ((gsKeyboardPanelKey) VV).getColspan();
                        }
                    }

                    if (VV != null) {
                        // Dummy keys get no cell in the row, so the columns they take can be used
                        // by a spanning key placed before them.
                        if (((gsKeyboardPanelKey) VV).getButtonKind() != gsKeyboardPanelKeyButtonKindEnum.Dummy) {
                            cells[(TABLE_COLUMNS * i) + j].addView(VV);
                            tableRow.addView(cells[(TABLE_COLUMNS * i) + j], p);
                        }
                    } else {
                        cells[(TABLE_COLUMNS * i) + j].addView(VV);
                        tableRow.addView(cells[(TABLE_COLUMNS * i) + j], p);
                    }
                }

                if (ROWS_HEIGHTS == null) {
                    TABLE_LAYOUT.addView(tableRow, r);
                } else {
                    TABLE_LAYOUT.addView(tableRow, r);
                }

            }

            isConstructed = true;
        }
    }

    /**
     * Rebuilds buttons from the current region's definitions in order, copying colour, span and
     * enabled state onto each new view.
     */
    public void transferInternalTable() {
        buttons.clear();

        if (this.GetRegionById(REGION_ACTUAL) != null) {
            for (KeyDefinition KD : this.GetRegionById(REGION_ACTUAL).keys) {
                gsKeyboardPanelKey PK = AddKey(KD.code, KD.text, KD.image, KD.buttonKind);

                PK.setButtonColor(KD.buttonColor);
                PK.setColspan(KD.colspan);

                PK.setEnabled(KD.enabled);
                PK.setClickable(KD.enabled);

                // Disabled keys are dimmed to 0.2 alpha as well as made non-clickable;
                // refreshCurrentKeyboard applies the same rule later.
                if (KD.enabled) {
                    PK.setAlpha(1.0f);
                } else {
                    PK.setAlpha(0.2f);
                }

                if (KD.hasStates) {
                    // The view's AddKeyOnFill returns the key object that receives the alternate
                    // colour and span.
                    gsKeyboardPanelKey PK1 = PK.AddKeyOnFill(KD.altCode, KD.altText, KD.altImage, KD.altButtonKind);

                    PK1.setButtonColor(KD.altButtonColor);
                    PK1.setColspan(KD.altColspan);
                }
            }
        }
    }

    // endregion

    // region paginación

    public void constructPage() {
        // Region properties are read before the old cells are emptied, so the visor header matches
        // the new page.
        KeyRegion KRG = GetRegionById(REGION_ACTUAL);
        if (KRG != null) {
            if (KRG.mVisorVisible) {
                CAB.setVisibility(VISIBLE);
            } else {
                CAB.setVisibility(GONE);
            }
        }

        // Uses the previous page's dimensions, because cells was sized for them; setDimensions
        // only changes them afterwards.
        for (int ii = 0; ii < TABLE_COLUMNS * TABLE_ROWS; ii++) {
            if (cells[ii] != null) {
                cells[ii].removeAllViews();
            }
        }

        transferInternalTable();

        if (KRG != null) {
            setDimensions(KRG.getNumColumns(), KRG.getNumRows(), this.gridBotonera);
        }

        // Reset so constructInternalTable rebuilds cells at the new size instead of skipping.
        isConstructed = false;
        constructInternalTable();

        if ((buttons != null) && (buttons.size() > 0)) {

        }
    }

    /**
     * Page 1 maps row and column directly; later pages are offset by page sizes of PAGE-1 and then
     * PAGE-2. With 5 by 5, row 0 column 0 gives 0 on page 1, 23 on page 2 and 46 on page 3.
     */
    public int getElementPosition(int _PAGINA, int _ROW, int _COL) {
        int retorno = -1;

        if (_PAGINA == 1) {
            retorno = (TABLE_COLUMNS * _ROW) + _COL;
        } else {
            retorno = ((TABLE_COLUMNS * TABLE_ROWS) - 1) + ((_PAGINA - 2) * ((TABLE_COLUMNS * TABLE_ROWS) - 2)) + ((TABLE_COLUMNS * _ROW) + _COL) - 1;
        }

        return retorno;
    }

    /**
     * Empty-kind buttons are swapped for a fresh blank placeholder; the original button stays in
     * buttons but is not displayed. convertView and parent are ignored.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View RETORNO;

        if (buttons.get(position) != null) {
            if (buttons.get(position).getButtonKind() == gsKeyboardPanelKeyButtonKindEnum.Empty) {
                // Cambiamos la UI sólo si es un vacío

                RETORNO = getEmptyView();
            } else {
                RETORNO = buttons.get(position);
            }
        } else {
            RETORNO = buttons.get(position);
        }

        return RETORNO;
    }

    public View getEmptyView() {
        // A non-interactive spacer: transparent background, no code, text or listener, and not
        // clickable or focusable.
        gsKeyboardPanelKey KEY = (gsKeyboardPanelKey) inflater.inflate(R.layout.button_botonera, null, false);

        KEY.findViewById(R.id.RelativeLayout1).setBackgroundColor(Color.TRANSPARENT);

        // The pBasics check and fullFill choose the height: 42 px, 60 px, or the full row height
        // when fullFill is true.
        if (pBasics.isYarvik()) {
            KEY.setLayoutParams(new TableRow.LayoutParams(
                    0,
                    42, 1));
        } else {

            if (!fullFill) {
                KEY.setLayoutParams(new TableRow.LayoutParams(
                        0,
                        60, 1));
            } else {
                KEY.setLayoutParams(new TableRow.LayoutParams(
                        0,
                        TableRow.LayoutParams.MATCH_PARENT, 1));
            }
        }

        KEY.setCode(null);

        KEY.setText("");
        KEY.setImage(null);
        KEY.setButtonKind(gsKeyboardPanelKeyButtonKindEnum.Custom);
        KEY.setOnClickListener(null);
        KEY.setClickable(false);
        KEY.setFocusable(false);

        return KEY;
    }

    /**
     * Zero means "default keyboard", because GetRegionById resolves id 0 by name through
     * getDefaultKeyboard().
     */
    int REGION_ACTUAL = 0;

    /**
     * Unlike the String overload, this switches even if no region has the id; the grid is then
     * rebuilt from an empty buttons list and the new name is reported as null.
     */
    public void setPage(final int nPage) {
        final int REGION_ANTERIOR = REGION_ACTUAL;
        REGION_ACTUAL = nPage;

        constructPage();

        // Names are looked up after constructPage, so listeners receive both the previous and the
        // new region name.
        final String NAME_ANTERIOR = GetRegionById(REGION_ANTERIOR) != null ? GetRegionById(REGION_ANTERIOR).name : null;
        final String NAME_ACTUAL = GetRegionById(REGION_ACTUAL) != null ? GetRegionById(REGION_ACTUAL).name : null;

        // Every page change empties the visor and restores normal key faces before listeners are
        // told.
        clearValue();

        // Notificación al primer evento que lo pida
        if (onKeyboardPanelListener != null) {
            onKeyboardPanelListener.onPageSelected(NAME_ANTERIOR, NAME_ACTUAL);
        }

        // Y también a los que se suscriban al segundo
        if (onKeyboardPanelListener2 != null) {
            onKeyboardPanelListener2.onPageSelected(NAME_ANTERIOR, NAME_ACTUAL);
        }
    }

    /**
     * Returns "" when the current id matches no region.
     */
    public String getRegionActual() {
        String salida = "";
        try {
            salida = GetRegionById(REGION_ACTUAL) != null ? GetRegionById(REGION_ACTUAL).name : "";
        } catch (Exception ex) {

        }

        return salida;
    }

    /**
     * "*" selects the default keyboard. An unknown name leaves the current page, the visor and the
     * listeners untouched.
     */
    public void setPage(String nPage) {
        if (pBasics.isEquals("*", nPage)) {
            nPage = getDefaultKeyboard();
        }
        final int REGION_ANTERIOR = REGION_ACTUAL;

        if (GetRegionByName(nPage) != null) {
            REGION_ACTUAL = GetRegionByName(nPage).id;
            constructPage();

            final String NAME_ANTERIOR = GetRegionById(REGION_ANTERIOR) != null ? GetRegionById(REGION_ANTERIOR).name : null;
            final String NAME_ACTUAL = GetRegionById(REGION_ACTUAL) != null ? GetRegionById(REGION_ACTUAL).name : null;

            clearValue();

            // Notificación al primer evento que lo pida
            if (onKeyboardPanelListener != null) {
                onKeyboardPanelListener.onPageSelected(NAME_ANTERIOR, NAME_ACTUAL);
            }

            // Y también a los que se suscriban al segundo
            if (onKeyboardPanelListener2 != null) {
                onKeyboardPanelListener2.onPageSelected(NAME_ANTERIOR, NAME_ACTUAL);
            }
        }
    }

    /**
     * Counts pages from the current buttons: 25 buttons on a 5 by 5 grid give 1 page, and a null
     * list gives 0.
     */
    public int getNumPages() {
        int NUM_MAX = TABLE_COLUMNS * TABLE_ROWS;

        if (buttons != null) {
            if (buttons.size() <= NUM_MAX) {
                return 1;
            } else {
                return processNumPages(NUM_MAX, buttons.size());
            }
        } else {
            return 0;
        }

    }

    /**
     * The first page holds PAGE_SIZE - 1 elements and each later page PAGE_SIZE - 2. For 30
     * elements on 25 cells the count goes 24 and then 47, so the result is 2 pages.
     */
    private int processNumPages(int PAGE_SIZE, int TOTAL_ELEMENTOS) {
        int COUNT_ELEMENTOS = 0;
        int NUM_PAGES = 0;

        while (COUNT_ELEMENTOS < TOTAL_ELEMENTOS - 1) {
            if (COUNT_ELEMENTOS == 0) {
                COUNT_ELEMENTOS += PAGE_SIZE - 1;
            } else {
                COUNT_ELEMENTOS += PAGE_SIZE - 2;
            }

            NUM_PAGES += 1;
        }

        return NUM_PAGES;
    }

    // endregion

    // region capacidad de cambiar en tiempo de ejecución un estado de un botón

    public void setKeyState(String mRegion, String mKey, boolean mEnabled) {
        KeyRegion KR = GetRegionByName(mRegion);
        if (KR != null) {
            for (KeyDefinition KD : KR.keys) {
                if (pBasics.isEquals(KD.code, mKey)) {
                    KD.enabled = mEnabled;
                    break;
                }
            }
        }
    }

    /**
     * Pairs each visible key with definitions by code without stopping early, so if codes repeat,
     * the last matching definition decides the key's state.
     */
    public void refreshCurrentKeyboard() {
        KeyRegion KR = GetRegionById(REGION_ACTUAL);
        if (KR != null) {
            for (gsKeyboardPanelKey PK : this.buttons) {
                for (KeyDefinition KD : KR.keys) {
                    if (pBasics.isEquals(PK.getCode(), KD.code)) {

                        PK.setEnabled(KD.enabled);
                        PK.setClickable(KD.enabled);

                        if (KD.enabled) {
                            PK.setAlpha(1.0f);
                        } else {
                            PK.setAlpha(0.2f);
                        }
                    }
                }
            }
        }
    }

    // endregion
}
