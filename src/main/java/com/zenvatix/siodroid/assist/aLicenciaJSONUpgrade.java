/*
 * Runs a page that activates or upgrades the app license. It builds a form holding the current
 * license, a new license code, a hardware key derived from the device UUID, and an activation key.
 * ViewInitialized fills the hardware key, then AdquireLicenseIfNecessary loads the serial license
 * and probes the license server with cJsonIdentity, which sets the shared IsConnected and
 * LOGINCODE fields. The button calls InitiateLicensingProcess, which takes either the online chain
 * PreFetchLicense then FetchLicense, or the local check FetchLicenseOffLine. Both paths end by
 * writing the licensedef preferences, setting the cMain flags and calling OnRegisterComplete,
 * while OACCL is re-run after state changes to enable or disable the controls.
 */
package com.zenvatix.siodroid.assist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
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
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;
import com.zenvatix.siobase.gateway.gsAbstractEditButton;
import com.zenvatix.siobase.gateway.gsAbstractEditGridView;
import com.zenvatix.siobase.gateway.gsAbstractEditLabel;
import com.zenvatix.siobase.gateway.gsAbstractEditText;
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
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * A gsGenericData page whose controls all sit in the data view "main". Every method finds them by
 * name with EditorCollectionFindByName, so renaming a control in CreateFields means changing each
 * of those string lookups too.
 */
public class aLicenciaJSONUpgrade extends gsGenericData{
	
	/**
	 * Callbacks to the host. onLicenseActionAborted fires when the user declines to retry a failed
	 * serial license load. onLicensedOnBelgiumRegion fires after a registration when cCommon
	 * reports the Belgian region.
	 */
	public interface OnLicenseCompletedListener {
		// Aborted action
		public void onLicenseActionAborted();
		// Licensed on belgian region
		public void onLicensedOnBelgiumRegion(Object dataPage);
	}
	
	/**
	 * The view returned by inflate in InstantiatePage. Because inflate is given a non-null root,
	 * Android attaches the layout to that root and returns the root itself, so this holds the
	 * parent passed to the constructor, not the assistpage layout.
	 */
	private LinearLayout TMP;

	// Actions
	protected gsAbstractEditGridView eGV;
	protected String ValorAnterior="";
	/**
	 * Set only by the cJsonIdentity callback. It decides whether InitiateLicensingProcess goes
	 * online or offline, and whether OACCL lets the user type into Edit_Contraclave (only while
	 * this is false).
	 */
	protected boolean IsConnected=false;
	/**
	 * Login code returned by a successful identity call and sent with every prefetch and fetch
	 * request. It is reset to the empty string when the server is unreachable.
	 */
	protected String LOGINCODE="";
	
	/**
	 * Attached to Btn_ in CreateFields, so pressing the main button starts
	 * InitiateLicensingProcess with whatever the fields hold at that moment.
	 */
	gsEditor.OnEditorControlClickListener OCCL_LICENSEKIND=new gsEditor.OnEditorControlClickListener(){

		@Override
		public void onClick(Object sender, gsEditor editor) {
			InitiateLicensingProcess();
		}
		
	};

	/**
	 * Opens the activation history as a separate unbound card under the same window parent,
	 * building its "main" layout immediately.
	 */
	gsEditor.OnEditorControlClickListener OCCL_LICENSEKIND_HISTORIAL=new gsEditor.OnEditorControlClickListener(){

		@Override
		public void onClick(Object sender, gsEditor editor) {
			aLicenciasJSONHistorial cIF_I=new aLicenciasJSONHistorial(getWindowParent(), context);
			cIF_I.setCardCaption(cCommon.getLanguageString("Detalle Activaciones"));
			cIF_I.setCardKind(pEnum.CardKind.Unbound);
			cIF_I.setCardParent(getWindowParent());
			cIF_I.CreateLayout("main");		
		}
	};
	
