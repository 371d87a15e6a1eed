/*
 * Backs up the app's SQLite database files to a Dropbox app folder and restores them from it.
 * onResume drives the Dropbox login: on the first pass it builds the session and either reapplies
 * tokens saved in the "dropboxauth" preferences or starts the Dropbox login flow, and on the pass
 * after that flow it finishes login and saves the token. The three buttons start disabled, and
 * ActivateActions enables them according to PERM_OP. Backup runs cCallBackupFiles, which creates
 * one dated folder per run and uploads each database file into it. Restore chains two
 * cCallGetFiles listings (folders, then the files in the chosen folder) into cCallRestoreFiles.
 * Every task reports an integer code to a callback on the UI thread: 0 for success, -1 for a
 * general failure, -2 when Dropbox reports the account unlinked (saved tokens are cleared and
 * login restarts), and -3 for an incomplete backup folder.
 */
package com.zenvatix.siodroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pImageDir;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsActionBar;
import com.zenvatix.siobase.data.database.gsGenericDataConnection;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Keeps one Dropbox session, mDBApi, shared by the activity and by its inner AsyncTasks, which
 * read it from their background threads.
 */
public class pBackupRestoreDropbox extends cSiodroidActivity {
    /**
     * The app key and secret are combined into an AppKeyPair when InitializeDropboxSession builds
     * the session.
     */
    final static private String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    final static private String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    final static private Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
    /**
     * Stays null until the first onResume. That is how onResume tells its first pass apart from a
     * return from the Dropbox login flow.
     */
    private DropboxAPI<AndroidAuthSession> mDBApi = null;

    /**
     * Set once in onCreate from the "PERMISOS" intent extra. ActivateActions reads it to decide
     * whether the backup button, the restore button, or both are enabled.
     */
    pEnum.BackupRestoreOperations PERM_OP;

    private Context context;

    /**
     * Row layouts used as buttons. SetScreenView recreates them disabled each time the layout is
     * inflated.
     */
    LinearLayout btCopia;
    LinearLayout btRestaura;
    LinearLayout btLogout;

    gsActionBar ABAR = null;

    /**
     * Creates a session that carries no token. Callers must follow it with recoverKeys or
     * StartAuthentication before any task touches the server.
     */
    private void InitializeDropboxSession() {
        AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
        AndroidAuthSession session = new AndroidAuthSession(appKeys);
        mDBApi = new DropboxAPI<AndroidAuthSession>(session);
    }

