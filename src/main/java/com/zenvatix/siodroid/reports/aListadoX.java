/*
 * Shows the X report screen: a grid of tickets with Estado 'A' and no Z report, narrowed by a date
 * range, plus the X report outputs for that range. The filter button runs ODAEL_MODULE, which
 * rewrites the grid query and stores in CANPRINT whether cZReport finds X data for the range.
 * Command_Generic sends each print action either to a CSV export of the grid or to Command_Print.
 * Command_Print asks which sections to include, then calls PrintZ for the receipt printer or
 * doStuff for a PDF. Both paths shift the range by the USE_INFORMEZHORA time in AdjustRange, fill
 * a ZData through cZReport.GenerateZ and render the X and Xemployee templates. PreviewZ and
 * GeneratePdfFile turn that rendering into PDF rows.
 */
package com.zenvatix.siodroid.reports;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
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
 * The screen keeps a little state between calls: CANPRINT from the last filter, TMP for the page
 * container, and incArticulos and incTramos for the last choice made in Command_Print.
 */
public class aListadoX extends gsGenericData {

	/**
	 * Starts true and changes only in the filter action. It becomes false when IsDataPresent finds
	 * no X data for the chosen range and true otherwise.
	 */
	boolean CANPRINT = true;
	/**
	 * Holds the parent layout passed to InstantiatePage, not the inflated page itself.
	 * LayoutInflater.inflate with a non-null root attaches the page to that root and returns the
	 * root. Close empties it and drops it.
	 */
	private LinearLayout TMP;

