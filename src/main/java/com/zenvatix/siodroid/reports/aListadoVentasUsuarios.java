package com.zenvatix.siodroid.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.gateway.gsAbstractEditDateRange;
import com.zenvatix.siobase.gateway.gsAbstractEditGrid;
import com.zenvatix.siobase.persistence.gsAction;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;
import com.zenvatix.siodroid.pInformesLauncher;

import java.util.Calendar;
import java.util.Date;

/**

 * This class is a representation of the ListadoVentasUsuarios page. It extends gsGenericData and takes care of
 * all specific operations necessary in this form: it lists the sales totals per user in a grid and a chart,
 * filtered by a date range.
 * 
 */

public class aListadoVentasUsuarios extends gsGenericData {

	/** Layout used to inflate the whole page. */
	private LinearLayout TMP;

	/** Event listener for module operations (COMMON_ACTION.ONDATAACTION) */
	public gsGenericDataAction.OnDataActionExecuteListener ODAEL_MODULE = new gsGenericDataAction.OnDataActionExecuteListener(){
		@Override
		public Boolean OnDataActionExecute(gsAction action) {
			switch (action.getAction()) {
			    case Custom:
			    	if (pBasics.isEquals(action.getCodigo(), "Bt_ButtonTicketsFiltro"))
					{
				        // Reads whatever range the editor holds at the moment of the click.
				        pDateRange DR = ((pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue());
				        if (DR.AllDates){
					    	gsGenericDataSource tmp = GetDataSourceFindById("main");
							// When "all dates" is chosen, the FechaCobro clause is dropped
							// entirely and every paid ticket is summed per user.
							tmp.setQuery("select COBT.UsuarioCreacion \"USUARIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' group by COBT.UsuarioCreacion order by COBT.UsuarioCreacion asc");
							tmp.RefreshCursor();
				        } else {
							gsGenericDataSource tmp = GetDataSourceFindById("main");
							// Both date bounds are inclusive and are compared as text, so the
							// format from pBasics.getFieldFromDate must sort the same way as
							// FechaCobro. The other conditions have to match the query in
							// CreateDataConnection, or the totals change after the first filter.
							tmp.setQuery("select COBT.UsuarioCreacion \"USUARIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' group by COBT.UsuarioCreacion order by COBT.UsuarioCreacion asc");
							tmp.RefreshCursor();
				        }
					}
			    	break;
			    default:
			    	break;
			}
			
			// Returns true for every action, including those that are not handled here.
			return true;
		}
	};
	
	// ### CYCLE METHODS (CONSTRUCTOR, HID,...) ###############################
	
    /**
     * Constructor, fills the key list Claves and invokes page construction method InstantiatePage.
     * Also declares the resource ID for the listado page caption.
     * 
     * @param theParent LinearLayout which represents this page parent.
     * @param theContext application's context.
     * @param theForm the activity's form.
     */
	public aListadoVentasUsuarios(Object theParent, Context theContext, cSiodroidActivity theForm){
		super(null);
		// Set context
    	context  = theContext;
		// Add key field
		Claves.add("Codigo");
		// Needs context assigned just above, because InstantiatePage inflates through it.
		InstantiatePage((LinearLayout) theParent, R.string.Ventas_por_Usuario);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		theForm.setHelpCaption(R.string.Ayuda___Ventas_por_Usuario);
		theForm.setHelpMessage(R.string.HELPVENTASUSUARIO);
		// Help section
		theForm.setSHelpCaption("Ayuda___Ventas_por_Usuario");
		theForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasUsuarios));
		
		// Different layer creation according to screen type
		if (pBasics.isPlus8Inch()){
			// Wide screens get two fixed 640-pixel layers, and smaller screens get two full-width
			// ones. Both use manual placement, so the coordinates in CreateFields apply.
			AddLayer(false, 640, false);
			AddLayer(false, 640, false);
			PageLayout = pEnum.pageLayout.Manual;
		} else {
			AddLayer(false, LinearLayout.LayoutParams.FILL_PARENT, false);
			AddLayer(false, LinearLayout.LayoutParams.FILL_PARENT, false);
			PageLayout = pEnum.pageLayout.Manual;
		}
				
		// Get the activity menu and save the activity form
		ActivityMenu = theForm.ActivityMenu;
		// Must be set before the cast below, which requires the form to be a pInformesLauncher.
		ActivityForm = theForm;

		// Offer the ticket printer when printing this report
    	((pInformesLauncher)ActivityForm).print_showticketprinter = true;
		
