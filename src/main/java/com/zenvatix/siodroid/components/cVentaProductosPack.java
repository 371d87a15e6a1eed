/*
 * Builds a two-level picker for one pack article: a grid of pack groups (families) above a grid of
 * products, and reports choices through OnProductoListener. CreateVisualComponent adds both grids
 * to the given container and attaches the family adapter. A family tap stores its code in GRUPO
 * and calls SetGrupo, which swaps in a new product adapter for the ARTICULO and GRUPO pair. On
 * full-size screens the family grid is always visible; otherwise a button expands or collapses a
 * RelativeLayout holding it and shows the selected group's name. CreateVisualComponent must run
 * before SetGrupo, the ExecuteGrupoSeleccion overloads or NextGrupo, since they use the grids and
 * FADAP it creates.
 */
package com.zenvatix.siodroid.components;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.customize.api.cInterface;

public class cVentaProductosPack extends cSiodroidComponent {

    public cVentaProductosPack(Context context) {
        super();
        this.mContext = context;
    }

	Context mContext;

    /**
     * Read when adapters are built: by the family adapter once in CreateVisualComponent, and by
     * the product adapter on every SetGrupo, so set it before CreateVisualComponent.
     */
    public String ARTICULO = "";
    public String GRUPO = "";
    /**
     * Text for the collapsed family button; SetGrupo replaces it with the group's Nombre on small
     * screens, and it keeps its old value when that lookup finds no row.
     */
    public String NOMBREGRUPO = "1";

    GridView gridFamilias;
    GridView gridProductos;
    Button bt_familia;
    RelativeLayout cabeceraTicket;
    private LinearLayout layoutLista;

    cVentaFamiliasPackAdapter FADAP;
    private cVentaProductosPackAdapter productosAdapter = null;

    /**
     * Only used on small screens; true while LFAM has MATCH_PARENT height, false while its height
     * is 0.
     */
    private boolean FamiliasExpanded = false;
    private boolean imagesVisibility = true;

    /**
     * May be called before any adapter exists; the stored value is reapplied to each adapter
     * SetGrupo creates.
     */
    public void setImagesVisibility(boolean valor) {
        imagesVisibility = valor;
        if (productosAdapter != null)
            productosAdapter.setImagesVisibility(imagesVisibility);
    }

    //Sets the listener for the productoSelect
    OnProductoListener onProductoListener = null;

    public interface OnProductoListener {
        void onArticuloSelect(String codigo);
        void onFamiliaSelect(String codigo);
    }

    public void setOnProductoListener(OnProductoListener listener) {
        this.onProductoListener = listener;
    }