    /**
     * The form must be a pInformesLauncher, because ActivityForm is cast to that type below; any
     * other activity throws ClassCastException during construction.
     */
    public aListadoX(Object theParent, Context theContext, cSiodroidActivity form) {
		super(null);
		// context must be set before InstantiatePage, because the layout inflater is fetched from
		// it there.
		context = theContext;

        // Registers Codigo in Claves; the same name is declared as a data source field in
        // CreateFields, so the two must stay in step.
        Claves.add("Codigo");
		
		InstantiatePage((LinearLayout)theParent, R.string.Informe_X);

		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		
    	form.setHelpCaption(R.string.Ayuda___Informe_Z);
    	form.setHelpMessage(R.string.HELPINFORMEZ);

		form.setSHelpCaption("Ayuda___Informe_Z");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportX));
        PageLayout = pEnum.pageLayout.Single;

		ActivityMenu = form.ActivityMenu;
    	ActivityForm = form;
		((pInformesLauncher)ActivityForm).print_showacrobat = true;
		((pInformesLauncher)ActivityForm).print_showprinter = true;
    	
    	// ODAEL_MODULE is a field initializer. Java runs it after super(null) returns and before
    	// this body, so the listener already exists when it is registered here.
    	this.setOnDataActionAlternative(ODAEL_MODULE);    	
    }
	
	/**
	 * Inflates the assistpage layout into root and points viewRoot at its body area. The localized
	 * caption is then shown in bold and also used as the card caption.
	 */
	public void InstantiatePage(LinearLayout root, int idcaption) {
		TMP = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.assistpage, root);
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setText(cCommon.getLanguageString(idcaption));
		((TextView) TMP.findViewById(R.id.assistpagecaptiontext))
				.setTypeface(psCommon.tf_Bold);

        setCardCaption(cCommon.getLanguageString(idcaption));
    }
	
	@Override
    public void Close() {
    	super.Close();
    	if(TMP != null){
    		TMP.removeAllViews();
    		TMP.removeAllViewsInLayout();
    		TMP = null;
    	}
    }
    
    @Override
    public void CreateFields() {
        // Each column is registered on data source main with a domain type such as DM_MONEY. The
        // grid editors below find these fields by name, so renaming one here also means renaming
        // its FieldCollectionFindByName lookup.
        FieldAdd("main", "Caja", "DM_CODIGO_20", true, false, true);
		FieldAdd("main", "Codigo", "DM_NUMERIC_0DEC", true, false, true);
		FieldAdd("main", "CodigoFiscal", "DM_NUMERIC_0DEC", true, false);
		FieldAdd("main", "FechaCobro", "DM_DATETIME", false, false);
		FieldAdd("main", "Unbound_NombreAnalitica", "DM_NOMBRECLIENTES", false, false, true, "Cliente");
		FieldAdd("main", "BaseImponible", "DM_MONEY", false, false);
		FieldAdd("main", "Impuestos", "DM_MONEY", false, false);
		FieldAdd("main", "Importe", "DM_MONEY", false, false);
		FieldAdd("main", "Tipo", "DM_TIPO_TICKET", false, false);

        // The value of this range editor is a pDateRange. The filter action, Command_Generic,
        // doStuff and PrintZ each read it back through GetCurrentValue.
        EditorAdd("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 260, 66, "", null, "DM_NOMBRE_20", 0);        
        EditorAdd("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 70, 66, cCommon.getLanguageString("Filtrar"), this.GetDataSourceFindById("main"), false,"",0);
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);

        // Gr_Documentos is the parent for every column editor below, which is why each one looks
        // the grid up by name before binding its field.
        EditorAdd("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, cCommon.getLanguageString("Lista de Tickets"), this.GetDataSourceFindById("main"), true,"",0);

        EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Caja", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 50, cCommon.getLanguageString("Caja"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Caja"), "DM_CODIGO_20", 0);	
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Codigo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Código"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_CodigoFiscal", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Factura"), this.GetDataSourceFindById("main").FieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Fecha", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Fecha"), this.GetDataSourceFindById("main").FieldCollectionFindByName("FechaCobro"), "DM_DATETIME", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Nombre", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 195, cCommon.getLanguageString("Cliente"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Base", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Base Imp."), this.GetDataSourceFindById("main").FieldCollectionFindByName("BaseImponible"), "DM_MONEY", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Impuestos", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Impuestos"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Impuestos"), "DM_MONEY", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Importe", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Importe"), "DM_MONEY", 0);
		EditorAdd("main", pEnum.EditorKindEnum.Edit,"Ed_Tipo", this.GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 70, cCommon.getLanguageString("Tipo"), this.GetDataSourceFindById("main").FieldCollectionFindByName("Tipo"), "DM_TIPO_TICKET", 0);

		// Sets the footer lines. Ed_Codigo counts rows after the label "Líneas: ", while base, tax
		// and total show column sums. For example, two rows with Importe 10.00 and 5.50 give a
		// Total footer of 15.50.
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("B.Imp: "));
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationLiteral(cCommon.getLanguageString("Imp: "));
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
		this.GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
                
        // Connects the button to the action that CreateActions registers under the same name.
        // ODAEL_MODULE also compares action.getCodigo() with this string, so all three uses must
        // be renamed together.
        this.GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }
    
    @Override
    public void CreateDataConnection() {
    	// Both branches run the same query. Only the connection changes: main for normal users and
    	// training when cCore._TrainingUsuario is set. Rows are listed by FechaCobro, newest
    	// first.
    	if(!cCore._TrainingUsuario){
    		QueryAdd("main","SELECT * FROM td_CabecerasTicket where Estado = 'A' and (ReportZ is null or ReportZ = 0) order by FechaCobro desc","main");
    	}
    	else
    	{
    		QueryAdd("main","SELECT * FROM td_CabecerasTicket where Estado = 'A' and (ReportZ is null or ReportZ = 0) order by FechaCobro desc","training");
    	}
    }
    
    /**
     * Handles clicks on data actions. Only a Custom action whose code is Bt_ButtonTicketsFiltro
     * does anything: it re-queries the grid for the chosen range and sets CANPRINT from
     * cZReport.IsDataPresent.
     */
    public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			switch(action.getAction()){
				case Custom:
					// Bt_ButtonTicketsFiltro
					if(pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro")){
						// The cast assumes the range editor always returns a pDateRange. FromDate
						// and ToDate are read from this same object below.
						pDateRange DR = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						// With AllDates the query has no date condition and is sorted by
						// FechaCreacion instead of FechaCobro. The data check then gets the range
						// without any shift.
						if (DR.AllDates) {
							gsGenericDataSource dataSource = GetDataSourceFindById("main");					
							dataSource.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' and (ReportZ is null or ReportZ = 0) order by FechaCreacion desc");
							// RefreshCursor reruns the query just set, so the grid and its footer
							// totals show the filtered rows.
							dataSource.RefreshCursor();
							if (!cZReport.IsDataPresent(cZReport.ZKIND.X,DR,0)) {
								pMessage.ShowMessage(ActivityForm,cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),cComponentsCommon.getMasterLanguageString("Informe_X_Sin_Datos"));
								CANPRINT = false;
							} else  {
								CANPRINT = true;
							}
						}
						else
						{
							// AdjustRange changes DR.FromDate and DR.ToDate in place. It runs
							// before they are formatted, so the SQL bounds and the IsDataPresent
							// call both see the shifted range.
							AdjustRange(DR.FromDate, DR.ToDate);

							gsGenericDataSource dataSource = GetDataSourceFindById("main");					
							// Both bounds are inclusive, and the text of each comes from
							// pBasics.getFieldFromDate.
							dataSource.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' and (ReportZ is null or ReportZ = 0) order by FechaCobro desc");
							dataSource.RefreshCursor();
							if (!cZReport.IsDataPresent(cZReport.ZKIND.X,DR,0)) {
								pMessage.ShowMessage(ActivityForm,cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),cComponentsCommon.getMasterLanguageString("Informe_X_Sin_Datos"));
								CANPRINT = false;
							} else  {
								CANPRINT = true;
							}
						}
					}
					break;
				default:
					break;
			}
			// Returns true for every action, including kinds the switch does not handle.
			return true;
		}
	};
	
    @Override
    public void ManuallyCreateComponents() {
        
		// Builds today's full day, from 00:00:00 to 23:59:59. The deprecated Date constructor
		// takes its year as an offset from 1900 and a month starting at 0, which is the same form
		// getYear and getMonth return, so the values pass through unchanged.
		pDateRange DR = new pDateRange();
		Date Ahora = new Date();
        DR.FromDate = new Date(Ahora.getYear(),Ahora.getMonth(),Ahora.getDate(),0,0,0);
        DR.ToDate = new Date(Ahora.getYear(),Ahora.getMonth(),Ahora.getDate(),23,59,59);

        // Shifts the default day by the configured hour. For example, 0600 turns it into 06:00:00
        // today through 05:59:59 tomorrow.
        this.AdjustRange(DR.FromDate, DR.ToDate);

        // Sends the shifted dates to the range editor and selects All mode, with the all, month,
        // period and year pages all enabled. setTabs runs after the page flags are set.
        gsAbstractEditDateRange VV = (gsAbstractEditDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        VV.setFromDate(DR.FromDate);
        VV.setToDate(DR.ToDate);
        VV.setDateRangeMode(pEnum.DateRangeModeEnum.All);
        VV.setPage_All_Enabled(true);
        VV.setPage_Month_Enabled(true);
        VV.setPage_Period_Enabled(true);
        VV.setPage_Year_Enabled(true);
        VV.setTabs();
    }

    /**
     * Moves both dates forward by the HHmm time stored in CLNT/USE_INFORMEZHORA, so a report day
     * can start at a set hour instead of midnight. It returns nothing: the Date objects passed in
     * are changed in place.
     */
    private void AdjustRange(Date FromDate, Date ToDate) {
        // Ahora, ajustar con el INFORMEZHORA
        String HORA = gsConfigData.GetConfig("CLNT", "USE_INFORMEZHORA");
        // When the setting is missing, isNotNullAndEmpty is false and both dates stay as they are.
        if (pBasics.isNotNullAndEmpty(HORA)) {
            // The pattern reads the text as hours and minutes, so 0600 gives 6 and 0, and 1930
            // gives 19 and 30.
            SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
            Date dd = new Date();
            try {
                dd = sdf.parse(HORA);
                Calendar cal = Calendar.getInstance();
                cal.setTime(dd);
                int fieldHour = cal.get(Calendar.HOUR_OF_DAY);
                int fieldMinute = cal.get(Calendar.MINUTE);
                
                Calendar calFromDate = Calendar.getInstance();
                calFromDate.setTime(FromDate);
                // Calendar.add carries over into the next day. For example, 23:59:59 plus 6 hours
                // becomes 05:59:59 on the following date.
                calFromDate.add(Calendar.HOUR_OF_DAY, fieldHour);
                calFromDate.add(Calendar.MINUTE, fieldMinute);
                // setTime writes into the caller's own Date object. This is how the shift reaches
                // DR, valor1 and the date range fields in the callers.
                FromDate.setTime(calFromDate.getTime().getTime());                        
                
                Calendar calToDate = Calendar.getInstance();
                calToDate.setTime(ToDate);
                calToDate.add(Calendar.HOUR_OF_DAY, fieldHour);
                calToDate.add(Calendar.MINUTE, fieldMinute);
                ToDate.setTime(calToDate.getTime().getTime());                        
            } catch (ParseException e) { 
            }
        }
    }

    @Override
    public void ManuallyDestroyComponents() {
          
    }

    @SuppressWarnings("deprecation")
	@Override
    public void CreateActions() {
        // The Custom kind sends a click on this button to the Custom case in ODAEL_MODULE. The id
        // passed is the same action name that CreateFields and the listener look for.
        ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    @Override
    public void CreateToolBar() {
        
    }
    
    @Override
    public void CreateFilterBar() {
        
    }

    @Override
    public void CreateFooterBar() {
        
    }
    
    /**
     * Runs one print action for the range shown in the editor. When cZReport has no X data for
     * that range, it only shows a message and does not export or print anything.
     */
    public void Command_Generic(pEnum.PrintAction command){
    	pDateRange DR1 = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
		// The data check uses the range exactly as the editor returns it, before any AdjustRange
		// call in this method.
		if (!cZReport.IsDataPresent(cZReport.ZKIND.X,DR1,0)) 
    	{
			pMessage.ShowMessage(ActivityForm,cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),cComponentsCommon.getMasterLanguageString("Informe_X_Sin_Datos"));
    	} 
    	else
    	{		
			switch (command) {
				case ExportCSV:
					gsAbstractEditGrid eAbsGrid = (gsAbstractEditGrid)GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
					gsEditGrid eGrid = (gsEditGrid)eAbsGrid.getComponent();
					pDateRange DR = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
					// The CSV export passes the grid itself. With AllDates it gives getParsedDates
					// two nulls; otherwise it shifts the range first and passes the shifted dates.
					if (DR.AllDates) 
						aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Informe_Z),aListadoFramework.getParsedDates(null, null));
					else {
						AdjustRange(DR.FromDate, DR.ToDate);
						aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity)ActivityForm, cCommon.getLanguageString(R.string.Informe_Z),aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate));
					}
					break;
				// The three flags passed to Command_Print are overPDF, sendEMAIL and
				// sendGOOGLEPRINT. Printing on the receipt printer turns all three off.
				case PrintTicket:
					Command_Print(false, false, false);
					break;
				case ExportPDF:
					Command_Print(true, false, false);
					break;
				// Sending an email and PrintTicketEmail take the same path: a PDF with an
				// automatic file name, attached to an email.
				case SendEmail:
				case PrintTicketEmail:
					Command_Print(true, true, false);
					break;
				// Google print also sets sendEMAIL to true. doStuff tests googlePrint first, so
				// the PDF goes to LaunchGooglePrint and no email is sent.
				case GooglePrint:
					Command_Print(true, true, true);
					break;
			}
    	}
    }

	/**
	 * These flags are shared between the dialog handler and the file name prompt inside it. Their
	 * last values stay set until the next choice.
	 */
	boolean incArticulos = false;
	boolean incTramos = false;

	/**
	 * Asks which sections the report should include, then routes the result. Without PDF it prints
	 * on the receipt printer. With PDF and no email it asks for a file name. With PDF and email it
	 * builds the file under a timestamped name.
	 */
	public void Command_Print(final boolean overPDF, final boolean sendEMAIL, final boolean sendGOOGLEPRINT) {
		final CharSequence[] items = {
				cCommon.getLanguageString(R.string.Sin_articulos_ni_tramos), cCommon.getLanguageString(R.string.Con_articulos), cCommon.getLanguageString(R.string.Con_tramos),
				cCommon.getLanguageString(R.string.Con_articulos_y_tramos),
		};

		// Item 0, without articles or ranges, starts checked. The item click listener is null
		// because the choice is read only when OK is pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setSingleChoiceItems(items, 0, null)
				.setPositiveButton(R.string.Aceptar,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								// The dialog object keeps its list view after dismiss, so the
								// checked position can still be read here.
								int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
								// Positions 0 to 3 map to false/false, articles only, ranges only,
								// and both. Any other position leaves the flags as they were from
								// the previous run.
								switch(selectedPosition){
									case 0:
										incArticulos = false;
										incTramos = false;
										break;
									case 1:
										incArticulos = true;
										incTramos = false;
										break;
									case 2:
										incArticulos = false;
										incTramos = true;
										break;
									case 3:
										incArticulos = true;
										incTramos = true;
										break;
								}

								try {
									if(!overPDF) PrintZ(incArticulos, incTramos); else {
										if(!sendEMAIL) {
											// The prompt is built with cMain.context and not the
											// context field used for the choice dialog.
											pInputDialog dlg = new pInputDialog(cMain.context,R.string.Informacion_al_usuario,R.string.Nombre_del_archivo__) {
												@Override
												public boolean onOkClicked(String input) {
													// Only a non-empty name writes a file. It goes to
													// the public Downloads folder as the name plus .pdf,
													// so caja1 becomes Downloads/caja1.pdf.
													if(pBasics.isNotNullAndEmpty((input))) {

														final File externalStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
														final String sdcardPath = externalStorage.getAbsolutePath();

														String PATH = sdcardPath + "/" + input + ".pdf";
														// For the calls made in Command_Generic, this branch
														// is reached only by ExportPDF, so sendGOOGLEPRINT
														// is false here.
														doStuff(incArticulos, incTramos,PATH,false, sendGOOGLEPRINT);
													}
													return false;
											}};
											dlg.show();
										}
										else doStuff(incArticulos, incTramos,null,true, sendGOOGLEPRINT);
									}
								}
								catch (Exception E){ }

							}
						});

		builder.show();
	}

	/**
	 * Renders the X report through PreviewZ, writes it as a PDF and then hands it on. The PDF can
	 * go to Google print, to an email attachment, or to an external viewer after the user
	 * confirms.
	 */
	private void doStuff(final boolean incArticulos, final boolean incTramos, final String pdfFileName, final boolean sendEmail, final boolean googlePrint) {

		Log.d("cPartePreview", "RegenParte");
		gsConfigData.GetConfig("CLNT","FORMATO");

		try {
			pDateRange valor1 = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
			// The shift is applied only to an explicit range. With AllDates the range reaches
			// PreviewZ unchanged.
			if(!valor1.AllDates)
			{
				this.AdjustRange(valor1.FromDate,valor1.ToDate);
			}

			// The list holds the X template items followed by the Xemployee items. Nothing is
			// written when it is null.
			ArrayList<TemplateManager.TemplateCreatedItem> AA = aListadoX.PreviewZ(incArticulos,incTramos,valor1);

			if(AA != null){
				File CACHEDIR = ((cSiodroidActivity)ActivityForm).getCacheDir();
				try{

                    // The automatic name is siodroid followed by a 14-digit year-to-second stamp,
                    // so runs in different seconds get different files.
                    String TEMPORAL_VALUE = (String) DateFormat.format("yyyyMMddHHmmss", new Date());
                    String name = "siodroid" + TEMPORAL_VALUE + ".pdf";

					final File externalStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

					final String sdcardPath = externalStorage.getAbsolutePath();

					String PDFFINALNAME = sdcardPath + "/" + name;

					// A path given by the file name prompt replaces the automatic name in
					// Downloads.
					if(pdfFileName!=null) {
						PDFFINALNAME = pdfFileName;
					}

					//Generar el PDF
                    File outputFile = aListadoX.GeneratePdfFile(PDFFINALNAME, AA);

					// The checks run in this order: googlePrint first, then sendEmail, then the
					// question about opening the file.
					if(!googlePrint) {
						if (sendEmail) {
							String emadress = "";
                            ((cSiodroidActivity) ActivityForm).SendEmailFileAttach(emadress, cCommon.getLanguageString(R.string.InformeEmailSubject), cCommon.getLanguageString(R.string.InformeEmailBody), outputFile);
						} else {
							// The file is opened only if the user answers yes to pQuestion.Run.
							// The full path is shown in the question.
							if(pQuestion.Run(cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),cComponentsCommon.getMasterLanguageString("deseaabrirelarchivo_") + "\n\n" + PDFFINALNAME, ActivityForm)) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								File file = new File(PDFFINALNAME);

								// From API 24 on, a content URI from FileProvider is used, with
								// the authority set to the package name plus .fileProvider. That
								// authority must match a FileProvider declared for the app. Older
								// versions use a file URI.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
									// Solamente en Build >= 24. Y en el resto Uri.fromfile(file)
									intent.setDataAndType(FileProvider.getUriForFile(psCommon.context, psCommon.context.getApplicationContext().getPackageName() + ".fileProvider", file), "application/pdf");
								} else {
									intent.setDataAndType(Uri.fromFile(file), "application/pdf");
								}

								// The read grant lets the viewer app open the content URI.
								// setFlags replaces any flags already on the intent.
								intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								try {
									ActivityForm.startActivity(intent);
								} catch (Exception e) {
									pMessage.ShowMessage(ActivityForm,cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),cComponentsCommon.getMasterLanguageString("No_visor_pdf"));
								}
							}
						}
					}
					else
					{
						((cSiodroidActivity)ActivityForm).LaunchGooglePrint(outputFile, cCommon.getLanguageString(R.string.Informe_Z));
					}
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}

		} catch (Exception E) {
			E.printStackTrace();
		}
	}

    /**
     * Writes the rendered items into a single-column table, one row per image and one per text. It
     * returns the File for the given path and rethrows any failure as a RuntimeException.
     */
    public static File GeneratePdfFile(String PDFFINALNAME, ArrayList<TemplateManager.TemplateCreatedItem> AA) {
        File outputFile = new File(PDFFINALNAME);
        String fileName = outputFile.getAbsolutePath();

        // The page is 226 by 792 points, which is about 80 mm wide and 11 inches tall. The side
        // margins are 18 points (a quarter inch) and the top and bottom margins are 36 points
        // (half an inch).
        Document document = new Document(new Rectangle(226, 792), 18, 18, 36, 36);

        try {
            PdfWriter.getInstance(document, new FileOutputStream(
                    fileName));

            document.open();

            int NumColumns = 1;
            PdfPTable datatable = new PdfPTable(NumColumns);
            datatable.getDefaultCell().setPadding(3);
            datatable.getDefaultCell().setBorderWidth(0);
            datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

			int headerwidths[] = { 100 }; // percentage
			// This empty first cell becomes the header row through setHeaderRows(1). The table
			// repeats it at the top of each page.
			datatable.addCell("");
            datatable.setWidths(headerwidths);
            datatable.setWidthPercentage(100);
            datatable.setHeaderRows(1);
            datatable.getDefaultCell().setBorderWidth(0);

            datatable.getDefaultCell().setPadding(3);
            datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

            // The Unicode font is loaded with IDENTITY_H encoding and embedded in the file, so
            // text outside the standard PDF fonts can still be shown.
            BaseFont unicode = BaseFont.createFont("assets/fonts/unifont-9.0.06.ttf", BaseFont.IDENTITY_H, true);
            Font F_NORMAL = new Font(unicode, 7, Font.NORMAL);
            Font F_COMPRESS = new Font(unicode, 5, Font.NORMAL);

            for (TemplateManager.TemplateCreatedItem TCI : AA) {
                // An item that has both an image and text adds two rows, the image first.
                if (TCI._Image != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is a lossless format, so the quality value of 100 has no effect on the
                    // bytes.
                    TCI._Image.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    Image image = Image.getInstance(stream.toByteArray());
                    datatable.addCell(image);
                }

                if (TCI._AccessText != null) {
                    // The alignment stays on the default cell from one item to the next. Only
                    // exact LEFT, CENTER or RIGHT values change it, so an item with any other
                    // gravity keeps the alignment of the item before it.
                    switch (TCI._AccessText.getGravity()) {
                        case Gravity.LEFT:
                            datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                            break;
                        case Gravity.CENTER:
                            datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                            break;
                        case Gravity.RIGHT:
                            datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                            break;
                    }

                    // A text size of exactly 15 uses the 7-point font, and any other size uses the
                    // 5-point font. 15 is the same number PreviewZ sets as sizeNormal.
                    if (TCI._AccessText.getTextSize() == 15) {
                        Phrase PH = new Phrase(TCI._AccessText.getText(), F_NORMAL);
                        datatable.addCell(PH);
                    } else {
                        Phrase PH = new Phrase(TCI._AccessText.getText(), F_COMPRESS);
                        datatable.addCell(PH);
                    }
                }
            }

            document.add(datatable);

        } catch (Exception e) {
            e.printStackTrace();
            // finally closes the document even when a RuntimeException is thrown, and closing is
            // what completes the file written through PdfWriter.
            throw new RuntimeException(e);
        } finally {
            document.close();
        }
        return outputFile;
    }

    /**
     * Builds the same one-column layout as GeneratePdfFile, but uses the standard Courier font
     * instead of the embedded Unicode font file.
     */
    public static File GeneratePdfFile_Legacy(String PDFFINALNAME, ArrayList<TemplateManager.TemplateCreatedItem> AA) {
        File outputFile = new File(PDFFINALNAME);
        String fileName = outputFile.getAbsolutePath();

        Document document = new Document(new Rectangle(226, 792), 18, 18, 36, 36);

        try {
            PdfWriter.getInstance(document, new FileOutputStream(
                    fileName));

            document.open();

            int NumColumns = 1;
            PdfPTable datatable = new PdfPTable(NumColumns);
            datatable.getDefaultCell().setPadding(3);
            datatable.getDefaultCell().setBorderWidth(0);
            datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

            int headerwidths[] = { 100 }; // percentage
            datatable.addCell("");
            datatable.setWidths(headerwidths);
            datatable.setWidthPercentage(100);
            datatable.setHeaderRows(1);
            datatable.getDefaultCell().setBorderWidth(0);

            datatable.getDefaultCell().setPadding(3);
            datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

            // Courier is one of the standard PDF fonts, so no font file is loaded or embedded.
            Font F_NORMAL = new Font(Font.COURIER, 7, Font.NORMAL);
            Font F_COMPRESS = new Font(Font.COURIER, 5, Font.NORMAL);

            for (TemplateManager.TemplateCreatedItem TCI : AA) {
                if (TCI._Image != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    TCI._Image.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    Image image = Image.getInstance(stream.toByteArray());
                    datatable.addCell(image);
                }

                if (TCI._AccessText != null) {
                    switch (TCI._AccessText.getGravity()) {
                        case Gravity.LEFT:
                            datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                            break;
                        case Gravity.CENTER:
                            datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                            break;
                        case Gravity.RIGHT:
                            datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
                            break;
                    }

                    if (TCI._AccessText.getTextSize() == 15) {
                        Phrase PH = new Phrase(TCI._AccessText.getText(), F_NORMAL);
                        datatable.addCell(PH);
                    } else {
                        Phrase PH = new Phrase(TCI._AccessText.getText(), F_COMPRESS);
                        datatable.addCell(PH);
                    }
                }
            }

            document.add(datatable);

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            document.close();
        }
        return outputFile;
    }

    /**
     * Prints the X report on the configured receipt printer. It checks printer status first, then
     * prints the X and Xemployee templates one after the other. For the Belgium fiscal engine it
     * also logs the text of both.
     */
    public void PrintZ(final boolean Print_Articulos, final boolean Print_Tramos) throws IOException {		
        // Only the Ok status goes on to print; any other status does nothing in this listener.
        gsDevicePRTStatus.getPrinterStatusAndQuestion(dDevices.LoadDevicePRT(),new gsDevicePRTStatus.PrinterStatusListener() {
			
			@Override
			public void onResult(gsDevicePRTStatus.Status status) {
				if (status == gsDevicePRTStatus.Status.Ok){
					try {
						pDateRange valor1 = (pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
						if(!valor1.AllDates)
						{
							AdjustRange(valor1.FromDate,valor1.ToDate);
						}

						String PruebaReceipt = "PruebaReceipt";
						// Primero cargamos el template
						com.zenvatix.siobase.components.printerlib.TemplateManager templateManager = new com.zenvatix.siobase.components.printerlib.TemplateManager();
						// There is one printer-library template manager per template, both using
						// the printer language from cCore.
						templateManager.PrintLanguage = cCore.LanguageIdPrinter;				
						com.zenvatix.siobase.components.printerlib.TemplateManager templateManager1 = new com.zenvatix.siobase.components.printerlib.TemplateManager();
						templateManager1.PrintLanguage = cCore.LanguageIdPrinter;
						
						gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
						// Without a configured device, the character table falls back to
						// xml/InternationalChars.xml; otherwise the device supplies its own file.
						if(DevicePRT == null){
							templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
						} else {
							templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
						}
						templateManager.DevicePRT = DevicePRT;
						// gsDevicePRT.constructPath picks the X.xml asset for this device and
						// region prefix. The second manager does the same for Xemployee.xml.
						templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "X.xml", cTicket.getRegionPrefixForPrinting())),"ES",PruebaReceipt);					
						

						if(DevicePRT == null){
							templateManager1.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
						} else {
							templateManager1.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
						}
						templateManager1.DevicePRT = DevicePRT;
						templateManager1.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Xemployee.xml", cTicket.getRegionPrefixForPrinting())),"ES",PruebaReceipt);					
						
						ZData receipt = null;
						try {
							// When GenerateZ throws, receipt stays null. Then nothing is printed
							// and the port is not touched.
							receipt = cZReport.GenerateZ(cZReport.ZKIND.X,Print_Articulos,Print_Tramos,valor1,0);
						} catch (Exception E){
							
						}
						
						if(receipt != null){
							if (DevicePRT != null) {					
								// Each Yes/No pair is always set to opposite values, from the
								// training mode, the header setting and the footer setting of the
								// device.
								if(cCore._TrainingUsuario)
								{
									receipt.ISTRAINING = "Yes";
									receipt.ISNOTTRAINING = "No";
								}
								else
								{
									receipt.ISTRAINING = "No";
									receipt.ISNOTTRAINING = "Yes";
								}
								
								if (DevicePRT.getPrintCabecera()) {
									receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
									receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
								}
								else
								{
									receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
									receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
								}
								
								if (DevicePRT.getPrintPie()) {
									receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
									receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
								}
								else
								{
									receipt.MUSTPRINTLOGOTIPOPIE = "No";
									receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
								}
								
								// Each engine opens the device's resolved port at the baud rate
								// that BaudFromEnum gives for the configured speed.
								CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed())
									,DevicePRT);				
								Engine.setDataToPrint(receipt);					
								Engine.Print(templateManager,"ES",PruebaReceipt,null);				
								// Waits five seconds after the X receipt before sending the
								// Xemployee template to the same port.
								Thread.sleep(5000, 0);
								
								CustomPrinterEngine Engine1 = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed())
										,DevicePRT);				
								Engine1.setDataToPrint(receipt);					
								Engine1.Print(templateManager1,"ES",PruebaReceipt,null);
								
								float SIZECOMPRESS = 11; 	// Tamaño compress
								float SIZENORMAL = 15;		// Tamaño normal

								// For the Belgium engine, both templates are rendered again with
								// the view engine. The text lines from each render go to
								// pLogger.AddRawEntry.
								if(cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium){
									TemplateManager templateManagerLog = new TemplateManager();
									templateManagerLog.PrintLanguage = cCore.LanguageIdPrinter;
									double AA = pBasics.getScreenInches((Activity)psCommon.context) - 3;
									if (AA<0) AA = 0;
									float fCorrector=(float) (1+(0.0667f*AA));
									templateManagerLog.sizeCompress = 7.9f*fCorrector;
									templateManagerLog.sizeNormal = 12.0f*fCorrector;
									templateManagerLog.sizeCompress = SIZECOMPRESS;
									templateManagerLog.sizeNormal = SIZENORMAL;
									gsDevicePRT DevicePRTLog = dDevices.LoadDevicePRT();
									if(DevicePRTLog == null){
										templateManagerLog.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
									} else {
										templateManagerLog.Init(cCore.context.getAssets().open(DevicePRTLog.Get_Command_Characters()));
									}
									templateManagerLog.DevicePRT = DevicePRTLog;

									String REGION_PREFIX = cTicket.getRegionPrefixForPrinting();
									// A prefix accepted by isNotNullAndEmpty gets a trailing
									// slash, so the path becomes xml/<prefix>/X.xml. Without one
									// it is xml/X.xml.
									if(pBasics.isNotNullAndEmpty(REGION_PREFIX)) REGION_PREFIX=REGION_PREFIX+"/";

									templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX + "X.xml"),"ES",PruebaReceipt,"xml/X.xml");

									CustomViewEngine EngineLog = new CustomViewEngine();
									EngineLog.setDataToPrint(receipt);
									try{
										// A failure in this log render only prints a stack trace,
										// so printing and closing the port still go on.
										ArrayList<TemplateManager.TemplateCreatedItem> tCIL = EngineLog.Print(templateManagerLog,"ES",PruebaReceipt);
										pLogger.AddRawEntry(GetTextFromCreatedItems(tCIL));
									} catch (Exception e){
										e.printStackTrace();
									}

									TemplateManager templateManagerLog1 = new TemplateManager();
									templateManagerLog1.PrintLanguage = cCore.LanguageIdPrinter;
									templateManagerLog1.sizeCompress = 7.9f*fCorrector;
									templateManagerLog1.sizeNormal = 12.0f*fCorrector;
									templateManagerLog1.sizeCompress = SIZECOMPRESS;
									templateManagerLog1.sizeNormal = SIZENORMAL;
									
									if(DevicePRTLog == null){
										templateManagerLog1.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
									} else {
										templateManagerLog1.Init(cCore.context.getAssets().open(DevicePRTLog.Get_Command_Characters()));
									}
									templateManagerLog1.DevicePRT = DevicePRTLog;
									templateManagerLog1.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX + "Xemployee.xml"),"ES",PruebaReceipt,"xml/Xemployee.xml");
									
									CustomViewEngine EngineLog1 = new CustomViewEngine();
									EngineLog1.setDataToPrint(receipt);
									try{
										ArrayList<TemplateManager.TemplateCreatedItem> tCIL = EngineLog1.Print(templateManagerLog1,"ES",PruebaReceipt);
										pLogger.AddRawEntry(GetTextFromCreatedItems(tCIL));
									} catch (Exception e){
										e.printStackTrace();
									}
								}								
							}
							// The port is closed and then disposed, and only when a receipt was
							// generated.
							if (DevicePRT != null) {
								DevicePRT.ClosePort();
								DevicePRT.DisposePort();
							}
						}
					} catch (Exception e) {
						// Any failure in template loading or printing is shown to the user through
						// e.toString().
						e.printStackTrace();
						pMessage.ShowMessage(ActivityForm,cComponentsCommon.getMasterLanguageString("Informacion_al_usuario"),e.toString());
					}						
				}
			}
		},context);
    }
    
    /**
     * Gathers the text of each rendered item and skips the literal string null. Image content is
     * not collected.
     */
    protected static ArrayList<String> GetTextFromCreatedItems(ArrayList<TemplateManager.TemplateCreatedItem> tcItems){
    	ArrayList<String> LIST = new ArrayList<String>();
    	for (TemplateManager.TemplateCreatedItem TCI : tcItems){			
			if (TCI._Image != null){
			}
			
			if (TCI._AccessText != null)
				if (!pBasics.isEquals(TCI._AccessText.getText(), "null"))
					LIST.add(TCI._AccessText.getText());
		}
    	return LIST;
    }
    
    /**
     * Renders the X and Xemployee templates for the range into screen items without touching a
     * printer. Exceptions from asset loading or GenerateZ pass to the caller.
     */
    public static ArrayList<TemplateManager.TemplateCreatedItem> PreviewZ(boolean Print_Articulos, boolean Print_Tramos, pDateRange valor1) throws Exception
    {		
		float SIZECOMPRESS = 11; 	// Tamaño compress 11
		float SIZENORMAL = 15;		// Tamaño normal 15

		String PruebaReceipt = "PruebaReceipt";
		// Primero cargamos el template
		TemplateManager templateManager = new TemplateManager();
		templateManager.PrintLanguage = cCore.LanguageIdPrinter;	
		// The sizes 11 and 15 set here are the numbers GeneratePdfFile compares with, sending size
		// 15 to its larger font.
		templateManager.sizeCompress = SIZECOMPRESS;
		templateManager.sizeNormal = SIZENORMAL;

		TemplateManager templateManager1 = new TemplateManager();
		templateManager1.PrintLanguage = cCore.LanguageIdPrinter;
		templateManager1.sizeCompress = SIZECOMPRESS;
		templateManager1.sizeNormal = SIZENORMAL;
		
		gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
		if(DevicePRT == null){
			templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
		} else {
			templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
		}
		templateManager.DevicePRT = DevicePRT;
		templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "X.xml", cTicket.getRegionPrefixForPrinting())),"ES",PruebaReceipt, gsDevicePRT.constructPath(DevicePRT, "Z.xml", cTicket.getRegionPrefixForPrinting()));					
		

		if(DevicePRT == null){
			templateManager1.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
		} else {
			templateManager1.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
		}
		templateManager1.DevicePRT = DevicePRT;
		templateManager1.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Xemployee.xml", cTicket.getRegionPrefixForPrinting())),"ES",PruebaReceipt,gsDevicePRT.constructPath(DevicePRT, "Z.xml", cTicket.getRegionPrefixForPrinting()));					
		
		// The report is built with the same arguments PrintZ passes: X kind, the section flags,
		// the range and 0.
		ZData receipt = cZReport.GenerateZ(cZReport.ZKIND.X,Print_Articulos,Print_Tramos,valor1,0);
		
		if(cCore._TrainingUsuario)
		{
			receipt.ISTRAINING = "Yes";
			receipt.ISNOTTRAINING = "No";
		}
		else
		{
			receipt.ISTRAINING = "No";
			receipt.ISNOTTRAINING = "Yes";
		}
		
		// In the preview, both logo pairs are always set to No/Yes, whatever the device settings.
		receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
		receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
		
		receipt.MUSTPRINTLOGOTIPOPIE = "No";
		receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
		
		CustomViewEngine Engine = new CustomViewEngine();				
		Engine.setDataToPrint(receipt);					
		ArrayList<TemplateManager.TemplateCreatedItem> tCIL = Engine.Print(templateManager,"ES",PruebaReceipt);				
		
		CustomViewEngine Engine1 = new CustomViewEngine();
		Engine1.setDataToPrint(receipt);					
		ArrayList<TemplateManager.TemplateCreatedItem> tCIL1 = Engine1.Print(templateManager1,"ES",PruebaReceipt);
		
		// The Xemployee items are added after the X items, so the PDF shows the X report first.
		tCIL.addAll(tCIL1);
		
		return tCIL;						
    }
}
