package com.zenvatix.siobase.data;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditBaseControl;
import com.zenvatix.siobase.components.gsEditButton;
import com.zenvatix.siobase.components.gsEditChart;
import com.zenvatix.siobase.components.gsEditDateRange;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.components.gsEditLabel;
import com.zenvatix.siobase.components.gsEditSwitch;
import com.zenvatix.siobase.components.gsEditText;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.database.gsGenericDataCursor;
import com.zenvatix.siobase.data.database.gsGenericDataField;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractEditSwitch;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * A page built from declarations: data sources (QueryAdd) and their fields (FieldAdd), actions
 * (ActionAdd) and editors (EditorAdd) placed at x/y on layers. CreateLayout runs the hooks of
 * the page in order and builds the visual components into viewRoot.
 */
public abstract class gsGenericData {

	public Context context;
	public RelativeLayout viewRoot;
	public List<String> Claves = new ArrayList<String>();
	public pEnum.gsGenericDataKindEnum gsGenericDataKind;
	public pEnum.pageLayout PageLayout = pEnum.pageLayout.Manual;
	public Menu ActivityMenu;
	public Activity ActivityForm;
	public String CardCaption;

	private ArrayList<Integer> Layers = new ArrayList<Integer>();
	private HashMap<String, gsGenericDataSource> DataSources = new HashMap<String, gsGenericDataSource>();
	private HashMap<String, gsGenericDataView> DataViews = new HashMap<String, gsGenericDataView>();
	private HashMap<String, gsGenericDataAction> DataActions = new HashMap<String, gsGenericDataAction>();
	private gsGenericDataAction.OnDataActionExecuteListener OnDataActionAlternative;

	public gsGenericData(Object owner) {
	}

	// ### HOOKS OF THE PAGE ###################################################

	public abstract void CreateDataConnection();

	public abstract void CreateActions();

	public abstract void CreateFields();

	public abstract void CreateFilterBar();

	public abstract void CreateToolBar();

	public abstract void CreateFooterBar();

	/** After the visual components exist. */
	public void ManuallyCreateComponents() {
	}

	public void ManuallyDestroyComponents() {
	}

	/** The print commands of the page (pInformesLauncher). */
	public void Command_Generic(pEnum.PrintAction command) {
	}

	// ### DECLARATIONS ########################################################

	/** A layer of the page: width in pixels, or FILL_PARENT to share the width with the others. */
	public void AddLayer(boolean b1, int width, boolean b2) {
		Layers.add(width);
		if (b2)
			StackedLayers.add(Layers.size() - 1);
	}

	public void QueryAdd(String dataSourceId, String sql, String connectionId) {
		gsGenericDataSource DS = new gsGenericDataSource(this);
		DS.setConnectionId(connectionId);
		DS.setQuery(sql);
		DataSources.put(dataSourceId, DS);
	}

	public void FieldAdd(String dataSourceId, String name, String domain, boolean isKey, boolean isUnbound) {
		FieldAdd(dataSourceId, name, domain, isKey, isUnbound, false, null);
	}

	/** With a sourceField, an unbound field: the name that its domain looks up from sourceField's value. */
	public void FieldAdd(String dataSourceId, String name, String domain, boolean isKey, boolean isUnbound, boolean isLookup, String sourceField) {
		gsGenericDataField F = new gsGenericDataField();
		F.Name = name;
		F.Domain = domain;
		F.SourceField = sourceField;
		GetDataSourceFindById(dataSourceId).FieldCollection.add(F);
	}

	public void EditorAdd(String viewId, pEnum.EditorKindEnum kind, String name, gsEditor parent, int x, int y, int w, int h, String caption, gsGenericDataSource ds, String domain, int layer) {
		EditorAdd(viewId, kind, name, parent, x, y, w, h, caption, ds, false, domain, layer);
	}

	public void EditorAdd(String viewId, pEnum.EditorKindEnum kind, String name, gsEditor parent, int x, int y, int w, int h, String caption, gsGenericDataSource ds, boolean b, String domain, int layer) {
		gsEditor E = new gsEditor();
		E.Name = name;
		E.Kind = kind;
		E.Parent = parent;
		E.X = x;
		E.Y = y;
		E.W = w;
		E.H = h;
		E.Caption = caption;
		E.DataSource = ds;
		E.Domain = domain;
		E.Layer = layer;
		if (parent != null)
			parent.Columns.add(E);
		if (!DataViews.containsKey(viewId))
			DataViews.put(viewId, new gsGenericDataView());
		DataViews.get(viewId).EditorCollection.add(E);
	}

	/** A column of the grid parent, showing field. */
	public void EditorAdd(String viewId, pEnum.EditorKindEnum kind, String name, gsEditor parent, int x, int y, int width, String caption, gsGenericDataField field, String domain, int layer) {
		EditorAdd(viewId, kind, name, parent, x, y, width, LinearLayout.LayoutParams.WRAP_CONTENT, caption, null, false, domain, layer);
		GetDataViewFindById(viewId).EditorCollectionFindByName(name).Field = field;
	}