    /**
     * The LinearLayout.LayoutParams used throughout assume the container is a LinearLayout; the
     * family area is added first and the product grid below it.
     */
    public void CreateVisualComponent(ViewGroup VP_GRIDSARTICULOS, Activity activity) {

        if (pBasics.IsFullSize()) {

            gridFamilias = new GridView(mContext);
            // Full-size screens give the family grid a fixed height of 165 pixels instead of
            // letting it grow.
            LinearLayout.LayoutParams AA = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 165);
            AA.setMargins(0, 0, 0, 5);
            gridFamilias.setLayoutParams(AA);

            gridFamilias.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderselectorfamilias",""));

            if (IsDisplayPortrait()) {
                gridFamilias.setNumColumns(5);
            } else {
                gridFamilias.setNumColumns(5);
            }
            gridFamilias.setHorizontalSpacing(3);
            gridFamilias.setVerticalSpacing(3);

            VP_GRIDSARTICULOS.addView(gridFamilias);
        }
        else
        {
            bt_familia = new Button(mContext);

            bt_familia.setBackgroundResource(R.drawable.onscreen_button_background);
            bt_familia.setTextSize(18.0f);
            bt_familia.setTextColor(Color.DKGRAY);

            LinearLayout.LayoutParams AAbt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            AAbt.setMargins(0, 0, 0, 5);
            bt_familia.setLayoutParams(AAbt);

            VP_GRIDSARTICULOS.addView(bt_familia);

            // Toggles the family grid between expanded and collapsed
            bt_familia.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    // Expanding shows the bold list heading and gives LFAM full height; collapsing
                    // restores the group name and sets the height to 0, which hides the grid but
                    // keeps it in the view tree.
                    if (!FamiliasExpanded)
                    {
                        SpannableStringBuilder SB= new SpannableStringBuilder(cCommon.getLanguageString(R.string.Lista_de_Grupos_de_Produccion));
                        final StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
                        // The bold span runs from 0 to the full string length, so the whole label
                        // is bold.
                        SB.setSpan(bss, 0, cCommon.getLanguageString(R.string.Lista_de_Grupos_de_Produccion).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        bt_familia.setText(SB);

                        LinearLayout.LayoutParams AA = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        AA.setMargins(0, 0, 0, 0);
                        LFAM.setLayoutParams(AA);

                        FamiliasExpanded = true;
                    } else {

                        SpannableStringBuilder SB= new SpannableStringBuilder(NOMBREGRUPO);
                        final StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
                        SB.setSpan(bss, 0, NOMBREGRUPO.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        bt_familia.setText(SB);

                        LinearLayout.LayoutParams AA = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                        AA.setMargins(0, 0, 0, 0);
                        LFAM.setLayoutParams(AA);
                        FamiliasExpanded = false;

                        // The scroll is posted so it runs after this click handler returns, once
                        // the collapsed layout has been applied; it targets the selected group's
                        // position in FADAP.
                        Handler uiHandler = new Handler();
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                gridFamilias.smoothScrollToPosition(FADAP.getSelectedPosition());
                            }
                        });

                    }
                }
            });

            // LFAM starts at height 0, so small screens open collapsed, matching FamiliasExpanded
            // being false.
            LFAM = new RelativeLayout(mContext);
            LinearLayout.LayoutParams LF = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            LF.setMargins(0, 0, 0, 5);
            LFAM.setLayoutParams(LF);

            gridFamilias = new GridView(mContext);

            RelativeLayout.LayoutParams AA = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            AA.setMargins(0, 0, 0, 0);
            AA.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            AA.addRule(RelativeLayout.LEFT_OF, 19900);
            gridFamilias.setLayoutParams(AA);

            gridFamilias.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderselectorfamilias",""));

            // Small screens use 4 family columns in portrait and 6 in landscape.
            if (IsDisplayPortrait()) {
                gridFamilias.setNumColumns(4);
            } else {
                gridFamilias.setNumColumns(6);
            }
            gridFamilias.setHorizontalSpacing(3);
            gridFamilias.setVerticalSpacing(3);

            LFAM.addView(gridFamilias);

            VP_GRIDSARTICULOS.addView(LFAM);

        }

        gridProductos = new GridView(mContext);

        LinearLayout.LayoutParams L1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        gridProductos.setLayoutParams(L1);
        gridProductos.setBackgroundResource(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, "my_closedborderselectorarticulos",""));

        // Product columns are 6 in landscape; in portrait they are 5 on screens above 8 inches and
        // 4 otherwise.
        if (pBasics.isPlus8Inch()) {
            if (IsDisplayPortrait()) {
                gridProductos.setNumColumns(5);
            } else {
                gridProductos.setNumColumns(6);
            }
        } else {
            if (IsDisplayPortrait()) {
                gridProductos.setNumColumns(4);
            } else {
                gridProductos.setNumColumns(6);
            }
        }
        gridProductos.setHorizontalSpacing(3);
        gridProductos.setVerticalSpacing(3);


        if (VP_GRIDSARTICULOS != null) {
            VP_GRIDSARTICULOS.addView(gridProductos);
        }

        // The family adapter is built only after both grids exist, because its click handler below
        // uses gridFamilias, LFAM and, through SetGrupo, gridProductos.
        FADAP = new cVentaFamiliasPackAdapter(mContext, ARTICULO);
        gridFamilias.setAdapter(FADAP);

        FADAP.setOnElementSelected( new cVentaFamiliasPackAdapter.OnElementSelected() {
            @Override
            public void onLongClick(Object sender, Object codigo) {

            }

            @Override
            public void onClick(Object sender, Object codigo) {
                // The adapter's code is cast to String, so it must deliver String codes or this
                // throws ClassCastException.
                GRUPO = (String)codigo;

                // Picking a family while the list is expanded collapses it, with the same 5-pixel
                // bottom margin LFAM starts with. The scroll back to the selection is posted so it
                // runs after the new layout applies.
                if (!pBasics.IsFullSize() && FamiliasExpanded) {

                    LinearLayout.LayoutParams AA = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                    AA.setMargins(0, 0, 0, 5);
                    LFAM.setLayoutParams(AA);
                    FamiliasExpanded = false;

                    Handler uiHandler = new Handler();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            gridFamilias.smoothScrollToPosition(FADAP.getSelectedPosition());
                        }
                    });
                }

                // The listener is told about the family before the product grid is rebuilt.
                if(onProductoListener != null)
                    onProductoListener.onFamiliaSelect(GRUPO);

                SetGrupo();
            }
        }
        );
    }

    public void SpinSpan() {
        FirstTime = true;
    }

    Boolean FirstTime = false;

    protected void ExecuteGrupoSeleccion() {
        SetGrupo();
    }

    public void ExecuteGrupoSeleccion(String grupo) {
        GRUPO = grupo;
        SetGrupo();
    }

    /**
     * Looks up the code at the given position and marks it as FADAP's selection so the family grid
     * highlights it. It then loads that group's products and redraws the family grid. Any
     * exception, such as a position outside the adapter, ends the call silently.
     */
    public void ExecuteGrupoSeleccion(int grupo) {

        try {
            String COD = (String)FADAP.getItem(grupo);
            FADAP.FamiliaSeleccionada = COD;
            ExecuteGrupoSeleccion(COD);
            FADAP.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    private RelativeLayout LFAM;

    // Doubles single quotes so the value can be embedded in an SQL string literal
    private static String escapeSql(String value) {
        // Example: O'Brien becomes O''Brien; null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The old product adapter is closed and dropped before a new one is built, so only one is open
     * at a time. A garbage collection is requested between the two.
     */
    protected void SetGrupo() {

        if (productosAdapter != null) {
            productosAdapter.Close();
            productosAdapter = null;
        }

        Runtime.getRuntime().gc();

        productosAdapter = new cVentaProductosPackAdapter(mContext, ARTICULO, GRUPO);
        productosAdapter.setImagesVisibility(imagesVisibility);

        productosAdapter.setOnElementSelected( new cVentaProductosPackAdapter.OnElementSelected() {
            @Override
            public void onLongClick(Object sender, Object codigo, cPersistArticulos.cArticulo ARTICULO) {

            }

            @Override
            public void onClick(Object sender, Object codigo, cPersistArticulos.cArticulo ARTICULO) {

                // Only the product code is forwarded; the cArticulo passed with it is ignored.
                if (onProductoListener != null)
                    onProductoListener.onArticuloSelect((String)codigo);
            }
        }
        );

        gridProductos.setAdapter(productosAdapter);

        // On small screens the family button shows the name of the selected pack group
        if (!pBasics.IsFullSize()) {
            gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
            gds_Articulos.setConnectionId("main");
            // Finds the pack article's row to read its TipoPack. The query below then finds the
            // t0_PacksValores row for that pack type and the current GRUPO.
            gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(ARTICULO) + "'");
            gds_Articulos.ActivateDataConnection(false);
            // When the article or the group row is missing, the button text and NOMBREGRUPO keep
            // their previous values.
            if (gds_Articulos.GetCursor().getCount() > 0) {
                gds_Articulos.GetCursor().moveToFirst();

                gds_Articulos.GetCursor().getString("TipoPack");

                gsGenericDataSource VACT = new gsGenericDataSource(null);
                VACT.setConnectionId("main");
                VACT.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + escapeSql(gds_Articulos.GetCursor().getString("TipoPack")) + "' and Codigo = '" + escapeSql(GRUPO) + "'");
                VACT.ActivateDataConnection();

                // The raw Cursor is closed here, then its data source is closed and destroyed, and
                // after that the article data source.
                Cursor THECURSOR = VACT.GetCursor().getCursor();
                if (THECURSOR.getCount() > 0) {
                    THECURSOR.moveToFirst();

                    SpannableStringBuilder SB = new SpannableStringBuilder(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
                    final StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
                    SB.setSpan(bss, 0, THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    bt_familia.setText(SB);

                    NOMBREGRUPO = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));
                }
                THECURSOR.close();

                VACT.CloseDataConnection();
                VACT.Destroy();

            }
            gds_Articulos.CloseDataConnection();
            gds_Articulos.Destroy();
        }
    }

    public void SetTicket(sdTicket ticket){

    }

    /**
     * Only drops the grid references; the product adapter stays open until CloseView closes it.
     */
    public void Destroy(){

        gridProductos = null;
        gridFamilias = null;
    }

    public void CloseView(){
        if (productosAdapter != null) {
            productosAdapter.Close();
            productosAdapter = null;
        }
    }

    /**
     * Moves one group forward and never wraps. With 4 groups, selected position 1 becomes 2, while
     * position 3, the last, is left unchanged.
     */
    public void NextGrupo() {
        int POS = FADAP.getSelectedPosition();
        if (POS < (FADAP.getCount()-1)) {
            ExecuteGrupoSeleccion(++POS);
        }
    }

}
