package com.zenvatix.siodroid.components;

import android.content.res.Configuration;

import com.zenvatix.siodroid.cCommon;

/**
 * Base of the components that build their views into a screen's layout.
 */
public class cSiodroidComponent {

	public boolean IsDisplayPortrait() {
		return cCommon.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
}
