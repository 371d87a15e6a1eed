/*
 * Starts the menu activity under Robolectric and checks that it becomes the shared context and
 * shows its title. It also checks that the menu draws one button per pMenu.ENTRADAS entry, with
 * that entry's caption, and that clicking each button starts that entry's activity.
 */
package com.zenvatix.siodroid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenvatix.siobase.common.psCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class pMenuTest {

	@Test
	public void theAppStartsOnItsMenuAndEachEntryOpensItsScreen() {
		cMain.isDemo = true;  // demo mode chosen before: the menu does not open the licence page first
		pMenu M = Robolectric.buildActivity(pMenu.class).setup().get();

		assertSame(M, psCommon.context);
		assertEquals("SioDroid", M.getSupportActionBar().getTitle().toString());
		List<Button> BOTONES = new ArrayList<>();
		// Buttons are collected depth-first in child order, so button i lines up with ENTRADAS[i]
		// only if the layout draws them in table order.
		buttons(M.findViewById(android.R.id.content), BOTONES);
		assertEquals(pMenu.ENTRADAS.length, BOTONES.size());
		for (int i = 0; i < BOTONES.size(); i++) {
			assertEquals(M.getString(pMenu.ENTRADAS[i].caption), BOTONES.get(i).getText().toString());
			BOTONES.get(i).performClick();
			// getNextStartedActivity takes the intent off Robolectric's list, so each click is
			// checked against the start it caused, not an earlier one.
			assertEquals(pMenu.ENTRADAS[i].activity.getName(),
					Shadows.shadowOf(M).getNextStartedActivity().getComponent().getClassName());
		}
	}

	private static void buttons(View V, List<Button> out) {
		if (V instanceof Button)
			out.add((Button) V);
		else if (V instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) V).getChildCount(); i++)
				buttons(((ViewGroup) V).getChildAt(i), out);
	}
}
