/*
 * Tests gsKeyboardPanel through its subclasses cBotoneraCaja and cBotoneraTicket, inside a pMenu
 * activity. setUp stacks SUPERIOR and HOST, each 100 px high, in PARENT. show records key and page
 * events into EVENTOS and builds the panel in HOST with config "*", so each test checks both the
 * panel state and the listener calls.
 */
package com.zenvatix.siobase.components;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siodroid.components.cBotoneraCaja;
import com.zenvatix.siodroid.components.cBotoneraTicket;
import com.zenvatix.siodroid.pMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class gsKeyboardPanelTest {

	pMenu A;
	LinearLayout PARENT, SUPERIOR, HOST;
	final List<String> EVENTOS = new ArrayList<>();

	@Before
	public void setUp() {
		A = Robolectric.buildActivity(pMenu.class).setup().get();
		PARENT = new LinearLayout(A);
		SUPERIOR = new LinearLayout(A);
		HOST = new LinearLayout(A);
		// -1 is MATCH_PARENT for the width; the height is 100 px.
		PARENT.addView(SUPERIOR, new LinearLayout.LayoutParams(-1, 100));
		PARENT.addView(HOST, new LinearLayout.LayoutParams(-1, 100));
		A.setContentView(PARENT);
	}

	private gsKeyboardPanel show(gsKeyboardPanel P, String config) {
		P.setOnKeyboardPanelListener(new gsKeyboardPanel.OnKeyboardPanelListener() {
			@Override
			public void onKeyPress(String value, gsKeyboardPanelKey key) {
				EVENTOS.add("key " + value);
			}

			@Override
			public void onPageSelected(String oldName, String newName) {
				EVENTOS.add("page " + oldName + ">" + newName);
			}
		});
		P.CreateVisualComponent(HOST, A, config, SUPERIOR);
		return P;
	}

	@Test
	public void aRegionsKeysFillItsGridAndTypedKeysReachTheVisorUntilDel() {
		gsKeyboardPanel P = show(new cBotoneraCaja(A), "*");

		assertEquals("default", P.getRegionActual());
		// The default region fills 16 keys into 4 children of TABLE_LAYOUT.
		assertEquals(16, P.getButtons().size());
		assertEquals(4, P.TABLE_LAYOUT.getChildCount());
		P.SimulateKeyPress("7");
		P.SimulateKeyPress(".");
		P.SimulateKeyPress("5");
		// Keys 7, '.' and 5 build the text "7.5", which parses exactly to 7.5f, hence the delta 0.
		assertEquals("7.5", P.getValueAsString());
		assertEquals(7.5f, P.getValueAsFloat(), 0f);
		assertTrue(EVENTOS.contains("key 7"));

		P.SimulateKeyPress("Del");
		// The clearing from Del is only checked after queued main-thread work has run.
		ShadowLooper.idleMainLooper();
		assertEquals("", P.getValueAsString());
		assertTrue(EVENTOS.contains("key Del"));
	}

	@Test
	public void setPageSwitchesTheRegionAndNotifiesOnlyForKnownNames() {
		gsKeyboardPanel P = show(new cBotoneraTicket(A), "*");
		EVENTOS.clear();

		P.setPage("line");
		assertEquals("line", P.getRegionActual());
		// Events read "page old>new", with the default keyboard's name as the old page.
		assertEquals("page " + P.getDefaultKeyboard() + ">line", EVENTOS.get(0));

		// An unknown name keeps the region and adds no event, so EVENTOS still holds one entry.
		P.setPage("nonexistent");
		assertEquals("line", P.getRegionActual());
		assertEquals(1, EVENTOS.size());
	}

	@Test
	public void aValueSetRightAfterAPageChangeStaysInTheVisor() {
		gsKeyboardPanel P = show(new cBotoneraTicket(A), "*");

		P.setPage("line");
		P.setValue("2.5");
		// The value must survive the main-thread work that the page change queued.
		ShadowLooper.idleMainLooper();
		assertEquals("2.5", P.getValueAsString());
	}
}
