/*
 * Activity where the user picks the app language. onCreate sets the title and the help texts, then
 * SetScreenView builds the themed screen and a cIdiomasNewComponent preselected with the stored
 * language, or the device language when none is stored. On a selection made the first time, it
 * also builds a Configuration carrying the matching Locale. Every selection then saves the index
 * to the "languagedef" preferences, updates psCommon.CURRENT_LANGUAGE, reinitializes help, returns
 * result 1 and finishes. The back key is swallowed, so the screen can only be left by choosing.
 */
package com.zenvatix.siodroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.components.cIdiomasNewComponent;
import com.zenvatix.siodroid.customize.api.cInterface;

import java.util.Locale;

public class pIdioma extends cSiodroidActivity {
	
	public static final String TAG = "Menu";
	
	/**
	 * Set by GetIdioma when no language has been stored yet; it decides whether the selection
	 * handler builds a locale.
	 */
	boolean PRIMERAVEZ = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 
		Log.d(TAG, "Activity State: onCreate()");
		super.onCreate(savedInstanceState);
		
		cCommon.UpdateContext(pIdioma.this);

		this.context = this;
		
		this.SetTitle(R.string.Seleccion_del_IDIOMA);

		sHelpCaption = "AYUDA_LANGUAGES";
		sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Languages);

		SetScreenView();
	  
	}

	/**
	 * The whole view is rebuilt because SetScreenView sizes the welcome image differently in
	 * landscape.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		 
	    super.onConfigurationChanged(newConfig);
	    
	    SetScreenView();

	}
	
	/**
	 * Puts the index into the activity's own intent as "Idioma", which is handed back by
	 * setResult. commit() writes the preference synchronously.
	 */
	public void SetIdioma(int Valor){
		Intent intent = getIntent();
		intent.putExtra("Idioma", Valor);
		SharedPreferences SP = getSharedPreferences("languagedef", MODE_PRIVATE);
		SharedPreferences.Editor editor = SP.edit();
        editor.putInt("IDIOMA", Valor);
        editor.commit();
        
        psCommon.CURRENT_LANGUAGE = Valor;

		// Called only after the new index is stored and assigned to psCommon.CURRENT_LANGUAGE.
		cSecuence.InitializeHelpSystem();
	}

	/**
	 * Returns the stored "IDIOMA" value, or the device-derived default when none exists, and flags
	 * that first-time case in PRIMERAVEZ.
	 */
	public int GetIdioma(){
		int DEFAULT_IDIOMA = 0;

		SharedPreferences SP = getSharedPreferences("languagedef", MODE_PRIVATE);
		if (!SP.contains("IDIOMA")){
			//Es la 1a vez, detectar idioma del dispositivo
			PRIMERAVEZ = true;
			DEFAULT_IDIOMA = cCommon.GetIdiomaFromDevice();
		}
		return SP.getInt("IDIOMA", DEFAULT_IDIOMA);
	}
	
	private Context context;
	private int _IDIOMA = 0;
	
	private void SetScreenView() {

	  setContentView(R.layout.idioma);
	  
	  
	  RelativeLayout lv = (RelativeLayout) findViewById(R.layout.idioma);
	  lv.setBackgroundColor(cInterface.getColorElement(cMain.currentPragma.PRAGMAKIND, "splashbackgroundcolor", ""));
      
	  if (!IsDisplayPortrait()){
		  ImageView imB = (ImageView) findViewById(R.id.idioma_bienvenida);
		  // In landscape the image width is half the screen height minus 20, e.g. 1080 gives 520.
		  imB.getLayoutParams().width = (int) ((pBasics.getScreenHeight(this)/2.0F)-20.0F);
	  }

	  // The null checks let layouts that lack these image views pass without errors.
	  if (findViewById(R.id.idioma_bienvenida)!=null){
    	  ((ImageView)findViewById(R.id.idioma_bienvenida)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "welcome", ""));
      }
      
      if (findViewById(R.id.idioma_seleccione)!=null){
    	  ((ImageView)findViewById(R.id.idioma_seleccione)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "seleccione", ""));
      }
      if (findViewById(R.id.idioma_seleccione1)!=null){
    	  ((ImageView)findViewById(R.id.idioma_seleccione1)).setImageDrawable(cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, "seleccione1", ""));
      }
        
      LinearLayout mCabecera = (LinearLayout) findViewById(R.id.idioma_cabecera);
      MountCabecera(context, mCabecera);

      cIdiomasNewComponent INC = new cIdiomasNewComponent(context);
      LinearLayout.LayoutParams INCParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      INC.setLayoutParams(INCParams);

		// Run receives the current index from GetIdioma so the component can start with that
		// language selected.
		INC.CreateVisualComponent(lv);
		INC.Run(GetIdioma());

      INC.setOnComponentListener(new cIdiomasNewComponent.OnComponentListener() {
          @Override
          public void Selected(int LANGUAGE){
			  // Only a first-time selection builds a locale; later selections just store the
			  // index.
			  if (PRIMERAVEZ){

					_IDIOMA = LANGUAGE;
					cMain.CURRENT_IDIOMA = LANGUAGE;
					  
					Resources current_res = getBaseContext().getResources();

					// Change locale settings in the app.
					DisplayMetrics dm = current_res.getDisplayMetrics();
					Configuration conf = new Configuration(current_res.getConfiguration());

					Locale locale = null;
 
					// Indexes 0 to 19 map to the locales below; any other index falls back to
					// plain "en".
					switch(_IDIOMA){
						case 0:
							//Castellano
							locale = new Locale("es");
							break;
						case 1:
							//Catalán
							locale = new Locale("ca");
							break;
						case 2:
							//Gallego
							locale = new Locale("gl");
							break;
						case 3:
							//Euskera
							locale = new Locale("eu");
							break;
						case 4:
							//English GB
							locale = new Locale("en", "GB");
							break;
						case 5:
							//Francés
							locale = new Locale("fr");
							break;
						case 6:
							//Aleman
							locale = new Locale("de");
							break;
						case 7:
							//Italiano
							locale = new Locale("it");
							break;
						case 8:
							//Portugues
							locale = new Locale("pt");
							break;
						case 9:
							//Chino
							locale = new Locale("zh");
							break;
						case 10:
							//Holandes
							locale = new Locale("nl");
							break;
						case 11:
							//Ruso
							locale = new Locale("ru");
							break;
						case 12:
							//English US
							locale = new Locale("en", "US");
							break;
						case 13:
							//Portugues BR
							locale = new Locale("pt", "BR");
							break;
						case 14:
							//Noruego
							locale = new Locale("no");
							break;
						case 15:
							//Hebreo 
							locale = new Locale("iw");
							break;
						case 16:
							//Turco
							locale = new Locale("tr");
							break;
						case 17:
							//Arabe 
							locale = new Locale("ar");
							break;
						case 18:
							//Japones 
							locale = new Locale("ja");
							break;
						case 19:
							//Espanol PE 
							locale = new Locale("es", "PE");
							break;
						default:
							locale = new Locale("en");
							break;
					}

					conf.locale = locale;
					new Resources(current_res.getAssets(), dm, conf);
	  
				}

			  // Runs for every selection, first time or not.
			  SetIdioma(LANGUAGE);

			  // Result code 1 and the intent carrying the "Idioma" extra go back to the activity
			  // that started this screen.
			  setResult(1, getIntent());
			  finish();

          }
      });
	}
	
	private Locale getLocale(String language, String country) {
		return null;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes BACK, so the user cannot leave without picking a language.
        if (keyCode == KeyEvent.KEYCODE_BACK) {return true;}
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Opens the pSincronizar screen as a new activity.
     */
    protected void ShowSincronizarForm(){
    	Intent SincronizarForm = new Intent(this, pSincronizar.class);
    	startActivity(SincronizarForm);
      }
}
