/*
 * Mounts seven keypad panels into a grid of cells inside a scrolled activity, fills the eighth
 * cell with an HTML editor and a panel editor, runs one session request, and saves a bitmap of the
 * laid-out root. The grid is built and the main looper drained before any keypad is created,
 * because each keypad sizes its rows from the cell that holds it. keypad and keys print the key
 * codes of every page of a keypad. rest seeds shared preferences with a local session server's
 * address and credentials, then polls the main looper until the request callback fills its result
 * array.
 */
package com.zenvatix.siodroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvatix.siobase.components.gsEditPanel;
import com.zenvatix.siobase.components.gsEditWeb;
import com.zenvatix.siobase.components.gsKeyboardPanel;
import com.zenvatix.siobase.components.gsKeyboardPanelKey;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siocloud.commons.restful.cRestfulBase;
import com.zenvatix.siocloud.commons.restful.cRestfulSession;
import com.zenvatix.siodroid.components.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import cloud.SessionServer;

/**
 * Example of the library parts that no screen uses (not a test): mounts each keypad, switches its
 * pages and types on its numeric page; shows a gsEditWeb and a gsEditPanel; runs a cloud session
 * request against the stand-in session server through one re-authentication. Prints what it shows
 * and writes target/parts.png. Run: mvn -q -B test -Dtest=PartsExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land")
public class PartsExample {

	@Test
	public void run() throws Exception {
		pMenu A = Robolectric.buildActivity(pMenu.class).setup().get();
		LinearLayout ROOT = new LinearLayout(A), FILAS[] = {new LinearLayout(A), new LinearLayout(A)};
		ROOT.setOrientation(LinearLayout.VERTICAL);
		LinearLayout[] CELDAS = new LinearLayout[8];
		for (int i = 0; i < 8; i++) {
			CELDAS[i] = new LinearLayout(A);
			CELDAS[i].setOrientation(LinearLayout.VERTICAL);
			// Cell i goes into row i / 4, so cells 0–3 fill the first row and 4–7 the second; zero
			// width with weight 1 makes the four cells of a row share it equally.
			FILAS[i / 4].addView(CELDAS[i], new LinearLayout.LayoutParams(0, -1, 1));
		}
		// Cells as high as a tablet screen: a keypad sizes its rows from its parent's height
		for (LinearLayout F : FILAS)
			ROOT.addView(F, new LinearLayout.LayoutParams(-1, 700));
		// The two 700-pixel rows together can be taller than the screen, so the root sits in a
		// ScrollView, which lets it keep its full height.
		ScrollView SCROLL = new ScrollView(A);
		SCROLL.addView(ROOT);
		A.setContentView(SCROLL);
		// Drains the main looper so work posted while the content view is set runs before the
		// keypads are mounted.
		ShadowLooper.idleMainLooper();

		// Seven panels for seven cells: the loop pairs each pad with the cell of the same index,
		// which leaves cell 7 for the two editors.
		gsKeyboardPanel[] PADS = {new cBotoneraCaja(A), new cBotoneraCobro(A), new cBotoneraDocumento(A), new cBotoneraDocumentoAC(A),
				new cBotoneraDocumentoIN(A), new cBotoneraDocumentoPC(A), new cBotoneraDocumentoPP(A)};
		for (int i = 0; i < PADS.length; i++)
			keypad(A, PADS[i], CELDAS[i]);

		gsEditWeb WEB = new gsEditWeb(A);
		// The editor, carrying only a caption, is set before the visual component is created; the
		// panel below follows the same order.
		WEB.setEditor(editor("gsEditWeb (no HTML engine under Robolectric)"));
		WEB.CreateVisualComponent();
		WEB.SetValue("<p>Oferta: <strong>2x1</strong> en cafés</p>");
		CELDAS[7].addView(WEB, new LinearLayout.LayoutParams(-1, 0, 1));
		// Robolectric's WebView shadow records the last loadDataWithBaseURL call, so its data is
		// the HTML that SetValue handed to the web view.
		System.out.println("== gsEditWeb, HTML value:\n  " + Shadows.shadowOf(WEB.getComponent()).getLastLoadDataWithBaseURL().data);

		gsEditPanel PANEL = new gsEditPanel(A);
		PANEL.setEditor(editor("gsEditPanel"));
		PANEL.CreateVisualComponent();
		TextView HIJO = new TextView(A);
		HIJO.setText("Mesa 4: 2 cafés");
		HIJO.setTextColor(0xFFFFFFFF);
		PANEL.AddBodyComponent(HIJO);
		CELDAS[7].addView(PANEL, new LinearLayout.LayoutParams(-1, 0, 1));
		// The cast below relies on the body's first child being the TextView added above.
		View CHILD = PANEL.GetBodyComponent().getChildAt(0);
		System.out.println("== gsEditPanel: " + PANEL.GetBodyComponent().getClass().getSimpleName() + " with "
				+ PANEL.GetBodyComponent().getChildCount() + " child: " + CHILD.getClass().getSimpleName() + " \"" + ((TextView) CHILD).getText() + "\"");

		rest(A);

		ShadowLooper.idleMainLooper();
		// A second drain lets work posted by the later additions run; the bitmap then takes the
		// root's own size, not the ScrollView's.
		Bitmap B = Bitmap.createBitmap(ROOT.getWidth(), ROOT.getHeight(), Bitmap.Config.ARGB_8888);
		ROOT.draw(new Canvas(B));
		// The folder comes from the buildDir system property and falls back to target, while the
		// message below always names target.
		try (FileOutputStream OUT = new FileOutputStream(System.getProperty("buildDir", "target") + "/parts.png")) {
			B.compress(Bitmap.CompressFormat.PNG, 100, OUT);
		}
		System.out.println("== screenshot: target/parts.png");
	}

	// Mounts the keypad under a label, shows each of its pages, then types on its numeric page (id 1)
	private static void keypad(pMenu A, gsKeyboardPanel P, LinearLayout CELDA) {
		LinearLayout SUPERIOR = new LinearLayout(A), HOST = new LinearLayout(A);
		TextView LABEL = new TextView(A);
		LABEL.setText(P.getClass().getSimpleName());
		SUPERIOR.addView(LABEL);
		CELDA.addView(SUPERIOR, new LinearLayout.LayoutParams(-1, -2));
		CELDA.addView(HOST, new LinearLayout.LayoutParams(-1, -1));
		// The keypad builds its keys inside HOST and is given SUPERIOR, the strip that holds the
		// label; "*" is passed as it stands.
		P.CreateVisualComponent(HOST, A, "*", SUPERIOR);
		// Region 1 is the numeric page: a keypad without it is only printed and not exercised
		// further.
		System.out.println("== " + LABEL.getText() + (P.GetRegionById(1) == null ? ": no key region" : ""));
		if (P.GetRegionById(1) == null)
			return;
		// FIRST is the page shown right after creation; its keys are printed here, and the loop
		// skips it so that no page is printed twice.
		String FIRST = P.getRegionActual();
		keys(P);
		// Region ids are walked from 2 upwards and the walk stops at the first id that is missing:
		// with regions 1, 2 and 4, region 4 is never visited.
		for (int ID = 2; P.GetRegionById(ID) != null; ID++)
			if (!P.GetRegionById(ID).name.equals(FIRST)) {
				P.setPage(P.GetRegionById(ID).name);
				keys(P);
			}
		// Region 1 is outside the loop, so its keys are printed here, unless it was the first page
		// and was already printed.
		P.setPage(P.GetRegionById(1).name);
		if (!FIRST.equals(P.getRegionActual()))
			keys(P);
		ShadowLooper.idleMainLooper();
		// The keys are typed after a drain of the looper; the resulting visor value is appended to
		// the label, so it also appears in the screenshot.
		for (String K : new String[]{"1", "2", ".", "5"})
			P.SimulateKeyPress(K);
		LABEL.setText(LABEL.getText() + ": " + P.getValueAsString());
		System.out.println("  typed 1 2 . 5 on page " + P.getRegionActual() + ", visor: " + P.getValueAsString());
	}

	private static gsEditor editor(String caption) {
		// A bare gsEditor whose only field set is its caption.
		gsEditor E = new gsEditor();
		E.Caption = caption;
		return E;
	}

	private static void keys(gsKeyboardPanel P) {
		// Prints the current page's key codes in order, with "_" for an empty code: codes 7, 8 and
		// an empty one print as "page P: 7 8 _".
		StringBuilder S = new StringBuilder("  page " + P.getRegionActual() + ":");
		for (gsKeyboardPanelKey K : P.getButtons())
			S.append(' ').append(K.getCode().isEmpty() ? "_" : K.getCode());
		System.out.println(S);
	}

	// A session request made with an expired token: the stand-in refuses it, the request signs in
	// again with the stored e-mail and token and is repeated with the new token
	private static void rest(pMenu A) throws Exception {
		// The server is created with port 0, and its actual port is read back with getPort to
		// build the URL saved below.
		SessionServer SERVER = new SessionServer(0);
		A.getSharedPreferences("SIOCLOUD", 0).edit().putString("server_url", "http://localhost:" + SERVER.getPort() + "/")
				.putString("logged_user_email", "caja1@tienda.test").putString("logged_user_token", "clave-guardada").commit();
		// A zero lifetime makes Issue return a token that has already expired. The lifetime is
		// then raised to 3600000, so the token issued when signing in again does not expire at
		// once.
		SERVER.LIFETIME = 0;
		String EXPIRED = SERVER.Issue();
		SERVER.LIFETIME = 3600000;
		System.out.println("== cRestfulSession with an expired session token " + EXPIRED);
		// R[0] receives the status and R[1] the result from onFinished; while R[0] is null the
		// request is still running.
		final Object[] R = new Object[2];
		cRestfulSession S = new cRestfulSession("caja1@tienda.test", "clave-guardada");
		S.setTOKEN(EXPIRED);
		S.setRequestCallback(new cRestfulBase.RequestCallback() {
			@Override
			public void onStep(String Message) {
				System.out.println("  request to " + Message);
			}

			@Override
			public void onFinished(cRestfulBase.RequestResultStatus status, Object T) {
				R[0] = status;
				R[1] = T;
			}
		});
		S.Run();
		// Polls for up to 10 s, draining the main looper every 10 ms so that callbacks delivered
		// on the main thread can run; if time runs out, R[0] stays null and is printed as null.
		for (long END = System.currentTimeMillis() + 10000; R[0] == null && System.currentTimeMillis() < END; Thread.sleep(10))
			ShadowLooper.idleMainLooper();
		System.out.println("  finished: " + R[0] + ", new session token " + R[1] + " (" + SERVER.REQUESTS + " requests)");
		SERVER.stop();
	}
}
