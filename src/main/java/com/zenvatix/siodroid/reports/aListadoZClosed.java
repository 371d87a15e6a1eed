/*
 * Shows a report page listing Z reports from td_InformesZ with state 'A' whose start or end date
 * falls in a chosen range, and lets the user filter the list, close pending Z reports, email them,
 * and print or export them. The constructor builds the page and registers ODAEL_MODULE, which
 * handles the three custom buttons, while Command_Generic turns a print action into output.
 * Printing runs from Command_Print (one selected Z or all listed ones) to Command_Print_Inner (the
 * incArticulos and incTramos choices). From there it goes either to PrintZ for the configured
 * printer or to doStuff, which renders through PreviewZ and GeneratePdfFile and then opens, emails
 * or prints the PDF. Before any output, AdjustRange shifts the date range editor's bounds in place
 * by a configured time of day.
 */
package com.zenvatix.siodroid.reports;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pInputDialog;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.structs.ZData;
import com.zenvatix.siodroid.pInformesLauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Page data model of Grid kind whose data source, view and action set are all looked up under the
 * id "main".
 */
public class aListadoZClosed extends gsGenericData 
{
	
	/**
	 * LayoutInflater.inflate given a non-null root attaches to it and returns that root, so this
	 * holds the parent passed to the constructor, and Close clears every child of that parent, not
	 * only this page.
	 */
	private LinearLayout TMP;
	boolean CANPRINT = true;

