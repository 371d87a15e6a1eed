/*
 * Builds a registration page inside a parent layout, shows a hardware key derived from the device
 * UUID, and activates a license either online through a server round trip or offline from a typed
 * registration key. ViewInitialized fills and copies the hardware key, then starts an asynchronous
 * identity check whose callback sets IsConnected and LOGINCODE and reruns OACCL so the enabled
 * controls match the new state. The button "Btn_" goes through OCCL_LICENSEKIND, which in Belgium
 * may first delete sales, into InitiateLicensingProcess; that method picks PreFetchLicense
 * followed by FetchLicense when connected, or FetchLicenseOffLine otherwise. A successful
 * activation writes the "licensedef" shared preferences, sets the static cMain.isDemo and
 * cMain.isLicensed flags, records the activation and ends in OnRegisterComplete. CanClose reads
 * the demo switch and those same flags to decide whether the page may be left.
 */
package com.zenvatix.siodroid.assist;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.pUniqueID;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractEditSwitch;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.jsonlicense.cCrypt;
import com.zenvatix.siobase.jsonlicense.cJsonAction;
import com.zenvatix.siobase.jsonlicense.cJsonIdentity;
import com.zenvatix.siobase.jsonlicense.cStructs;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

// Pantalla / Menu de Arranque asistido  / seleccion license kind .. SIODROID

public class aLicenciaCLI extends gsGenericData {

    /**
     * Callback fired only from OnRegisterComplete, and only when the region check for Belgium
     * passes and a listener has been set through setOnLicenseCompletedListener; the sender is this
     * page.
     */
    public interface OnLicenseCompletedListener {
        void onLicensedOnBelgiumRegion(Object sender);
    }