	public void ActionAdd(String actionSetId, int group, String codigo, String name, pEnum.ToolBarAction kind, String dataSourceId) {
		if (!DataActions.containsKey(actionSetId))
			DataActions.put(actionSetId, new gsGenericDataAction());
		DataActions.get(actionSetId).ActionCollection.add(new gsAction(codigo, name, kind));
	}

	public gsGenericDataView GetDataViewFindById(String id) {
		return DataViews.get(id);
	}

	public gsGenericDataSource GetDataSourceFindById(String id) {
		return DataSources.get(id);
	}

	public gsGenericDataAction GetDataActionFindById(String id) {
		return DataActions.get(id);
	}

	/** Receives every action that the page's editors execute. */
	public void setOnDataActionAlternative(gsGenericDataAction.OnDataActionExecuteListener listener) {
		OnDataActionAlternative = listener;
	}

	public void setCardCaption(String caption) {
		CardCaption = caption;
	}

	// ### LIFE CYCLE ##########################################################

	/**
	 * Builds the page: data sources, actions, fields and editors, the visual components of the
	 * editors of view viewId on their layers, then the data, then ManuallyCreateComponents.
	 */
	public void CreateLayout(String viewId) {
		CreateDataConnection();
		CreateActions();
		CreateFields();
		CreateFilterBar();
		CreateToolBar();
		CreateFooterBar();

		if (Layers.isEmpty())
			Layers.add(LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout CAPAS = new LinearLayout(context);
		ArrayList<RelativeLayout> LAYERS = new ArrayList<RelativeLayout>();
		for (int W : Layers) {
			RelativeLayout CAPA = new RelativeLayout(context);
			CAPAS.addView(CAPA, W == LinearLayout.LayoutParams.FILL_PARENT ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1) : new LinearLayout.LayoutParams(W, LinearLayout.LayoutParams.MATCH_PARENT));
			LAYERS.add(CAPA);
		}
		viewRoot.addView(CAPAS, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		// Single layout: the editors in a row at the top (in their order and sizes), the grids below
		LinearLayout SINGLE = new LinearLayout(context);
		com.zenvatix.siobase.components.FlowLayout BARRA = new com.zenvatix.siobase.components.FlowLayout(context);
		if (PageLayout == pEnum.pageLayout.Single) {
			SINGLE.setOrientation(LinearLayout.VERTICAL);
			SINGLE.addView(BARRA);
			RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			LP.topMargin = GetDataViewFindById(viewId).EditorCollection.get(0).Y;
			LAYERS.get(0).addView(SINGLE, LP);
		}

		for (final gsEditor E : GetDataViewFindById(viewId).EditorCollection) {
			if (E.Parent != null)
				continue;
			gsEditBaseControl C;
			switch (E.Kind) {
				case Grid:
					C = new gsEditGrid(context);
					E.ComponentReference = new gsAbstractEditGrid((gsEditGrid) C);
					break;
				case DateRange:
					C = new gsEditDateRange(context);
					E.ComponentReference = new gsAbstractEditDateRange((gsEditDateRange) C);
					break;
				case Chart:
					C = new gsEditChart(context);
					E.ComponentReference = new gsAbstractEditBaseControl(C);
					break;
				case Button:
					C = new gsEditButton(context);
					E.ComponentReference = new gsAbstractEditButton((gsEditButton) C);
					break;
				case Edit:
					C = new gsEditText(context);
					E.ComponentReference = new gsAbstractEditText((gsEditText) C);
					break;
				case Label:
					C = new gsEditLabel(context);
					E.ComponentReference = new gsAbstractEditLabel((gsEditLabel) C);
					break;
				case Switch:
					C = new gsEditSwitch(context);
					E.ComponentReference = new gsAbstractEditSwitch((gsEditSwitch) C);
					break;
				default:
					continue;
			}
			C.setEditor(E);
			C.CreateVisualComponent();
			if (C instanceof gsEditButton) {
				((gsEditButton) C).getComponent().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (E.OnControlClick != null)
							E.OnControlClick.onClick(v, E);
						if (E.ActionOnClick != null && OnDataActionAlternative != null)
							OnDataActionAlternative.OnDataActionExecute(E.ActionOnClick);
					}
				});
			}
			if (StackedLayers.contains(E.Layer)) {
				AddToStackedLayer(LAYERS.get(E.Layer), C, E);
				continue;
			}
			RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(E.W, E.H);
			LP.leftMargin = E.X;
			LP.topMargin = E.Y;
			if (PageLayout == pEnum.pageLayout.Single && E.Kind == pEnum.EditorKindEnum.Grid)
				SINGLE.addView(C, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			else if (PageLayout == pEnum.pageLayout.Single)
				BARRA.addView(C, new android.view.ViewGroup.MarginLayoutParams(E.W, E.H));
			else
				LAYERS.get(E.Layer).addView(C, LP);
		}