	/**
	 * theParent must be a LinearLayout and form must also be a pInformesLauncher, since both are
	 * cast without checks. context is assigned before InstantiatePage because inflation reads it.
	 */
	public aListadoZClosed(Object theParent, Context theContext, cSiodroidActivity form) {
		super(null);
		// Inicialización por defecto
		context = theContext;
		
		// Definir la clave
		Claves.add("Codigo");
		
		// La página será una página de informes
		InstantiatePage((LinearLayout) theParent, R.string.Informe_Z);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
		// Inicializar la ayuda
		form.setHelpCaption(R.string.Ayuda___Informe_Z);
		form.setHelpMessage(R.string.HELPINFORMEZ);
		form.setSHelpCaption("Ayuda___Informe_Z");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportZClosed));
		// Inicializar variables
		PageLayout = pEnum.pageLayout.Single;
		// Para la ActionBar
		ActivityMenu = form.ActivityMenu;
		// ActivityForm is the activity on which every later dialog and message of this page is
		// shown.
		ActivityForm = form;
		
		((pInformesLauncher) ActivityForm).print_showacrobat = true;
		((pInformesLauncher) ActivityForm).print_showprinter = true;
		
		  // ODAEL_MODULE is a field initializer, and Java runs those right after super(), so the
		  // listener already exists when it is registered here.
		  setOnDataActionAlternative(ODAEL_MODULE);
	}
	
	// Instanciación de la página
	@SuppressLint("InflateParams")
	public void InstantiatePage(LinearLayout root, int idcaption) {
		// Reads context, so the constructor has to set it before calling this method.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    TMP = (LinearLayout) inflater.inflate(R.layout.assistpage, root);
	    // viewRoot is the body area inside the inflated assist page; the caption text is shown in
	    // bold and also passed to setCardCaption.
	    viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
	    ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
	    ((TextView) TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);
	    setCardCaption(cCommon.getLanguageString(idcaption));
	}
	
	@Override
	public void Close() {
		super.Close();
		// TMP is set to null below, so a second Close call skips the clearing instead of touching
		// a released layout.
		if(TMP!=null)
		{
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}

	@Override
	public void CreateFilterBar() {
		// NADA POR EL MOMENTO		
	}
	
	@SuppressLint("InflateParams")
	@Override
	public void CreateFooterBar() {
		// NADA POR EL MOMENTO		
	}
	
	@Override
	public void CreateFields() {		
		// The four grid column editors further down bind to these fields by name, so a renamed
		// field must be renamed in both places.
		FieldAdd("main", "Codigo_Z", "DM_NUMERIC_0DEC", true, false, true);
		FieldAdd("main", "DeFecha_Z", "DM_DATETIME", false, false);
		FieldAdd("main", "AFecha_Z", "DM_DATETIME", false, false);
		FieldAdd("main", "Email_Z", "DM_ZEMAIL_ENVIADO", false, false);
		
		// The date range editor and the filter button share the top row; the filter button reads
		// this editor when pressed, inside ODAEL_MODULE.
		EditorAdd("main", pEnum.EditorKindEnum.DateRange, 	"Ed_RangoFechas",   					null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Button, 		"Bt_ButtonTicketsFiltro",   			null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"), false, "", 0);
		
		// The two branches differ only in the y position given to the close and email buttons, 71
		// against 72.
		if (pBasics.isPlus8Inch())
		{
			// The close button is left out when USE_INFORMEZAUTO is "A"; the same test guards its
			// wiring below, because there the lookup would find no editor.
			if(!pBasics.isEquals("A", gsConfigData.GetConfig("CLNT", "USE_INFORMEZAUTO"))) {
				EditorAdd("main", pEnum.EditorKindEnum.Button, 		"Bt_ButtonCierreZ",   					null, 330, 71, LinearLayout.LayoutParams.WRAP_CONTENT, 66, cCommon.getLanguageString("Cerrar Informe Z"), GetDataSourceFindById("main"), false, "", 0);
			}
			EditorAdd("main", pEnum.EditorKindEnum.Button, 		"Bt_ButtonEmailZ",   					null, 330, 71, LinearLayout.LayoutParams.WRAP_CONTENT, 66, cCommon.getLanguageString("Email_Informes_Z"), GetDataSourceFindById("main"), false, "", 0);
		}
		else
		{
			if(!pBasics.isEquals("A", gsConfigData.GetConfig("CLNT", "USE_INFORMEZAUTO"))) {
				EditorAdd("main", pEnum.EditorKindEnum.Button, 		"Bt_ButtonCierreZ",   					null, 330, 72, LinearLayout.LayoutParams.WRAP_CONTENT, 66, cCommon.getLanguageString("Cerrar Informe Z"), GetDataSourceFindById("main"), false, "", 0);
			}
			EditorAdd("main", pEnum.EditorKindEnum.Button, 		"Bt_ButtonEmailZ",   					null, 330, 72, LinearLayout.LayoutParams.WRAP_CONTENT, 66, cCommon.getLanguageString("Email_Informes_Z"), GetDataSourceFindById("main"), false, "", 0);		
		}
		
		// Configurar botón de filtro
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

		
		// Grid bound to the main data source; the four Edit editors that follow take it as their
		// parent and become its columns.
		EditorAdd("main", pEnum.EditorKindEnum.Grid, 		"Gr_Documentos",   						null, 10, 135, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, cCommon.getLanguageString("Lista de Tickets"), GetDataSourceFindById("main"), true, "", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, 		"Ed_Codigo_Z",   		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 50, cCommon.getLanguageString("Codigo_Informe_Z"), GetDataSourceFindById("main").FieldCollectionFindByName("Codigo_Z"), "DM_CODIGO_20", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, 		"Ed_DeFecha_Z",   		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("De_Fecha_Z"), GetDataSourceFindById("main").FieldCollectionFindByName("DeFecha_Z"), "DM_DATETIME", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, 		"Ed_AFecha_Z",   		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("A_Fecha_Z"), GetDataSourceFindById("main").FieldCollectionFindByName("AFecha_Z"), "DM_DATETIME", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit, 		"Ed_Email_Z",   		GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Estado Email"), GetDataSourceFindById("main").FieldCollectionFindByName("Email_Z"), "DM_ZEMAIL_ENVIADO", 0);

		// Configurar editores para los pies de columnas
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo_Z").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
		// The Codigo_Z column footer shows a count of rows, with this label in front of the
		// number.
		GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo_Z").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));

		// Conectar botones con comandos
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
		// Same config test as when the button was created: it exists only outside automatic mode,
		// so only then is it wired to its action.
		if(!pBasics.isEquals("A", gsConfigData.GetConfig("CLNT", "USE_INFORMEZAUTO"))) {
			GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonCierreZ").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonCierreZ"));
		}
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonEmailZ").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonEmailZ"));

	}
	
	
	/**
	 * Initial query: rows in state 'A' whose DeFecha_Z or AFecha_Z lies between midnight thirty
	 * days ago and 23:59:59 today, newest first. Run on the 31st of a 31-day month, it starts at
	 * 00:00:00 on the 1st. A report that starts before the range and ends after it matches neither
	 * test.
	 */
	@Override
	public void CreateDataConnection() {
		// Conexión de tipo Cursor
		
		// Seleccionar los documentos para los últimos 30 días
		pDateRange DR = new pDateRange();
		Date Ahora = new Date();
		// The deprecated Date constructor takes getYear's years-since-1900 and the 0-based month
		// back unchanged, so this is today at 00:00:00 local time.
		DR.FromDate = new Date(Ahora.getYear(), Ahora.getMonth(), Ahora.getDate(), 0, 0, 0);
		DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), Ahora.getDate(), 23, 59, 59);
		// Calcular la fecha 30 días antes
		Calendar cal = Calendar.getInstance();
        cal.setTime(DR.FromDate);
        cal.add(Calendar.DATE, -30);
        // Writes the shifted time back into the same Date object instead of replacing it.
        DR.FromDate.setTime(cal.getTime().getTime());
		// Dates are inlined into the SQL as the strings getFieldFromDate returns. The filter
		// action and the email action build this same text, so all three copies must change
		// together.
		QueryAdd("main", "SELECT * FROM td_InformesZ where ((DeFecha_Z >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and DeFecha_Z <= '" + pBasics.getFieldFromDate(DR.ToDate) + "') or (AFecha_Z >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and AFecha_Z <= '" + pBasics.getFieldFromDate(DR.ToDate) + "')) and Estado_Z = 'A' order by DeFecha_Z desc", "main");
	}

	
	
	/**
	 * Shifts both bounds forward, in place, by the HHmm time in USE_INFORMEZHORA, so each day is
	 * counted from that time instead of midnight. With "0600", 00:00:00 on day one to 23:59:59 on
	 * day five becomes 06:00:00 on day one to 05:59:59 on day six. An empty setting, or one that
	 * does not parse, leaves both dates untouched. Because the Date objects themselves change,
	 * callers see the shift in whatever they passed in.
	 */
	private void AdjustRange(Date FromDate, Date ToDate)
	{
		String HORA = gsConfigData.GetConfig("CLNT", "USE_INFORMEZHORA");
		if (pBasics.isNotNullAndEmpty(HORA))
		{
			SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
	        Date NOW = new Date();
	        Date dd;
			try {
				dd = sdf.parse(HORA);
				
				Calendar cal = Calendar.getInstance();
		        cal.setTime(dd);
		        // Only the hour and minute of the parsed value are used; its date part is ignored.
		        int fieldHour = cal.get(Calendar.HOUR_OF_DAY);
		        int fieldMinute = cal.get(Calendar.MINUTE);
		        
		        // Ajustar el inicio
				Calendar calFromDate = Calendar.getInstance();
				calFromDate.setTime(FromDate);
				// Added as amounts to the bounds' own times, so a bound that already has a time
				// keeps it and moves forward by the offset.
				calFromDate.add(Calendar.HOUR_OF_DAY, fieldHour);
				calFromDate.add(Calendar.MINUTE, fieldMinute);
				
				FromDate.setTime(calFromDate.getTime().getTime());
				
		        // Ajustar el fin
				Calendar calToDate = Calendar.getInstance();
				calToDate.setTime(ToDate);
		        calToDate.add(Calendar.HOUR_OF_DAY, fieldHour);
		        calToDate.add(Calendar.MINUTE, fieldMinute);
		        
		        ToDate.setTime(calToDate.getTime().getTime());
			} catch (ParseException e) {
				
			}
		}
	}
	
	/**
	 * Puts the same default range as CreateDataConnection into the date range editor, so the
	 * editor shows the range the grid first loads. It selects Period mode, disables the All page,
	 * enables the Month, Period and Year pages, and calls setTabs last, after those flags are set.
	 */
	@Override
	public void ManuallyCreateComponents() {
		pDateRange DR = new pDateRange();
		Date Ahora = new Date();
		DR.FromDate = new Date(Ahora.getYear(), Ahora.getMonth(), Ahora.getDate(), 0, 0, 0);
		DR.ToDate = new Date(Ahora.getYear(), Ahora.getMonth(), Ahora.getDate(), 23, 59, 59);
		// Calcular la fecha 30 días antes
		Calendar cal = Calendar.getInstance();
        cal.setTime(DR.FromDate);
        cal.add(Calendar.DATE, -30);
        DR.FromDate.setTime(cal.getTime().getTime());
        // The editor created as DateRange in CreateFields must give a gsAbstractEditDateRange
        // here, or the cast throws.
        gsAbstractEditDateRange VV = (gsAbstractEditDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
    	VV.setFromDate(DR.FromDate);
        VV.setToDate(DR.ToDate);
        VV.setDateRangeMode(pEnum.DateRangeModeEnum.Period);
    	VV.setPage_All_Enabled(false);
    	VV.setPage_Month_Enabled(true);
    	VV.setPage_Period_Enabled(true);
    	VV.setPage_Year_Enabled(true);
    	VV.setTabs();
	}


	@Override
	public void ManuallyDestroyComponents() {
		
	}
	


	
	
	/**
	 * Action names equal the button names, which is how CreateFields finds them with
	 * ActionCollectionFindByName. Bt_ButtonCierreZ is created even in automatic mode, when its
	 * button is not.
	 */
	@Override
	public void CreateActions() {

		// Los acciones que se usarán desde la propia página
		ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");

		ActionAdd("main", 1, "Bt_ButtonCierreZ", "Bt_ButtonCierreZ", pEnum.ToolBarAction.Custom, "main");
		ActionAdd("main", 1, "Bt_ButtonEmailZ", "Bt_ButtonEmailZ", pEnum.ToolBarAction.Custom, "main");
		
	}
	

	@Override
	public void CreateToolBar() {
		// Sin botones en la ToolBar
	}
	

	
	// ESCUCHA DE ACCIONES DE MODULO
	  public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){

			@Override
			public Boolean OnDataActionExecute(gsAction action) {

				// Dispatches on the action code; an action kind other than Custom skips the switch
				// and still returns true.
				switch(action.getAction())
				{
				// Acciones personalizadas
				case Custom:
					// Filter: reads the editor's range and swaps the data source's query. With
					// AllDates the date test is dropped and only the state 'A' test and the
					// ordering remain.
					if(pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro"))
					{
						pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						if (DR.AllDates)
						{
							// CAMBIAR LA QUERY
							gsGenericDataSource dataSource = GetDataSourceFindById("main");
							dataSource.setQuery("SELECT * FROM td_InformesZ where Estado_Z = 'A' order by DeFecha_Z desc");
							dataSource.RefreshCursor();	
						}
						else
						{
							// CAMBIAR LA QUERY
							gsGenericDataSource dataSource = GetDataSourceFindById("main");
									
							dataSource.setQuery("SELECT * FROM td_InformesZ where ((DeFecha_Z >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and DeFecha_Z <= '" + pBasics.getFieldFromDate(DR.ToDate) + "') or (AFecha_Z >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and AFecha_Z <= '" + pBasics.getFieldFromDate(DR.ToDate) + "')) and Estado_Z = 'A' order by DeFecha_Z desc");
							dataSource.RefreshCursor();	
						}
					}
					// Close pending Z reports. In automatic mode ("A") it closes at once and
					// leaves today out. Otherwise it asks first: OK includes today and any other
					// answer closes without today.
					if(pBasics.isEquals(action.getCodigo(), "Bt_ButtonCierreZ"))
					{
						boolean INCLUDETODAY = false;
						String CIERREZAUTO = gsConfigData.GetConfig("CLNT", "USE_INFORMEZAUTO");
						if (pBasics.isEquals("A", CIERREZAUTO))
						{
							CloseAllX(INCLUDETODAY);
							return true;
						}
						
						// POPUP
						pQuestion QQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), String.format(cCommon.getLanguageString("CIERRE_Z_WITH_TODAY"), cZReport.GetClosingDate()), context);
						// The question text is CIERRE_Z_WITH_TODAY formatted with
						// cZReport.GetClosingDate.
						QQ.setOnDialogResult( new pQuestion.OnDialogResult() {
									
									@Override
									public void onResult(Object sender, pQuestion.DialogResult resultado) {
										
										// Cierre con o sin hoy, lanzamos el comprobador de tickets
										if (resultado == pQuestion.DialogResult.OK)
											CloseAllX(true);
										else
											CloseAllX(false);
										
									}
								});
		        // Run shows the question; the choice arrives later in onResult, which hands it to
		        // CloseAllX.
		        QQ.Run();
					}
					// Email: refuses when the grid has no rows, otherwise asks for confirmation
					// before collecting the codes.
					if(pBasics.isEquals(action.getCodigo(), "Bt_ButtonEmailZ"))
					{
						// The grid cursor's row count decides this, so an empty filter result
						// shows Sin_Z_Mostrados and no question.
						if (GetDataSourceFindById("main").GetCursor().getCursor().getCount() <= 0)
						{
							pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Sin_Z_Mostrados"));
						}
						else
						{
							// POPUP
							pQuestion QQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Enviar_Zs_Email"), context);
							QQ.setOnDialogResult( new pQuestion.OnDialogResult() {
											
											@Override
											public void onResult(Object sender, pQuestion.DialogResult resultado) {
												// Enviando email de todos los Z para el rango de fechas
												if (resultado == pQuestion.DialogResult.OK)
												{
													// Extraemos los códigos de los informes Z
													final ArrayList<Integer> numbers = new ArrayList<Integer>();
													// The codes come from a separate data source built
													// with the same query as the grid, using the
													// editor's range read again at confirm time. This
													// loop therefore does not move the grid's own
													// cursor.
													pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
													gsGenericDataSource dataSource = new gsGenericDataSource(null);
													dataSource.setConnectionId("main");
													if (DR.AllDates)
													{
														dataSource.setQuery("SELECT * FROM td_InformesZ where Estado_Z = 'A' order by DeFecha_Z desc");
														dataSource.ActivateDataConnection();
													}
													else
													{
														dataSource.setQuery("SELECT * FROM td_InformesZ where ((DeFecha_Z >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and DeFecha_Z <= '" + pBasics.getFieldFromDate(DR.ToDate) + "') or (AFecha_Z >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and AFecha_Z <= '" + pBasics.getFieldFromDate(DR.ToDate) + "')) and Estado_Z = 'A' order by DeFecha_Z desc");
														dataSource.ActivateDataConnection();
													}
													// Walks the rows from first to last, so numbers
													// holds the codes in DeFecha_Z descending order; an
													// empty result leaves the list empty.
													dataSource.GetCursor().moveToFirst();
													while (!dataSource.GetCursor().getCursor().isAfterLast())
													{
														numbers.add(dataSource.GetCursor().getInt("Codigo_Z"));
														dataSource.GetCursor().moveToNext();
													}
													// The temporary source is closed and destroyed
													// before sending, so it is not left open while the
													// email is built.
													dataSource.CloseDataConnection();
													dataSource.Destroy();
													
													// Vamos a enviar
													if (aListadoZClosed_Addendum.CreateAndSendEmail(numbers))
													{
														// The result message and the grid refresh are posted
														// to the main looper, so they run on the UI thread
														// whatever thread this callback runs on; success and
														// failure both refresh the grid.
														Handler mainHandler = new Handler(Looper.getMainLooper());
														mainHandler.post(new Runnable() {
															@Override
															public void run() {
																pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Enviar_Zs_Email_OK"));
																GetDataSourceFindById("main").RefreshCursor();	
															}
														});
														
													}
													else
													{
														Handler mainHandler = new Handler(Looper.getMainLooper());
														mainHandler.post(new Runnable() {
															@Override
															public void run() {
																pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Enviar_Zs_Email_KO"));
																GetDataSourceFindById("main").RefreshCursor();	
															}
														});
													}
													
												}	
											}
										});
					        QQ.Run();
						}
					}
					break;	
				}
				// Every path reports true, including action kinds the switch does not handle.
				return true;
			}
		};

		
		/**
		 * Set by the option dialog in Command_Print_Inner and passed on to PrintZ or doStuff. As
		 * shared fields they keep the last choice until the next dialog sets them.
		 */
		boolean incArticulos = false;
		boolean incTramos = false;
	
		/**
		 * Closes every Z listed by cZReport.GetUnclosedZReports. With pending items it shows a
		 * summary question and returns false at once, and the closing itself runs later on a
		 * worker thread. With none it shows Sin_Z_Pendientes and returns true. The callers in
		 * ODAEL_MODULE ignore the result.
		 */
		private boolean CloseAllX(final boolean INCLUDETODAY)
		{
			// Cierre total de informes Z
			final ArrayList<String> AL = cZReport.GetUnclosedZReports(INCLUDETODAY);
			
			if (AL.size() > 0)
			{
				// Existen Z sin cerrar, procedemos a cerrar
				String CADENA = "";
				// Summary text: count and label, then the entries. Up to four are all listed; more
				// are cut to the first two and the last two, so six entries d1 to d6 end as "d1,
				// d2 ... d5, d6".
				CADENA = AL.size() + " " + cCommon.getLanguageString("Informes_Z_Pendientes") + "\n";
				if (AL.size() <= 4)
				{
					// Each entry is passed to getDateFromField with "000000" appended, then
					// formatted back with getStringFromDate.
					for(String ALelement : AL)
					   CADENA = CADENA + pBasics.getStringFromDate(pBasics.getDateFromField(ALelement + "000000")) + ", ";
					
					// Quitar la coma final
					CADENA = CADENA.substring(0, CADENA.length() - 2);
				}
				else
				{
					CADENA = CADENA + pBasics.getStringFromDate(pBasics.getDateFromField(AL.get(0) + "000000")) + ", ";
					CADENA = CADENA + pBasics.getStringFromDate(pBasics.getDateFromField(AL.get(1) + "000000")) + " ... ";
					CADENA = CADENA + pBasics.getStringFromDate(pBasics.getDateFromField(AL.get(AL.size() - 2) + "000000")) + ", ";
					CADENA = CADENA + pBasics.getStringFromDate(pBasics.getDateFromField(AL.get(AL.size() - 1) + "000000"));
				}
				
				pQuestion QQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Cerrar_Z_Pendientes) + "\n" + CADENA, context);
				QQ.setOnDialogResult( new pQuestion.OnDialogResult() {
								
								@Override
								public void onResult(Object sender, pQuestion.DialogResult resultado) {
									// Si contestamos OK lanzamos el cierre con su diálogo de progreso
									if (resultado == pQuestion.DialogResult.OK)
									{
										// The progress dialog is built and shown on the main
										// looper; a worker thread then does the closing, so the UI
										// stays responsive.
										Handler mainHandlerTotal = new Handler(Looper.getMainLooper());
								        mainHandlerTotal.post(new Runnable() {
								          @Override
								          public void run() {

								        	  	final ProgressDialog prDialog = new ProgressDialog(context);
											    prDialog.setTitle("Processing...");
											    prDialog.setMessage("Please wait.");
											    prDialog.setCancelable(false);
											    prDialog.setCanceledOnTouchOutside(false);
											    prDialog.setIndeterminate(false);
											    prDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
											    
											    // The maximum comes from a second
											    // GetUnclosedZReports call, so it counts the pending
											    // reports at this moment, not when the question was
											    // built.
											    prDialog.setMax(cZReport.GetUnclosedZReports(INCLUDETODAY).size());
											    prDialog.setProgress(0);
											    
											    prDialog.show();
										      
										        // CloseAllZReports runs on this thread; every UI
										        // change its callbacks make goes through
										        // mainHandler.
										        Thread thread = new Thread() {               
										                @Override
										                public void run() {
										                		final Handler mainHandler = new Handler(Looper.getMainLooper());
										                	
										                        // Iniciar el cierre de todos, y llamadas de vuelta
										                        cZReport.CloseAllZReports(INCLUDETODAY, new cZReport.OnCloseAllReports() {
										                        													
																	// Called once per report being closed; the progress
																	// bar steps by one and shows the value passed in,
																	// both on the main thread.
																	public void onClosing(final String Value) {
																        
																        mainHandler.post(new Runnable() {
																            public void run() {
																            	// INCREMENTAR CONTADORES DE CIERRE
																            	prDialog.setProgress(prDialog.getProgress() + 1);
																            	
																            	// ENVIAR MENSAJE
																            	prDialog.setMessage(cCommon.getLanguageString("Cerrando_Z") + " " + Value);
																            }
																          });
																	}
																	
																	public void onCompleted(ArrayList<String> zReports, final ArrayList<Integer> zReportsNumbers)
																	{
																		// The dialog is dismissed here directly. The
																		// automatic email for the closed numbers is sent
																		// next, and only after that is the confirmation
																		// posted and the grid refreshed.
																		prDialog.dismiss();
																		
																		// Enviamos por correo electrónico aquellos que sea necesario enviar
																		aListadoZClosed_Addendum.CreateAndSendAutoEmail(zReportsNumbers);
																		
																		// Mensaje de informes cerrados
																		mainHandler.post(new Runnable() {
												                                    @Override
												                                    public void run() {
												                                    	pMessage.ShowMessageModal(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("InformesZ_Cerrados_OK"));
																				GetDataSourceFindById("main").RefreshCursor();
												                                  }
												                              });
																	}
																	
																	public void onPendingTickets()
																	{
															    		// Pending tickets stop the closing: the dialog goes
															    		// away and a message explains why.
															    		prDialog.dismiss();
															    		
																		// Mensaje de tickets pendientes
																		mainHandler.post(new Runnable() {
												                                    @Override
												                                    public void run() {
												                                    	// onMessageCallback is static on pMessage. This one
												                                    	// refreshes the grid when the message is closed and
												                                    	// then clears itself, so later messages do not
												                                    	// refresh again.
												                                    	pMessage.onMessageCallback = new pMessage.OnMessageCallback() { @Override public void MessageCallback() { GetDataSourceFindById("main").RefreshCursor(); pMessage.onMessageCallback = null; } };
												                                    	pMessage.ShowMessage(context, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("NO_CIERREZ_TICKETS_PENDIENTES"));
												                                  }
												                              });
																	}
																}
                        											);
								                }
                      									}; 
                      									
										        thread.start();
								          }
								        });
									}
									
								}
							});
	        // Shows the question; everything above runs only once the user answers.
	        QQ.Run();
	        
	        // Lanzado Async, volvemos para evitar volver a encuadrar
	        return false;
			}
			else
			{
				pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Sin_Z_Pendientes"));
				return true;
			}
		}
		
		/**
		 * Maps a print action to output. ExportCSV hands the grid and the range text to
		 * aListadoFramework, shifted by AdjustRange unless all dates are chosen. PrintTicket
		 * prints on the device, ExportPDF asks for a file name, SendEmail and PrintTicketEmail
		 * email a PDF, and GooglePrint passes a PDF to LaunchGooglePrint. Any other command does
		 * nothing.
		 */
		public void Command_Generic(pEnum.PrintAction command) {
			switch(command)
			{
				case ExportCSV:
					gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid) GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
					// The grid editor's component reference wraps the gsEditGrid that holds the
					// rows on screen.
					gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();	
					pDateRange DR = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
					if (DR.AllDates)
					{
						aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Informe_Z), aListadoFramework.getParsedDates(null, null));
					}
					else
					{
						// Ajustar la horá según la configuración
						AdjustRange(DR.FromDate, DR.ToDate);
						// AdjustRange has already shifted DR's dates in place, so the parsed dates
						// carry the configured start time.
						aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Informe_Z), aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate));
					}
										
					break;
					
				case PrintTicket:
					Command_Print(false, false, false);
					break;
					
				case ExportPDF:
					Command_Print(true, false, false);
					break;
					
				case SendEmail:
				case PrintTicketEmail:
					Command_Print(true, true, false);
					break;
					
				case GooglePrint:
					Command_Print(true, true, true);
					break;
			}

		}
		
		/**
		 * First choice in the print chain: the selected Z or a summary of every listed Z, with the
		 * first option preselected. The three flags pass through unchanged to Command_Print_Inner.
		 * With no rows, a Seleccione_Informe_Z message shows instead.
		 */
		public void Command_Print(final boolean overPDF, final boolean sendEMAIL, final boolean sendGOOGLEPRINT)
		{			
			CharSequence[] items = new CharSequence[2];
			items[0] = cCommon.getLanguageString(R.string.PRINT_SELECTED_Z);
			items[1] = cCommon.getLanguageString(R.string.PRINT_SUMMARY_Z);

			
			if (GetDataSourceFindById("main").GetCursor().getCursor().getCount() > 0)
			{			
				new AlertDialog.Builder(context).setSingleChoiceItems(items, 0, null).setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                   
	                	dialog.dismiss();
	                  	// The checked position is read after dismiss, since the list view still
	                  	// holds it.
	                  	int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
	                  	
	                  	// 0 --> Z SELECCIONADO
	                  	// 1 --> RESUMEN DE LOS Z MOSTRADOS
	                  	switch (selectedPosition)
	                  	{
	                  	case 0:
	                  		// A position below zero means no row of the grid's cursor is selected.
	                  		if (GetDataSourceFindById("main").GetCursor().getCursor().getPosition() < 0)
	                  		{
	                  			pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Seleccione_Informe_Z"));
	                  		}
	                  		else
	                  		{
	                  			// Passed as a boxed Double, which PrintZ and PreviewZ tell apart
	                  			// from double[] with instanceof to pick the matching GenerateZ
	                  			// overload.
	                  			Double INFORME_Z = GetDataSourceFindById("main").GetCursor().getDouble("Codigo_Z");
			                  	Command_Print_Inner(overPDF, sendEMAIL, sendGOOGLEPRINT, INFORME_Z);
	                  		}
		                  	break;
	                  	case 1:
	                  		gsGenericDataSource dataSource = GetDataSourceFindById("main");
	                  		// Walks the grid's cursor from the last row back, so with the grid in
	                  		// DeFecha_Z descending order the array runs oldest first: rows with
	                  		// codes 12, 11 and 10 give {10, 11, 12}. Afterwards the cursor is left
	                  		// before the first row.
	                  		double[] values = new double[dataSource.GetCursor().getCount()];
	                  		int i = 0;
	                  		dataSource.GetCursor().moveToLast();
	                  		while (!dataSource.GetCursor().getCursor().isBeforeFirst())
	                  		{
	                  			values[i]  = dataSource.GetCursor().getDouble("Codigo_Z");
	                  			i++;
	                  			dataSource.GetCursor().moveToPrevious();
	                  		}
	                  		Command_Print_Inner(overPDF, sendEMAIL, sendGOOGLEPRINT, values);
		                  	break;
	                  	}
	                }
				}).show();
			}
			else
			{
				pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("Seleccione_Informe_Z"));
			}
			
		}
		
		/**
		 * Second choice: four options that set incArticulos and incTramos, followed by the output.
		 * Without overPDF it prints on the device. With overPDF but no email it asks for a file
		 * name for the PDF. Otherwise it writes a timestamped PDF and emails it. Exceptions from
		 * these calls are caught and dropped.
		 */
		public void Command_Print_Inner(final boolean overPDF, final boolean sendEMAIL, final boolean sendGOOGLEPRINT, final Object INFORME_Z)
		{			
			CharSequence[] items = new CharSequence[4];
			items[0] = cCommon.getLanguageString(R.string.Sin_articulos_ni_tramos);
			items[1] = cCommon.getLanguageString(R.string.Con_articulos);
			items[2] = cCommon.getLanguageString(R.string.Con_tramos);
			items[3] = cCommon.getLanguageString(R.string.Con_articulos_y_tramos);

			
			new AlertDialog.Builder(context).setSingleChoiceItems(items, 0, null).setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                   
                	dialog.dismiss();
                  	int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                  	
                  	// 0 --> SIN ARTÍCULOS NI TRAMOS
                  	// 1 --> CON  ARTÍCULOS
                  	// 2 --> CON  TRAMOS
                  	// 3 --> CON  ARTÍCULOS Y TRAMOS
                  	switch (selectedPosition)
                  	{
                  	// Position 0 clears both flags and 3 sets both; a position outside 0 to 3
                  	// leaves the previous values.
                  	case 0:
                  		incArticulos = false;
                  		incTramos    = false;
	                  	break;
                  	case 1:
                  		incArticulos = true;
                  		incTramos    = false;
                  		break;
                  	case 2:
                  		incArticulos = false;
                  		incTramos    = true;
	                  	break;
                  	case 3:
                  		incArticulos = true;
                  		incTramos    = true;
	                  	break;
                  	}
                  	
                  	try
                  	{
	                  	if (!overPDF)
	                  	{
	                  		PrintZ(incArticulos, incTramos, INFORME_Z);
	                  	}
	                  	else if (!sendEMAIL)
	                  	{
	                		// The dialog is built on cMain.context rather than this page's
	                		// context.
	                		pInputDialog dlg = new pInputDialog(cMain.context, R.string.Informacion_al_usuario,
	                				R.string.Nombre_del_archivo__){
	                		    @Override
	                		    public boolean onOkClicked(String input) {
	                	    		// An empty name skips the export; otherwise the file goes into
	                	    		// the public Downloads folder with ".pdf" added to the name.
	                	    		if (pBasics.isNotNullAndEmpty(input))
	                	    		{

	                	    			String sdcardPath = null;
	                	            	String PATH = null;
	                	            	
	                            		File externalStorage = Environment
		                  	    				.getExternalStoragePublicDirectory
		                  	        			(Environment.DIRECTORY_DOWNLOADS);
		                  	    		sdcardPath = externalStorage.getAbsolutePath();
	                	            	
	                	            	PATH = sdcardPath + "/" + input + ".pdf";	                	            		
	                	    			doStuff(incArticulos, incTramos, PATH, false, sendGOOGLEPRINT, INFORME_Z);
	                	    		}

	                		        return false;
	                		    }
	                		};
	                		dlg.show();
	                  	}
	                  	else
	                  	{
	                	    // A null path makes doStuff use its timestamped default name.
	                	    doStuff(incArticulos, incTramos, null, true, sendGOOGLEPRINT, INFORME_Z);
	                  	}
                  	}
                  	catch(Exception E)
                  	{
                  		
                  	}
                }
			}).show();		
		}
		
		
		
		
		/**
		 * Renders the Z through PreviewZ, writes it to a PDF, then does one thing with the file:
		 * googlePrint wins over sendEmail, which wins over asking to open it in a viewer. The
		 * range is shifted by AdjustRange unless it covers all dates. A null result from PreviewZ
		 * skips everything, and exceptions are printed and dropped.
		 */
		private void doStuff(boolean incArticulos, boolean incTramos, String pdfFileName, boolean sendEmail,
				boolean googlePrint, Object INFORME_Z) 
		{	
			Log.d("cPartePreview", "RegenParte");
			
			gsConfigData.GetConfig("CLNT", "FORMATO");
			
			ArrayList<TemplateManager.TemplateCreatedItem> AA = null;
			
			try
			{
				// Recuperar fechas (comprobando si hay información todos los periodos...)
				pDateRange valor1 = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
				if (!valor1.AllDates)
				{
					// Ajustar la horá según la configuración
					AdjustRange(valor1.FromDate, valor1.ToDate);
				}
				
				AA = PreviewZ(incArticulos, incTramos, valor1, INFORME_Z);
				
				if(AA != null)
				{
				((cSiodroidActivity) ActivityForm).getCacheDir();
				try {
					// The default name is "siodroid" plus a yyyyMMddHHmmss timestamp, placed in
					// Downloads; pdfFileName replaces the whole path when given.
					String TEMPORAL_VALUE = (String) DateFormat.format("yyyyMMddHHmmss", new Date());
					String name= "siodroid" + TEMPORAL_VALUE + ".pdf";
					
					String sdcardPath = null;
	            	String PDFFINALNAME = null;
	            	
	            	File externalStorage = Environment
	    	    				.getExternalStoragePublicDirectory
	    	        			(Environment.DIRECTORY_DOWNLOADS);
	    	    		sdcardPath = externalStorage.getAbsolutePath();
	            	
	            	PDFFINALNAME = sdcardPath + "/" + name;
	            	
	            	if (pdfFileName != null)
	            		PDFFINALNAME = pdfFileName;
	            	
					final File outputFile = GeneratePdfFile("", PDFFINALNAME, AA);
					
					if (googlePrint)
					{
						((cSiodroidActivity) ActivityForm).LaunchGooglePrint(outputFile, cCommon.getLanguageString(R.string.Informe_Z));
					}
					else
					{

						// Aqui deberíamos tener el pdf generado, y querer hacer cosas con él....
						if (sendEmail)
						{
							String emadress = "";
							
							// Enviar por correo electrónico
							((cSiodroidActivity) ActivityForm).SendEmailFileAttach(emadress, cCommon.getLanguageString(R.string.InformeEmailSubject), cCommon.getLanguageString(R.string.InformeEmailBody), outputFile);
							
						} else {
							
					    	// Lanzar el visor que se tenga
					    	if (pQuestion.Run(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("deseaabrirelarchivo_") + "\n\n" + PDFFINALNAME, ActivityForm))
					    	{
						    	// Launch intent for an external pdf viewer
			            		Intent intent = new Intent(); 
						        intent.setAction(Intent.ACTION_VIEW);
								File file = new File(PDFFINALNAME);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
									intent.setDataAndType(FileProvider.getUriForFile(psCommon.context, psCommon.context.getApplicationContext().getPackageName() + ".fileProvider", file), "application/pdf");
								else
									intent.setDataAndType(Uri.fromFile(file), "application/pdf");
						        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);	
						        try
						        {
									// When no activity can show PDFs, startActivity throws and the
									// No_visor_pdf message appears.
									ActivityForm.startActivity(intent);
						        } catch (Exception e) { pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.getMasterLanguageString("No_visor_pdf")); }
					    	}
						}
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				}
			}
			catch(Exception E)
			{
				E.printStackTrace();
			}
		}
		
		/**
		 * One-column, full-width table whose default cells are borderless, padded by 3 and
		 * centred.
		 */
		public static PdfPTable NewTable(int NumColumns)
		{

			PdfPTable datatable = new PdfPTable(NumColumns);
			datatable.getDefaultCell().setPadding(3);
			datatable.getDefaultCell().setBorderWidth(0);
			datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
		

			int[] headerWidths = new int[1];
			headerWidths[0] = 100;

			datatable.addCell("");
			
			try
			{
				// setWidths is given exactly one width, so for any NumColumns other than 1 it
				// throws, the error is dropped, and the columns keep equal widths.
				datatable.setWidths(headerWidths);
			}
			catch(Exception E)
			{
				
			}
			datatable.setWidthPercentage(100);

			// The empty cell added above fills the first row, which becomes a header and repeats
			// at the top of every page the table spans.
			datatable.setHeaderRows(1);

			datatable.getDefaultCell().setBorderWidth(0);
			datatable.getDefaultCell().setPadding(3);
			datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

			return datatable;
		}
		
		/**
		 * Writes the rendered template items into a narrow PDF. Each item with _IsNewPage set
		 * closes the current table and starts a new page. An error while writing is logged and
		 * thrown on, so no caller goes on with a broken file.
		 */
		public static File GeneratePdfFile(String Path, String PDFFINALNAME, ArrayList<TemplateManager.TemplateCreatedItem> AA)
		{
			// Generar PDF
			File outputFile = new File(Path, PDFFINALNAME);
			// Any older file at the same path is removed before writing.
			outputFile.delete();

			String fileName = outputFile.getAbsolutePath();
			
			// The page is 226 by 792 points, about 80 mm wide at 72 points per inch (226 / 72 ×
			// 25.4 ≈ 79.7), with 18-point side margins and 36-point top and bottom margins.
			Document document = new Document(new Rectangle(226, 792), 18, 18, 36, 36);
			
			try {
				PdfWriter.getInstance(document, new FileOutputStream(fileName));
				document.open();

				// Generar elementos PDF en el documento
				
				int NumColumns = 1;
				PdfPTable datatable = NewTable(NumColumns);
				Font F_NORMAL = null;
				Font F_COMPRESS = null;
				Font F_2WH = null;
				Font F_W2H = null;
				Font F_2W2H = null;
				
				// Printer language, or the app language when that is -1; it only decides which
				// font block runs.
				int LAN = cCore.LanguageIdPrinter;
				if (LAN == -1)
					LAN = cComponentsCommon.getLanguage();
				
				// One embedded Unicode font from assets, encoded IDENTITY_H, backs all five fonts:
				// 7 and 5 point normal, 9 point normal, 7 point bold and 9 point bold.
				BaseFont unicode = BaseFont.createFont("assets/fonts/unifont-9.0.06.ttf", BaseFont.IDENTITY_H, true);
				if(cCore.isLatin(LAN))
				{
					F_NORMAL = new Font(unicode, 7f, Font.NORMAL);
					F_COMPRESS = new Font(unicode, 5f, Font.NORMAL);
					F_2WH= new Font(unicode, 9f, Font.NORMAL);
					F_W2H= new Font(unicode, 7f, Font.BOLD);
					F_2W2H= new Font(unicode, 9f, Font.BOLD);
				}
				else
				{
					F_NORMAL = new Font(unicode, 7f, Font.NORMAL);
					F_COMPRESS = new Font(unicode, 5f, Font.NORMAL);
					F_2WH= new Font(unicode, 9f, Font.NORMAL);
					F_W2H= new Font(unicode, 7f, Font.BOLD);
					F_2W2H= new Font(unicode, 9f, Font.BOLD);
				}
				
				for(TemplateManager.TemplateCreatedItem TCI : AA)
				{
					if (TCI._IsNewPage)
					{
						document.add(datatable);
						document.newPage();
						
						datatable = NewTable(NumColumns);
					}
					else
					{
						
						if (TCI._Image != null)
						{	
							// Images go in as PNG bytes, each in its own cell; an item with both
							// an image and text adds two cells.
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							TCI._Image.compress(Bitmap.CompressFormat.PNG, 100, stream);
					    	Image image = Image.getInstance(stream.toByteArray());
					    	// Al no saber, meter la imagen en una celda y hasta luego...
							datatable.addCell(image);
						}
						
						if (TCI._AccessText != null)
						{
							// Alignment is set on the table's default cell, so it carries over to
							// later items. getGravity must equal CENTER, LEFT or RIGHT exactly; a
							// combined value such as LEFT plus a vertical flag keeps the alignment
							// already in place.
							switch (TCI._AccessText.getGravity()) {
							case Gravity.CENTER:
								datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
								break;
							case Gravity.LEFT:
								datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
								break;
							case Gravity.RIGHT:
								datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
								break;
							}
							
							// The tag picks the font. No tag or "11" uses 7 point when the text
							// size is 15, the sizeNormal PreviewZ sets, and 5 point otherwise.
							// "21" gives 9 point, "12" 7 point bold, and "22" 9 point bold. Text
							// with any other tag adds no cell.
							if (!pBasics.isNotNullAndEmpty(TCI._AccessText.getTag()) || pBasics.isEquals(TCI._AccessText.getTag(), "11"))
							{
								if (TCI._AccessText.getTextSize() == 15)
								{
									Phrase PH = new Phrase(TCI._AccessText.getText(), F_NORMAL);						
									datatable.addCell(PH);
								}
								else
								{
									Phrase PH = new Phrase(TCI._AccessText.getText(), F_COMPRESS);
									datatable.addCell(PH);
								}
							}	
							
							if (pBasics.isEquals(TCI._AccessText.getTag(), "21"))
							{
								Phrase PH = new Phrase(TCI._AccessText.getText(), F_2WH);						
								datatable.addCell(PH);
							}
							if (pBasics.isEquals(TCI._AccessText.getTag(), "12"))
							{
								Phrase PH = new Phrase(TCI._AccessText.getText(), F_W2H);						
								datatable.addCell(PH);
							}
							if (pBasics.isEquals(TCI._AccessText.getTag(), "22"))
							{
								Phrase PH = new Phrase(TCI._AccessText.getText(), F_2W2H);						
								datatable.addCell(PH);
							}
						}
					}
				}

				// The last open table is added here; earlier ones were added when a new-page item
				// closed them.
				document.add(datatable);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} finally {
				// The document is always closed, even after an error.
				document.close();
			}
			
			return outputFile;
		}
		
		
		/**
		 * Sends the Z to the configured printer once gsDevicePRTStatus reports Ok; any other
		 * status does nothing. The Z data is generated once and printed twice, through ZCLOSED.xml
		 * and then ZCLOSEDemployee.xml, five seconds apart. With the Belgium fiscal engine both
		 * texts are also rendered as views and written to pLogger. Errors are shown as their text
		 * in a message.
		 */
		public void PrintZ(final boolean Print_Articulos, final boolean Print_Tramos, final Object INFORME_Z) throws IOException
		{
			gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(), new gsDevicePRTStatus.PrinterStatusListener() {
				
				public void onResult(gsDevicePRTStatus.Status status) {
					
					if (status == gsDevicePRTStatus.Status.Ok)
					{
						
						try
						{
							// Recuperar fechas (comprobando si hay información todos los periodos...)
							pDateRange valor1 = (pDateRange) GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
							// As in doStuff, the range is shifted by AdjustRange unless it covers
							// all dates, before GenerateZ reads it.
							if (!valor1.AllDates)
							{
								// Ajustar la horá según la configuración
								AdjustRange(valor1.FromDate, valor1.ToDate);
							}
											    						
							String PruebaReceipt = "PruebaReceipt";
							// One template manager per template, both set to the printer language.
							com.zenvatix.siobase.components.printerlib.TemplateManager templateManager = new com.zenvatix.siobase.components.printerlib.TemplateManager();
							templateManager.PrintLanguage = cCore.LanguageIdPrinter;
							
							com.zenvatix.siobase.components.printerlib.TemplateManager templateManager1 = new com.zenvatix.siobase.components.printerlib.TemplateManager();
							templateManager1.PrintLanguage = cCore.LanguageIdPrinter;
							
							gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
							
							// The character table comes from the device, or from
							// InternationalChars.xml when there is no device.
							if (DevicePRT == null)
								templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
							else
							{
								templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
							}
							templateManager.DevicePRT = DevicePRT;
							templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "ZCLOSED.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);
							
							if (DevicePRT == null)
								templateManager1.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
							else
							{
								templateManager1.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
							}
							templateManager1.DevicePRT = DevicePRT;
							templateManager1.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "ZCLOSEDemployee.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);
							
							ZData receipt = null;
							
							// A Double code picks the single-Z GenerateZ overload and a double[]
							// the summary one. The catch only rethrows, so the outer catch shows
							// the error.
							try
							{
								// Z de tickets normal
								if (INFORME_Z instanceof Double)
									receipt = cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, Print_Articulos, Print_Tramos, valor1, (double) INFORME_Z);
								else
									receipt = cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, Print_Articulos, Print_Tramos, valor1, (double[]) INFORME_Z);
							}
							catch(Exception E)
							{
								throw E;
							}
							
							
							if (receipt != null)
							{
								
								// Without a device, the templates load and the Z is generated, but
								// nothing is printed or logged.
								if (DevicePRT != null)
								{
									// Opciones de impresión
									if (cCore._TrainingUsuario)
									{
										// Each option is written as a pair of opposite Yes/No
										// strings on the receipt.
										receipt.ISTRAINING = "Yes";
										receipt.ISNOTTRAINING = "No";
									}
									else
									{
										receipt.ISTRAINING = "No";
										receipt.ISNOTTRAINING = "Yes";
									}

									
									if (DevicePRT.getPrintCabecera())
									{
										receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
										receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
									}
									else
									{
										receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
										receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
									}
									
									if (DevicePRT.getPrintPie())
									{
										receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
										receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
									}
									else
									{
										receipt.MUSTPRINTLOGOTIPOPIE = "No";
										receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
									}
									
									// Lanzar la impresión
									CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
									
				                    Engine.setDataToPrint(receipt); 
							
				                    // Imprimir Z
				                    Engine.Print(templateManager, "ES", PruebaReceipt, null);
				                    
				                    // IMPRESIÓN DEL INFORME DE EMPLEADO
				                    // Pausa de 5 segundos entre tickets
				                    Thread.sleep(5000, 0);
				                    
				                    // A second engine with the same port settings prints the
				                    // employee template from the same receipt data.
				                    CustomPrinterEngine Engine1 = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
									
				                    Engine1.setDataToPrint(receipt); 
							
				                    // Imprimir Z de empleado
				                    Engine1.Print(templateManager1, "ES", PruebaReceipt, null);
				                    
				                    float SIZECOMPRESS = 11;
				        			float SIZENORMAL = 15;
				                    
				                    // Imprimir información de ZETA en BELGICA
				                    if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium)
				                    {
				                    	// Ejemplo con CustomViewEngine  		
				                    	
				                    	TemplateManager templateManagerLog = new TemplateManager();
				                    	templateManagerLog.PrintLanguage = cCore.LanguageIdPrinter;
				                    	
				                		double AA = pBasics.getScreenInches((Activity) psCommon.context) - 3d;
				                		if (AA < 0)
				                			AA = 0;
				                		float fCorrector = (float) (1 + 0.0667f * AA); 
				                		templateManagerLog.sizeCompress = 7.9f * fCorrector;
				                		templateManagerLog.sizeNormal = 12 * fCorrector;
				                		
				                		templateManagerLog.sizeCompress = SIZECOMPRESS;
				        				templateManagerLog.sizeNormal = SIZENORMAL;
				                    	
				        				gsDevicePRT DevicePRTLog = dDevices.LoadDevicePRT();
				    					if (DevicePRTLog == null)
				    						templateManagerLog.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
				    					else
				    					{
				    						templateManagerLog.Init(cCore.context.getAssets().open(DevicePRTLog.Get_Command_Characters()));
				    					}
				    					templateManagerLog.DevicePRT = DevicePRTLog;
				    					
				    					// The region prefix gets a trailing slash only when set,
				    					// giving xml/ZCLOSED.xml or xml/<prefix>/ZCLOSED.xml.
				    					String REGION_PREFIX = cTicket.getRegionPrefixForPrinting(); 
				                 		if(pBasics.isNotNullAndEmpty(REGION_PREFIX))
				                 			REGION_PREFIX += "/";
				    					templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX + "ZCLOSED.xml"), "ES", PruebaReceipt, "xml/ZCLOSED.xml");
				    							    					
				    					CustomViewEngine EngineLog = new CustomViewEngine();
				    					
				    					EngineLog.setDataToPrint(receipt); 
				    					
				    					try
				    					{
				    						ArrayList<TemplateManager.TemplateCreatedItem> tCIL;
				    						
				    						// The rendered lines, except texts equal to "null", go
				    						// to pLogger. A failure here is printed and does not
				    						// stop the employee log that follows.
				    						tCIL = EngineLog.Print(templateManagerLog, "ES", PruebaReceipt);
				    						
				    						// Loggear en el archivo personal de logs
				    						pLogger.AddRawEntry(GetTextFromCreatedItems(tCIL));
				    					}
				    					catch(Exception E)
				    					{
				    						E.printStackTrace();
				    					}
				                    	
				                    	TemplateManager templateManagerLog1 = new TemplateManager();
				                    	templateManagerLog1.PrintLanguage = cCore.LanguageIdPrinter;
				                    	
				                		templateManagerLog1.sizeCompress = 7.9f * fCorrector;
				                		templateManagerLog1.sizeNormal = 12 * fCorrector;
				                		
				                		templateManagerLog1.sizeCompress = SIZECOMPRESS;
				        				templateManagerLog1.sizeNormal = SIZENORMAL;
				                    	
				    					if (DevicePRTLog == null)
				    						templateManagerLog1.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
				    					else
				    					{
				    						templateManagerLog1.Init(cCore.context.getAssets().open(DevicePRTLog.Get_Command_Characters()));
				    					}
				    					templateManagerLog1.DevicePRT = DevicePRTLog;
				    					
				    					templateManagerLog1.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX + "ZCLOSEDemployee.xml"), "ES", PruebaReceipt, "xml/ZCLOSEDemployee.xml");
				    							    					
				    					CustomViewEngine EngineLog1 = new CustomViewEngine();
				    					
				    					EngineLog1.setDataToPrint(receipt); 
				    					
				    					try
				    					{
				    						ArrayList<TemplateManager.TemplateCreatedItem> tCIL;
				    						
				    						tCIL = EngineLog1.Print(templateManagerLog1, "ES", PruebaReceipt);
				    						
				    						// Loggear en el archivo personal de logs
				    						pLogger.AddRawEntry(GetTextFromCreatedItems(tCIL));
				    					}
				    					catch(Exception E)
				    					{
				    						E.printStackTrace();
				    					}
				                    }
								}
								
								if (DevicePRT != null)
								{
									// The port is closed and disposed after both prints and the
									// optional logging.
									DevicePRT.ClosePort();
									DevicePRT.DisposePort();
								}
							}
						}
						catch(Exception E)
						{
							E.printStackTrace();
							pMessage.ShowMessage(ActivityForm, cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"), E.toString());
						}
						
					}
				}
			}, context);
			
		}

		/**
		 * Collects the text of each created item in order, skipping images and any text equal to
		 * the string "null".
		 */
		protected static ArrayList<String> GetTextFromCreatedItems(ArrayList<TemplateManager.TemplateCreatedItem> tcItems) {
			ArrayList<String> LIST = new ArrayList<String>();
			
			for(TemplateManager.TemplateCreatedItem TCI : tcItems)
			{
				if (TCI._Image != null)
				{
					
				}
				
				if (TCI._AccessText != null)
				{
					if (!pBasics.isEquals(TCI._AccessText.getText(), "null"))
					{
						LIST.add(TCI._AccessText.getText());
					}
				}
			}
			
			return LIST;
		}

		/**
		 * Renders the closed Z for PDF output: the same ZCLOSED.xml and ZCLOSEDemployee.xml pair
		 * as PrintZ, but resolved through constructPathOnly60mm and drawn by CustomViewEngine at
		 * sizes 11 and 15. It returns the main items, then one _IsNewPage item, then the employee
		 * items, so GeneratePdfFile puts the employee report on its own page. Errors from asset
		 * loading or GenerateZ go to the caller.
		 */
		public static ArrayList<TemplateManager.TemplateCreatedItem> PreviewZ(boolean Print_Articulos, boolean Print_Tramos, pDateRange valor1, Object INFORME_Z) throws Exception
		{
			float SIZECOMPRESS = 11;
			float SIZENORMAL = 15;
			
			String PruebaReceipt = "PruebaReceipt";
			TemplateManager templateManager = new TemplateManager();
			templateManager.PrintLanguage = cCore.LanguageIdPrinter;
									
			templateManager.sizeCompress = SIZECOMPRESS;
			templateManager.sizeNormal = SIZENORMAL;
			
			TemplateManager templateManager1 = new TemplateManager();
			templateManager1.PrintLanguage = cCore.LanguageIdPrinter;
									
			templateManager1.sizeCompress = SIZECOMPRESS;
			templateManager1.sizeNormal = SIZENORMAL;
			
			
			gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
			
			if (DevicePRT == null)
				templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
			else
			{
				templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
			}
			
			if (DevicePRT == null)
				templateManager1.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
			else
			{
				templateManager1.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
			}
			
			
			templateManager.DevicePRT = DevicePRT;
			templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPathOnly60mm(DevicePRT, "ZCLOSED.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt, gsDevicePRT.constructPathOnly60mm(DevicePRT, "ZCLOSED.xml",cTicket.getRegionPrefixForPrinting()));
			
			templateManager1.DevicePRT = DevicePRT;
			templateManager1.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPathOnly60mm(DevicePRT, "ZCLOSEDemployee.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt, gsDevicePRT.constructPathOnly60mm(DevicePRT, "ZCLOSEDemployee.xml", cTicket.getRegionPrefixForPrinting()));
			
			ZData receipt = null;
			
			// Z de tickets normal
			if (INFORME_Z instanceof Double)
				receipt = cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, Print_Articulos, Print_Tramos, valor1, (double) INFORME_Z);
			else
				receipt = cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, Print_Articulos, Print_Tramos, valor1, (double[]) INFORME_Z);
			
			// The logo comes from the Imagen column of the first t0_Empresa row. With no row,
			// Logotipo and cargar_logotipo stay as GenerateZ set them.
			gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
			Cursor CurrentEmpresa = null;
			gds_Empresa.setConnectionId("main");
			gds_Empresa.setQuery("SELECT * from t0_Empresa");
			gds_Empresa.ActivateDataConnection(false);
			if (gds_Empresa.GetCursor().getCount() > 0)
			{
				gds_Empresa.GetCursor().moveToFirst();
				CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
			}
			
			if (CurrentEmpresa != null)
			{
				receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
				receipt.cargar_logotipo = "Yes";
				CurrentEmpresa.close();
			}
			gds_Empresa.CloseDataConnection();
			gds_Empresa.Destroy();
			
			// Opciones de impresión
			if (cCore._TrainingUsuario)
			{
				receipt.ISTRAINING = "Yes";
				receipt.ISNOTTRAINING = "No";
			}
			else
			{
				receipt.ISTRAINING = "No";
				receipt.ISNOTTRAINING = "Yes";
			}


			// Header and footer logo flags are always off here, unlike PrintZ, which follows the
			// device settings.
			receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
			receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
			
			receipt.MUSTPRINTLOGOTIPOPIE = "No";
			receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
			
			// Lanzar la impresión
			CustomViewEngine Engine = new CustomViewEngine();
			Engine.setDataToPrint(receipt); 
			
			ArrayList<TemplateManager.TemplateCreatedItem> tCIL = Engine.Print(templateManager, "ES", PruebaReceipt);
	
            // IMPRESIÓN DEL INFORME DE EMPLEADO
            CustomViewEngine Engine1 = new CustomViewEngine();
			Engine1.setDataToPrint(receipt); 
			ArrayList<TemplateManager.TemplateCreatedItem> tCIL1 = Engine1.Print(templateManager1, "ES", PruebaReceipt);
	    	
            // Añadir un salto de página en el primero
            TemplateManager.TemplateCreatedItem TCI_TMP = (new TemplateManager()).new TemplateCreatedItem();
            // A fresh TemplateManager is created only to instantiate the inner-class item; only
            // _IsNewPage is set on it.
            TCI_TMP._IsNewPage = true;
            
            // tCIL is extended in place and returned, so the employee items follow the page break.
            tCIL.add(TCI_TMP);
            tCIL.addAll(tCIL1);
                        
            return tCIL;
		}
	}
