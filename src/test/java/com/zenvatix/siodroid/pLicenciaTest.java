/*
 * Exercises the licence page pLicencia under Robolectric. The tests cover the redirect on a fresh
 * start, choosing demo and keeping it, refusing to leave without licence or demo, and deleting
 * Belgian sales only after a yes. They also cover refusing an online registration and an unknown
 * offline key. Tasks run inline; Dialogs.answer sets the reply for the next question, and
 * answerWhenShown clicks a later message. serverAt points the sync URL at a local LicenseServer or
 * at a closed port. SERVER is kept only so it can be stopped after each test.
 */
package com.zenvatix.siodroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvatix.siobase.common.Dialogs;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Random;

import licenseserver.LicenseServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class pLicenciaTest {

	private LicenseServer SERVER;

	@Before
	public void tasksRunInline() {
		// Tasks finish within the click; only their posted results need idling.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		// Only the online test starts a server, so the other tests leave SERVER null.
		if (SERVER != null)
			SERVER.Stop();
	}

	@Test
	public void aFreshStartOpensTheLicencePageAndChoosingDemoLeadsToTheMenuAndIsKept() {
		// With neither demo nor licence stored, the menu starts pLicencia first.
		pMenu M = Robolectric.buildActivity(pMenu.class).setup().get();
		Intent I = shadowOf(M).getNextStartedActivity();
		assertEquals(pLicencia.class.getName(), I.getComponent().getClassName());

		pLicencia L = Robolectric.buildActivity(pLicencia.class, I).setup().get();
		find(L, "Demo").performClick();
		find(L, "Continuar").performClick();
		assertTrue(L.isFinishing());
		assertTrue(cMain.isDemo);
		assertFalse(cMain.isLicensed);

		// Clearing the flag and reloading proves the demo choice was stored; a new menu then
		// starts nothing.
		cMain.isDemo = false;  // the next start reads the choice
		cLicenseManager.LoadLicenseState();
		assertTrue(cMain.isDemo);
		assertNull(shadowOf(Robolectric.buildActivity(pMenu.class).setup().get()).getNextStartedActivity());
	}

	@Test
	public void withoutLicenceOrDemoThePageIsNotLeft() {
		pLicencia L = Robolectric.buildActivity(pLicencia.class).setup().get();
		// Continuar and back each raise a question, answered yes here; the page still shows
		// ParaPoderContinuar, stays open and leaves demo off.
		Dialogs.answer(true);
		find(L, "Continuar").performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(L.getString(R.string.ParaPoderContinuar)));
		Dialogs.answer(true);
		L.onBackPressed();
		assertFalse(L.isFinishing());
		assertFalse(cMain.isDemo);
	}

	@Test
	public void inBelgiumTheSalesAreDeletedBeforeLicensingOnlyOnceConfirmed() {
		// Region BE with the setup finished, and one ticket in each of main and training.
		gsConfigData.SetConfig("CLNT", "REGION", "BE");
		gsConfigData.SetConfig("CLNT", "ASISTENTEFINALIZADO", "S");
		for (String BD : new String[]{"main", "training"})
			gsGenericDataConnections.DataConnectionFindByName(BD).GetDatabase().execSQL("INSERT INTO td_CabecerasTicket (Caja, Codigo, Importe) VALUES ('1', 1, 10)");
		pLicencia L = Robolectric.buildActivity(pLicencia.class).setup().get();

		// Answering no keeps both tickets, 1+1=2.
		Dialogs.answer(false);
		find(L, "Activar").performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, ventas("main") + ventas("training"));

		// Answering yes empties both, 0 in total, then the message saying so is clicked through.
		Dialogs.answer(true);
		find(L, "Activar").performClick();
		answerWhenShown();  // "the sales have been deleted"
		ShadowLooper.idleMainLooper();
		assertEquals(0, ventas("main") + ventas("training"));
		// then the licensing goes on, here offline with no key
		assertEquals(L.getString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anOnlineRegistrationIsRefusedThroughTheLicenceServer() throws IOException {
		// Port 0 gives the server a free port; serverAt writes it into the URL before the page is
		// built, and the page then reports the server reachable.
		SERVER = LicenseServer.Start(0);
		serverAt(SERVER.getPort());
		pLicencia L = Robolectric.buildActivity(pLicencia.class).setup().get();
		assertEquals(L.getString(R.string.Servidor_de_licencias_accesible), ShadowToast.getTextOfLatestToast());

		L.Pagina.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue("PRO-I-SD-123456");
		find(L, "Activar").performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(L.getString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_), ShadowToast.getTextOfLatestToast());
		assertNotLicensed(L);
	}

	@Test
	public void anOfflineKeyThatIsNoActivationOfThisLicenceIsRefused() throws IOException {
		// Binding port 0 and closing it yields a port that was just free, so the page reports the
		// server unreachable and the key is checked offline.
		ServerSocket LIBRE = new ServerSocket(0);
		LIBRE.close();
		serverAt(LIBRE.getLocalPort());  // nothing listens there
		pLicencia L = Robolectric.buildActivity(pLicencia.class).setup().get();
		assertEquals(L.getString(R.string.Servidor_de_licencias_inaccesible), ShadowToast.getTextOfLatestToast());

		// Seed 1 makes the same 256 bytes on each run; in Base64 they go into Edit_Contraclave
		// beside the licence code.
		byte[] CLAVE = new byte[256];
		new Random(1).nextBytes(CLAVE);
		L.Pagina.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue("PRO-I-SD-123456");
		L.Pagina.GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").SetCurrentValue(Base64.encodeToString(CLAVE, Base64.NO_WRAP));
		find(L, "Activar").performClick();
		assertEquals(L.getString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_), ShadowToast.getTextOfLatestToast());
		assertNotLicensed(L);
	}

	private static long ventas(String bd) {
		// Row count of td_CabecerasTicket in the named connection.
		return DatabaseUtils.queryNumEntries(gsGenericDataConnections.DataConnectionFindByName(bd).GetDatabase(), "td_CabecerasTicket");
	}

	// Answers with OK the next dialog that shows, once it shows
	private static void answerWhenShown() {
		// ANTES is the dialog already showing, so only a newer one is clicked; after 100 reposts
		// the runnable stops without clicking.
		final Dialog ANTES = ShadowDialog.getLatestDialog();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			int VECES;

			@Override
			public void run() {
				Dialog D = ShadowDialog.getLatestDialog();
				if (D != ANTES && D.isShowing())
					((AlertDialog) D).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				else if (VECES++ < 100)
					new Handler(Looper.getMainLooper()).post(this);
			}
		});
	}

	/**
	 * Depth-first, each TextView's text followed by |, so the dialog's message can be found with
	 * contains.
	 */
	private static String texts(View V) {
		if (V instanceof TextView)
			return ((TextView) V).getText() + "|";
		StringBuilder T = new StringBuilder();
		if (V instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) V).getChildCount(); i++)
				T.append(texts(((ViewGroup) V).getChildAt(i)));
		return T.toString();
	}

	private static void serverAt(int port) {
		// Must run before the page is built: the toast at its start reports whether this URL
		// answers.
		gsConfigData.SetConfig("SYNCRO", "URL", "http://localhost:" + port + "/");
		cCommon.LoadURL();
	}

	/**
	 * The flag is checked now, LICENSED must be absent from licensedef, and the flag is checked
	 * again after reloading the stored state.
	 */
	private static void assertNotLicensed(pLicencia L) {
		assertFalse(cMain.isLicensed);
		assertFalse(L.getSharedPreferences("licensedef", 0).contains("LICENSED"));
		cLicenseManager.LoadLicenseState();
		assertFalse(cMain.isLicensed);
	}

	private static View find(pLicencia L, String text) {
		// Depth-first text search over the page's decor view; null when the text is missing.
		return pDispositivosTest.find(L.getWindow().getDecorView(), text);
	}
}
