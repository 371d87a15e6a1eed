/*
 * Drives the backup screen under Robolectric against a temporary folder that the configuration
 * names as its Dropbox folder. pantalla builds a fresh screen for each test, copiar signs in and
 * backs up, and restaurar picks the first listed backup and confirms it. Background tasks run
 * inline, so only dialogs and results queued on the main looper need idling. The ACEPTAR runnable
 * clicks through the modal messages that wait inside their own loop. The tests cover the folder
 * name and its nine files, a refused stored token, a restore with licence reconciliation and
 * restart, skipping non-backup folders, and refusing an incomplete backup.
 */
package com.zenvatix.siodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dropbox.client2.android.AuthActivity;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Arrays;

/**
 * The backup screen on the Dropbox stand-in (a temporary folder): sign in, back up, restore.
 */
@RunWith(RobolectricTestRunner.class)
public class pBackupRestoreDropboxTest {

	/**
	 * A new empty folder for each test, so copiar can expect exactly one entry after a backup.
	 */
	@Rule
	public TemporaryFolder DROPBOX = new TemporaryFolder();

	/**
	 * Built and driven in pantalla and copiar; P below is the activity this controller holds.
	 */
	private ActivityController<pBackupRestoreDropbox> C;
	private pBackupRestoreDropbox P;

	@Before
	public void pantalla() {
		// the screen's tasks run at once; their results come through the main loop
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Folder, till and user are set before setup builds the screen, so the screen built next
		// sees them; till 3 shows up as 03 in the folder name checked in the first test.
		gsConfigData.SetConfig("DROPBOX", "CARPETA", DROPBOX.getRoot().getPath());
		gsConfigData.SetConfig("CAJA", "CAJA", "3");
		gsConfigData.SetConfig("CAJA", "USUARIO", "U1");
		// U1 is named Ana here; the restore tests rename it to Eva and expect Ana back only when a
		// restore succeeds.
		main().execSQL("INSERT INTO tm_Usuarios (Codigo, Nombre) VALUES ('U1', 'Ana')");
		cMain.isDemo = true;  // demo mode chosen before (the licence page is not in the way)
		C = Robolectric.buildActivity(pBackupRestoreDropbox.class).setup();
		P = C.get();
	}

	/**
	 * Connection main holds tm_Usuarios; licencias below returns the one holding tl_Activaciones.
	 */
	private static SQLiteDatabase main() {
		return gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase();
	}

	private static SQLiteDatabase licencias() {
		return gsGenericDataConnections.DataConnectionFindByName("licenses").GetDatabase();
	}

	/**
	 * Current name of U1, read straight from main to see whether restored data came back.
	 */
	private static String nombre() {
		return android.database.DatabaseUtils.stringForQuery(main(), "SELECT Nombre FROM tm_Usuarios WHERE Codigo = 'U1'", null);
	}

	// signed in (back from the sign-in), then Realizar copia: the one backup folder
	private File copiar() {
		// Pausing and resuming replays the return from sign-in, after which the first test sees a
		// stored AUTH token and an enabled restore button.
		C.pause().resume();
		P.findViewById(R.id.ll_backup).performClick();
		// Runs the backup task's posted result and its success dialog.
		ShadowLooper.idleMainLooper();
		File[] CARPETAS = DROPBOX.getRoot().listFiles();
		// The folder was empty after pantalla, so a single entry means the backup made exactly one
		// folder.
		assertEquals(1, CARPETAS.length);
		return CARPETAS[0];
	}

