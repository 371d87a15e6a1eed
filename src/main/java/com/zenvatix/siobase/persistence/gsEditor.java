package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.data.database.gsGenericDataField;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;

import java.util.ArrayList;

/**
 * Descriptor of one editor of a page: kind, place, caption, data and options. The page builds
 * its visual component from it (getComponentReference); a grid's columns are editors whose
 * Parent is the grid.
 */
public class gsEditor {

	public String Name;
	public pEnum.EditorKindEnum Kind;
	public gsEditor Parent;
	public int X, Y, W, H, Layer;
	public String Caption;
	public String Domain;
	public gsGenericDataSource DataSource;
	public gsGenericDataField Field;
	public ArrayList<gsEditor> Columns = new ArrayList<gsEditor>();
	public gsAbstractEditBaseControl ComponentReference;
	public gsAction ActionOnClick;
	public boolean bW;
	public pEnum.ColumnOperationKindEnum ColumnOperationKind = pEnum.ColumnOperationKindEnum.None;
	public String ColumnOperationLiteral = "";
	public String ChartSeriesTitle = "";
	public String ChartCategoryField;
	public String ChartValueField;
	public pEnum.ChartType ChartType = pEnum.ChartType.Pie;
	public boolean ChartInitiallyFreezed;
	public String LabelClass = "";
	public String WebClass = "";

	/** Value held by the visual component (a new pDateRange for a date range), null before it exists. */
	public Object GetCurrentValue() {
		return ComponentReference == null ? null : ComponentReference.getComponent().GetValue();
	}

	public gsAbstractEditBaseControl getComponentReference() {
		return ComponentReference;
	}

	public void setActionOnClick(gsAction action) {
		ActionOnClick = action;
	}

	/** Black and white look (buttons). */
	public void setbW(boolean bw) {
		bW = bw;
	}

	public void setColumnOperationKind(pEnum.ColumnOperationKindEnum kind) {
		ColumnOperationKind = kind;
	}

	public void setColumnOperationLiteral(String literal) {
		ColumnOperationLiteral = literal;
	}

	public void setChartSeriesTitle(String title) {
		ChartSeriesTitle = title;
	}

	public void setChartCategoryField(String fieldName) {
		ChartCategoryField = fieldName;
	}

	public void setChartValueField(String fieldName) {
		ChartValueField = fieldName;
	}

	public void setChartType(pEnum.ChartType type) {
		ChartType = type;
	}

	public void setChartInitiallyFreezed(boolean freezed) {
		ChartInitiallyFreezed = freezed;
	}

	public String getLabelClass() {
		return LabelClass;
	}

	public String getWebClass() {
		return WebClass;
	}

	public interface OnEditorControlClickListener {
		void onClick(Object sender, gsEditor editor);
	}

	public OnEditorControlClickListener OnControlClick;
	public boolean EditorReadOnly;

	/** Called when the editor's control is clicked (buttons). */
	public void setOnControlClickListener(OnEditorControlClickListener listener) {
		OnControlClick = listener;
	}

	/** The value is shown, not typed (text editors). */
	public void setEditorReadOnly(boolean readOnly) {
		EditorReadOnly = readOnly;
	}

	public void setLabelClass(String labelClass) {
		LabelClass = labelClass;
	}

	/** Shows value in the visual component (nothing before it exists). */
	public void SetCurrentValue(Object value) {
		if (ComponentReference != null)
			ComponentReference.getComponent().SetValue(value);
	}
}
