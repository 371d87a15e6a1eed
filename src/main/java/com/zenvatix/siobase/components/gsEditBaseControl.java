/*
 * Base frame for editor views. CreateVisualComponent adds a bold caption when the editor has one,
 * then innerLayout, which subclasses fill after calling it. SetValue and GetValue move the
 * editor's value in and out.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.ViewGroup;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.persistence.gsEditor;

/**
 * Base of the visual editor components: a frame with the editor's caption on top and
 * innerLayout below it, where each kind places its own views.
 */
public abstract class gsEditBaseControl extends LinearLayout {

	protected Context theContext;
	protected ViewGroup innerLayout;
	private gsEditor Editor;

	public gsEditBaseControl(Context context) {
		super(context);
		theContext = context;
		setOrientation(VERTICAL);
	}

	public gsEditor getEditor() {
		return Editor;
	}

	public void setEditor(gsEditor editor) {
		Editor = editor;
	}

	/**
	 * Based on the screen diagonal from psCommon.context: true at six inches or more.
	 */
	public boolean IsLarge() {
		return pBasics.isPlus6Inch();
	}

	public void CreateVisualComponent() {
		// Button editors skip the caption here because the button shows it as its own text.
		if (Editor != null && Editor.Kind != pEnum.EditorKindEnum.Button && pBasics.isNotNullAndEmpty(Editor.Caption)) {
			TextView CAPTION = new TextView(theContext);
			CAPTION.setText(Editor.Caption);
			CAPTION.setTypeface(psCommon.tf_Bold);
			addView(CAPTION);
		}
		LinearLayout INNER = new LinearLayout(theContext);
		INNER.setOrientation(VERTICAL);
		innerLayout = INNER;
		// A height of 0 with weight 1 makes the inner layout take all the height left below the
		// caption.
		addView(innerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public abstract void SetValue(Object Valor);

	public abstract Object GetValue();

	public void Dispose() {
		removeAllViews();
	}
}