    /**
     * Sets up the page in a fixed order: the context first, then the inflated layout, then help
     * texts, the layer and the links to the owning activity, and finally the data-action hook that
     * handles data actions for this page.
     */
    public aLicenciaCLI(Object theParent, Context theContext, cSiodroidActivity form) {

        super(null);

        // Must come before InstantiatePage, which reads this.context to obtain the LayoutInflater
        // system service.
        this.context = theContext;

        Claves.add("Codigo");

        InstantiatePage(((LinearLayout) theParent), R.string.Registro_de_la_aplicacion);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        form.setHelpCaption(R.string.Ayuda___Registro_de_la_aplicacion);
        form.setHelpMessage(R.string.HELPREGISTRODROID);

        form.setSHelpCaption("Ayuda___Registro_de_la_aplicacion");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Licensing));

        AddLayer(false, -1, true);

        pEnum.pageLayout layout = this.PageLayout;

        this.PageLayout = pEnum.pageLayout.Manual;

        //enlace con el menu madre

        this.ActivityMenu = form.ActivityMenu;
        // ActivityForm is used later both for the clipboard system service in ViewInitialized and
        // as the argument of RestartApp in OnRegisterComplete.
        this.ActivityForm = form;

        // configuro logica alternativa al recolector de datos

        setOnDataActionAlternative(ODAEL_MODULE);

    }

    /**
     * Inflates the assistpage layout into root, keeps the result in TMP so Close can empty it
     * later, stores the body area as viewRoot, and shows the translated caption both in the header
     * text, in bold, and as the card caption.
     */
    public void InstantiatePage(LinearLayout root, int idcaption) {

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because root is non-null, LayoutInflater.inflate attaches the page to root and returns
        // root itself, so TMP holds the parent layout passed in rather than only the inflated
        // page.
        TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);

        this.viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);

        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
        ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

        this.setCardCaption(cCommon.getLanguageString(idcaption));

    }

    /**
     * Runs the base close first, then clears every child of TMP and drops the reference.
     */
    @Override
    public void Close() {
        super.Close();

        // The null check, together with setting TMP to null below, makes a second Close call do
        // nothing beyond the base close.
        if (TMP != null) {
            TMP.removeAllViews();
            TMP.removeAllViewsInLayout();
            TMP = null;
        }
    }

    /**
     * Runs once the view exists: CreateValores (empty here), then LoadSelection to set the switch
     * and the initial control states, then the hardware key, then the asynchronous identity check
     * whose callback updates the controls a second time.
     */
    @Override
    @SuppressLint("NewApi")
    public void ViewInitialized() {

        CreateValores();

        LoadSelection();

        pUniqueID uni = new pUniqueID(getContext());

        uni.getDeviceUuid();

        // The hardware key is the decimal text of the absolute value of each UUID half,
        // concatenated; for example a most significant half of 18 and a least significant half of
        // -5 give "18" + "5" = "185". Both halves come from separate getDeviceUuid calls, so this
        // relies on that call returning the same UUID each time.
        String A1 = String.valueOf(Math.abs(uni.getDeviceUuid().getMostSignificantBits()));
        String A2 = String.valueOf(Math.abs(uni.getDeviceUuid().getLeastSignificantBits()));

        String A3 = A1 + A2;

        // Stored in Edit_Hardware, which every licensing method reads back and trims before
        // sending it as the hardware key.
        GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(A3);

        // API levels below 11 only offer the text-only android.text.ClipboardManager; from 11 on,
        // ClipData is used to put a labeled plain-text clip on the primary clipboard.
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager clipboard = (android.text.ClipboardManager) ActivityForm.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(A3);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ActivityForm.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Hardware KEY", A3);
            clipboard.setPrimaryClip(clip);
        }

        // The identity request runs through cJsonIdentity with this page's context; nothing after
        // execute waits for it, so IsConnected and LOGINCODE only change inside the callback
        // below.
        cJsonIdentity IDENTITY = new cJsonIdentity();
        IDENTITY.theContext = getContext();
        cJsonIdentity.cInfo IDENTITYINFO = IDENTITY.new cInfo();
        IDENTITY.setOnTaskCompleted(
                new cJsonIdentity.OnTaskCompleted() {
                    public void TaskCompleted(cJsonIdentity.cInfo info, cJsonIdentity.ResultCode rCode, Object resultado) {

                        // Only Successful counts as connected; every other result code clears
                        // LOGINCODE and sets IsConnected to false, which later sends
                        // InitiateLicensingProcess down the offline path and makes
                        // Edit_Contraclave editable.
                        switch (rCode) {

                            case Successful:
                                // The login code is later copied into the request info of both
                                // PreFetchLicense and FetchLicense.
                                LOGINCODE = ((cStructs.Data)resultado).loginCode;
                                ((cSiodroidActivity) getContext()).ShowToast(context, cCommon.getLanguageString(R.string.Servidor_de_licencias_accesible));
                                IsConnected = true;
                                break;
                            default:
                                LOGINCODE = "";
                                ((cSiodroidActivity) getContext()).ShowToast(context, cCommon.getLanguageString(R.string.Servidor_de_licencias_inaccesible));
                                IsConnected = false;
                                break;

                        }

                        // Reruns the enablement listener with null arguments, which it ignores, so
                        // the registration key field and the button reflect the new IsConnected
                        // value.
                        OACCL.onClick(null,null);

                    }
                }
        );
        IDENTITY.execute(IDENTITYINFO);
    }

    /**
     * Declares the eight editors of the "main" view; the names given here are the keys every other
     * method looks up through EditorCollectionFindByName, so a rename must be repeated in all
     * those lookups.
     */
    @Override
    public void CreateFields() {

        EditorAdd("main", pEnum.EditorKindEnum.Label, "Lbl_", null, 50
                , 90, -1, -2, cCommon.getLanguageString(R.string.TextoLicenciar)
                , null, true, "", 0);

        // The switch value is compared with "D" for demo in OACCL and CanClose, and LoadSelection
        // sets it to either "D" or "L".
        EditorAdd("main", pEnum.EditorKindEnum.Switch, "Switch_Demo", null, 50
                , 95, 200, 65, cCommon.getLanguageString(R.string.Tipo_de_licencia)
                , null, false, "DM_DEMO", 0);


        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edit_Licencia", null, 50
                , 100, 380, 65, cCommon.getLanguageString(R.string.Numero_de_licencia_)
                , null, false, "", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edit_Hardware", null, 50
                , 110, -1, -2, cCommon.getLanguageString(R.string.Clave_del_Equipo_)
                , null, true, "", 0);

        // Edit_Contraclave is read as the activation key on the offline path and is overwritten
        // with the server's key on the online path in FetchLicense.
        EditorAdd("main", pEnum.EditorKindEnum.Edit, "Edit_Contraclave", null, 50
                , 120, 300, 65, cCommon.getLanguageString(R.string.Clave_de_Registro_)
                , null, false, "", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Button, "Btn_", null, 50
                , 140, -2, 65, cCommon.getLanguageString(R.string.Activar)
                , null, false, "", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Button, "Btn_Historial", null, 50
                , 140, -2, 65, cCommon.getLanguageString("Historial")
                , null, false, "", 0);

        EditorAdd("main", pEnum.EditorKindEnum.Label, "Label_Until", null, 50
                , 141, -2, 35, ""
                , null, false, "", 0);

        // Centers the introductory text label.
        GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");

        // Control de evento al seleccionar

        GetDataViewFindById("main").EditorCollectionFindByName("Btn_").setOnControlClickListener(OCCL_LICENSEKIND);

        // Opens the activation history card; the listener below is the only code that reacts to
        // this button.
        GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").setOnControlClickListener(OCCL_LICENSEKIND_HISTORIAL);

    }
    protected gsAbstractEditGridView eGV;
    /**
     * Handles the activation button: when the region is Belgium and the configuration value
     * ASISTENTEFINALIZADO equals "S", the user must confirm deleting all sales and the deletion
     * must succeed before licensing starts; in every other case InitiateLicensingProcess runs at
     * once.
     */
    gsEditor.OnEditorControlClickListener OCCL_LICENSEKIND = new gsEditor.OnEditorControlClickListener() {

        @Override
        public void onClick(Object sender, gsEditor editor) {


                String resultado = gsConfigData.GetConfig("CLNT", "ASISTENTEFINALIZADO");

                // En Belgica, con el asistente ya finalizado, hay que borrar las ventas antes de licenciar
                if (cCommon.IsRegionBelgica() && pBasics.isEquals("S", resultado)){
                    pQuestion PQ = new pQuestion(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario")
                                                        ,cComponentsCommon.getLanguageString(R.string._Desea_realmente_borrar_todas_las_ventas_del_programa___Este_paso_no_puede_deshacerse_)
                                                        ,context);

                    // Only an OK answer continues; any other dialog result leaves the page as it
                    // was and starts no licensing.
                    PQ.setOnDialogResult(new pQuestion.OnDialogResult() {

                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult resultado) {

                            if (resultado == pQuestion.DialogResult.OK) {

                                // Posts onto the main looper so the deletion task is created and
                                // started on the UI thread, whatever thread delivers the dialog
                                // result.
                                new Handler(context.getMainLooper()).post(new Runnable() {

                                    @Override
                                    public void run() {

                                        aBorradoParcial.cCallDelete cws = new aBorradoParcial.cCallDelete();
                                        cws.theContext = aLicenciaCLI.this.getContext();
                                        cws.setOnTaskCompleted(new aBorradoParcial.OnTaskCompleted() {

                                            @Override
                                            public void TaskCompleted(Boolean resultado) {


                                                // On success the modal message is shown and
                                                // licensing starts; on failure only a message
                                                // appears, so licensing cannot proceed in this case
                                                // until a deletion succeeds.
                                                if(resultado){
                                                    pMessage.ShowMessageModal(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.BORRADOSUCESSCONTINUE));
                                                    InitiateLicensingProcess();

                                                }else{
                                                    pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.BORRADOFAILURE));
                                                }

                                            }
                                        });
                                        cws.execute(3);
                                    }
                                });
                            }

                        }
                    });

                    PQ.Run();
                }
                else
                    InitiateLicensingProcess();

        }
    };
    /**
     * Builds an aLicenciasJSONHistorial card under the same window parent, unbound, captioned with
     * the translated "Detalle Activaciones" text, and creates its "main" layout.
     */
    gsEditor.OnEditorControlClickListener OCCL_LICENSEKIND_HISTORIAL = new gsEditor.OnEditorControlClickListener() {

        @Override
        public void onClick(Object sender, gsEditor editor) {

            aLicenciasJSONHistorial cIF_I = new aLicenciasJSONHistorial(getWindowParent(), context);
            cIF_I.setCardCaption(cCommon.getLanguageString("Detalle Activaciones"));
            cIF_I.setCardKind(pEnum.CardKind.Unbound);
            cIF_I.setCardParent(getWindowParent());
            cIF_I.CreateLayout("main");

        }

    };
    // Habilita o deshabilita los controles segun el tipo y estado de la licencia
    gsAbstractEditBaseControl.OnAbstractControlClickListener OACCL = new gsAbstractEditBaseControl.OnAbstractControlClickListener() {

        // Both parameters are ignored, which is why ViewInitialized and LoadSelection call it with
        // null arguments. Three states are handled: demo disables every input and the activation
        // button; unlicensed enables the license field and button; licensed locks the inputs and
        // sets the button, history button and label by license persistence kind.
        @Override
        public void onClick(Object sender, gsEditor editor) {

            // Any exception thrown during the updates, such as a failed cast or a null date, is
            // swallowed by the empty catch below, so the update stops partway and leaves the
            // remaining controls in their previous state.
            try {

                if (pBasics.isEquals((String) GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").GetCurrentValue(), "D")) {

                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
                }
                else if (!cMain.isLicensed) {

                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(true);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);

                    // Offline, the user must type the registration key because FetchLicenseOffLine
                    // reads it from this field; online it stays disabled because FetchLicense
                    // fills it with the key returned by the server.
                    if (!IsConnected) {
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(true);
                    }
                    else {
                        ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);
                    }

                    ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
                }
                else {

                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
                    ((gsAbstractEditText) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);

                    // Uses the no-argument persistence lookup, so the result depends on the
                    // license state held by cLicenseManager, not on the text in Edit_Licencia.
                    switch (cLicenseManager.getLicensePersistence()) {

                        case SAAS: {

                            // For SAAS the button is relabeled "Renovar" and kept enabled, and the
                            // label shows the end date formatted by Date.toLocaleString in the
                            // device locale.
                            Date UNTIL = cLicenseManager.getMontlyUntilDate();

                            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setCaption(cCommon.getLanguageString("Renovar"));
                            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
                            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
                            ((gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + UNTIL.toLocaleString());

                            break;
                        }
                        case INICIAL: {

                            Date UNTIL = cLicenseManager.getMontlyUntilDate();

                            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setCaption(cCommon.getLanguageString("Renovar"));
                            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
                            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);

                            // INICIAL licenses also get the renew button; a perpetual license
                            // shows the indefinite text, otherwise the end date read just above is
                            // shown.
                            if (cLicenseManager.isLicensePerpetual()) {
                                ((gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa indefinidamente"));
                            }
                            else {
                                ((gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + UNTIL.toLocaleString());
                            }

                            break;
                        }
                        // An EXPIRATION license cannot be renewed here: the button is disabled but
                        // the history stays reachable and the end date is shown.
                        case EXPIRATION: {

                            Date UNTIL = cLicenseManager.getMontlyUntilDate();

                            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
                            ((gsAbstractEditLabel) GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + UNTIL.toLocaleString());

                            break;
                        }
                        // Any other persistence kind disables the button and hides the history
                        // button, and leaves the Label_Until text untouched.
                        default:
                            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
                            ((gsAbstractEditButton) GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(false);
                            break;
                    }
                }

            } catch (Exception e) {
            }

        }

    };
    /**
     * Reads both fields, trims them and writes the trimmed values back, so " ABC " becomes "ABC"
     * both in the field and in the later requests. Only the four SIODROID license kinds with a
     * suitable brand move on, online to PreFetchLicense or offline to FetchLicenseOffLine;
     * anything else only shows the invalid-code toast.
     */
    protected void InitiateLicensingProcess() {

        String LL = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HH = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        if (LL != null) { LL = LL.trim(); GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LL); }
        if (HH != null) { HH = HH.trim(); GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HH); }

        cJsonAction.LicenseKind RST = cJsonAction.getLicenseKind(LL);

        switch (RST) {
            case SiodroidOne:
            case SiodroidPro:
            case SiodroidServer:
            case SiodroidCli:
                // The brand is taken from the license text itself and checked separately from its
                // kind; a valid kind with an unsuitable brand gets the same invalid-code toast as
                // an unknown kind.
                if (cJsonAction.isBrandSuitable(cJsonAction.getLicenseBrand(LL))) {

                    if (this.IsConnected) {

                        PreFetchLicense();
                    }
                    else {

                        // On the offline path, whatever is in Edit_Contraclave at this moment is
                        // passed on as the activation key to be decrypted.
                        FetchLicenseOffLine((String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").GetCurrentValue());

                    }

                }
                else {
                    ((cSiodroidActivity) getContext()).ShowToast(this.context, cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                }
                break;

            default:
                ((cSiodroidActivity) getContext()).ShowToast(this.context, cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                break;

        }

    }

    /**
     * Asks the server, with the PrefetchLicense operation, for the activation that belongs to the
     * license and hardware key. The returned code is checked but nothing is stored here; only when
     * the check passes does FetchLicense run, with the code still encrypted, to confirm and
     * persist it.
     */
    protected void PreFetchLicense() {



        cJsonAction cws = new cJsonAction();
        cws.theContext = getContext();
        cJsonAction.cInfo cwsinfo = cws.new cInfo();


        cwsinfo.operation = cJsonAction.LicenseOperation.PrefetchLicense;

        String LL = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HH = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        // Trimming is repeated here, so the request carries trimmed values even when this method
        // runs without InitiateLicensingProcess having run first.
        if (LL != null) { LL = LL.trim(); GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LL); }
        if (HH != null) { HH = HH.trim(); GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HH); }

        cwsinfo.license = LL;
        cwsinfo.hKey = HH;
        // This path is only reached when IsConnected is true, which the identity callback sets
        // only on Successful, the same branch that fills LOGINCODE; so the login code sent here is
        // the one from that check.
        cwsinfo.loginCode = LOGINCODE;

        cws.setOnTaskCompleted(

            new cJsonAction.OnTaskCompleted() {
                public void TaskCompleted(cJsonAction.cInfo info, cJsonAction.ResultCode rCode, Object resultado){

                    // A null result shows the invalid-code toast whatever the result code is.
                    if (resultado != null)
                    {

                        // Every failure code ends in a toast; only ErrorLimitActivations and
                        // ErrorAlreadyLicensed get the "already used" text, all the others share
                        // the invalid-code text.
                        switch (rCode){

                            case Error:
                                ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                break;
                            case InvalidUsrPwd:
                                ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                break;
                            case Timeout:
                                ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                break;
                            case ErrorNoLicense:
                                ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                break;
                            case ErrorLimitActivations:
                                ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                                break;
                            case ErrorAlreadyLicensed:
                                ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                                break;
                            case Successful:

                                try {

                                    // The activation code is decrypted with cCrypt and parsed; a
                                    // NoSuchAlgorithmException from decryption lands in the catch
                                    // below and shows the invalid-code toast, while a parse that
                                    // yields null takes the else branch with the same toast.
                                    String ACODEUNCRY = (new cCrypt()).Decrypt(((cStructs.Data)resultado).activationCode);

                                    cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);

                                    if (AD != null) {

                                        // Compares against the license and key carried in the
                                        // returned info, so both must match what was sent; a
                                        // mismatch shows the license-type mismatch toast and stops
                                        // here.
                                        if (pBasics.isEquals(AD.license, info.license) && pBasics.isEquals(AD.hardwareKey, info.hKey)) {

                                            // Classifies the license from the parsed activation;
                                            // only SAAS and INICIAL go through the date checks
                                            // below, all other kinds go straight to FetchLicense.
                                            switch (cLicenseManager.getLicensePersistence(AD.license)) {

                                                case SAAS:
                                                case INICIAL:

                                                    // An activation already recorded never proceeds: if
                                                    // its end date has passed, for example an end date
                                                    // in an earlier year, the user is told there is no
                                                    // activation for today, otherwise that none is
                                                    // pending; both cases return without FetchLicense.
                                                    if (cLicenseManager.isAlreadyInserted(AD.license, AD.hardwareKey, AD.since, AD.until)) {
                                                        if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date()) < 0) {
                                                            ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
                                                            return ;
                                                        }
                                                        ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString("No hay activaciones pendientes."));
                                                        return ;
                                                    }

                                                    // A new activation whose end date is already before
                                                    // the current device time is refused, with a hint
                                                    // that the system date may be wrong.
                                                    if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date()) < 0) {
                                                        ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
                                                        return ;
                                                    }

                                                    break;
                                                default:
                                                    break;
                                            }

                                            // Passes the encrypted code as received, not the
                                            // decrypted text, because FetchLicense sends and
                                            // stores it as is and OnRegisterComplete decrypts it
                                            // again.
                                            FetchLicense(((cStructs.Data)resultado).activationCode);

                                        }
                                        else {
                                            ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
                                        }
                                    }
                                    else {
                                        ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                    }

                                } catch (NoSuchAlgorithmException e) {
                                    ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                }

                                break;
                            default:
                                ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                break;
                        }

                    }
                    else {
                        ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                    }
                }
            }

        );
        cws.execute(cwsinfo);
    }
    /**
     * Confirms the activation with the FetchLicense operation, sending the license, hardware key,
     * activation code and login code; on Successful it repeats the same decryption, match and date
     * checks as PreFetchLicense before persisting the license and calling OnRegisterComplete.
     */
    protected void FetchLicense(String ActivationKey) {

        cJsonAction cws = new cJsonAction();
        cws.theContext = getContext();
        cJsonAction.cInfo cwsinfo = cws.new cInfo();


        cwsinfo.operation = cJsonAction.LicenseOperation.FetchLicense;

        String LL = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HH = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        if (LL != null) { LL = LL.trim(); GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LL); }
        if (HH != null) { HH = HH.trim(); GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HH); }

        // Final copies let the anonymous callback capture the values; the callback stores these
        // captured values, not whatever the fields hold when the reply arrives.
        final String kk = LL, hh = HH, aa = ActivationKey;

        // The activation key is shown in Edit_Contraclave before the request is sent and stays
        // there even if the request fails.
        GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").SetCurrentValue(ActivationKey);

        cwsinfo.license = kk;
        cwsinfo.hKey = hh;
        cwsinfo.activation = aa;
        cwsinfo.loginCode = LOGINCODE;

        cws.setOnTaskCompleted(

                new cJsonAction.OnTaskCompleted() {

                    public void TaskCompleted(cJsonAction.cInfo info, cJsonAction.ResultCode rCode, Object resultado){

                        if (resultado != null)
                        {

                            switch (rCode){

                                case Error:
                                    ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                    break;
                                case InvalidUsrPwd:
                                    ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                    break;
                                case Timeout:
                                    ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                    break;
                                case ErrorNoLicense:
                                    ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                    break;
                                // Both activation-limit codes share the "already used" toast
                                // through the fall-through.
                                case ErrorLimitActivations:
                                case ErrorAlreadyLicensed:
                                    ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
                                    break;
                                case Successful:

                                    try {

                                        String ACODEUNCRY = (new cCrypt()).Decrypt(((cStructs.Data)resultado).activationCode);

                                        cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);

                                        if (AD != null){

                                            if (pBasics.isEquals(AD.license, info.license) && pBasics.isEquals(AD.hardwareKey, info.hKey)) {

                                                switch (cLicenseManager.getLicensePersistence(AD.license)) {

                                                    case SAAS:
                                                    case INICIAL:

                                                        if (cLicenseManager.isAlreadyInserted(AD.license, AD.hardwareKey, AD.since, AD.until)) {
                                                            if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date()) < 0) {
                                                                ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
                                                                return ;
                                                            }
                                                            ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString("No hay activaciones pendientes."));
                                                            return ;
                                                        }

                                                        if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date()) < 0) {
                                                            ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
                                                            return ;
                                                        }

                                                        break;
                                                    default:
                                                        break;
                                                }

                                                // Persists the activation under the "licensedef"
                                                // preferences: LICENSED, LICENSE, HARDWAREID and
                                                // KEY. LoadSelection reads LICENSE back to refill
                                                // the license field and CanClose rewrites LICENSED;
                                                // commit writes synchronously before the flags
                                                // change.
                                                SharedPreferences SP = context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor EDT = SP.edit();
                                                EDT.putBoolean("LICENSED", true);
                                                EDT.putString("LICENSE", kk);
                                                EDT.putString("HARDWAREID", hh);
                                                EDT.putString("KEY", aa);
                                                EDT.commit();

                                                // These static flags are what LoadSelection, OACCL
                                                // and CanClose test, so they must change together
                                                // with the stored preferences.
                                                cMain.isDemo = false;
                                                cMain.isLicensed = true;

                                                cLicenseManager.addActivationInfo(kk, hh, aa);

                                                ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.SIODROID_ha_sido_licenciado_correctamente_));

                                                // Receives the encrypted activation key;
                                                // OnRegisterComplete decrypts it again to read the
                                                // end date.
                                                OnRegisterComplete(aa);

                                            }
                                            else {
                                                ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
                                            }

                                        }
                                        else {
                                            ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                        }

                                    } catch (NoSuchAlgorithmException e) {
                                        ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                    }

                                    break;
                                default:
                                    ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                                    break;
                            }

                        }
                        else {
                            ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
                        }

                    }

                }

        );
        cws.execute(cwsinfo);
    }

    /**
     * Activates without a server: the typed key is decrypted and parsed, and its license must
     * equal the trimmed license field while the hardware field must start with the parsed hardware
     * key. For example a field of "123456789" and a parsed key of "12345" pass. No end-date checks
     * run on this path.
     */
    protected void FetchLicenseOffLine(String ActivationKey) {

        String LL = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
        String HH = (String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

        if (LL != null) { LL = LL.trim(); GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LL); }
        if (HH != null) { HH = HH.trim(); GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HH); }


        final String kk = LL, hh = HH, aa = ActivationKey;

        cCrypt cc = new cCrypt();

        try {

            String ACODEUNCRY = cc.Decrypt(aa);

            cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);

            if (AD != null){

                // Unlike the online path, the hardware key is matched as a prefix; when the parsed
                // key is non-null but either test fails, no message is shown and nothing is
                // stored.
                if (pBasics.isEquals(AD.license,kk) && hh.startsWith(AD.hardwareKey)) {

                    // Stores the same four preference keys and flags as FetchLicense, so the rest
                    // of the page cannot tell an offline activation from an online one.
                    SharedPreferences SP = context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
                    SharedPreferences.Editor EDT = SP.edit();
                    EDT.putBoolean("LICENSED", true);
                    EDT.putString("LICENSE", kk);
                    EDT.putString("HARDWAREID", hh);
                    EDT.putString("KEY", aa);
                    EDT.commit();

                    cMain.isDemo = false;
                    cMain.isLicensed = true;

                    cLicenseManager.addActivationInfo(kk, hh, aa);

                    ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.SIODROID_ha_sido_licenciado_correctamente_));

                    OnRegisterComplete(aa);

                }

            }
            else {
                ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
            }

        } catch (NoSuchAlgorithmException e) {

            ((cSiodroidActivity) getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
        }

    }

	
	/**
	 * These hooks are left empty: the page has no actions, data connection, filter bar, toolbar or
	 * footer, and all of its controls come from CreateFields.
	 */
	@Override
	public void CreateActions(){

	}
	@Override
	public void CreateDataConnection(){

	}
    @Override
    public void CreateFilterBar(){

    }
    @Override
    public void CreateToolBar(){

    }
	@Override
	public void CreateFooterBar(){

	}

    /**
     * Empty hook, called first in ViewInitialized before LoadSelection.
     */
    protected void CreateValores(){

    }
    protected String ValorAnterior = ""; 

    /**
     * Returns true only when the decrypted activation's end date is exactly "2999-12-31 23:59:59";
     * a NoSuchAlgorithmException or a parse that yields null leaves the result false.
     */
    private boolean getIndefinida(String ACODE){

        boolean result = false;

        try {

            String ACODEUNCRY = (new cCrypt()).Decrypt(ACODE);

            cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);

            if (AD != null){

                result = pBasics.isEquals(AD.until, "2999-12-31 23:59:59");
            }

        } catch (NoSuchAlgorithmException e) {
        }


        return result;
    }

    /**
     * Decrypts and parses the activation and converts its end date; only NoSuchAlgorithmException
     * is caught, and in that case the date built from "1900-01-01 00:00:00" is returned.
     */
    private Date getUntilDate(String ACODE){

        Date result = null;

        try {

            String ACODEUNCRY = (new cCrypt()).Decrypt(ACODE);

            cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);
            result = cLicenseManager.convertToDateTime(AD.until);

        } catch (NoSuchAlgorithmException e) {
            result = cLicenseManager.convertToDateTime("1900-01-01 00:00:00");
        }


        return result;
    }

    /**
     * Tells the user how long the new license lasts, based on the current persistence kind, then
     * notifies the Belgium listener when it applies, and for a SIODROIDSERVER license asks the
     * user to accept an application restart.
     */
    void OnRegisterComplete(String ACODE){

        switch (cLicenseManager.getLicensePersistence()) {

            // SAAS and EXPIRATION always show an end date taken from the activation key itself.
            case SAAS:
            case EXPIRATION:

                final Date UNTIL = this.getUntilDate(ACODE);

                cCommon.ShowAbstractMessage(this.context
                        , pEnum.MensajeKind.Information
                        , cCommon.getLanguageString("La licencia estará activa hasta el") + " " + UNTIL.toLocaleString()
                        , "");;

                break;

            // INICIAL distinguishes the exact end date checked by getIndefinida, shown as
            // permanent, from any other date, shown with toLocaleString.
            case INICIAL:

                if (getIndefinida(ACODE)) {

                    cCommon.ShowAbstractMessage(this.context
                            , pEnum.MensajeKind.Information
                            , cCommon.getLanguageString("La licencia estará activa permanentemente.")
                            , "");;
                }
                else {

                    final Date UNTIL1 = this.getUntilDate(ACODE);

                    cCommon.ShowAbstractMessage(this.context
                            , pEnum.MensajeKind.Information
                            , cCommon.getLanguageString("La licencia estará activa hasta el") + " " + UNTIL1.toLocaleString()
                            , "");
                }

                break;

            // Other persistence kinds show no end-date message, but the listener and restart steps
            // below still run.
            default:
                break;
        }

        if (cCommon.IsRegionBelgica() && onLicenseCompletedListener != null)
            onLicenseCompletedListener.onLicensedOnBelgiumRegion(this);

        // The restart happens only inside the message callback, so the application is restarted
        // through the cMain application object after the user acknowledges the message.
        if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER){

            pMessage.ShowMessage(this.context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.El_programa_se_reiniciara),
                    pEnum.MensajeKind.Information,
                    new pMessage.OnMessageCallback() {

                        @Override
                        public void MessageCallback() {
                            ((cMain) context.getApplicationContext()).RestartApp(ActivityForm);
                        }});
        }
    }

    /**
     * Wires OACCL to the demo switch so toggling it reruns the enablement logic, sets the switch
     * to "D" in demo mode or to "L" and read-only otherwise, and for a licensed app disables the
     * switch and refills the license field from the stored preferences.
     */
    private void LoadSelection(){

        ((gsAbstractEditSwitch)GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").getComponentReference()).setOnControlClickListener(OACCL);

        if (cMain.isDemo){
            GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").SetCurrentValue("D");
        }else{
            GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").SetCurrentValue("L");
            GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").setEditorReadOnly(true);
        }

        if (cMain.isLicensed) {

            ((gsAbstractEditSwitch)GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").getComponentReference()).setEnabled(false);

            SharedPreferences SP = context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
            // Falls back to an empty string when no license has been stored yet.
            String CADE = SP.getString("LICENSE", "");
            GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(CADE);
        }


        // Runs the enablement logic right away so the controls are set before the identity
        // callback arrives; that callback runs it again once IsConnected is known.
        OACCL.onClick(null,null);
    }

    private Boolean SaveSelection(){
        return true;
    }

    /**
     * Decides whether the page may close: demo mode stores LICENSED as false, clears the licensed
     * flag and allows it; a non-demo, unlicensed state shows an alert and refuses; a licensed
     * state stores LICENSED as true, clears the demo flag and allows it.
     */
    @Override
    public Boolean CanClose(){
        Boolean rr;

        final String DEMO = "D";

        if (pBasics.isEquals((String) GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").GetCurrentValue(), DEMO)) {
            SharedPreferences SP = context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
            SharedPreferences.Editor EDT = SP.edit();
            EDT.putBoolean("LICENSED", false);
            EDT.commit();

            cMain.isDemo = true;
            cMain.isLicensed = false;

            rr = true;
        }
        else {

            // Choosing a license instead of demo without completing activation is the one case
            // that keeps the page open.
            if (!cMain.isLicensed) {
                gsAbstractMessage TheMensaje = new gsAbstractMessage(context);
                TheMensaje.setKind(pEnum.MensajeKind.Alert);
                TheMensaje.setMessage(cCommon.getLanguageString(R.string.ParaPoderContinuar));
                TheMensaje.setExtendedInfo("");
                TheMensaje.Run();

                rr = false;
            }
            else {

                SharedPreferences SP = context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
                SharedPreferences.Editor EDT = SP.edit();
                EDT.putBoolean("LICENSED", true);
                EDT.commit();

                cMain.isDemo = false;

                rr = true;
            }

        }
        return rr;
    }

    /**
     * Installed in the constructor as the alternative data-action handler; the switch has only a
     * default branch, so it returns false for every action.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener() {

        @Override
        public Boolean OnDataActionExecute(gsAction action) {

            Boolean rr = false;

            switch (action.getAction()) {

                default:
                    break;
            }

            return rr;
        }

    };
    /**
     * Queries the license content provider and reads rows of Pref and Value columns for version,
     * status and licensed, then reports one of four outcomes in a long toast; a null cursor
     * reports that the licenser was not found.
     */
    public void DataProviderCheck(){

        Uri LICENSE_PROVIDER = Uri.parse("content://com.zenvatix.siodroid.marketlicense.providers.dataprovider/license");

        Cursor                  crs = context.getContentResolver()
                .query(LICENSE_PROVIDER,
                null,
                null,
                null,
                null);

        if (crs != null) {
            // The loop below stops as soon as the cursor is after the last row, so an empty result
            // reaches the reporting branch with all three flags false and reports not licensed.
            crs.moveToFirst();

            String V;
            boolean dpIsRunning = false;
            boolean dpIsError = false;
            boolean dpIsLicensed = false;

            while (crs.isAfterLast() == false) {

                if (pBasics.isEquals("version", crs.getString(crs.getColumnIndex("Pref")))) {

                    V = crs.getString(crs.getColumnIndex("Value"));
                    // The parsed version is discarded; a non-empty value that is not a whole
                    // number makes Integer.parseInt throw NumberFormatException out of this
                    // method.
                    if (pBasics.isNotNullAndEmpty(V))
                        Integer.parseInt(V);

                }

                if (pBasics.isEquals("status", crs.getString(crs.getColumnIndex("Pref")))) {
                    V = crs.getString(crs.getColumnIndex("Value"));

                    if (pBasics.isEquals("Running", V))
                        dpIsRunning = true;

                    if (pBasics.isEquals("Error", V))
                        dpIsError = true;
                }

                if (pBasics.isEquals("licensed", crs.getString(crs.getColumnIndex("Pref")))) {
                    V = crs.getString(crs.getColumnIndex("Value"));

                    // Later rows override earlier ones: "True" followed by "False" ends as not
                    // licensed, and any other value leaves the flag as it was.
                    if (pBasics.isEquals("True", V))
                        dpIsLicensed = true;

                    if (pBasics.isEquals("False", V))
                        dpIsLicensed = false;
                }

                crs.moveToNext();

            }

            // Running takes precedence over Error, and Error over the licensed value, so a status
            // of Running hides the licensed result entirely.
            if (dpIsRunning) {
                Toast.makeText(context, "LICENSER STARTED TESTING CONSISTENCY", Toast.LENGTH_LONG).show();
            } else {
                if (dpIsError) {
                    Toast.makeText(context, "LICENSER RETURN ERROR TESTING LICENSE CONSISTENCY", Toast.LENGTH_LONG).show();
                }
                else {
                    if (dpIsLicensed) {
                        Toast.makeText(context, "LICENSER RETURN SIODROID IS LICENSED", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(context, "LICENSER RETURN SIODROID IS NOT LICENSED", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        else {
            Toast.makeText(context, "LICENSER NOT FOUND", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stays null unless set through setOnLicenseCompletedListener; OnRegisterComplete checks for
     * null before calling it.
     */
    public OnLicenseCompletedListener onLicenseCompletedListener = null;

    public void setOnLicenseCompletedListener(OnLicenseCompletedListener listener) {
        onLicenseCompletedListener = listener;
    }

    /**
     * Holds the layout returned by the inflater in InstantiatePage until Close empties it and sets
     * it back to null.
     */
    private LinearLayout TMP;

    /**
     * IsConnected stays false until the identity callback reports Successful; it selects between
     * the online and offline licensing paths and decides whether the registration key field is
     * editable.
     */
    protected boolean IsConnected = false;
    /**
     * Filled only by a successful identity check and sent with both online license requests; any
     * other identity result resets it to an empty string.
     */
    protected String LOGINCODE = "";
}