	/**
	 * Recomputes which controls are enabled from the Switch_Demo value, cMain.isLicensed,
	 * IsConnected and the current license persistence. It ignores sender and editor, which is why
	 * other methods call it as onClick(null, null) to refresh the form. Any exception during the
	 * lookups or casts is caught and dropped, leaving the controls as they were.
	 */
	gsAbstractEditBaseControl.OnAbstractControlClickListener OACCL=new gsAbstractEditBaseControl.OnAbstractControlClickListener(){

		@Override
		public void onClick(Object sender,
				gsEditor editor) {

			try {
			    // In demo mode ("D") every input and the button are disabled, whatever the license
			    // state.
			    if (pBasics.isEquals((String)GetDataViewFindById("main").EditorCollectionFindByName("Switch_Demo").GetCurrentValue(),"D")){
		    		((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(false);
		    		((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
					((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);
					((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
			    } else {
				    // Not yet licensed: the new license code is editable, while the hardware key
				    // always stays read-only because ViewInitialized computes it.
				    if (!cMain.isLicensed){
			    		((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(true);
			    		((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
			    		// The activation key is typed by hand only when the server is unreachable.
			    		// Online, FetchLicense fills it from the server reply.
			    		if (IsConnected==false){
			    			((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(true);
			    		} else {
			    			((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);
			    		} 
			    		((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
				    	
				    } else {
			    		((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference()).setEnabled(false);
			    		((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference()).setEnabled(false);
			    		((gsAbstractEditText)GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference()).setEnabled(false);

			    		// Según la persistencia de la licencia actual
			    		switch (cLicenseManager.getLicensePersistence()) {
							// SAAS licenses can be renewed, so the button stays enabled with a
							// renew caption, history is shown, and the label shows the end date
							// from getMontlyUntilDate.
							case SAAS:
					    		Date UNTIL=cLicenseManager.getMontlyUntilDate();
					    		((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setCaption(cCommon.getLanguageString("Renovar"));
					    		((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
					    		((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
					    		((gsAbstractEditLabel)GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + UNTIL.toLocaleString());
								break;
							// INICIAL licenses are handled like SAAS, except that a perpetual
							// license shows a no-end text instead of a date.
							case INICIAL:
					    		Date UNTIL2=cLicenseManager.getMontlyUntilDate();
					    		((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setCaption(cCommon.getLanguageString("Renovar"));
					    		((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
					    		((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
					    		// Only the label text depends on this check. UNTIL2 is still read
					    		// beforehand in either case.
					    		if (cLicenseManager.isLicensePerpetual()){
						    		((gsAbstractEditLabel)GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa indefinidamente"));
					    		} else {
						    		((gsAbstractEditLabel)GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + UNTIL2.toLocaleString());
					    		}
								break;
							// EXPIRATION licenses cannot be renewed from here: the button is
							// disabled, but history and the end date stay visible.
							case EXPIRATION:
					    		Date UNTIL3=cLicenseManager.getMontlyUntilDate();
					    		((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
					    		((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
					    		((gsAbstractEditLabel)GetDataViewFindById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...") + " " + UNTIL3.toLocaleString());
								break;
							// Any other persistence disables the button and hides the history
							// button, and leaves Label_Until unchanged.
							default:
					    		((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);
					    		((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(false);
								break;
							}
				    }
			     }
			}
			catch(Exception ee) {
				
			}
		}};

	/**
	 * Optional host listener, null until setOnLicenseCompletedListener is called. Each use checks
	 * for null first, so leaving it unset only skips the callbacks.
	 */
	public OnLicenseCompletedListener onLicenseCompletedListener = null;
	
	
	/**
	 * theParent must be a LinearLayout, since InstantiatePage casts it. form supplies the help
	 * texts, the menu and the activity used later for clipboard access and restart.
	 */
	public aLicenciaJSONUpgrade(Object theParent, Context theContext, cSiodroidActivity form) {
		super(null);
		// The context is stored before InstantiatePage because inflation uses context to get the
		// LayoutInflater.
		context=theContext;
		
		// Añadir claves
		Claves.add("Codigo");

    	// Inflates the page into the parent and sets viewRoot, which must exist before the grid
    	// layer is added below.
    	InstantiatePage((LinearLayout)theParent,R.string.Actualizacion_de_la_licencia);

		gsGenericDataKind=pEnum.gsGenericDataKindEnum.Grid;
		
		//HELP
		form.setHelpCaption(R.string.Ayuda___Actualizacion_de_la_licencia);
		form.setHelpMessage(R.string.HELPACTUALIZADROID);
		
		// PageLayout is switched to Manual after the layer is added. The previous value is kept in
		// the local layout but not used afterwards.
		AddLayer(false, -1, true);	
		pEnum.pageLayout layout=PageLayout;
		PageLayout=pEnum.pageLayout.Manual;

		ActivityMenu=form.ActivityMenu;
		ActivityForm=form;

		// Instance field initializers have already run by this point, so ODAEL_MODULE is non-null
		// when it is registered.
		setOnDataActionAlternative(ODAEL_MODULE);
	}
	
	/**
	 * Inflates assistpage into root, points viewRoot at its body, and writes the localized caption
	 * both into the header text, in bold, and as the card caption.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption){
		
		//	Instantiate layout
		TMP=(LinearLayout) ( (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage, root);
		// TMP is the root (see the field note), so this search finds the body view among the
		// root's descendants.
		viewRoot=(RelativeLayout)TMP.findViewById(R.id.assistpagebody);		
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
		
		//	Set the page caption
		setCardCaption(cCommon.getLanguageString(idcaption));
	}
		
	/**
	 * Base cleanup runs first. Then every child of TMP, which is the host parent, is removed and
	 * TMP is cleared, so calling Close again skips this block.
	 */
	@Override
	public void Close(){
		super.Close();
		// The null check makes repeated Close calls harmless.
		if (TMP!=null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP=null;
		}
	}

	/**
	 * Order matters here: the controls are loaded and refreshed, the hardware key is filled, the
	 * button is disabled, and only then does the asynchronous license load start, whose callback
	 * enables the button again.
	 */
	@SuppressLint("NewApi")
	@Override
	public void ViewInitialized(){
		
		// Create and load the select values
		CreateValores();
		
		// Load the edit values
		LoadSelection();
		
		// Proporcionamos clave numérica
		pUniqueID uni=new pUniqueID(getContext());
		// The first call's result is discarded. The key is built from the two further calls, which
		// are assumed to return the same UUID.
		uni.getDeviceUuid();
		// Each half of the 128-bit UUID is made non-negative and written in decimal, then the two
		// strings are concatenated. For example, most bits -42 and least bits 7 give "42" + "7" =
		// "427". Math.abs leaves Long.MIN_VALUE negative, so that one value would keep its minus
		// sign.
		String A1=String.valueOf(Math.abs(uni.getDeviceUuid().getMostSignificantBits()));
		String A2=String.valueOf(Math.abs(uni.getDeviceUuid().getLeastSignificantBits()));
		String A3=A1+A2;
		// The hardware key shown to the user is also the hKey sent to the server and the value
		// that FetchLicenseOffLine matches against the decrypted activation.
		GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(A3);

		// Copiamos al Clipboard
		if (Build.VERSION.SDK_INT<11){
			// Below API 11 only the older android.text.ClipboardManager exists, so the key is
			// copied through its setText.
			@SuppressWarnings("deprecation")
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager)ActivityForm.getSystemService(Context.CLIPBOARD_SERVICE); 
			clipboard.setText(A3); 
		}else{
			// From API 11 the key goes onto the clipboard as a plain-text ClipData labelled with a
			// fixed tag.
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager)ActivityForm.getSystemService(Context.CLIPBOARD_SERVICE); 
			android.content.ClipData clip = android.content.ClipData.newPlainText("Hardware KEY", A3);
			clipboard.setPrimaryClip(clip); 
		}
		
		// Deshabilitamos el botón de registro
		((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(false);

		//Adquirir la licencia
		AdquireLicenseIfNecessary();

	}
	
	/**
	 * Loads the serial license through cLicenseManager, then checks whether the license server can
	 * be reached. It retries itself each time the user confirms the error dialog, so a persistent
	 * failure can loop as long as the user keeps choosing OK.
	 */
	protected void AdquireLicenseIfNecessary() {
		
		cLicenseManager.AdquireLiceseFromSerial(new cLicenseManager.OnLicenseAdquired() {
			
			@Override
			public void AdquiredEvent(cLicenseManager.LicenseAdquiredResult result) {
				// Any result other than Error counts as success here, including results that
				// report no license.
				if (result!=cLicenseManager.LicenseAdquiredResult.Error){
					
					// The component may not exist yet, so the null check avoids a cast failure
					// when the callback runs before the view is built.
					if (GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference() != null) {
						((gsAbstractEditButton)GetDataViewFindById("main").EditorCollectionFindByName("Btn_").getComponentReference()).setEnabled(true);
					}
					cJsonIdentity IDENTITY;
					cJsonIdentity.cInfo IDENTITYINFO;

			        // Register
			        IDENTITY=new cJsonIdentity();
			        IDENTITY.theContext=getContext();
			        // cInfo is an inner class, so it has to be created through the identity
			        // instance.
			        IDENTITYINFO=IDENTITY.new cInfo();
			        
			        // The identity call is asynchronous. IsConnected and LOGINCODE change only
			        // when this callback runs, so a press on the button before then takes the
			        // offline path.
			        IDENTITY.setOnTaskCompleted(new cJsonIdentity.OnTaskCompleted(){
			    		@Override
						public void TaskCompleted(cJsonIdentity.cInfo info, cJsonIdentity.ResultCode rCode, Object resultado){
			    			switch(rCode){
			    			case Successful:
			    				// On success the result is cast to cStructs.Data, and its
			    				// loginCode is reused by every later request from this page.
			    				LOGINCODE=((cStructs.Data)resultado).loginCode;
			    				((cSiodroidActivity)getContext()).ShowToast(context,cCommon.getLanguageString(R.string.Servidor_de_licencias_accesible));
			    				IsConnected=true;
			    				break;
			    			default:
				    			// Clearing the code on failure keeps a value from an earlier
				    			// successful probe out of later requests.
				    			LOGINCODE="";
			    				((cSiodroidActivity)getContext()).ShowToast(context,cCommon.getLanguageString(R.string.Servidor_de_licencias_inaccesible));
			    				IsConnected=false;
			    				break;
			    			}
			    			
			    			// Refreshes the controls so Edit_Contraclave reflects the new
			    			// connection state.
			    			OACCL.onClick(null,null);
			    		}
			        });			        
			        // Ejecutamos
			        IDENTITY.execute(IDENTITYINFO);
				} else{
					// A non-modal question lets the user retry or give up. Answering OK restarts
					// this whole method, including a fresh identity probe.
					pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ERROR_RETRIEVING_CURRENT_SERIAL_LICENSE), getContext(), new pQuestion.OnDialogResult() {
						@Override
						public void onResult(Object sender, pQuestion.DialogResult resultado) {
							if (resultado == pQuestion.DialogResult.OK){
								AdquireLicenseIfNecessary();
							} else {
								// Any non-OK answer is treated as abort, and the host is told only
								// if it registered a listener.
								if (onLicenseCompletedListener != null) {
									onLicenseCompletedListener.onLicenseActionAborted();
								}
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Declares the page controls in "main", with their positions, sizes and localized captions.
	 * Every name used here must match the later EditorCollectionFindByName lookups.
	 */
	@Override
	public void CreateFields(){

    	// Crear los controles
		EditorAdd("main",pEnum.EditorKindEnum.Label,"Lbl_",null,50,90,-1,-2,cCommon.getLanguageString(R.string.TextoActualizar),null,true,"",0);
		// Holds the currently installed license. LoadSelection fills it, and it is sent as
		// oldLicense in upgrade requests.
		EditorAdd("main",pEnum.EditorKindEnum.Edit,"Edit_Licencia_Original",null,50,95,380,65,cCommon.getLanguageString(R.string.Numero_de_licencia_original),null,false,"",0);
		EditorAdd("main",pEnum.EditorKindEnum.Edit,"Edit_Licencia",null,50,100,380,65,cCommon.getLanguageString(R.string.Numero_de_licencia_de_actualizacion),null,false,"",0);
		// Filled in code by ViewInitialized rather than typed by the user.
		EditorAdd("main",pEnum.EditorKindEnum.Edit,"Edit_Hardware",null,50,110,-1,-2,cCommon.getLanguageString(R.string.Clave_del_Equipo_),null,true,"",0);
		// The activation key. The user types it when offline, and FetchLicense writes it when
		// online.
		EditorAdd("main",pEnum.EditorKindEnum.Edit,"Edit_Contraclave",null,50,120,300,65,cCommon.getLanguageString(R.string.Clave_de_Registro_),null,false,"",0);
    	EditorAdd("main",pEnum.EditorKindEnum.Button,"Btn_",null,50,140,-2,65,cCommon.getLanguageString(R.string.Actualizar),null,false,"",0);
    	
    	// Editores r/w or r/o
    	GetDataViewFindById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");
    	// The original license is read-only because it must reflect what is stored in the
    	// licensedef preferences.
    	GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").setEditorReadOnly(true);

		// The main button is the only control wired here, and it starts the licensing process.
		GetDataViewFindById("main").EditorCollectionFindByName("Btn_").setOnControlClickListener(OCCL_LICENSEKIND);
    }

	/**
	 * Reads and trims the three text fields, writing the trimmed values back so later readers see
	 * the same strings. It rejects codes whose brand fails isBrandSuitable, then chooses the
	 * online or offline path from IsConnected.
	 */
	@SuppressWarnings("static-access")
	protected void InitiateLicensingProcess(){
		String OO=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").GetCurrentValue();
		String LL=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
		String HH=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

		// Trim everything
		if (OO!=null){OO=OO.trim(); GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").SetCurrentValue(OO);};
		// Trimming here matters because PreFetchLicense and FetchLicense write LICENSE back
		// untrimmed and use it as given.
		if (LL!=null){LL=LL.trim(); GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LL);};
		if (HH!=null){HH=HH.trim(); GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HH);};

		// The brand is taken from the new license code only. On failure a toast is shown and no
		// request is sent.
		if (!com.zenvatix.siobase.jsonlicense.cJsonAction.isBrandSuitable(cJsonAction.getLicenseBrand(LL))){
			((cSiodroidActivity)getContext()).ShowToast(context, cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
		} else {
			cJsonAction.getLicenseKindExtended(LL);
		    // Online, the server validates the code first. Offline, the typed activation key is
		    // decrypted and checked locally.
		    if (IsConnected == true) {
		    	
		    	// Prefetch the license
		    	PreFetchLicense(LL);
		    	
		    } else {
		        // Add to the device the activation code
		        FetchLicenseOffLine((String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").GetCurrentValue());
		    }			
		}
	}

	/**
	 * First request of the online chain: it asks the server for an activation for LICENSE,
	 * validates the decrypted reply against the request, and on success hands the still-encrypted
	 * activation code to FetchLicense.
	 */
	protected void PreFetchLicense(final String LICENSE){

		cJsonAction cws;
		cJsonAction.cInfo cwsinfo;

        cws=new cJsonAction();
        cws.theContext=getContext();
        cwsinfo=cws.new cInfo();
        
        // The three upgrade kinds use the update operations. Every other kind, including a final
        // license obtained from an upgrade, uses the plain license operations.
        switch (cLicenseManager.getLicenseKindExtended(LICENSE)) {
		case SiodroidOneToPro:
		case SiodroidOneToServer:
		case SiodroidProToServer:
	        cwsinfo.operation=cJsonAction.LicenseOperation.PrefetchUpdate;			
			break;
		default:
	        cwsinfo.operation=cJsonAction.LicenseOperation.PrefetchLicense;
			break;
		}
        
		String OO=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").GetCurrentValue();
		String HH=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

		// Trim everything
		if (OO!=null){OO=OO.trim(); GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").SetCurrentValue(OO);};
		// LICENSE is written back as given, since callers pass an already trimmed value.
		if (LICENSE!=null){GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LICENSE);};
		if (HH!=null){HH=HH.trim(); GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HH);};

		cwsinfo.license=LICENSE;
        cwsinfo.oldLicense=OO;
        cwsinfo.hKey=HH;
        // LOGINCODE is empty if the identity probe failed or has not finished yet.
        cwsinfo.loginCode=LOGINCODE;

        // The reply arrives asynchronously. Every branch ends in a toast or a call to
        // FetchLicense, so nothing changes in the saved license state at this stage.
        cws.setOnTaskCompleted(new cJsonAction.OnTaskCompleted(){
    		@Override
			public void TaskCompleted(cJsonAction.cInfo info, cJsonAction.ResultCode rCode, Object resultado){
    			// A null result is reported as an invalid code, whatever rCode says.
    			if (resultado!=null){
    				// The label lets the nested checks under Successful leave the outer switch
    				// directly with break resultSwitch.
    				resultSwitch:
    				switch(rCode){
	        		case Error:
	    				((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
	        			break;
        			case InvalidUsrPwd:
	        			((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
	        			break;
        			case Timeout:
	        			((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
	        			break;
        			case ErrorNoLicense:
	        			((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
	        			break;
        			case ErrorAlreadyLicensed:
    	        		((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
    	        		break;
        			case ErrorMissOldLicense:
    	        		((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_actual_no_localizado_Por_favor__contacte_con_su_distribuidor_));
    	        		break;
           			case ErrorOldLicenseAlreadyUpgraded:
    	        		((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_actual_ya_actualizado_Por_favor__contacte_con_su_distribuidor_));
    	        		break;
    	        	case ErrorLimitActivations:
	        			((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
	        			break;		        			        			        			
					// Success from the server is not taken at face value: the activation code is
					// decrypted and parsed, and must name the same license and hardware key that
					// were sent.
					case Successful:
						
						// Adquirimos la activación y la procesamos
						String ACODEUNCRY;
						try {
							// Decrypt can throw NoSuchAlgorithmException, which is caught below
							// and reported as an invalid code.
							ACODEUNCRY = new cCrypt().Decrypt(((cStructs.Data)resultado).activationCode);
							cJsonAction.ParseActivationKey AD=cJsonAction.getActivation(ACODEUNCRY);
							if (AD!=null){
								// Both comparisons are exact matches with the request fields,
								// unlike the prefix match used offline.
								if((pBasics.isEquals(AD.license, info.license)) && (pBasics.isEquals(AD.hardwareKey, info.hKey))){
									
									// Only SAAS and INICIAL activations get the duplicate and
									// expiry checks. Any other persistence goes straight on to the
									// fetch.
									switch (cLicenseManager.getLicensePersistence(AD.license)) {
									case SAAS:
									case INICIAL:
							        	// An activation whose license, hardware key and date range
							        	// are already stored is not fetched again. It is reported
							        	// either as expired or as having nothing pending.
							        	if (cLicenseManager.isAlreadyInserted(AD.license,AD.hardwareKey,AD.since,AD.until)){
							        		// El rango coincide con una licencia existente
							        		if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date())<0){
							        			// La activación ya ha caducado
							        			((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
							        			// Expired means the until date is before the current
							        			// time. For example, an until of yesterday gives
							        			// compareTo < 0, so this toast is shown and
							        			// FetchLicense is never called.
							        			break resultSwitch;
							        		}
							        		
							        		((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString("No hay activaciones pendientes."));
							        		// A stored activation that is still current also stops
							        		// here, so re-running the process does not add a
							        		// duplicate.
							        		break resultSwitch;
							        		
							        	} else {
							        		// La activación no puede haber caducado ya
							        		if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date())<0){
							        			((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
							        			break resultSwitch;
							        		}
							        	}			
									
									break;
							
									// Other persistence kinds go to the fetch without any date
									// checks.
									default:  // Cualquier otro tipo de licencia de usuario
										
										break;
									}
									
									// Invocar a fetch
									FetchLicense(LICENSE, ((cStructs.Data)resultado).activationCode);

									// Leaves the outer switch after handing off to FetchLicense,
									// so the mismatch toast below is not reached.
									break;
								}
		        				((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
		        				// Reached when the decrypted license or hardware key differs from
		        				// what was requested.
		        				break;
							}
	        			((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
	        			break;
						} catch (NoSuchAlgorithmException e) {
            				((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
		        			break;
						}
    				// Any other result code gets the generic invalid-code toast.
    				default:
	        			((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
	        			break;
    				}
    			} else {
        			((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
        			return;            				
    			}
    		}
        });
        // Ejecutar
        cws.execute(cwsinfo);
	}

	
	/**
	 * Second request of the online chain: it sends the same license and keys plus the activation
	 * code from PreFetchLicense, re-checks the reply the same way, and then either follows an
	 * upgrade to its final license or registers the license on the device.
	 */
	protected void FetchLicense(final String LICENSE, String ActivationKey){
		cJsonAction cws;
		cJsonAction.cInfo cwsinfo;

        cws=new cJsonAction();
        cws.theContext=getContext();
        cwsinfo=cws.new cInfo();
        
        // Mirrors PreFetchLicense: upgrade kinds send FetchUpdate, and every other kind sends
        // FetchLicense.
        switch (cLicenseManager.getLicenseKindExtended(LICENSE)) {
		case SiodroidOneToPro:
		case SiodroidOneToServer:
		case SiodroidProToServer:
	        cwsinfo.operation=cJsonAction.LicenseOperation.FetchUpdate;			
			break;
		default:
	        cwsinfo.operation=cJsonAction.LicenseOperation.FetchLicense;
			break;
		}
        
		String OO=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").GetCurrentValue();
		String HH=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

		// Trim everything
		if (OO!=null){OO=OO.trim(); GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").SetCurrentValue(OO);};
		if (LICENSE!=null){GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LICENSE);};
		if (HH!=null){HH=HH.trim(); GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HH);};

		final String LL=LICENSE;
		final String HK=HH;

		// Shows the activation key received from the prefetch in its field, so the user can see
		// it.
		GetDataViewFindById("main").EditorCollectionFindByName("Edit_Contraclave").SetCurrentValue(ActivationKey);
		
		cwsinfo.license=LL;
        cwsinfo.oldLicense=OO;
        cwsinfo.hKey=HK;
        // ActivationKey is the encrypted form. That same string is later stored under KEY and
        // passed to OnRegisterComplete, which decrypts it again.
        cwsinfo.activation=ActivationKey;
        cwsinfo.loginCode=LOGINCODE;

        cws.setOnTaskCompleted(new cJsonAction.OnTaskCompleted(){
    		@Override
			public void TaskCompleted(cJsonAction.cInfo info, cJsonAction.ResultCode rCode, Object resultado){
    			// A null result stops with the invalid-code toast and nothing is stored.
    			if (resultado!=null){
    				resultSwitch:
    				switch(rCode){
	        		case Error:
	    				((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
	        			break;
        			case InvalidUsrPwd:
	        			((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
	        			break;
        			case Timeout:
	        			((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
	        			break;
        			case ErrorNoLicense:
	        			((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
	        			break;
    	        	// Running out of activations and an already licensed code share one message
    	        	// here.
    	        	case ErrorLimitActivations:
        			case ErrorAlreadyLicensed:
    	        		((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
    	        		break;
        			case ErrorMissOldLicense:
    	        		((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_actual_no_localizado_Por_favor__contacte_con_su_distribuidor_));
    	        		break;
           			case ErrorOldLicenseAlreadyUpgraded:
    	        		((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_actual_ya_actualizado_Por_favor__contacte_con_su_distribuidor_));
    	        		break;
					case Successful:
						
						// Adquirimos la activación y la procesamos
						String ACODEUNCRY;
						try {
							ACODEUNCRY = new cCrypt().Decrypt(((cStructs.Data)resultado).activationCode);
							cJsonAction.ParseActivationKey AD=cJsonAction.getActivation(ACODEUNCRY);
							if (AD!=null){
								// The same exact license and hardware match as in the prefetch. A
								// mismatch ends processing before anything is saved.
								if((pBasics.isEquals(AD.license, info.license)) && (pBasics.isEquals(AD.hardwareKey, info.hKey))){
									
									// These checks repeat the prefetch ones, because the state may
									// have changed between the two requests.
									switch (cLicenseManager.getLicensePersistence(AD.license)) {
									case SAAS:
									case INICIAL:
							        	if (cLicenseManager.isAlreadyInserted(AD.license,AD.hardwareKey,AD.since,AD.until)){
							        		// El rango coincide con una licencia existente
							        		if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date())<0){
							        			// La activación ya ha caducado
							        			((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
							        			break resultSwitch;
							        		}
							        		
							        		((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString("No hay activaciones pendientes."));
							        		break resultSwitch;
							        		
							        	} else {
							        		// La activación no puede haber caducado ya
							        		if (cLicenseManager.convertToDateTime(AD.until).compareTo(new Date())<0){
							        			((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
							        			break resultSwitch;
							        		}
							        	}			
									
									// This break ends only the persistence switch, so control
									// continues to the license kind switch below.
									break;
							
									default:  // Cualquier otro tipo de licencia de usuario
										
										break;
									}
								} else {
		        					((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
		        					// This break ends the outer result switch, because the
		        					// persistence switch is already closed at this point.
		        					break;
								}
							} else {
		        				((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
		        				break;
							}
						} catch (NoSuchAlgorithmException e) {
							((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
		        			break;
						}
						
						// The kind comes from the code that was sent, not from the server reply.
						// For an upgrade, the reply's finalLicense starts a new prefetch, so an
						// upgrade costs two round trips before the final license is registered.
						// The default branch registers the final license only if its kind is not
						// one of the three upgrade kinds.
						switch (cLicenseManager.getLicenseKindExtended(LL)) {
						case SiodroidOneToPro:
						case SiodroidOneToServer:
						case SiodroidProToServer:
	        				// finalLicense is read without a null check and trimmed, because
	        				// PreFetchLicense expects a clean code.
	        				String NEWLICENSE=((cStructs.Data)resultado).finalLicense;
	        				NEWLICENSE=NEWLICENSE.trim();
	        				PreFetchLicense(NEWLICENSE);
							break;
						default:
	        				// Register
	        				SharedPreferences SP=context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
	        				SharedPreferences.Editor EDT=SP.edit();
	    					EDT.putBoolean("LICENSED", true);
	    					EDT.putString("LICENSE", LL);
	    					EDT.putString("HARDWAREID", HK);
	    					EDT.putString("KEY", ActivationKey);
	    					// commit writes synchronously, so the preferences are saved before the
	    					// cMain flags change.
	    					EDT.commit();
	    					
	    					// Assign to main
	    					cMain.isDemo=false;
	    					// The process-wide flags change at once. OACCL reads isLicensed the
	    					// next time it runs.
	    					cMain.isLicensed=true;
	    					
	    					// Store into the activations table in the db
	    	        		cLicenseManager.addActivationInfo(LL, HK, ActivationKey);
	    					
	    					// Launch the inserted license
	    	        		cLicenseManager.ForceLiceseForSerial(LL,new cLicenseManager.OnLicenseAdquired() {
								// The toast and the closing message run whatever result
								// ForceLiceseForSerial reports.
								@Override
								public void AdquiredEvent(cLicenseManager.LicenseAdquiredResult result) {
									((cSiodroidActivity)getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.SIODROID_ha_sido_actualizado_correctamente_));
									// Runs inside the callback, so the persistence and kind it
									// reads belong to the newly forced license.
									OnRegisterComplete(ActivationKey);
								}
							});
							break;

						}
						// Ends the Successful case after the kind switch.
						break;				
    				default:
	        			((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
	        			break;
    				}
    			} else {
        			((cSiodroidActivity)getContext()).ShowToast(getContext(),cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
        			return;            				
    			}
    		}
        });
        // Ejecutar
        cws.execute(cwsinfo);		
	}
	
	/**
	 * Offline path: it decrypts and parses the activation key typed by the user, and registers the
	 * license only if the key names the entered license and the device's hardware key starts with
	 * the key's hardware part. Nothing is sent to a server.
	 */
	@SuppressWarnings("static-access")
	protected void FetchLicenseOffLine(String ActivationKey){
		String OO=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").GetCurrentValue();
		String LL=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
		String HH=(String) GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

		// Trim everything
		if (OO!=null){OO=OO.trim(); GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").SetCurrentValue(OO);};
		if (LL!=null){LL=LL.trim(); GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(LL);};
		if (HH!=null){HH=HH.trim(); GetDataViewFindById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(HH);};
				
		// Process the licensekey
		String ACODEUNCRY;
		try {
			// Decrypt can throw NoSuchAlgorithmException, which is shown as an invalid code.
			ACODEUNCRY = new cCrypt().Decrypt(ActivationKey);
			cJsonAction.ParseActivationKey AD=cJsonAction.getActivation(ACODEUNCRY);
			if (AD!=null){
				// The hardware check is a prefix match. For example, an HH of "42731" is accepted
				// for an activation hardwareKey of "427".
				if((pBasics.isEquals(AD.license, LL)) && (HH.startsWith(AD.hardwareKey))){
					// Register
					SharedPreferences SP=context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
					SharedPreferences.Editor EDT=SP.edit();
					EDT.putBoolean("LICENSED", true);
					EDT.putString("LICENSE", LL);
					EDT.putString("HARDWAREID", HH);
					EDT.putString("KEY", ActivationKey);
					EDT.commit();
					
					// Assign to main
					cMain.isDemo=false;
					// Unlike the online path, ForceLiceseForSerial is not called here, so
					// OnRegisterComplete reads whatever license state cLicenseManager already
					// holds.
					cMain.isLicensed=true;
					
					// Store into the activations table in the db
	        		cLicenseManager.addActivationInfo(LL, HH, ActivationKey);
					
					((cSiodroidActivity)getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.SIODROID_ha_sido_licenciado_correctamente_));
                    // ActivationKey is passed untrimmed, exactly as it was stored under KEY.
                    OnRegisterComplete(ActivationKey);
					
				}
			} else {
				((cSiodroidActivity)getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
			}
		} catch (NoSuchAlgorithmException e) {
			((cSiodroidActivity)getContext()).ShowToast(getContext(), cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
		}
	}
    
	/**
	 * Called first in ViewInitialized. This page has no select values to build, so it does
	 * nothing.
	 */
	protected void CreateValores(){}

	/**
	 * Returns true only when the key decrypts and parses and its until value equals one fixed
	 * timestamp string exactly. A parse failure or a NoSuchAlgorithmException yields false.
	 */
	private boolean getIndefinida(String ACODE){
		
		boolean result=false;
		
		String ACODEUNCRY;
		try {
			ACODEUNCRY = new cCrypt().Decrypt(ACODE);
			cJsonAction.ParseActivationKey AD=cJsonAction.getActivation(ACODEUNCRY);
			if (AD!=null){
				// The comparison is on strings, so a differently formatted until value with the
				// same date would not count.
				if(pBasics.isEquals(AD.until,"2999-12-31 23:59:59")) {
					result=true;
				}
			}
		} catch (NoSuchAlgorithmException e) {
		}
		
		return result;		
	}
	
	/**
	 * Decrypts the activation key and converts its until text to a Date. If the algorithm is
	 * unavailable, a fixed early timestamp is returned instead.
	 */
	private Date getUntilDate(String ACODE){
		
		Date result;
		
		String ACODEUNCRY;
		try {
			ACODEUNCRY = new cCrypt().Decrypt(ACODE);
			cJsonAction.ParseActivationKey AD=cJsonAction.getActivation(ACODEUNCRY);
			// The parsed activation is used without a null check.
			result=cLicenseManager.convertToDateTime(AD.until);
		} catch (NoSuchAlgorithmException e) {
			// The fallback goes through the same converter as real values, so callers always
			// receive a Date from convertToDateTime.
			result=cLicenseManager.convertToDateTime("1900-01-01 00:00:00");
		}
		
		return result;		
	}

    /**
     * Final step of both registration paths. It shows the end of the new license, notifies the
     * host for the Belgian region, and restarts the app for server licenses.
     */
    void OnRegisterComplete(String ACODE){
		// Uses the current license persistence, not the one parsed from ACODE. SAAS and EXPIRATION
		// always show a date, INICIAL shows a date or a permanent text, and any other persistence
		// shows no message.
		switch (cLicenseManager.getLicensePersistence()) {
			case SAAS:
			case EXPIRATION:
				Date UNTIL=getUntilDate(ACODE);
				cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estará activa hasta el") + " " + UNTIL.toLocaleString(), "");
				break;
			case INICIAL:
				// Perpetual is decided from the activation's own until value rather than from
				// cLicenseManager.isLicensePerpetual.
				if (getIndefinida(ACODE)) {
					cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estará activa permanentemente."), "");
				} else {
					Date UNTIL1=getUntilDate(ACODE);
					cCommon.ShowAbstractMessage(context, pEnum.MensajeKind.Information, cCommon.getLanguageString("La licencia estará activa hasta el") + " " + UNTIL1.toLocaleString(), "");
				}
				break;
		}
		
		// The page itself is passed as dataPage, so the host can reach this page.
		if (cCommon.IsRegionBelgica() && this.onLicenseCompletedListener != null) {
			this.onLicenseCompletedListener.onLicensedOnBelgiumRegion(this);
		}
		
		// Server licenses need a restart. It begins only after the user dismisses the message,
		// through the cMain application object and the stored ActivityForm.
		if (cLicenseManager.getLicenseKind()==cLicenseManager.LicenseKind.SIODROIDSERVER){
			pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_programa_se_reiniciara), pEnum.MensajeKind.Information, new pMessage.OnMessageCallback(){
				@Override
				public void MessageCallback() {
					// Reiniciar la aplicación
					((cMain)context.getApplicationContext()).RestartApp(ActivityForm);
				}
			});
		}
    }
	
	/**
	 * Shows the stored license in the read-only original field when the app is licensed, then
	 * refreshes the control states.
	 */
	private void LoadSelection(){
		if (cMain.isLicensed){
			//	Obtener claves de registro
	        SharedPreferences SP=context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
			// An empty string is the default when no license was ever saved.
			String CADE=SP.getString("LICENSE", "");
	
			// Mostrar la licencia actual
			GetDataViewFindById("main").EditorCollectionFindByName("Edit_Licencia_Original").SetCurrentValue(CADE);
		}
		// Runs even when not licensed, so the first control states match the flags before any
		// server reply.
		OACCL.onClick(null,null);
	}

	/**
	 * Reports success unconditionally.
	 */
	private Boolean SaveSelection(){
		
		return true;
	}
		
	/**
	 * The page never blocks closing.
	 */
	@Override
	public Boolean CanClose(){		
		return true;
	}

	/**
	 * This page defines no actions. The remaining overrides likewise add no data connection,
	 * filter bar, toolbar or footer.
	 */
	@Override
	public void CreateActions() {
		
	}

	@Override
	public void CreateDataConnection() {
		
	}

	@Override
	public void CreateFilterBar() {	
		
	}

	@Override
	public void CreateToolBar() {	
		
	}

	@Override
	public void CreateFooterBar() {	
		
	}
	
	/**
	 * Registered in the constructor. It returns false for every action.
	 */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE=new gsGenericDataAction.OnDataActionExecuteListener(){
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			
			action.getAction().ordinal();
			return false;
		}
	};
	
	/**
	 * Queries the market license provider's content URI and reads its Pref/Value rows into three
	 * flags, then shows one toast in priority order: running, then error, then licensed, then not
	 * licensed.
	 */
	public void DataProviderCheck(){

		// A null cursor means the provider could not be resolved, which leads to the "not found"
		// toast.
		Cursor crs=context.getContentResolver().query(Uri.parse("content://com.zenvatix.siodroid.marketlicense.providers.dataprovider/license"), null, null, null, null);

		if (crs!=null){
			// On an empty cursor moveToFirst leaves it after the last row, the loop is skipped,
			// and all flags stay false, giving the not-licensed toast.
			crs.moveToFirst();
			
			boolean dpIsRunning=false, dpIsError=false, dpIsLicensed=false;
			
			// Each row is checked against all three Pref names. For "licensed" the last matching
			// row wins, because "False" resets the flag.
			while (crs.isAfterLast()==false){
				//Comprobar versión
				if (pBasics.isEquals("version",crs.getString(crs.getColumnIndex("Pref")))){
					String V=crs.getString(crs.getColumnIndex("Value"));
					if (pBasics.isNotNullAndEmpty(V)){
						// Only the parsing is done here. A non-numeric version string would throw
						// NumberFormatException out of this method.
						Integer.parseInt(V);
					}
				}
				if (pBasics.isEquals("status",crs.getString(crs.getColumnIndex("Pref")))){
					String V=crs.getString(crs.getColumnIndex("Value"));
					if (pBasics.isEquals("Running",V)){
						dpIsRunning=true;
					}
					if (pBasics.isEquals("Error",V)){
						dpIsError=true;
					}
				}
				if (pBasics.isEquals("licensed",crs.getString(crs.getColumnIndex("Pref")))){
					String V=crs.getString(crs.getColumnIndex("Value"));
					if (pBasics.isEquals("True",V)){
						dpIsLicensed=true;
					}
					if (pBasics.isEquals("False",V)){
						dpIsLicensed=false;
					}
				}
			
				crs.moveToNext();
			}
			
			// Running outranks the other flags. For example, rows status=Running and licensed=True
			// still produce the running toast.
			if (dpIsRunning){
				Toast.makeText(context, "LICENSER STARTED TESTING CONSISTENCY", Toast.LENGTH_LONG)
				.show();				
			} else if (dpIsError){
				Toast.makeText(context, "LICENSER RETURN ERROR TESTING LICENSE CONSISTENCY", Toast.LENGTH_LONG)
				.show();				
			} else if (dpIsLicensed){
				Toast.makeText(context, "LICENSER RETURN SIODROID IS LICENSED", Toast.LENGTH_LONG)
				.show();								
			} else {
				Toast.makeText(context, "LICENSER RETURN SIODROID IS NOT LICENSED", Toast.LENGTH_LONG)
				.show();				
			}
				
		} else {
			// Reached only when the query returns no cursor at all.
			Toast.makeText(context, "LICENSER NOT FOUND", Toast.LENGTH_LONG)
			.show();
		}
	}

	/**
	 * Replaces any earlier listener. Passing null is allowed, because every use checks for null.
	 */
	public void setOnLicenseCompletedListener(OnLicenseCompletedListener listener) {
		this.onLicenseCompletedListener = listener;
	}
	
	
}
