package com.zenvatix.siodroid.components;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenvatix.siodroid.R;

/**
 * Language list of pIdioma: one row per language of cIdiomasAdapterNew. A click reports the
 * language id of the row (the adapter's getItemId), not its position.
 */
public class cIdiomasNewComponent extends ListView {

	public interface OnComponentListener {
		void Selected(int LANGUAGE);
	}

	private cIdiomasAdapterNew ADAPTER;
	private OnComponentListener mListener;

	public cIdiomasNewComponent(Context context) {
		super(context);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					mListener.Selected((int) ADAPTER.getItemId(position));
				}
			}
		});
	}

	public void setOnComponentListener(OnComponentListener listener) {
		mListener = listener;
	}

	/**
	 * Places the list in the language screen, below the header images and right of the welcome image.
	 */
	public void CreateVisualComponent(RelativeLayout parent) {
		RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(getLayoutParams());
		LP.addRule(RelativeLayout.BELOW, R.id.idioma_seleccione1);
		LP.addRule(RelativeLayout.RIGHT_OF, R.id.idioma_bienvenida);
		parent.addView(this, LP);
	}

	/**
	 * Fills the list and scrolls to the row of the current language id.
	 */
	public void Run(int IDIOMAACTUAL) {
		ADAPTER = new cIdiomasAdapterNew(getContext(), getResources());
		setAdapter(ADAPTER);
		setSelection(ADAPTER.getItemPositionFromId(IDIOMAACTUAL));
	}
}
