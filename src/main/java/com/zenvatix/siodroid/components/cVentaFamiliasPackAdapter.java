/*
 * Builds the list adapter for the pack values of one article. The constructor finds the article in
 * tm_Articulos by code, reads its TipoPack and loads the matching t0_PacksValores rows, ordered by
 * Orden, into items. getView inflates one familias_item view per entry, highlights the entry whose
 * code equals FamiliaSeleccionada and attaches the shared click listeners. A click passes the code
 * to the registered OnElementSelected, stores it as the selection and redraws the list, so the
 * highlight follows the last click; a long click only passes the code on.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.R;

import java.util.ArrayList;

public class cVentaFamiliasPackAdapter extends BaseAdapter {

    /**
     * Rows loaded in the constructor; their positions are the adapter positions, and nothing shown
     * here changes the list afterwards.
     */
    private ArrayList<cVentaFamiliasAdapterItemSimple> items = new ArrayList<cVentaFamiliasAdapterItemSimple>();

    private Context mContext;
    LayoutInflater infalInflater;
    Cursor THECURSOR;
    gsGenericDataSource VACT;
    /**
     * Compared against each entry's code in getView and getSelectedPosition; a click sets it and
     * ResetFamiliaSelected clears it.
     */
    public String FamiliaSeleccionada = "";

    /**
     * Interface callback
     */
    private OnElementSelected onElementSelected;
    /**
     * Both callbacks receive the clicked view and the code of its entry.
     */
    public interface OnElementSelected {
        public void onClick(Object sender, Object object);
        public void onLongClick(Object sender, Object object);
    }

    /**
     * Runs both queries synchronously; if no article has the given code, items stays empty and
     * getCount returns 0.
     */
    public cVentaFamiliasPackAdapter(Context ctx, String Articulo) {
        String Query;
        mContext = ctx;

        items.clear();
        infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
        gds_Articulos.setConnectionId("main");
        Query = "SELECT * FROM tm_Articulos" + " where Codigo = '" + pBasics.Normalize(Articulo) + "'";
        gds_Articulos.setQuery(Query);
        gds_Articulos.ActivateDataConnection(false);
        if (gds_Articulos.GetCursor().getCount() > 0) {
            gds_Articulos.GetCursor().moveToFirst();

            gsGenericDataSource gds_Familias = new gsGenericDataSource(null);
            gds_Familias.setConnectionId("main");
            // The article's TipoPack value selects the pack rows, and order by Orden fixes the
            // display order.
            Query = "SELECT * FROM t0_PacksValores" + " where Codigo_Pack = '" + gds_Articulos.GetCursor().getString("TipoPack") + "' order by Orden";
            gds_Familias.setQuery(Query);
            gds_Familias.ActivateDataConnection(false);

            gds_Familias.GetCursor();
            gds_Familias.GetCursor().moveToFirst();
            // Reads until the cursor passes the last row, adding one entry per row with no image.
            while (!gds_Familias.GetCursor().getCursor().isAfterLast()) {
                items.add(AddProducto(gds_Familias.GetCursor().getString("Codigo"), gds_Familias.GetCursor().getString("Nombre"), null));
                gds_Familias.GetCursor().moveToNext();
            }
            // Each data source is closed and destroyed after reading; items keep only the strings
            // already read.
            gds_Familias.CloseDataConnection();
            gds_Familias.Destroy();
        }
        gds_Articulos.CloseDataConnection();
        gds_Articulos.Destroy();
    }

    /**
     * Redraws the list so the previous highlight is dropped.
     */
    public void ResetFamiliaSelected(){
        FamiliaSeleccionada="";
        notifyDataSetChanged();
    }

    /**
     * Only builds the entry; the caller adds it to items.
     */
    public cVentaFamiliasAdapterItemSimple AddProducto(String _Codigo, String _Nombre, byte[] _Imagen ) {
        cVentaFamiliasAdapterItemSimple ITEM = new cVentaFamiliasAdapterItemSimple();
        ITEM.setCodigo(_Codigo);
        ITEM.setNombre(_Nombre);
        ITEM.setImagen(_Imagen);
        return ITEM;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the code string, not the entry object, matching what the listener receives.
        return items.get(i).getCodigo();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Linear search for the first entry whose code equals the selection. With no match it returns
     * 0, so with five entries and no selection the result is 0, the same as when the first entry
     * is selected.
     */
    public int getSelectedPosition(){
        int OUT=0;

        for(int pos=0;pos<getCount();pos++) {
            if (pBasics.isEquals(FamiliaSeleccionada,items.get(pos).getCodigo())) {
                return pos;
            }
        }

        return OUT;
    }

    /**
     * One instance serves every item view, which carries its own code set in getView. The listener
     * is called before the selection changes, so during its onClick FamiliaSeleccionada still
     * holds the previous code.
     */
    View.OnClickListener OCL = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doOnClick(v, ((cVentaFamiliasAdapterItem)v).getCodigo());
            FamiliaSeleccionada = ((cVentaFamiliasAdapterItem)v).getCodigo();
            notifyDataSetChanged();
        }
    };

    View.OnLongClickListener OLCL=new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            doOnLongClick(v, ((cVentaFamiliasAdapterItem)v).getCodigo());
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        }
    };

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        cVentaFamiliasAdapterItem TAI;

            // A new view is inflated on every call and the recycled view argument is not used, so
            // each redraw builds fresh views.
            TAI = (cVentaFamiliasAdapterItem) infalInflater.inflate(R.layout.familias_item, viewGroup, false);

        Boolean isSe=false;
        // The selected entry gets the itemselected drawable and the others get the normal one;
        // isSe hands the same state to the view.
        if (pBasics.isEquals(FamiliaSeleccionada,items.get(position).getCodigo())) {
            TAI.setBackgroundResource(R.drawable.button_familia_drawable_itemselected);
            isSe=true;
        } else {
            TAI.setBackgroundResource(R.drawable.button_familia_drawable);
            isSe=false;
        }
        TAI.setClickable(true);
        TAI.setOnClickListener(OCL);
        TAI.setOnLongClickListener(OLCL);
        if (pBasics.isEquals(TAI.getCodigo(),items.get(position).getCodigo())) {
        }

        TAI.isSe = isSe;
        // The entry's data is set on the view before ConstructView(true) runs.
        TAI.setCodigo(items.get(position).getCodigo());
        TAI.setNombre(items.get(position).getNombre());
        TAI.setImagen(items.get(position).getImagen());
        TAI.setSimple(items.get(position));

        TAI.setNoImage(true);
        TAI.ConstructView(true);

        return TAI;
    }

    //region InterfacesActions
    public void setOnElementSelected(OnElementSelected value) {
        onElementSelected=value;
    }

    /**
     * Notifies the listener of a click on an element
     * @param sender Objeto que invoca
     * @param codigo Codigo del elemento seleccionado
     */
    protected void doOnClick(Object sender, Object codigo) {
        // With no listener registered, a click still updates the selection but notifies no one.
        if (onElementSelected != null) {
            onElementSelected.onClick(sender,codigo);
        }
    }

    protected void doOnLongClick(Object sender, Object codigo) {
        if (onElementSelected != null) {
            onElementSelected.onLongClick(sender,codigo);
        }
    }
    //endregion InterfacesActions
}