    /**
     * Hands control to the Dropbox login screen. When the user comes back, onResume runs again
     * with mDBApi already set and finishes the login.
     */
    private void StartAuthentication() {
        mDBApi.getSession().startAuthentication(pBackupRestoreDropbox.this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDBApi != null) {
            // True only while a login started by StartAuthentication has completed but not yet
            // been finished by finishAuthentication.
            if (mDBApi.getSession().authenticationSuccessful()) {
                try {
                    mDBApi.getSession().finishAuthentication();
                    // The OAuth2 token takes precedence. When it is null, the older key/secret
                    // pair is saved instead, and only if the session holds one.
                    String oauth = mDBApi.getSession().getOAuth2AccessToken();
                    if (oauth == null) {
                        AccessTokenPair ATP = mDBApi.getSession().getAccessTokenPair();
                        if (ATP != null)
                            storeKeys(ATP.key, ATP.secret);
                    } else {
                        storeKeys(oauth);
                    }
                    ActivateActions();

                } catch (IllegalStateException e) {
                    Log.i("DbAuthLog", "Error authenticating", e);
                }
            }
            if (mDBApi.getSession().isLinked()) {

            }
        } else {
            // No session yet. Saved tokens skip the login screen, and without them the Dropbox
            // login flow is started.
            InitializeDropboxSession();
            if (mDBApi != null) {
                if (isStoreKeys()) {
                    recoverKeys();
                } else {
                    StartAuthentication();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TAG is assigned before super.onCreate, so the name is already set when the base
        // activity's onCreate runs.
        TAG = "pBackupRestoreDropbox";
        Log.d(TAG, "Activity State: onCreate()");
        this.context = this;
        super.onCreate(savedInstanceState);

        // When the intent carries no "PERMISOS" extra, index 2 is passed to getByIndex.
        PERM_OP = pEnum.BackupRestoreOperations.getByIndex(this.getIntent().getIntExtra("PERMISOS", 2));

        sHelpCaption = "BACKUP_CAPTION";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Backup);

        SetTitle(R.string.Copia_de_Seguridad);

        SetScreenView();

        SetActionBar();


    }

    /**
     * Re-inflates the whole layout on rotation. This resets the three buttons to the disabled,
     * dimmed state and rebuilds the action bar.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SetScreenView();
    }

    /**
     * Inflates the screen, picks a background by orientation, mounts the header, wires the three
     * buttons and builds the action bar. Each call replaces the previous views and listeners.
     */
    private void SetScreenView() {
        setContentView(R.layout.backuprestoredropbox);

        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int orientation = getResources().getConfiguration().orientation;

        RelativeLayout lv = (RelativeLayout) this.findViewById(R.layout.backuprestoredropbox);
        lv.setBackgroundColor(0xFF000080);

        // Portrait and square orientations get the "background_main_landscape" drawable, and every
        // other orientation gets "background_main".
        if (orientation == Configuration.ORIENTATION_PORTRAIT ||
                orientation == Configuration.ORIENTATION_SQUARE) {
            lv.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main_landscape", ""));
        } else {
            lv.setBackgroundDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "background_main", ""));
        }

        LinearLayout mCabecera = (LinearLayout) findViewById(R.id.backup_cabecera);
        MountCabecera(context, mCabecera);

        btCopia = (LinearLayout) findViewById(R.id.ll_backup);
        // Disabled and dimmed to 30% alpha until a session exists. ActivateActions or recoverKeys
        // later raise the allowed buttons to full alpha.
        btCopia.setEnabled(false);
        btCopia.setAlpha(.3f);

        btRestaura = (LinearLayout) findViewById(R.id.ll_restore);
        btRestaura.setEnabled(false);
        btRestaura.setAlpha(.3f);

        btLogout = (LinearLayout) findViewById(R.id.ll_logout);
        btLogout.setEnabled(false);
        btLogout.setAlpha(.3f);

        btCopia.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        uploadFile();
                    }
                });

        btRestaura.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        listBackups();
                    }
                });

        btLogout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        logout();
                    }
                });

        // Builds the action bar only after the layout is inflated, because it attaches to
        // layoutActionsPDA.
        SetLoginActions();

    }

    @Override
    protected void MenuCreated() {

    }

    // Configurar Actionbar
    public void SetLoginActions() {
        ABAR = new gsActionBar(this.context);
        ABAR.ActivityMenu = this.ActivityMenu;
        ABAR.setParentView(layoutActionsPDA);
        ABAR.setActionBarKind(gsActionBar.gsActionBarKindEnum.Anchored);

        gsAction act;

        act = CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar");
        ABAR.AddAction(act);

        ABAR.CreateVisualComponent();
        ABAR.Show();

    }

    @Override
    protected void DoAction(gsAction action) {
        // The action code is compared ignoring case, so "Continuar" from SetLoginActions matches
        // "continuar".
        if (action.getCodigo().equalsIgnoreCase("continuar")) {
            this.finish();
        }
    }

    /**
     * Enables buttons from PERM_OP. Backup enables only backup, Restore enables only restore,
     * BackupAndRestore enables both, and any other value enables neither. Logout is enabled in
     * every case.
     */
    private void ActivateActions() {
        if (PERM_OP == pEnum.BackupRestoreOperations.Backup || PERM_OP == pEnum.BackupRestoreOperations.BackupAndRestore) {
            btCopia.setEnabled(true);
            btCopia.setAlpha(1.0f);
        } else {
            btCopia.setEnabled(false);
            btCopia.setAlpha(.3f);
        }

        if (PERM_OP == pEnum.BackupRestoreOperations.Restore || PERM_OP == pEnum.BackupRestoreOperations.BackupAndRestore) {
            btRestaura.setEnabled(true);
            btRestaura.setAlpha(1.0f);
        } else {
            btRestaura.setEnabled(false);
            btRestaura.setAlpha(.3f);
        }

        btLogout.setEnabled(true);
        btLogout.setAlpha(1.0f);
    }

    /**
     * Saves an OAuth2 token and removes any key/secret pair. recoverKeys checks AUTH first, so one
     * token style stays stored at a time.
     */
    private void storeKeys(String Auth) {
        SharedPreferences SP = this.getSharedPreferences("dropboxauth", MODE_PRIVATE);
        SharedPreferences.Editor EDT = SP.edit();
        EDT.putString("AUTH", Auth);
        EDT.remove("KEY");
        EDT.remove("SECRET");
        EDT.commit();
    }

    /**
     * Saves a key/secret pair and removes AUTH. Otherwise recoverKeys, which prefers a non-empty
     * AUTH, would keep using the older token.
     */
    private void storeKeys(String key, String secret) {
        SharedPreferences SP = this.getSharedPreferences("dropboxauth", MODE_PRIVATE);
        SharedPreferences.Editor EDT = SP.edit();
        EDT.remove("AUTH");
        EDT.putString("KEY", key);
        EDT.putString("SECRET", secret);
        EDT.commit();
    }

    /**
     * True when an OAuth2 token is stored, or when both halves of a key/secret pair are stored. A
     * lone KEY or SECRET counts as nothing stored.
     */
    private boolean isStoreKeys() {
        SharedPreferences SP = this.getSharedPreferences("dropboxauth", MODE_PRIVATE);
        if (SP.contains("AUTH") || (SP.contains("KEY") && SP.contains("SECRET"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies the saved token to the session, preferring a non-empty AUTH value. A missing pair
     * half defaults to "". The token is not checked with the server here: the buttons are enabled
     * at once, and a rejected token shows up later as code -2 from a task.
     */
    private void recoverKeys() {
        SharedPreferences SP = this.getSharedPreferences("dropboxauth", MODE_PRIVATE);
        String KEY = SP.getString("AUTH", "");
        if (pBasics.isNotNullAndEmpty(KEY)) {
            mDBApi.getSession().setOAuth2AccessToken(KEY);
        } else {
            String K1 = SP.getString("KEY", "");
            String S1 = SP.getString("SECRET", "");
            mDBApi.getSession().setAccessTokenPair(new AccessTokenPair(K1, S1));
        }
        ActivateActions();
    }

    /**
     * Starts an asynchronous backup. On license kind SIODROIDSERVER a modal warning is shown
     * first, and then the upload runs.
     */
    private void uploadFile() {

        if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER) {
            pMessage.ShowMessageModal(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BACKUP_WARNING), pEnum.MensajeKind.Alert);
        }

        cCallBackupFiles CBF = new cCallBackupFiles();
        CBF.theContext = this.context;
        CBF.setOnTaskCompleted(new OnTaskCompleted() {
            public void TaskCompleted(Integer resultado) {
                switch (resultado) {
                    // -2 means Dropbox reported the account unlinked. All saved tokens are wiped
                    // and login restarts, so the next onResume can store fresh ones.
                    case -2:
                        pMessage.ShowMessageModal(context,
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.FALLODROPBOX)
                        );

                        // Only the enabled state is cleared here. The buttons keep full alpha
                        // until the layout is re-inflated.
                        btCopia.setEnabled(false);
                        btRestaura.setEnabled(false);

                        SharedPreferences SP = getSharedPreferences("dropboxauth", MODE_PRIVATE);
                        SharedPreferences.Editor ED = SP.edit();
                        ED.remove("AUTH");
                        ED.remove("KEY");
                        ED.remove("SECRET");
                        ED.commit();

                        StartAuthentication();

                        break;
                    case -1:
                        pMessage.ShowMessage(context,
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.No_se_ha_podido_realizar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_)
                        );

                        break;

                    // Any code other than -1 or -2 counts as success, and the backup time is
                    // recorded.
                    default:

                        // Apuntamos la copia
                        cMain.saveLastBackupNow();

                        pMessage.ShowMessage(context,
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.Copia_de_seguridad_realizada_con_exito_));
                }
            }
        });
        // The same SDCARD preference also decides which directory cCallRestoreFiles writes to, so
        // backup and restore use the same location.
        Boolean onSDCARD = cPreferences.SDCARD;
        CBF.execute(onSDCARD);
    }

    /**
     * Asks for confirmation through pQuestion.Run. When it returns true, the stored tokens are
     * removed and the screen closes. Because isStoreKeys is then false, the next visit starts the
     * Dropbox login again.
     */
    private void logout() {
        pQuestion PQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEALOGOUTDROPBOX), this);
        if (PQ.Run()) {
            SharedPreferences SP = getSharedPreferences("dropboxauth", MODE_PRIVATE);
            SharedPreferences.Editor ED = SP.edit();
            ED.remove("AUTH");
            ED.remove("KEY");
            ED.remove("SECRET");
            ED.commit();
            finish();
        }
    }

    /**
     * Lists the backup folders at the app-folder root, sorts them in descending order, and turns
     * each parseable name into a till-and-date label for a picker. Picking a label and confirming
     * restores that folder.
     */
    private void listBackups() {
        cCallGetFiles CGF = new cCallGetFiles();
        CGF.theContext = context;

        CGF.setOnListingCompleted(new OnListingCompleted() {
            public void TaskCompleted(Integer resultado, final ArrayList<String> backupsList) {
                // Resultado de la lista de directorios de DropBox
                Collections.sort(backupsList, new SortBasedOnName());

                // AL holds the labels shown in the picker and FL the matching folder names. Both
                // are appended only together, so index pos in the dialog matches FL.get(pos).
                ArrayList<String> AL = new ArrayList<String>();
                final ArrayList<String> FL = new ArrayList<String>();

                String CC;
                String TT;

                for (String s : backupsList) {
                    try {
                        // Folder names are "backup" plus the till digits plus a date field. For
                        // "backup07…", characters 6–7 give "07" and the rest is parsed as the
                        // date. Names shorter than 8 characters, or with an unparsable date, throw
                        // and are left out of both lists.
                        CC = s.substring(6, 8);
                        TT = s.substring(8);
                        AL.add(cCommon.getLanguageString(R.string.Caja_) + CC + " -> " + pBasics.getStringFromDate(pBasics.getDateFromField(TT)) + " " + pBasics.getStringFromTime(pBasics.getDateFromField(TT)));
                        FL.add(s);
                    } catch (Exception e1) {
                        // No es un formato de fecha correcto. No lo metemos a la lista.
                    }
                }

                // Converted to CharSequence[] because AlertDialog.Builder.setItems takes an array.
                // The same array supplies the label repeated in the confirmation question.
                final CharSequence[] items = AL.toArray(new CharSequence[AL.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(pBackupRestoreDropbox.this);
                builder.setTitle(cCommon.getLanguageString("Seleccione ..."));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int pos) {
                        // FI is final so the confirmation callback can still use the chosen folder
                        // name after this click handler returns.
                        final String FI = FL.get(pos);

                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.DESEARECUPERARLACOPIADELDIA) + " " + String.valueOf(items[pos]),
                                pBackupRestoreDropbox.this,
                                new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, pQuestion.DialogResult resultado) {
                                        if (resultado == pQuestion.DialogResult.OK) {
                                            downloadFile(FI);
                                        }
                                    }
                                });
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        CGF.execute();
    }

    /**
     * Lists the files inside the chosen folder (cCallGetFiles with an argument returns files
     * only), then passes the folder name and that file list to cCallRestoreFiles. The result code
     * from the listing is not checked before restoring.
     */
    private void downloadFile(final String directorio) {
        cCallGetFiles CGF = new cCallGetFiles();
        CGF.theContext = context;

        CGF.setOnListingCompleted(new OnListingCompleted() {
            @Override
            public void TaskCompleted(Integer resultado,
                                      final ArrayList<String> backupsList) {
                cCallRestoreFilesData RFD = new cCallRestoreFilesData();
                RFD.PATH = directorio;
                RFD.backupsList = backupsList;

                cCallRestoreFiles CRF = new cCallRestoreFiles();
                CRF.theContext = context;
                CRF.setOnTaskCompleted(new OnTaskCompleted() {

                    @Override
                    public void TaskCompleted(Integer resultado) {
                        switch (resultado) {
                            // -3 means the folder lacks at least one of the nine expected database
                            // files. Nothing has been downloaded in that case.
                            case -3:
                                pMessage.ShowMessage(context,
                                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString(R.string.Backup_Incomplete_No_Restore));
                                break;
                            case -2:
                                pMessage.ShowMessageModal(context,
                                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString(R.string.FALLODROPBOX)
                                );

                                btCopia.setEnabled(false);
                                btRestaura.setEnabled(false);

                                SharedPreferences SP = getSharedPreferences("dropboxauth", MODE_PRIVATE);
                                SharedPreferences.Editor ED = SP.edit();
                                ED.remove("AUTH");
                                ED.remove("KEY");
                                ED.remove("SECRET");
                                ED.commit();

                                StartAuthentication();
                                break;
                            case -1:
                                pMessage.ShowMessage(context,
                                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString(R.string.No_se_ha_podido_restaurar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_)
                                );
                                break;
                            // After a successful restore, cached images are deleted and per-region
                            // data is forced before the app restarts, so the app reloads its state
                            // from the restored databases.
                            default:
                                pMessage.ShowMessageModal(context,
                                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString(R.string.Copia_de_seguridad_restaurada_con_exito__El_programa_se_reiniciara_automaticamente_));
                                pImageDir.DeleteAllImages();
                                cSecuence.ForceDataPerRegion();
                                ((cMain) context.getApplicationContext()).RestartApp(pBackupRestoreDropbox.this);
                                break;
                        }
                    }
                });
                CRF.execute(RFD);
            }
        });
        CGF.execute(directorio);
    }

    /**
     * Callback for backup and restore results. AsyncTask calls it from onPostExecute, so it runs
     * on the UI thread and may touch views.
     */
    public interface OnTaskCompleted {
        public void TaskCompleted(Integer resultado);
    }

    /**
     * Uploads every real database file into a new dated folder. The single Boolean parameter
     * chooses external storage (true) or the app's databases directory (false). theContext must be
     * set before execute, because onPreExecute uses it for the progress dialog.
     */
    public class cCallBackupFiles extends AsyncTask<Boolean, String, Integer> {
        private ProgressDialog dialog;
        public Context theContext;
        public OnTaskCompleted onTaskCompleted = null;

        public void setOnTaskCompleted(OnTaskCompleted listener) {
            onTaskCompleted = listener;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate progress dialog. onProgressUpdate replaces its message with the name
            // of each database being uploaded.
            dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.RESPALDANDO), "", true);
        }

        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (dialog != null)
                dialog.setMessage(values[0]);
        }

        /**
         * Returns 0 when every file is uploaded, -2 when Dropbox reports the account unlinked, and
         * -1 for any other failure, including a missing local database file.
         */
        protected Integer doInBackground(Boolean... params) {
            boolean onSDCARD = params[0];

            Integer resultado = 0;
            int i = 0;

            try {
                // The till number names the backup folder. An empty value falls back to "01".
                String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");

                // El formato para la caja tiene que ser 2 digitos.
                if (!pBasics.isNotNullAndEmpty(CAJA)) {
                    CAJA = "01";
                }

                // Pads the till number to at least two digits. "3" becomes "03", "12" stays "12",
                // and a non-numeric value such as "A" falls back to "01".
                try {
                    int CC = Integer.parseInt(CAJA);
                    DecimalFormat dFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
                    CAJA = dFormat.format(CC);
                } catch (Exception e) {
                    CAJA = "01";
                }

                // Folder names sort by till and then by date text. listBackups reads the till from
                // characters 6–7 of this name.
                final String NewFileName = "/backup" + CAJA + pBasics.getFieldFromDate(new Date());
                mDBApi.createFolder(NewFileName);

                // Connections named "local", "internal" and "dummy" are skipped, and the same
                // three are skipped during restore.
                for (gsGenericDataConnection DC : gsGenericDataConnections.DataConnections) {

                    i++;
                    if (DC.DatabaseName.equals("local") || DC.DatabaseName.equals("internal") || DC.DatabaseName.equals("dummy"))
                        continue;

                    // Resolves the app's databases directory (the files dir's parent plus
                    // "/databases/"), creating it if it is missing.
                    String PATH1 = cMain.context.getFilesDir().getParent();
                    File basedirectory = new File(PATH1);
                    File subdirectory = new File(basedirectory, "databases");
                    if (!subdirectory.exists()) {
                        subdirectory.mkdirs();
                    }
                    PATH1 += "/databases/";

                    // PATH2 is the app's external files directory when storage is mounted
                    // read-write, and "" otherwise. With "" and onSDCARD set, the file path
                    // becomes the bare database file name.
                    String state = Environment.getExternalStorageState();
                    boolean mExternalStorageAvailable = false;
                    boolean mExternalStorageWriteable = false;

                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        // We can read and write the media
                        mExternalStorageAvailable = mExternalStorageWriteable = true;
                    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                        // We can only read the media
                        mExternalStorageAvailable = true;
                        mExternalStorageWriteable = false;
                    } else {
                        // Something else is wrong. It may be one of many other states, but all we need
                        //  to know is we can neither read nor write
                        mExternalStorageAvailable = mExternalStorageWriteable = false;
                    }

                    String PATH2;

                    if (mExternalStorageAvailable && mExternalStorageWriteable) {

                        if (Build.VERSION.SDK_INT >= 0) {
                            File FF = psCommon.context.getExternalFilesDir(null);

                            PATH2 = FF.getAbsolutePath() + "/";
                        } else {
                            File FF = Environment.getExternalStorageDirectory();
                            PATH2 = FF.getAbsolutePath() + "/Android/data/factory.com/files/";
                        }
                    } else {
                        PATH2 = "";
                    }

                    File Origen;
                    if (!onSDCARD) {
                        Origen = new File(PATH1 + DC.DatabaseFile);
                    } else {
                        Origen = new File(PATH2 + DC.DatabaseFile);
                    }

                    // A missing source file throws FileNotFoundException here. The outer catch
                    // turns that into -1 and stops the backup.
                    InputStream inputStream = new FileInputStream(Origen);

                    publishProgress(cCommon.getLanguageString(R.string.RESPALDANDO) + " [" + DC.DatabaseName + "]");

                    try {
                        long length = Origen.length();
                        String FTOCREATE;
                        // The licenses database is uploaded as "licensesback.sqlite". The restore
                        // task looks for that name, counts it among the nine required files, and
                        // reconciles licenses from it.
                        if (!pBasics.isEquals("licenses", DC.DatabaseName)) {
                            FTOCREATE = DC.DatabaseFile;
                        } else {
                            FTOCREATE = "licensesback.sqlite";
                        }
                        DropboxAPI.Entry newEntry = mDBApi.putFile(NewFileName + "/" + FTOCREATE, inputStream,
                                length, null, null);
                        Log.i("BackupToDropbox", "The uploaded file's rev is: " + newEntry.rev);
                    } catch (DropboxUnlinkedException e) {
                        // User has unlinked, ask them to link again here.
                        Log.e("BackupToDropbox", "User has unlinked.");
                        // Returning here leaves the folder holding only the files uploaded so far.
                        // A later restore of that folder can then fail the nine-file check with
                        // -3.
                        return -2;
                    } catch (DropboxException e) {
                        // Something else went wrong while uploading. Could be any thing.
                        Log.e("BackupToDropbox",
                                "Something went wrong while uploading.");
                        return -1;
                    }

                    inputStream.close();
                }

            } catch (DropboxUnlinkedException e) {
                resultado = -2;
            } catch (Exception e) {
                e.printStackTrace();
                resultado = -1;
            }

            return resultado;
        }

        /**
         * Runs on the UI thread. It closes the dialog before reporting, so the callback can open
         * its own dialogs.
         */
        protected void onPostExecute(Integer result) {
            dialog.cancel();
            if (onTaskCompleted != null) {
                onTaskCompleted.TaskCompleted(result);
            }
        }
    }

    /**
     * Lists Dropbox entries. With no argument it returns the folder names at the app-folder root,
     * and with a folder name it returns the file names inside "/name/". Results are gathered into
     * backupsList and handed to the listener together with the result code.
     */
    public class cCallGetFiles extends AsyncTask<Object, Object, Integer> {
        private ProgressDialog dialog;
        public Context theContext;
        public OnListingCompleted onListingCompleted = null;
        ArrayList<String> backupsList;

        public cCallGetFiles() {
            backupsList = new ArrayList<String>();
        }

        public void setOnListingCompleted(OnListingCompleted listener) {
            onListingCompleted = listener;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.ACCEDIENDODROPBOX), cCommon.getLanguageString(R.string.LISTANDODROPBOX), true);
        }

        protected Integer doInBackground(Object... params) {
            String PATH = "/";
            Integer resultado = 0;

            try {
                // No argument, or an empty array, keeps PATH at "/". A first argument that is not
                // a String fails the cast, is ignored, and also leaves the root.
                if (params != null) {
                    if (params.length > 0) {
                        PATH = "/" + (String) params[0] + "/";
                    }
                }
            } catch (Exception e) {
            }


            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                // Cleared before the call, so a failed metadata request hands the listener an
                // empty list.
                backupsList.clear();
                // The final true asks for the folder's children, which the loop reads from
                // rootEntry.contents.
                DropboxAPI.Entry rootEntry = mDBApi.metadata(PATH, 0, null, true, null);
                List<DropboxAPI.Entry> contents = rootEntry.contents;

                for (DropboxAPI.Entry entry : contents) {
                    // At the root only folders are kept, since each backup is a folder. Inside a
                    // folder only files are kept.
                    if ("/".equals(PATH)) {
                        if (entry.isDir) {
                            backupsList.add(entry.fileName());
                        }
                    } else {
                        if (!entry.isDir)
                            backupsList.add(entry.fileName());
                    }
                }

            } catch (DropboxException e) {
                Log.e("BackupToDropbox",
                        "Something went wrong while downloading.");
                resultado = -1;
            }

            return resultado;
        }

        protected void onPostExecute(Integer result) {
            dialog.cancel();
            if (onListingCompleted != null) {
                onListingCompleted.TaskCompleted(result, backupsList);
            }
        }
    }

    /**
     * Listing callback. It receives the result code and the names gathered by cCallGetFiles, on
     * the UI thread.
     */
    public interface OnListingCompleted {
        public void TaskCompleted(Integer resultado, ArrayList<String> backupsList);
    }

    /**
     * Downloads a backup folder's files over the local database files after checking that the
     * folder is complete. It then deletes local databases that the backup does not contain.
     */
    public class cCallRestoreFiles extends AsyncTask<cCallRestoreFilesData, String, Integer> {
        private ProgressDialog dialog;
        public Context theContext;
        public OnTaskCompleted onTaskCompleted = null;
        cCallRestoreFilesData RFD;

        public void setOnTaskCompleted(OnTaskCompleted listener) {
            onTaskCompleted = listener;
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(theContext, cCommon.getLanguageString(R.string.RECUPERANDO), "", true);
        }

        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (dialog != null)
                dialog.setMessage(values[0]);
        }

        @Override
        protected Integer doInBackground(cCallRestoreFilesData... params) {
            RFD = params[0];

            Integer resultado = 0;
            int i = 0;

            // The same preference that chose the backup's source directory now chooses the
            // restore's destination.
            Boolean onSDCARD = cPreferences.SDCARD;

            // Every data connection is closed before any database file is overwritten or deleted.
            for (gsGenericDataConnection DC : gsGenericDataConnections.DataConnections) {
                DC.CloseDataConnection();
            }

            // Counts matches against the nine expected file names, ignoring case. Only an exact
            // count of 9 lets the restore proceed. For example, a folder lacking "regions.sqlite"
            // gives 8, and the result is -3 with nothing written.
            int iFilesFound = 0;
            for (String s : RFD.backupsList) {
                if (pBasics.isEqualsIgnoreCase("catalog.sqlite", s))
                    iFilesFound++;

                if (pBasics.isEqualsIgnoreCase("devices.sqlite", s))
                    iFilesFound++;

                if (pBasics.isEqualsIgnoreCase("global.sqlite", s))
                    iFilesFound++;

                if (pBasics.isEqualsIgnoreCase("language.sqlite", s))
                    iFilesFound++;

                if (pBasics.isEqualsIgnoreCase("licensesback.sqlite", s))
                    iFilesFound++;

                if (pBasics.isEqualsIgnoreCase("regions.sqlite", s))
                    iFilesFound++;

                if (pBasics.isEqualsIgnoreCase("sg_tra.sqlite", s))
                    iFilesFound++;

                if (pBasics.isEqualsIgnoreCase("sg_v2.sqlite", s))
                    iFilesFound++;

                if (pBasics.isEqualsIgnoreCase("tr_log.sqlite", s))
                    iFilesFound++;
            }

            if (iFilesFound == 9) {
                // Every listed file is downloaded into the destination directory under its own
                // name, including files that are not among the nine.
                for (String s : RFD.backupsList) {
                    String PATH1 = cMain.context.getFilesDir().getParent();
                    File basedirectory = new File(PATH1);
                    File subdirectory = new File(basedirectory, "databases");
                    if (!subdirectory.exists()) {
                        subdirectory.mkdirs();
                    }
                    PATH1 += "/databases/";

                    String state = Environment.getExternalStorageState();
                    boolean mExternalStorageAvailable = false;
                    boolean mExternalStorageWriteable = false;

                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        // We can read and write the media
                        mExternalStorageAvailable = mExternalStorageWriteable = true;
                    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                        // We can only read the media
                        mExternalStorageAvailable = true;
                        mExternalStorageWriteable = false;
                    } else {
                        // Something else is wrong. It may be one of many other states, but all we need
                        //  to know is we can neither read nor write
                        mExternalStorageAvailable = mExternalStorageWriteable = false;
                    }

                    String PATH2;

                    if (mExternalStorageAvailable && mExternalStorageWriteable) {

                        if (Build.VERSION.SDK_INT >= 0) {
                            File FF = psCommon.context.getExternalFilesDir(null);

                            PATH2 = FF.getAbsolutePath() + "/";
                        } else {
                            File FF = Environment.getExternalStorageDirectory();
                            PATH2 = FF.getAbsolutePath() + "/Android/data/factory.com/files/";
                        }
                    } else {
                        PATH2 = "";
                    }

                    File Destino;
                    if (!onSDCARD) {
                        Destino = new File(PATH1);
                    } else {
                        Destino = new File(PATH2);
                    }

                    publishProgress(cCommon.getLanguageString(R.string.RECUPERANDO) + " [" + s + "]");

                    String FTOWRITE;
                    if (!pBasics.isEquals("licensesback.sqlite", s)) {
                        FTOWRITE = s;
                    } else {
                        FTOWRITE = s;
                    }

                    // Preset to -1 so that an exception other than DropboxUnlinkedException leaves
                    // a failure code.
                    resultado = -1;
                    try {
                        resultado = doFileStreamed(RFD.PATH + "/" + s, Destino + "/" + FTOWRITE);
                    } catch (DropboxUnlinkedException e) {
                        resultado = -2;
                    } catch (Exception e) {
                    }

                    // Stops at the first failed file. Files copied before it have already replaced
                    // the local ones.
                    if (resultado != 0) return resultado;

                    // The downloaded license copy is reconciled with the current license and
                    // hardware ID, then deleted, so "licensesback.sqlite" does not stay in the
                    // destination directory.
                    if (pBasics.isEquals("licensesback.sqlite", s)) {

                        cLicenseManager.reconcileLicenses(cLicenseManager.getLicense(), cLicenseManager.getHWID());
                        File DEL;
                        DEL = new File(Destino + "/" + FTOWRITE);
                        if (DEL.exists()) DEL.delete();
                    }
                }

                i = 0;

                // Second pass over the connections, skipping the same three names as the backup.
                // Each connection's expected backup name (licenses maps to "licensesback.sqlite")
                // is looked up in the listing, and a database the backup lacks is closed and its
                // local file deleted.
                for (gsGenericDataConnection DC : gsGenericDataConnections.DataConnections) {
                    i++;
                    if (DC.DatabaseName.equals("local") || DC.DatabaseName.equals("internal") || DC.DatabaseName.equals("dummy"))
                        continue;

                    String PATH1 = cMain.context.getFilesDir().getParent();
                    File basedirectory = new File(PATH1);
                    File subdirectory = new File(basedirectory, "databases");
                    if (!subdirectory.exists()) {
                        subdirectory.mkdirs();
                    }
                    PATH1 += "/databases/";

                    String state = Environment.getExternalStorageState();
                    boolean mExternalStorageAvailable = false;
                    boolean mExternalStorageWriteable = false;

                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        // We can read and write the media
                        mExternalStorageAvailable = mExternalStorageWriteable = true;
                    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                        // We can only read the media
                        mExternalStorageAvailable = true;
                        mExternalStorageWriteable = false;
                    } else {
                        // Something else is wrong. It may be one of many other states, but all we need
                        //  to know is we can neither read nor write
                        mExternalStorageAvailable = mExternalStorageWriteable = false;
                    }

                    String PATH2;

                    if (mExternalStorageAvailable && mExternalStorageWriteable) {

                        if (Build.VERSION.SDK_INT >= 0) {
                            File FF = psCommon.context.getExternalFilesDir(null);

                            PATH2 = FF.getAbsolutePath() + "/";
                        } else {
                            File FF = Environment.getExternalStorageDirectory();
                            PATH2 = FF.getAbsolutePath() + "/Android/data/factory.com/files/";
                        }
                    } else {
                        PATH2 = "";
                    }

                    File Destino;
                    if (!onSDCARD) {
                        Destino = new File(PATH1 + DC.DatabaseFile);
                    } else {
                        Destino = new File(PATH2 + DC.DatabaseFile);
                    }

                    publishProgress(cCommon.getLanguageString(R.string.RECUPERANDO) + " [" + DC.DatabaseName + "]");

                    try {
                        String FTOREAD;
                        if (!pBasics.isEquals("licenses", DC.DatabaseName)) {
                            FTOREAD = DC.DatabaseFile;
                        } else {
                            FTOREAD = "licensesback.sqlite";
                        }

                        Boolean FileExists = false;

                        for (String s : RFD.backupsList) {
                            // The comparison ignores case, matching the case-insensitive count
                            // above.
                            if (pBasics.isEquals(s.toLowerCase(), FTOREAD.toLowerCase())) {
                                FileExists = true;
                            }
                        }

                        if (!FileExists) {
                            //Borramos el DataBase solo si el fichero no esta continado en el fichero restaurado
                            DC.CloseDataConnection();
                            new File(Destino.getAbsolutePath()).delete();
                        }

                    } catch (Exception e) {
                        Log.e("pBackupRestore", "Error deleting obsolete files");
                    }

                    if (resultado != 0) break;

                }

            } else {
                // Reached only when the nine-file check fails, before any file is touched.
                resultado = -3;
            }

            return resultado;
        }

        /**
         * Downloads a whole file into memory and then writes it to disk. It returns 0 on success,
         * -2 when the account is unlinked, and -1 on a Dropbox or write error.
         */
        private Integer doFile_legacy(String fileOrigen, String fileDestino) {
            Integer resultado;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                DropboxAPI.DropboxFileInfo info =
                        mDBApi.getFile(fileOrigen, null, outputStream, null);
                Log.i("BackupToDropbox", "The file's rev is: "
                        + info.getMetadata().rev);
                OutputStream output;
                try {
                    output = new FileOutputStream(fileDestino);
                    outputStream.writeTo(output);
                    output.close();
                    resultado = 0;
                } catch (IOException e) {
                    e.printStackTrace();
                    resultado = -1;
                }

            } catch (DropboxUnlinkedException e) {
                Log.e("BackupToDropbox",
                        "User has unlinked.");
                resultado = -2;
            } catch (DropboxException e) {
                e.printStackTrace();
                resultado = -1;
            }
            return resultado;
        }

        /**
         * Streams one Dropbox file to a local path in 4 KB chunks without holding it in memory.
         * Errors are thrown to the caller, which maps them to -2 or -1. The method returns 0 only
         * after the whole stream is copied.
         */
        private int doFileStreamed(String fileOrigen, String fileDestino) throws IOException, DropboxException {
            InputStream dis = null;
            BufferedInputStream br = null;
            BufferedOutputStream bw = null;
            try {
                DropboxAPI.DropboxInputStream fd = mDBApi.getFileStream(fileOrigen, null);
                dis = fd;  // Closing br also closes dis and fd

                br = new BufferedInputStream(dis);
                bw = new BufferedOutputStream(new FileOutputStream(fileDestino));
                int ch;
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, which ends the loop.
                while ((ch = br.read(buffer)) > 0) {
                    bw.write(buffer, 0, ch);
                }

            } finally {
                // The nested finally closes the input stream even when closing the output stream
                // throws.
                try {
                    if (bw != null) bw.close();
                } finally {
                    if (br != null) br.close();
                }
                if (fileOrigen.contains("licenses")) {
                }
            }
            if (fileOrigen.contains("licenses")) {
            }

            return 0;
        }

        /**
         * Runs on the UI thread, closing the dialog before passing the result code to the
         * callback.
         */
        protected void onPostExecute(Integer result) {
            dialog.cancel();
            if (onTaskCompleted != null) {
                onTaskCompleted.TaskCompleted(result);
            }
        }
    }

    /**
     * Carries the restore inputs. PATH is the folder name as listed (no slashes), and backupsList
     * holds the file names found inside it.
     */
    public class cCallRestoreFilesData {
        public String PATH;
        public ArrayList<String> backupsList;
    }

    /**
     * Compares its arguments in reverse, ignoring case, so names sort in descending order. For
     * names sharing the "backup" prefix, higher till numbers come first, and within one till the
     * date parts come in descending text order.
     */
    public class SortBasedOnName implements Comparator {
        public int compare(Object o1, Object o2) {

            String dd1 = (String) o1;
            String dd2 = (String) o2;
            return dd2.compareToIgnoreCase(dd1);
        }
    }
}