	// Restaurar copia, the first folder of the list, Aceptar; the closing message is accepted
	private String restaurar() {
		// Opening the list queues its dialog; idling shows it before item 0 is clicked.
		P.findViewById(R.id.ll_restore).performClick();
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		// Aceptar starts the restore, whose closing message is modal, so ACEPTAR is posted first
		// to run inside that message's loop and click it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		new Handler(Looper.getMainLooper()).post(ACEPTAR);
		ShadowLooper.idleMainLooper();
		// The latest dialog is the closing message, so its text tells success or refusal.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	// clicks Aceptar on the message once it shows (the modal one waits in its own loop)
	private static final Runnable ACEPTAR = new Runnable() {
		@Override
		public void run() {
			// Clicks the positive button once the latest dialog shows it; otherwise it reposts
			// itself while the queue still has work, and stops once the queue is idle, so idling
			// cannot spin forever.
			AlertDialog D = ShadowAlertDialog.getLatestAlertDialog();
			if (D.isShowing() && D.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE)
				D.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			else if (!Looper.myQueue().isIdle())
				new Handler(Looper.getMainLooper()).post(this);
		}
	};

	/**
	 * Backup is disabled until signed in. The folder is named backup, then the till padded to two
	 * digits, then 14 digits: till 3 gives backup03 followed by 14 digits.
	 */
	@Test
	public void signingInThenBackingUpWritesTheNineDatabasesIntoANewFolder() {
		assertFalse(P.findViewById(R.id.ll_backup).isEnabled());
		File CARPETA = copiar();

		assertNotNull(P.getSharedPreferences("dropboxauth", 0).getString("AUTH", null));
		assertTrue(P.findViewById(R.id.ll_restore).isEnabled());
		assertTrue(CARPETA.getName(), CARPETA.getName().matches("backup03\\d{14}"));
		String[] FICHEROS = CARPETA.list();
		Arrays.sort(FICHEROS);
		// Sorted so the check does not depend on the order that list returns.
		assertEquals("[catalog.sqlite, devices.sqlite, global.sqlite, language.sqlite, licensesback.sqlite, regions.sqlite, "
				+ "sg_tra.sqlite, sg_v2.sqlite, tr_log.sqlite]", Arrays.toString(FICHEROS));
		assertEquals(P.getString(R.string.Copia_de_seguridad_realizada_con_exito_), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNotNull(P.getSharedPreferences("backupdef", 0).getString("LASTBACKUP", null));
	}

	@Test
	public void aStoredTokenNoLongerValidAsksToSignInAgain() {
		// Written before a second screen B is built, so B starts with this token as if signed in.
		P.getSharedPreferences("dropboxauth", 0).edit().putString("AUTH", "revocado").commit();
		pBackupRestoreDropbox B = Robolectric.buildActivity(pBackupRestoreDropbox.class).setup().get();
		B.findViewById(R.id.ll_backup).performClick();
		// ACEPTAR clicks through the failure message; the stored AUTH is then gone and the sign-in
		// activity has been started again.
		new Handler(Looper.getMainLooper()).post(ACEPTAR);
		ShadowLooper.idleMainLooper();

		assertEquals(B.getString(R.string.FALLODROPBOX), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(B.getSharedPreferences("dropboxauth", 0).contains("AUTH"));
		assertEquals(AuthActivity.class.getName(), shadowOf(B).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void restoringABackupBringsBackAChangedRowReconcilesTheLicencesAndRestarts() {
		// an activation of this device, lost after the backup
		licencias().execSQL("INSERT INTO tl_Activaciones (Licencia, HardwareID, ActivationKey) VALUES ('', ?, 'K1')", new Object[]{cLicenseManager.getHWID()});
		// The backup is taken while the K1 activation exists; deleting it and renaming Ana to Eva
		// afterwards leaves the restore as the only way back to both.
		copiar();
		licencias().execSQL("DELETE FROM tl_Activaciones");
		main().execSQL("UPDATE tm_Usuarios SET Nombre = 'Eva' WHERE Codigo = 'U1'");

		// group_concat shows exactly K1, so the activation returned once and not as K1,K1; the
		// name is back in the table and in cMain.USUARIO_NOMBRE, licensesback.sqlite is gone from
		// the database folder, and pMenu is started.
		assertEquals(P.getString(R.string.Copia_de_seguridad_restaurada_con_exito__El_programa_se_reiniciara_automaticamente_), restaurar());
		assertEquals("Ana", nombre());
		assertEquals("Ana", cMain.USUARIO_NOMBRE);
		assertEquals("K1", android.database.DatabaseUtils.stringForQuery(licencias(), "SELECT group_concat(ActivationKey) FROM tl_Activaciones", null));
		assertFalse(P.getDatabasePath("licensesback.sqlite").exists());
		assertEquals(pMenu.class.getName(), shadowOf(P).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFolderThatIsNoBackupIsNotListedAndTheChosenBackupIsRestored() {
		copiar();
		// Fotos sits beside the backup but is not listed, so item 0 of the list is still the
		// backup.
		assertTrue(new File(DROPBOX.getRoot(), "Fotos").mkdir());
		main().execSQL("UPDATE tm_Usuarios SET Nombre = 'Eva' WHERE Codigo = 'U1'");

		assertEquals(P.getString(R.string.Copia_de_seguridad_restaurada_con_exito__El_programa_se_reiniciara_automaticamente_), restaurar());
		assertEquals("Ana", nombre());
	}

	@Test
	public void aFolderMissingARequiredFileIsRefused() {
		// Without regions.sqlite the backup is refused: Eva stays and the local regions.sqlite is
		// kept.
		assertTrue(new File(copiar(), "regions.sqlite").delete());
		main().execSQL("UPDATE tm_Usuarios SET Nombre = 'Eva' WHERE Codigo = 'U1'");

		assertEquals(P.getString(R.string.Backup_Incomplete_No_Restore), restaurar());
		assertEquals("Eva", nombre());
		assertTrue(P.getDatabasePath("regions.sqlite").exists());
	}
}