		// Set the event manager
		setOnDataActionAlternative(ODAEL_MODULE);
	}
	
    /**
     * Inflates the XML layout for the page, sets its caption and keeps the page body as view root.
     * 
     * @param root LinearLayout which represents this page parent.
     * @param idcaption id for the page caption.
     */
	public void InstantiatePage(LinearLayout root, int idcaption)
	{
		
		// With a non-null root, inflate() attaches the layout to root and returns root itself, so
		// TMP is the parent passed in, not a new view.
		TMP = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.assistpage,root);
		viewRoot = (RelativeLayout) TMP.findViewById(R.id.assistpagebody);
		
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setText(cCommon.getLanguageString(idcaption));
		((TextView)TMP.findViewById(R.id.assistpagecaptiontext)).setTypeface(psCommon.tf_Bold);

		setCardCaption(cCommon.getLanguageString(idcaption));
		
	}
    
	/**
	 * Release some resources when page is closed in order to free as much memory as possible.
	 */
	@Override
	public void Close(){
		// The superclass closes first; the page's own views are released afterwards.
		super.Close();
		// Because TMP is the parent layout, this clears everything the parent holds, not only this
		// page's views.
		if(TMP!=null){
			TMP.removeAllViews();
			TMP.removeAllViewsInLayout();
			TMP = null;
		}
	}
	
	// ### MANUAL-TYPE COMPONENTS #####################################
	
	/**
	 * Create manually created components such as date ranges, edit numbers,... 
	 * Here the date range editor is set to the current month.
	 */
	@Override
	public void ManuallyCreateComponents(){
		// Date
		pDateRange DR = new pDateRange();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		// Start date
		Calendar CR1 = Calendar.getInstance();
		// Calendar.MONTH is zero-based and is passed back unchanged, so this is the first day of
		// the current month at 00:00:00.
		CR1.set(year, month, 1, 0, 0, 0);
		DR.FromDate = CR1.getTime();
		// Close date
		Calendar CR2 = Calendar.getInstance();
		// getActualMaximum is evaluated before set() while CR2 still holds today, so it gives the
		// length of the current month; for April the range ends on day 30 at 23:59:59.
		CR2.set(year, month, CR2.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);
		DR.ToDate = CR2.getTime();
		// Set date range values
		gsAbstractEditDateRange VV = (gsAbstractEditDateRange) (GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference());
		VV.setFromDate(DR.FromDate);
		VV.setToDate(DR.ToDate);
		// Month mode matches the first-to-last-day range set above.
		VV.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
	}
	
	/**
	 * Dispose manually created components such as date ranges, edit numbers,... 
	 * Not implemented in this form because there is nothing to dispose.
	 */
	@Override
	public void ManuallyDestroyComponents(){
	}
	
	// ### CREATE COMPONENTS METHODS ##################################

    /**
     * Creates the Fields of the page's main dataview and the Editors for each visual component on the page.
     * Each visual component is associated with a <code>field</code> (input/output data) and an <code>action</code> (event).
     */
	@Override
	public void CreateFields() {
		FieldAdd("main","USUARIO", "DM_CODIGO_20", false, false);
		FieldAdd("main","IMP", "DM_MONEY", false, false);
		// Unbound field tied to USUARIO. The grid user column, the chart category and the printed
		// user column all read it.
		FieldAdd("main", "Unbound_Nombre_Usuario", "DM_NOMBREUSUARIOS", false, true, true, "USUARIO");
		
		// Date range
		EditorAdd("main",pEnum.EditorKindEnum.DateRange,"Ed_RangoFechas",null,20,71,260,66,"",null,"DM_NOMBRE_20",0);
		// Filter button
		EditorAdd("main",pEnum.EditorKindEnum.Button,"Bt_ButtonTicketsFiltro",null,330 ,71 ,70 ,66, cCommon.getLanguageString("Filtrar"), GetDataSourceFindById("main"),false,"",0);
		GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true);
			
		// Grid
    	EditorAdd("main",pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, cCommon.getLanguageString("Ventas por Usuario"),GetDataSourceFindById("main"),true,"",0);

    	// Columns with editors previously created
    	EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Usuario",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 200, cCommon.getLanguageString("Usuario"), GetDataSourceFindById("main").FieldCollectionFindByName("Unbound_Nombre_Usuario"), "DM_NOMBRE_60",0);
    	EditorAdd("main",pEnum.EditorKindEnum.Edit, "Ed_Importe",GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"), GetDataSourceFindById("main").FieldCollectionFindByName("IMP"), "DM_MONEY",0);
    	
		// Chart
    	EditorAdd("main",pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10, 135, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, cCommon.getLanguageString(R.string.Lista_de_Usuarios),GetDataSourceFindById("main"),true,"",1);
    	
    	// Chart configuration
      	GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(cCommon.getLanguageString(R.string.Ventas_por_Usuario));
    	// Category and value names must match fields declared above: one pie slice per user, sized
    	// by that user's total.
    	GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Unbound_Nombre_Usuario");
    	GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("IMP");
    	GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.Pie);
    	GetDataViewFindById("main").EditorCollectionFindByName("Gr_Chart").setChartInitiallyFreezed(false);

    	// Some columns need an operation associated to them (columns need field and editors defined)
    	GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
    	// Grid footer shows the sum of IMP with this label.
    	GetDataViewFindById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
		
    	// Links the button to the action from CreateActions. Clicks then reach ODAEL_MODULE, which
    	// matches on this same name.
    	GetDataViewFindById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(GetDataActionFindById("main").ActionCollectionFindByName("Bt_ButtonTicketsFiltro"));

	}

    /**
     * Method to be overwritten from superclass to fill in the creation of data connection.
     * In this case, the query covers the current month and uses the training connection when the user is in training mode.  
     */	
	@Override
	public void CreateDataConnection() {
		
		pDateRange DR = new pDateRange();
		
		Date Ahora = new Date();
		
		DR.FromDate = new Date(Ahora.getYear(),Ahora.getMonth(),1,0,0,0);
		Calendar C50 = Calendar.getInstance();
		C50.setTime(DR.FromDate);
		// ToDate is the last day of the current month at 23:59:59; for a February in a leap year
		// that is day 29. C50 is set to FromDate so getActualMaximum uses this month. The
		// deprecated Date constructor takes year minus 1900, which is exactly what getYear()
		// returns.
		DR.ToDate = new Date(Ahora.getYear(),Ahora.getMonth(),C50.getActualMaximum(Calendar.DAY_OF_MONTH),23,59,59);

		String Query ;

		// Both branches build the same query; only the connection differs. Edit them together and
		// keep them in step with the filter action.
		if (!cCore._TrainingUsuario){
				
			Query = "select COBT.UsuarioCreacion \"USUARIO\", sum(COBT.Importe) \"IMP\" "+
					"from td_CobrosTicket COBT, td_CabecerasTicket CABT "+
					"where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' "+
					"group by COBT.UsuarioCreacion "+
					"order by COBT.UsuarioCreacion asc";
			
			QueryAdd("main", Query, "main");
		
		} else {
		
			Query = "select COBT.UsuarioCreacion \"USUARIO\", sum(COBT.Importe) \"IMP\" "+
					"from td_CobrosTicket COBT, td_CabecerasTicket CABT "+
					"where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and FechaCobro >= '" + pBasics.getFieldFromDate(DR.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(DR.ToDate) + "' "+
					"group by COBT.UsuarioCreacion "+
					"order by COBT.UsuarioCreacion asc";
			
			// In training mode the data comes from the "training" connection instead of "main".
			QueryAdd("main", Query, "training");

		}
		
	}

    /**
     * Prints this specific page through aListadoFramework.doPrintCommand.
     * 
     * @param command a PrintAction to execute on this page.
     */	
	public void Command_Generic(pEnum.PrintAction command) {
	    
		// Prepare all objects to send
		gsAbstractEditGrid eAbsGrid = ((gsAbstractEditGrid)(GetDataViewFindById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()));
		// Assumes the grid's component is a gsEditGrid. Another kind would fail this cast.
		gsEditGrid eGrid = (gsEditGrid) eAbsGrid.getComponent();
		
		// Specific Table Layout
		aListadoFramework.IntraListado IL = new aListadoFramework.IntraListado();

		IL.mDataSource = GetDataSourceFindById("main");
		
		IL.mPrint2Lines = false;
		
		IL.AddPrintField("Unbound_Nombre_Usuario", "Usuario", 25, false, 1);
		IL.AddPrintField("IMP", "Total", -1, true, 1);
		
		// Adds a printed total of IMP below the rows.
		IL.AddPrintSumarizeField("IMP", "Total",  -1, true, 1);
		
		pDateRange DR = ((pDateRange)GetDataViewFindById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue());
		
		// With "all dates" the printout gets no date bounds; otherwise it gets the range shown in
		// the editor.
		if (DR.AllDates)
			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_Usuario), aListadoFramework.getParsedDates(null, null),IL);
		else
			aListadoFramework.doPrintCommand(command, eGrid, (cSiodroidActivity) ActivityForm, cCommon.getLanguageString(R.string.Ventas_por_Usuario), aListadoFramework.getParsedDates(DR.FromDate, DR.ToDate),IL);

	}
	
    /**
     * Method to be overwritten from superclass to create actions of the page (those actions are processed
     * when certain event has occured). Only the filter button action is created here.
     */
	@Override
	public void CreateActions() {
		// This code must equal the one checked in ODAEL_MODULE and the one looked up when the
		// button is wired in CreateFields.
		ActionAdd("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
	}
	
	// ### CREATE LAYOUT METHODS (FILTEBAR, TOOLBAR, FOOTERBAR) ###########

    /**
     * Method to be overwritten from superclass to fill in the creation of the filter bar in this page.
     * In this case no filter bar is created.
     */	
	@Override
	public void CreateFilterBar() {}

    /**
     * Method to be overwritten from superclass to fill in the creation of the data view's toolbar in this page.
     * In this case no toolbar is created.
     */	
	@Override
	public void CreateToolBar() {}

    /**
     * Method to be overwritten from superclass to fill in the creation of the footer bar in this page.
     * In this case no footer bar is created.
     */	
	@Override
	public void CreateFooterBar() {}
	
}
