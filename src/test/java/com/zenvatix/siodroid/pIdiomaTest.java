/*
 * Opens the language page from the menu's Idioma entry and picks English USA from its 16-row list.
 * The check is that this stores id 12 under IDIOMA in languagedef, finishes the page with result
 * code 1, and returns 12 in the Idioma extra.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvatix.siodroid.components.cIdiomasNewComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class pIdiomaTest {

	/**
	 * First view under root whose text matches; out.get(0) throws IndexOutOfBoundsException when
	 * none does.
	 */
	private static View find(View root, String text) {
		ArrayList<View> out = new ArrayList<>();
		root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		return out.get(0);
	}

	@Test
	public void choosingALanguageStoresItsIdAndReturns1() {
		cMain.isDemo = true;  // demo mode chosen before: the menu does not open the licence page first
		pMenu menu = Robolectric.buildActivity(pMenu.class).setup().get();
		find(menu.getWindow().getDecorView(), "Idioma").performClick();
		// The intent the menu recorded is used to build pIdioma, since Robolectric does not launch
		// it.
		Intent started = shadowOf(menu).getNextStartedActivity();
		pIdioma idioma = Robolectric.buildActivity(pIdioma.class, started).setup().get();

		// The layout id is looked up as a view id; the language list is that view's last child.
		ViewGroup root = (ViewGroup) idioma.findViewById(R.layout.idioma);
		ListView list = (ListView) root.getChildAt(root.getChildCount() - 1);
		assertTrue(list instanceof cIdiomasNewComponent);
		assertEquals(16, list.getCount());
		View row = find(list, "English USA");
		// The row's position and id are passed on, so the click reaches the list's item listener
		// as a user's tap would.
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));

		assertEquals(12, idioma.getSharedPreferences("languagedef", Context.MODE_PRIVATE).getInt("IDIOMA", -1));
		assertTrue(idioma.isFinishing());
		assertEquals(1, shadowOf(idioma).getResultCode());
		assertEquals(12, shadowOf(idioma).getResultIntent().getIntExtra("Idioma", -1));
	}
}