		for (gsGenericDataSource DS : DataSources.values())
			DS.ActivateDataConnection();
		ManuallyCreateComponents();
		ViewInitialized();
	}

	/** Releases the components and the data sources. */
	public void Close() {
		ManuallyDestroyComponents();
		for (gsGenericDataView V : DataViews.values()) {
			for (gsEditor E : V.EditorCollection) {
				if (E.ComponentReference != null)
					E.ComponentReference.getComponent().Dispose();
			}
		}
		for (gsGenericDataSource DS : DataSources.values())
			DS.Destroy();
	}

	// ### FIELD VALUES ########################################################

	// Lookup domains: the table whose Nombre is looked up by Codigo.
	private static final String[][] LOOKUPS = {{"DM_NOMBREUSUARIOS", "tm_Usuarios"}, {"DM_NOMBRECLIENTES", "tm_Clientes"}};

	/**
	 * Text of a field in the current row of ds: the looked-up name for an unbound field, the
	 * amount with two decimals for a DM_MONEY field, day and time for a DM_DATETIME one.
	 */
	public static String GetFieldText(gsGenericDataSource ds, String name) {
		gsGenericDataField F = ds.FieldCollectionFindByName(name);
		gsGenericDataCursor C = ds.GetCursor();
		if (F != null && F.SourceField != null)
			return Lookup(F.Domain, C.getString(F.SourceField));
		if (F != null && "DM_MONEY".equals(F.Domain))
			return FormatMoney(C.getDouble(name));
		if (F != null && "DM_DATETIME".equals(F.Domain) && C.getString(name) != null && C.getString(name).matches("\\d{14}"))
			return pBasics.getStringFromDate(pBasics.getDateFromField(C.getString(name))) + " " + pBasics.getStringFromTime(pBasics.getDateFromField(C.getString(name)));
		return C.getString(name);
	}

	/** The name of code in the table of domain (master tables of "main"), else code itself. */
	public static String Lookup(String domain, String code) {
		for (String[] L : LOOKUPS) {
			if (L[0].equals(domain) && code != null) {
				Cursor C = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase().rawQuery("SELECT Nombre FROM " + L[1] + " WHERE Codigo = ?", new String[]{code});
				try {
					if (C.moveToFirst())
						return C.getString(0);
				} finally {
					C.close();
				}
			}
		}
		return code;
	}

	public static String FormatMoney(double value) {
		return new DecimalFormat("#,##0.00", psCommon.siodroidDecimalFormatSymbols).format(value);
	}

	// ### ASSIST PAGES AND CARDS ##############################################

	/** After CreateLayout has built the page: the page fills its editors. */
	public void ViewInitialized() {
	}

	/** Whether the page may be left now; false keeps it open. */
	public Boolean CanClose() {
		return true;
	}

	public Context getContext() {
		return context;
	}

	/** The view that holds the page. */
	public ViewGroup getWindowParent() {
		return (ViewGroup) viewRoot.getParent();
	}

	public pEnum.CardKind CardKind;
	public Object CardParent;

	public void setCardKind(pEnum.CardKind kind) {
		CardKind = kind;
	}

	public void setCardParent(Object parent) {
		CardParent = parent;
	}

	// Layers added with AddLayer(.., .., true): their editors go one row under the other in the
	// order of their y, side by side when they share it; the rows start at the y of the first
	// editor placed.
	private HashSet<Integer> StackedLayers = new HashSet<Integer>();

	private void AddToStackedLayer(RelativeLayout layer, View c, gsEditor e) {
		if (layer.getChildCount() == 0) {
			LinearLayout FILAS = new LinearLayout(context);
			FILAS.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			LP.topMargin = e.Y;
			layer.addView(FILAS, LP);
		}
		LinearLayout FILAS = (LinearLayout) layer.getChildAt(0);
		int i = 0;
		while (i < FILAS.getChildCount() && (Integer) FILAS.getChildAt(i).getTag() < e.Y)
			i++;
		if (i == FILAS.getChildCount() || (Integer) FILAS.getChildAt(i).getTag() != e.Y) {
			LinearLayout FILA = new LinearLayout(context);
			FILA.setTag(e.Y);
			FILAS.addView(FILA, i, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(e.W, e.H);
		LP.leftMargin = e.X;
		LP.topMargin = 8;
		((LinearLayout) FILAS.getChildAt(i)).addView(c, LP);
	}

	public void FieldAdd(String dataSourceId, String name, String domain, boolean isKey, boolean isUnbound, boolean isLookup) {
		FieldAdd(dataSourceId, name, domain, isKey, isUnbound, isLookup, null);
	}
}
