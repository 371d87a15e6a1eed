/*
 * Runs ticket operations against the syTickets layer off the UI thread and reports their outcome
 * back on it. Each AsyncTask subclass takes a plain data holder in doInBackground, calls one
 * syTickets method, and keeps the raw reply and the mapped syResult or Boolean in instance fields.
 * onPostExecute reads those fields, shows toasts through the static *Completed helpers, and then
 * calls the optional listener. A listener is only read in onPostExecute, so it should be set
 * before execute. Two helpers stand apart from the tasks: FillLinea fills a ticket line from
 * article data, and CalcularCambio works out the change due on a ticket from its payments.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCacheImpuestos;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cPersistArticulos;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syAdmin;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.commons.syncro.syTickets.syResult;

import java.text.SimpleDateFormat;
import java.util.Date;

public class cDBTicket {
	
	/**
	 * Shared callback for the get, unlock, delete, save, save-and-delete and proforma tasks. The
	 * ticket argument is non-null only when a get task loaded a ticket or a save task hands back
	 * the ticket it saved.
	 */
	public interface OncCommCompleted {
		void onCompleted(syTickets.syResult result, sdTicket TICKET);
	}
	/**
	 * Loads one ticket by caja and codigo, either read-only or by locking it on the server for
	 * this terminal and user. The loaded ticket is prepared before it is passed to the listener.
	 */
	public static class cCommGetTicket extends AsyncTask<cCommGetTicketData, String, syTickets.syResult> {
		
		/**
		 * Raw reply from syTickets: null, a String status code, or the ticket object. It is kept
		 * beside OPResult because onPostExecute needs the exact code to pick a message, and the
		 * syResult alone does not carry it.
		 */
		private Object RESULT_TMP;
		private syTickets.syResult OPResult;
		private cCommGetTicketData DATA;
		
		private OncCommCompleted oncCommCompleted = null;
		/**
		 * Maps the raw reply to a syResult. Null gives syERROR. The String "IOERROR", in any case,
		 * gives syIOERROR. Any other String, such as "USRBLOCK", gives syERROR. Any non-String
		 * object counts as a loaded ticket and gives syOK.
		 */
		private syTickets.syResult RunThread(){
			// ReadOnly defaults to true. When it is false, the lock call also sends this
			// terminal's CAJA config value, the CLNT/BLOQUEO config value and the logged-in user,
			// so the server can refuse a ticket that is held elsewhere.
			if (DATA.ReadOnly){
				RESULT_TMP = syTickets.getTicket(DATA.TRAINING, DATA.CAJA, DATA.CODIGO);
			}else{
				String ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");
				String CODIGOUSUARIO = cMain.USUARIO;
				RESULT_TMP = syTickets.getTicketAndLock(DATA.TRAINING, DATA.CAJA, DATA.CODIGO,
						gsConfigData.GetConfig("CAJA", "CAJA"), ONLYOWNER, CODIGOUSUARIO);
			}
			// RESULT TEST
    		if (RESULT_TMP==null){
    			OPResult = syResult.syERROR;
    		}else{
    			if (RESULT_TMP instanceof String){
    				String RR = (String)RESULT_TMP;
    				if ("IOERROR".equalsIgnoreCase(RR)){
    					OPResult = syResult.syIOERROR;
    					
    				}else
    				{
						OPResult = syResult.syERROR;						
    				}
    			}else{
    				OPResult = syResult.syOK;
    			}
    		}
    		return OPResult;
		}
		
		@Override
		protected syTickets.syResult doInBackground(cCommGetTicketData... params) {
			// Only the first data object is read, so execute must be given at least one. Storing
			// it in DATA lets onPostExecute reach the same input later.
			DATA = params[0];
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		public void SetOncCommCompleted(OncCommCompleted listener){
			oncCommCompleted = listener;
		}

		@Override
		protected void onPostExecute(syTickets.syResult result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, which the Toast calls below need. A null reply
			// gives the listener the mapped result and no ticket.
			if (RESULT_TMP==null){
				if (oncCommCompleted!=null)
					oncCommCompleted.onCompleted(result, null);				
			}else{
				// Known lock and not-found codes each show a localized long toast. "IOERROR" and
				// unknown codes show none. In every String case the listener gets a null ticket.
				if (RESULT_TMP instanceof String){
					if (pBasics.isEquals((String)RESULT_TMP, "USRBLOCK")){
						Toast.makeText(psCommon.context, 
								psCommon.getMasterLanguageString("USR_LOCK"), Toast.LENGTH_LONG).show();
					}
					if (pBasics.isEquals((String)RESULT_TMP, "TERMBLOCK")){
						Toast.makeText(psCommon.context, 
								psCommon.getMasterLanguageString("TERM_LOCK"), Toast.LENGTH_LONG).show();
					}
					
					if (pBasics.isEquals((String)RESULT_TMP, "NOTEXIST")){
						Toast.makeText(psCommon.context, 
								psCommon.getMasterLanguageString("NOT_EXISTS"), Toast.LENGTH_LONG).show();
					}
					
					if (oncCommCompleted!=null)
						oncCommCompleted.onCompleted(result, null);						
				}else{
					try {
						// Initialize and UnFreeze must run before the ticket reaches the listener.
						// A failed cast or an exception in either call is caught, and the listener
						// then gets the syOK result with a null ticket.
						sdTicket TICKETtmp = (sdTicket)RESULT_TMP;
						if (TICKETtmp!=null){
							TICKETtmp.Initialize();
							TICKETtmp.UnFreeze();
							if (oncCommCompleted!=null)
								oncCommCompleted.onCompleted(result, TICKETtmp);		
						}
					} catch (Exception e) {
						if (oncCommCompleted!=null)
							oncCommCompleted.onCompleted(result, null);	
					}
				}
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	/**
	 * Input for cCommGetTicket. ReadOnly defaults to true, so a lock happens only when it is set
	 * to false.
	 */
	public static class cCommGetTicketData{
		public boolean ReadOnly = true;
		public Boolean TRAINING;
		public String CAJA;
		public Integer CODIGO;
	}
	
	/**
	 * Same flow and result mapping as cCommGetTicket, but the ticket is looked up by zona and
	 * puesto instead of caja and codigo.
	 */
	public static class cCommGetTicketByPuesto extends AsyncTask<cCommGetTicketByPuestoData, String, syTickets.syResult> {
		
		/**
		 * Raw reply kept for onPostExecute: null, a String status code, or the ticket object.
		 */
		private Object RESULT_TMP;
		private syTickets.syResult OPResult;
		private cCommGetTicketByPuestoData DATA;
		
		private OncCommCompleted oncCommCompleted = null;
		/**
		 * Null and any String other than "IOERROR" map to syERROR, "IOERROR" maps to syIOERROR,
		 * and any other object maps to syOK.
		 */
		private syTickets.syResult RunThread(){
			if (DATA.ReadOnly){
				RESULT_TMP = syTickets.getTicketByPuesto(DATA.TRAINING, DATA.ZONA, DATA.PUESTO);
			}else{
				// The locking variant sends the same terminal, BLOQUEO and user values as
				// cCommGetTicket.
				String ONLYOWNER = gsConfigData.GetConfig("CLNT", "BLOQUEO");
				String CODIGOUSUARIO = cMain.USUARIO;
				RESULT_TMP = syTickets.getTicketByPuestoAndLock(DATA.TRAINING, DATA.ZONA, DATA.PUESTO,
						gsConfigData.GetConfig("CAJA", "CAJA"), ONLYOWNER, CODIGOUSUARIO);
			}
			// RESULT TEST
    		if (RESULT_TMP==null){
    			OPResult = syResult.syERROR;
    		}else{
    			if (RESULT_TMP instanceof String){
    				String RR = (String)RESULT_TMP;
    				if ("IOERROR".equalsIgnoreCase(RR)){
    					OPResult = syResult.syIOERROR;
    					
    				}else
    				{
						OPResult = syResult.syERROR;						
    				}
    			}else{
    				OPResult = syResult.syOK;
    			}
    		}
    		return OPResult;
		}
		
		@Override
		protected syTickets.syResult doInBackground(cCommGetTicketByPuestoData... params) {
			DATA = params[0];
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		public void SetOncCommCompleted(OncCommCompleted listener){
			oncCommCompleted = listener;
		}

		@Override
		protected void onPostExecute(syTickets.syResult result) {
			super.onPostExecute(result);
			if (RESULT_TMP==null){
				if (oncCommCompleted!=null)
					oncCommCompleted.onCompleted(result, null);				
			}else{
				// String replies only toast for the three known codes. The listener still gets the
				// syERROR or syIOERROR result with no ticket.
				if (RESULT_TMP instanceof String){
					if (pBasics.isEquals((String)RESULT_TMP, "USRBLOCK")){
						Toast.makeText(psCommon.context, 
								psCommon.getMasterLanguageString("USR_LOCK"), Toast.LENGTH_LONG).show();
					}
					if (pBasics.isEquals((String)RESULT_TMP, "TERMBLOCK")){
						Toast.makeText(psCommon.context, 
								psCommon.getMasterLanguageString("TERM_LOCK"), Toast.LENGTH_LONG).show();
					}
					
					if (pBasics.isEquals((String)RESULT_TMP, "NOTEXIST")){
						Toast.makeText(psCommon.context, 
								psCommon.getMasterLanguageString("NOT_EXISTS"), Toast.LENGTH_LONG).show();
					}
					
					if (oncCommCompleted!=null)
						oncCommCompleted.onCompleted(result, null);						
				}else{
					try {
						// The ticket is prepared before the listener sees it. A failure here hands
						// the listener a null ticket with the syOK result.
						sdTicket TICKETtmp = (sdTicket)RESULT_TMP;
						if (TICKETtmp!=null){
							TICKETtmp.Initialize();
							TICKETtmp.UnFreeze();
							if (oncCommCompleted!=null)
								oncCommCompleted.onCompleted(result, TICKETtmp);		
						}
					} catch (Exception e) {
						if (oncCommCompleted!=null)
							oncCommCompleted.onCompleted(result, null);	
					}
				}
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	/**
	 * Input for cCommGetTicketByPuesto. ReadOnly defaults to true.
	 */
	public static class cCommGetTicketByPuestoData{
		public boolean ReadOnly = true;
		public Boolean TRAINING;
		public String ZONA;
		public String PUESTO;
	}
	
	/**
	 * Callback that carries only the outcome of marking a voucher as used.
	 */
	public interface OncCommSetValeUsadoCompleted {
		void onCompleted(syTickets.syResult result);
	}
	
	/**
	 * Asks syTickets to mark a voucher, found by caja, codigo and tipo, as used. It accepts either
	 * a String or a Boolean reply.
	 */
	public static class cCommSetValeUsado extends AsyncTask<cCommSetValeUsadoData, String, syTickets.syResult> {
		
		private Object RESULT_TMP;
		private syTickets.syResult OPResult;
		private cCommSetValeUsadoData DATA;
		
		private OncCommSetValeUsadoCompleted oncCommSetValeUsado = null;
		/**
		 * Mapping: "IOERROR" gives syIOERROR and "OK" gives syOK (both ignore case), and any other
		 * String gives syERROR. Boolean true gives syOK and false gives syERROR. Null or any other
		 * type gives syERROR.
		 */
		private syTickets.syResult RunThread(){
			
			RESULT_TMP = syTickets.setValeUsado(DATA.TRAINING, DATA.CAJA, DATA.CODIGO, DATA.TIPO);
				
			// RESULT TEST
    		if (RESULT_TMP==null){
    			OPResult = syResult.syERROR;
    		}else{
    			if (RESULT_TMP instanceof String){
    				String RR = (String)RESULT_TMP;
    				if ("IOERROR".equalsIgnoreCase(RR)){
    					OPResult = syResult.syIOERROR;
    				}else if ("OK".equalsIgnoreCase(RR)){
    					OPResult = syResult.syOK;
    				}
    				else{
						OPResult = syResult.syERROR;						
    				}
    			}else if (RESULT_TMP instanceof Boolean){
    				if ((Boolean)RESULT_TMP)
    					OPResult = syResult.syOK;
    				else
    					OPResult = syResult.syERROR;
    			}else{
					OPResult = syResult.syERROR;						
    			}
    		}
    		return OPResult;
		}
		
		@Override
		protected syTickets.syResult doInBackground(cCommSetValeUsadoData... params) {
			DATA = params[0];
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		public void SetOncCommSetValeUsadoCompleted(OncCommSetValeUsadoCompleted listener){
			oncCommSetValeUsado = listener;
		}

		@Override
		protected void onPostExecute(syTickets.syResult result) {
			super.onPostExecute(result);
			// No toast is shown here, so the listener alone decides how to report the outcome.
			if (oncCommSetValeUsado!=null)
				oncCommSetValeUsado.onCompleted(result);				
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	public static class cCommSetValeUsadoData{
		public Boolean TRAINING;
		public String CAJA;
		public Integer CODIGO;
		public Integer TIPO;
	}
	
	/**
	 * Callback that receives the voucher payment, or null when none was read.
	 */
	public interface OncCommGetValeCompleted {
		void onCompleted(syTickets.syResult result, sdTicketPago PAGO);
	}
	
	/**
	 * Reads a voucher payment record by caja, codigo and tipo and passes it to the listener.
	 */
	public static class cCommGetVale extends AsyncTask<cCommGetValeData, String, syTickets.syResult> {
		
		/**
		 * Stays null unless the reply is a non-null, non-String object.
		 */
		private sdTicketPago PAGO = null;
		private Object RESULT_TMP;
		private syTickets.syResult OPResult;
		private cCommGetValeData DATA;
		
		private OncCommGetValeCompleted oncCommGetVale = null;
		private syTickets.syResult RunThread(){
			
			// Null and non-"IOERROR" Strings map to syERROR, "IOERROR" maps to syIOERROR, and any
			// other object is taken as the payment with syOK.
			RESULT_TMP = syTickets.getVale(DATA.TRAINING, DATA.CAJA, DATA.CODIGO, DATA.TIPO);
				
			// RESULT TEST
    		if (RESULT_TMP==null){
    			OPResult = syResult.syERROR;
    		}else{
    			if (RESULT_TMP instanceof String){
    				String RR = (String)RESULT_TMP;
    				if ("IOERROR".equalsIgnoreCase(RR)){
    					OPResult = syResult.syIOERROR;
    				}else{
						OPResult = syResult.syERROR;						
    				}
    			}else{
    				PAGO = (sdTicketPago)RESULT_TMP;
    				OPResult = syResult.syOK;
    			}
    		}
    		return OPResult;
		}
		
		@Override
		protected syTickets.syResult doInBackground(cCommGetValeData... params) {
			DATA = params[0];
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		public void SetOncCommGetValeCompleted(OncCommGetValeCompleted listener){
			oncCommGetVale = listener;
		}

		@Override
		protected void onPostExecute(syTickets.syResult result) {
			super.onPostExecute(result);
			if (oncCommGetVale!=null)
				oncCommGetVale.onCompleted(OPResult, PAGO);				
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	public static class cCommGetValeData{
		public Boolean TRAINING;
		public String CAJA;
		public Integer CODIGO;
		public Integer TIPO;
	}

	
	/**
	 * Releases the server lock on a ticket. syTickets.unlockTicket already returns a syResult, so
	 * no mapping step is needed.
	 */
	public static class cCommUnlockTicket extends AsyncTask<cCommUnlockTicketData, String, syTickets.syResult> {
		
		private syTickets.syResult OPResult;
		private cCommUnlockTicketData DATA;
		
		private OncCommCompleted oncCommCompleted = null;
		private syTickets.syResult RunThread(){
			
			OPResult = syTickets.unlockTicket(DATA.TRAINING, DATA.CAJA, DATA.CODIGO);
				
    		return OPResult;
		}
		
		@Override
		protected syTickets.syResult doInBackground(cCommUnlockTicketData... params) {
			DATA = params[0];
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		public void SetOncCommCompleted(OncCommCompleted listener){
			oncCommCompleted = listener;
		}

		@Override
		protected void onPostExecute(syTickets.syResult result) {
			super.onPostExecute(result);
			
			// The toast label is built as caja + "/" + the code formatted by cMain.dFormat, so
			// DATA.CODIGO must be non-null here. The list refresh runs inside
			// UnlockTicketCompleted, before the listener is called.
			UnlockTicketCompleted(OPResult, DATA.CAJA + "/" + cMain.dFormat.format(DATA.CODIGO.doubleValue()));
			
			if (oncCommCompleted!=null)
				oncCommCompleted.onCompleted(result, null);				
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	public static class cCommUnlockTicketData{
		public Boolean TRAINING;
		public String CAJA;
		public Integer CODIGO;
	}
	
	/**
	 * Creates a new ticket. It checks the server where there is one, checks that the journey is
	 * open, takes the next ticket number, fills the header, saves the ticket and leaves it locked
	 * for the current user.
	 */
	public static class cCommCreateTicket extends AsyncTask<cCommCreateTicketData, String, syTickets.syResult> {

		/**
		 * Called with the final result and the ticket field, which may be null or may hold a
		 * ticket that was not saved.
		 */
		public interface OnNewTicketListener {
			void onNewTicketCreated(syResult result, sdTicket ticket);
		}
		
		private syTickets.syResult OPResult;
		private cCommCreateTicketData DATA;
		/**
		 * Built in the background thread. It stays null when the task stops before a number was
		 * obtained.
		 */
		public sdTicket TICKET;
		
		OnNewTicketListener onNewTicketListener = null;
		private syTickets.syResult RunThread(){

			// Each path sets result before breaking out, and it becomes the task result that
			// onPostExecute tests against syOK.
			syResult result=null;

            // The sioges and siodroid cases have no break after a successful server version check,
            // so they fall through into the local path. Only an "ERROR" or "IOERROR" version reply
            // stops them early.
            switch(cCore.ConnectionKind)
            {
                case sioges:
                case siodroid:
                    String R= syAdmin.getJsonServerVersion();
                    if ("ERROR".equalsIgnoreCase(R)){
                        OPResult = syResult.syERROR;
                        result = OPResult;
                        break;
                    }
                    if ("IOERROR".equalsIgnoreCase(R)){
                        OPResult = syResult.syIOERROR;
                        result = OPResult;
                        break;
                    }
                case local:
                default:
                    // Any reply other than exactly "YES", including null, stops creation with
                    // syLOCKJOURNEY.
                    String RESULTADO = (String) syTickets.getJourneyIsOpen();
                    if( !pBasics.isEquals("YES", RESULTADO))
                    {
                        // 1º comprobar que la jornada esté abierta
                        OPResult = syResult.syLOCKJOURNEY;
                        result = OPResult;
                        break;
                    }

                    // The number comes back quoted with a trailing newline. The error reply is
                    // exactly the quoted word ERROR plus a newline, and a null reply is also
                    // treated as an error.
                    String NUEVOCODIGO = syTickets.nextTicket(DATA.TRAINING,DATA.CAJA);
                    if (NUEVOCODIGO==null)
                    {
                        OPResult = syResult.syERROR;
                        result = OPResult;
                        break;
                    }
                    else if (NUEVOCODIGO.equals("\"ERROR\"\n")){
                        OPResult = syResult.syERROR;
                        result = OPResult;
                        break;
                    }

                    // Quotes and newlines are stripped before parsing. For example, a reply of
                    // "57" in quotes with a trailing newline becomes 57. What remains must be
                    // plain digits for Integer.parseInt.
                    NUEVOCODIGO = NUEVOCODIGO.replaceAll("\"", "");
                    NUEVOCODIGO = NUEVOCODIGO.replaceAll("\n", "");
                    TICKET = new sdTicket();
                    TICKET.GetCabecera().setCaja(DATA.CAJA);
                    TICKET.GetCabecera().setNumticket(Integer.parseInt(NUEVOCODIGO));
                    TICKET.GetCabecera().setEstado("P");
                    TICKET.GetCabecera().setTipo("N");
                    // The creation timestamp is a 14-digit local-time string in yyyyMMddHHmmss
                    // form.
                    SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
                    TICKET.GetCabecera().setFechaCreacion(postFormater.format(new Date()));
                    TICKET.GetCabecera().setUsuarioCreacion(cMain.USUARIO);
                    TICKET.GetCabecera().setUsuarioCreacion_Nombre(cMain.USUARIO_NOMBRE);
                    TICKET.GetCabecera().setTarifa(cMain.TARIFAACTUAL);
                    TICKET.GetCabecera().setZona(DATA.ZONA);
                    TICKET.GetCabecera().setPuesto(DATA.PUESTO);
                    TICKET.GetCabecera().setComensales(DATA.COMENSALES);

                    // Remote kinds save and unlock first, then lock again for the current user
                    // only if the save returned syOK. Local saves and locks in one call. Any other
                    // kind makes no save, and OPResult keeps its earlier value.
                    switch(cCore.ConnectionKind)
                    {
                        case sioges:
                        case siodroid:
                            OPResult = syTickets.saveTicketAndUnlock(DATA.TRAINING,TICKET);
                            if (OPResult==syResult.syOK)
                            {
                                OPResult = syTickets.lockTicket(DATA.TRAINING, DATA.CAJA, TICKET.GetCabecera().getNumticket(), cMain.USUARIO);
                            }
                            break;
                        case local:
                            OPResult = syTickets.saveTicketAndLock(DATA.TRAINING,TICKET, cMain.USUARIO);
                            break;
                        default:
                            break;
                    }

                    // The photo and UnFreeze are applied after the save call, whatever the save
                    // result was.
                    TICKET.GetCabecera().setUsuarioCreacion_Foto(cMain.USUARIO_FOTO);
                    TICKET.UnFreeze();
                    result = OPResult;
                    break;
            }

    		return result;
		}
		
		@Override
		protected syTickets.syResult doInBackground(cCommCreateTicketData... params) {
			DATA = params[0];
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(syTickets.syResult result) {
			super.onPostExecute(result);

			// On syOK the toast shows the new ticket number. Otherwise a generic "not sent" toast
			// appears. The listener gets TICKET in both branches, so it must check the result
			// before using the ticket.
			if (result == syResult.syOK) {
				cDBTicket.CreateTicketCompleted(OPResult, TICKET);
				if (onNewTicketListener!=null)
					onNewTicketListener.onNewTicketCreated(OPResult, TICKET);	
			}else{
				cDBTicket.CreateTicketCompleted(OPResult, null);
				if (onNewTicketListener!=null)
					onNewTicketListener.onNewTicketCreated(OPResult, TICKET);
			}
			
		}

		public void setOnNewTicketListener(OnNewTicketListener listener) {
			onNewTicketListener = listener;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}

	
	/**
	 * Reports whether the journey is open, after the same server check that cCommCreateTicket
	 * uses. The task takes no input data.
	 */
	public static class cCommOpenJourney extends AsyncTask<Object, String, syTickets.syResult> {

		public interface OnOpenJourneyListener {
			void onResult(syResult result);
		}
		
		private syTickets.syResult OPResult;
		
		OnOpenJourneyListener onOpenJourneyListener = null;
		private syTickets.syResult RunThread(){
			
            // As in cCommCreateTicket, the remote cases fall through to the journey check once the
            // server version reply is neither "ERROR" nor "IOERROR".
            switch(cCore.ConnectionKind)
            {
                case sioges:
                case siodroid:
                    String R= syAdmin.getJsonServerVersion();
                    if ("ERROR".equalsIgnoreCase(R)){
                        OPResult = syResult.syERROR;
        				break;
                    }
                    if ("IOERROR".equalsIgnoreCase(R)){
                        OPResult = syResult.syIOERROR;
        				break;
                    }
                case local:
                default:
		
			
		    		// Only an exact "YES" reply gives syOK, and anything else gives syLOCKJOURNEY.
		    		String RESULTADO = (String) syTickets.getJourneyIsOpen();
		    		if( !pBasics.isEquals("YES", RESULTADO)){
		    			OPResult = syResult.syLOCKJOURNEY;
		    		}else{
		    			OPResult = syResult.syOK;
		    		}
                    break;
            }
    		return OPResult;
		}
		
		@Override
		protected syTickets.syResult doInBackground(Object... params) {
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(syTickets.syResult result) {
			super.onPostExecute(result);
			// No toast is shown, so the listener alone sees the result.
			if (onOpenJourneyListener!=null){
				onOpenJourneyListener.onResult(result);
			}
		}

		public void setOnOpenJourneyListener(OnOpenJourneyListener listener) {
			onOpenJourneyListener = listener;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	/**
	 * Input for cCommCreateTicket. COMENSALES defaults to 1 when the caller does not set it.
	 */
	public static class cCommCreateTicketData{
		public Boolean TRAINING;
		public String CAJA;
		public String ZONA;
		public String PUESTO;
		public Integer COMENSALES = 1;
	}
	
	/**
	 * Reads the next fiscal number, or the next amendment number when ISAMMEND is true, into
	 * VALOR. On success only the listener is called. On failure only the "incorrect" toast is
	 * shown, and the listener is not called.
	 */
	public static class cCommPrefetchNextFiscal extends AsyncTask<cCommGetNextFiscalData, String, Boolean> {

		public interface OnNextFiscalListener {
			void onNextFiscalReceived(Boolean correct, Integer valor);
		}
		
		private Boolean OPResult;
		public Integer VALOR;
		private cCommGetNextFiscalData DATA;
		
		OnNextFiscalListener onNextFiscalListener = null;
		private Boolean RunThread(){
			
			// syTickets must return a non-null String here, because it is compared with equals
			// before any null check.
			String NUEVOCODIGO;
			if (!DATA.ISAMMEND)
				NUEVOCODIGO = syTickets.prefetchNextFiscal(DATA.TRAINING, DATA.CAJA);
			else
				NUEVOCODIGO = syTickets.prefetchNextAmmend(DATA.TRAINING, DATA.CAJA);
			
	    	if (NUEVOCODIGO.equals("\"ERROR\"\n")){
    			OPResult = false;
	    	}else{
				// The number is unwrapped the same way as in ticket creation: quotes and newline
				// are stripped, then the rest is parsed.
				NUEVOCODIGO = NUEVOCODIGO.replaceAll("\"", "");
				NUEVOCODIGO = NUEVOCODIGO.replaceAll("\n", "");
				VALOR = Integer.parseInt(NUEVOCODIGO);
				OPResult = true;
	    	}
	    	return OPResult;
		}
		
		@Override
		protected Boolean doInBackground(cCommGetNextFiscalData... params) {
			DATA = params[0];
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// result is the same Boolean as OPResult, and it is unboxed here.
			if (result) {
				if (onNextFiscalListener!=null){
					onNextFiscalListener.onNextFiscalReceived(OPResult, VALOR);
				}
			}else{
				NextFiscalCompleted(false);
			}
			
		}

		public void setOnNextFiscalListener(OnNextFiscalListener listener) {
			onNextFiscalListener = listener;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	/**
	 * Like cCommPrefetchNextFiscal but always calls nextFiscal, so ISAMMEND is not read. It shows
	 * the "correct" toast before calling the listener.
	 */
	public static class cCommGetNextFiscal extends AsyncTask<cCommGetNextFiscalData, String, Boolean> {

		public interface OnNextFiscalListener {
			void onNextFiscalReceived(Boolean correct, Integer valor);
		}
		
		private Boolean OPResult;
		public Integer VALOR;
		private cCommGetNextFiscalData DATA;
		
		OnNextFiscalListener onNextFiscalListener = null;
		private Boolean RunThread(){
			
			// The reply must be non-null. An error is signalled by the same quoted ERROR reply
			// used elsewhere.
			String NUEVOCODIGO = syTickets.nextFiscal(DATA.TRAINING, DATA.CAJA);
				
	    	if (NUEVOCODIGO.equals("\"ERROR\"\n")){
    			OPResult = false;
	    	}else{
				NUEVOCODIGO = NUEVOCODIGO.replaceAll("\"", "");
				NUEVOCODIGO = NUEVOCODIGO.replaceAll("\n", "");
				VALOR = Integer.parseInt(NUEVOCODIGO);
				OPResult = true;
	    	}
	    	return OPResult;
		}
		
		@Override
		protected Boolean doInBackground(cCommGetNextFiscalData... params) {
			DATA = params[0];
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Success shows the "correct" toast and then calls the listener. Failure shows only
			// the "incorrect" toast.
			if (result) {
				NextFiscalCompleted(OPResult);
				if (onNextFiscalListener!=null){
					onNextFiscalListener.onNextFiscalReceived(OPResult, VALOR);
				}
			}else{
				NextFiscalCompleted(false);
			}
			
		}

		public void setOnNextFiscalListener(OnNextFiscalListener listener) {
			onNextFiscalListener = listener;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	/**
	 * Input for the fiscal tasks. ISAMMEND defaults to false, and only cCommPrefetchNextFiscal
	 * reads it.
	 */
	public static class cCommGetNextFiscalData{
		public Boolean TRAINING;
		public String CAJA;
		public Boolean ISAMMEND = false;
	}
	/**
	 * Reads the next amendment number through nextAmmend and reports it with the same
	 * fiscal-number toasts.
	 */
	public static class cCommGetNextAmmend extends AsyncTask<cCommGetNextAmmendData, String, Boolean> {

		public interface OnNextAmmendListener {
			void onNextAmmendReceived(Boolean correct, Integer valor);
		}
		
		private Boolean OPResult;
		public Integer VALOR;
		private cCommGetNextAmmendData DATA;
		
		OnNextAmmendListener onNextAmmendListener = null;
		private Boolean RunThread(){
			
			// Same reply handling as the fiscal tasks: a quoted ERROR reply means failure, and
			// anything else is unwrapped and parsed.
			String NUEVOCODIGO = syTickets.nextAmmend(DATA.TRAINING, DATA.CAJA);
				
	    	if (NUEVOCODIGO.equals("\"ERROR\"\n")){
    			OPResult = false;
	    	}else{
				NUEVOCODIGO = NUEVOCODIGO.replaceAll("\"", "");
				NUEVOCODIGO = NUEVOCODIGO.replaceAll("\n", "");
				VALOR = Integer.parseInt(NUEVOCODIGO);
				OPResult = true;
	    	}
	    	return OPResult;
		}
		
		@Override
		protected Boolean doInBackground(cCommGetNextAmmendData... params) {
			DATA = params[0];
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The listener is called only on success, and only after the toast.
			if (result) {
				NextFiscalCompleted(OPResult);
				if (onNextAmmendListener!=null){
					onNextAmmendListener.onNextAmmendReceived(OPResult, VALOR);
				}
			}else{
				NextFiscalCompleted(false);
			}
			
		}

		public void setOnNextAmmendListener(OnNextAmmendListener listener) {
			onNextAmmendListener = listener;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	public static class cCommGetNextAmmendData{
		public Boolean TRAINING;
		public String CAJA;
	}
	
	/**
	 * Decides whether a zona/puesto slot is free from the count of tickets returned for it.
	 */
	public static class cCommGetPuestoIsFree extends AsyncTask<cCommGetPuestoIsFreeData, String, Boolean> {

		public interface OnGetPuestoIsFreeListener {
			void onGetPuestoIsFreeReceived(Boolean isFree);
		}
		
		private Boolean OPResult;
		public Integer VALOR;
		private cCommGetPuestoIsFreeData DATA;
		
		OnGetPuestoIsFreeListener onGetPuestoIsFreeListener = null;
		private Boolean RunThread(){
			
			// A count of zero or less means free. For example, 0 and -1 both give true, while 2
			// gives false.
			int RESULTADO = syTickets.getTicketTableListByZonaPuesto(DATA.TRAINING, DATA.ZONA, DATA.PUESTO);
				
	    	if (RESULTADO<=0){
    			OPResult = true;
	    	}else{
    			OPResult = false;
	    	}
	    	return OPResult;
		}
		
		@Override
		protected Boolean doInBackground(cCommGetPuestoIsFreeData... params) {
			DATA = params[0];
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The listener gets the same boolean that RunThread computed. No toast is shown.
			if (result) {
				if (onGetPuestoIsFreeListener!=null){
					onGetPuestoIsFreeListener.onGetPuestoIsFreeReceived(true);
				}
			}else{
				if (onGetPuestoIsFreeListener!=null){
					onGetPuestoIsFreeListener.onGetPuestoIsFreeReceived(false);
				}
			}
			
		}

		public void setOnGetPuestoIsFreeListener(OnGetPuestoIsFreeListener listener) {
			onGetPuestoIsFreeListener = listener;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	public static class cCommGetPuestoIsFreeData{
		public Boolean TRAINING;
		public String ZONA;
		public String PUESTO;
	}
	
	/**
	 * Deletes a ticket by caja and codigo on behalf of USUARIO, passing ONLYOWNER through to the
	 * server.
	 */
	public static class cCommDeleteTicket extends AsyncTask<cCommDeleteTicketData, String, syTickets.syResult> {
		
		private syTickets.syResult OPResult;
		private Object RESULT_TMP;
		private cCommDeleteTicketData DATA;
		
		private OncCommCompleted oncCommCompleted = null;
		/**
		 * Null and any String other than "IOERROR" map to syERROR, "IOERROR" maps to syIOERROR,
		 * and any other object maps to syOK.
		 */
		private syTickets.syResult RunThread(){
			
			RESULT_TMP = syTickets.deleteTicket(DATA.TRAINING, DATA.CAJA, DATA.CODIGO, DATA.USUARIO, DATA.ONLYOWNER);
			// RESULT TEST
    		if (RESULT_TMP==null){
    			OPResult = syResult.syERROR;
    		}else{
    			if (RESULT_TMP instanceof String){
    				String RR = (String)RESULT_TMP;
    				if ("IOERROR".equalsIgnoreCase(RR)){
    					OPResult = syResult.syIOERROR;
    				}else
    				{
						OPResult = syResult.syERROR;						
    				}
    			}else{
    				OPResult = syResult.syOK;
    			}
    		}    		
    		return OPResult;
		}
		
		@Override
		protected syTickets.syResult doInBackground(cCommDeleteTicketData... params) {
			DATA = params[0];
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		public void SetOncCommCompleted(OncCommCompleted listener){
			oncCommCompleted = listener;
		}

		@Override
		protected void onPostExecute(syTickets.syResult result) {
			super.onPostExecute(result);
			// String replies show modal messages rather than toasts, and unlike the get tasks an
			// "IOERROR" reply also gets one. The delete toast and list refresh are skipped on this
			// path.
			if (RESULT_TMP instanceof String){
				if (pBasics.isEquals((String)RESULT_TMP, "USRBLOCK")){
					pMessage.ShowMessage(psCommon.context,
							psCommon.getMasterLanguageString("Información al usuario"),
							psCommon.getMasterLanguageString("USR_LOCK"));
				}
				if (pBasics.isEquals((String)RESULT_TMP, "TERMBLOCK")){
					pMessage.ShowMessage(psCommon.context,
							psCommon.getMasterLanguageString("Información al usuario"),
							psCommon.getMasterLanguageString("TERM_LOCK"));
				}
				
				if (pBasics.isEquals((String)RESULT_TMP, "NOTEXIST")){
					pMessage.ShowMessage(psCommon.context,
							psCommon.getMasterLanguageString("Información al usuario"),
							psCommon.getMasterLanguageString("NOT_EXISTS"));
				}				
				
				if (pBasics.isEquals((String)RESULT_TMP, "IOERROR")){
					pMessage.ShowMessage(psCommon.context,
							psCommon.getMasterLanguageString("Información al usuario"),
							psCommon.getMasterLanguageString("IO_ERROR"));
				}
				

				if (oncCommCompleted!=null)
					oncCommCompleted.onCompleted(result, null);	
			}else{
				// A null reply also arrives here, since null is not a String, and it carries
				// syERROR. A null CODIGO is replaced with 0 in the caller's data object so the
				// label can be formatted.
				if (DATA.CODIGO==null)
					DATA.CODIGO = 0;
				// DeleteTicketCompleted shows the toast, refreshes the list and reports the
				// deleted caja and code to cCommon.
				DeleteTicketCompleted(OPResult, DATA.CAJA + "/" + cMain.dFormat.format(DATA.CODIGO.doubleValue()),
						DATA.CAJA, DATA.CODIGO);
				
				if (oncCommCompleted!=null)
					oncCommCompleted.onCompleted(result, null);
			}			
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	/**
	 * Input for cCommDeleteTicket. USUARIO and ONLYOWNER are passed to the server unchanged.
	 */
	public static class cCommDeleteTicketData{
		public Boolean TRAINING;
		public String CAJA;
		public Integer CODIGO;
		public String USUARIO;
		public String ONLYOWNER;
	}
	
	
	/**
	 * Issues a voucher for a ticket and payment. It has no listener, so the outcome is only shown
	 * as a toast.
	 */
	public static class cCommValeTicket extends AsyncTask<cCommValeTicketData, String, syTickets.syResult> {
		
		private syTickets.syResult OPResult;
		private cCommValeTicketData DATA;
		
		private syTickets.syResult RunThread(){
			
			OPResult = syTickets.valeTicket(DATA.TRAINING, DATA.TICKET, DATA.PAGO);
				
    		return OPResult;
		}
		
		@Override
		protected syTickets.syResult doInBackground(cCommValeTicketData... params) {
			DATA = params[0];
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(syTickets.syResult result) {
			super.onPostExecute(result);

			// The toast label comes from the ticket header, so its caja and numticket must be set.
			cDBTicket.ValeTicketCompleted(OPResult, DATA.TICKET.GetCabecera().getCaja() + "/" + cMain.dFormat.format(DATA.TICKET.GetCabecera().getNumticket().doubleValue()));
			
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	public static class cCommValeTicketData{
		public Boolean TRAINING;
		public sdTicket TICKET;
		public sdTicketPago PAGO;
	}
	
	/**
	 * Saves a ticket in one of three modes. UNLOCK false only saves. UNLOCK true with PRINT true
	 * saves, unlocks and prints. UNLOCK true with PRINT false saves and unlocks. With the
	 * defaults, the task saves and unlocks.
	 */
	public static class cCommSaveTicket extends AsyncTask<cCommSaveTicketData, String, syTickets.syResult> {
		
		private syTickets.syResult OPResult;
		private cCommSaveTicketData DATA;
		
		private OncCommCompleted oncCommCompleted = null;
		private syResult RunThread(){
			
			if (!DATA.UNLOCK){
				OPResult = syTickets.saveTicket(DATA.TRAINING, DATA.TICKET);
			}else{
				if (DATA.PRINT){
					OPResult = syTickets.saveTicketAndUnlockAndPrint(DATA.TRAINING, DATA.TICKET);
				}else{
					OPResult = syTickets.saveTicketAndUnlock(DATA.TRAINING, DATA.TICKET);
				}
			}
    		return OPResult;
		}
		
		@Override
		protected syTickets.syResult doInBackground(cCommSaveTicketData... params) {
			DATA = params[0];
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		public void SetOncCommCompleted(OncCommCompleted listener){
			oncCommCompleted = listener;
		}

		@Override
		protected void onPostExecute(syTickets.syResult result) {
			super.onPostExecute(result);

			// The toast and the list refresh with the header run first, then the listener gets the
			// same ticket object whatever the result.
			SaveTicketCompleted(OPResult, DATA.TICKET.GetCabecera().getCaja() + "/" + cMain.dFormat.format(DATA.TICKET.GetCabecera().getNumticket().doubleValue()), DATA.TICKET.GetCabecera());
			
			if (oncCommCompleted!=null)
				oncCommCompleted.onCompleted(result, DATA.TICKET);	
		}

		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	/**
	 * PRINT defaults to false and UNLOCK to true. PRINT is only read when UNLOCK is true.
	 */
	public static class cCommSaveTicketData{
		public Boolean TRAINING;
		public boolean PRINT = false;
		public boolean UNLOCK = true;
		public sdTicket TICKET;
	}
	
	/**
	 * Saves a ticket and keeps it locked for the user that cMain.USUARIO holds when the background
	 * step runs.
	 */
	public static class cCommSaveTicketAndLock extends AsyncTask<cCommSaveTicketAndLockData, String, syTickets.syResult> {
		
		private syTickets.syResult OPResult;
		private cCommSaveTicketAndLockData DATA;
		
		private OncCommCompleted oncCommCompleted = null;
		private syResult RunThread(){
			
			OPResult = syTickets.saveTicketAndLock(DATA.TRAINING, DATA.TICKET, cMain.USUARIO);
			
    		return OPResult;
		}
		
		@Override
		protected syTickets.syResult doInBackground(cCommSaveTicketAndLockData... params) {
			DATA = params[0];
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		public void SetOncCommCompleted(OncCommCompleted listener){
			oncCommCompleted = listener;
		}

		@Override
		protected void onPostExecute(syTickets.syResult result) {
			super.onPostExecute(result);

			// Reports through the same SaveTicketCompleted path as cCommSaveTicket, then hands the
			// ticket to the listener.
			SaveTicketCompleted(OPResult, DATA.TICKET.GetCabecera().getCaja() + "/" + cMain.dFormat.format(DATA.TICKET.GetCabecera().getNumticket().doubleValue()), DATA.TICKET.GetCabecera());
			
			if (oncCommCompleted!=null)
				oncCommCompleted.onCompleted(result, DATA.TICKET);	
		}

		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	public static class cCommSaveTicketAndLockData{
		public Boolean TRAINING;
		public sdTicket TICKET;
	}
	
	/**
	 * Marks the ticket header with estado "d", saves and unlocks it, and then deletes it. The
	 * ticket object passed in is changed by this task.
	 */
	public static class cCommSaveTicketAndDelete extends AsyncTask<cCommSaveTicketAndDeleteData, String, syTickets.syResult> {
		
		private Object RESULT_TMP;
		private syTickets.syResult OPResult;
		private cCommSaveTicketAndDeleteData DATA;
		
		private OncCommCompleted oncCommCompleted = null;
		/**
		 * The save result is overwritten by the delete mapping, so the final result reflects only
		 * the delete step.
		 */
		private syResult RunThread(){
			
			DATA.TICKET.GetCabecera().setEstado("d");
			OPResult = syTickets.saveTicketAndUnlock(DATA.TRAINING, DATA.TICKET);
			RESULT_TMP = syTickets.deleteTicket(DATA.TRAINING, DATA.TICKET.GetCabecera().getCaja(), DATA.TICKET.GetCabecera().getNumticket(), DATA.USUARIO, DATA.ONLYOWNER);
			// RESULT TEST
    		if (RESULT_TMP==null){
    			OPResult = syResult.syERROR;
    		}else{
    			if (RESULT_TMP instanceof String){
    				String RR = (String)RESULT_TMP;
    				if ("IOERROR".equalsIgnoreCase(RR)){
    					OPResult = syResult.syIOERROR;
    				}else
    				{
						OPResult = syResult.syERROR;						
    				}
    			}else if (RESULT_TMP instanceof syTickets.syResult) {
    				OPResult = (syTickets.syResult)RESULT_TMP;
    			} else {
    				OPResult = syResult.syOK;
				}
			}
			return OPResult;
		}
		
		@Override
		protected syTickets.syResult doInBackground(cCommSaveTicketAndDeleteData... params) {
			DATA = params[0];
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		public void SetOncCommCompleted(OncCommCompleted listener){
			oncCommCompleted = listener;
		}

		@Override
		protected void onPostExecute(syTickets.syResult result) {
			super.onPostExecute(result);

			// The toast label uses the ticket's own caja and number. The deleted-ticket refresh is
			// given an empty caja and code 0.
			DeleteTicketCompleted(OPResult, DATA.TICKET.GetCabecera().getCaja() + "/" + cMain.dFormat.format(DATA.TICKET.GetCabecera().getNumticket().doubleValue()), "", 0);
			
			if (oncCommCompleted!=null)
				oncCommCompleted.onCompleted(result, null);	
		}

		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	public static class cCommSaveTicketAndDeleteData{
		public Boolean TRAINING;
		public sdTicket TICKET;
		public String USUARIO;
		public String ONLYOWNER;
	}
	
	
	/**
	 * Requests a proforma for a ticket. The syResult comes straight from syTickets and is passed
	 * to both the toast and the listener.
	 */
	public static class cCommProformaTicket extends AsyncTask<cCommProformaTicketData, String, syTickets.syResult> {
		
		private syResult OPResult;
		private cCommProformaTicketData DATA;
		
		private OncCommCompleted oncCommCompleted = null;
		private syResult RunThread(){
			
			OPResult = syTickets.proformaTicket(DATA.TRAINING, DATA.CAJA, DATA.CODIGO);
				
    		return OPResult;
		}
		
		public void SetOncCommCompleted(OncCommCompleted listener){
			oncCommCompleted = listener;
		}
		
		@Override
		protected syTickets.syResult doInBackground(cCommProformaTicketData... params) {
			DATA = params[0];
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(syTickets.syResult result) {
			super.onPostExecute(result);

			// The toast reuses the print wording, so a proforma reads as printed or not printed.
			ProformaTicketCompleted(OPResult, DATA.CAJA + "/" + cMain.dFormat.format(DATA.CODIGO));
			
    		if (oncCommCompleted!=null)
    			oncCommCompleted.onCompleted(OPResult, null);				
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	public static class cCommProformaTicketData{
		public Boolean TRAINING;
		public String CAJA;
		public Integer CODIGO;
	}
	
	/**
	 * Prints a ticket by caja and codigo. It has no listener, so only a toast reports the result.
	 */
	public static class cCommPrintTicket extends AsyncTask<cCommPrintTicketData, String, syTickets.syResult> {
		
		private syResult OPResult;
		private cCommPrintTicketData DATA;
		
		private syResult RunThread(){
			
			OPResult = syTickets.printTicket(DATA.TRAINING, DATA.CAJA, DATA.CODIGO);
				
    		return OPResult;
		}
		
		@Override
		protected syTickets.syResult doInBackground(cCommPrintTicketData... params) {
			DATA = params[0];
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(syTickets.syResult result) {
			super.onPostExecute(result);

			PrintTicketCompleted(OPResult, DATA.CAJA + "/" + cMain.dFormat.format(DATA.CODIGO));
			
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	public static class cCommPrintTicketData{
		public Boolean TRAINING;
		public String CAJA;
		public Integer CODIGO;
	}
	
	/**
	 * Prints the gift version of a ticket. The outcome is reported only by toast.
	 */
	public static class cCommPrintTicketRegalo extends AsyncTask<cCommPrintTicketRegaloData, String, syTickets.syResult> {
		
		private syResult OPResult;
		private cCommPrintTicketRegaloData DATA;
		
		private syResult RunThread(){
			OPResult = syTickets.printTicketRegalo(DATA.TRAINING, DATA.CAJA, DATA.CODIGO);
    		return OPResult;
		}
		
		@Override
		protected syTickets.syResult doInBackground(cCommPrintTicketRegaloData... params) {
			DATA = params[0];
			return RunThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(syTickets.syResult result) {
			super.onPostExecute(result);

			PrintTicketRegaloCompleted(OPResult, DATA.CAJA + "/" + cMain.dFormat.format(DATA.CODIGO));
			
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	}
	public static class cCommPrintTicketRegaloData{
		public Boolean TRAINING;
		public String CAJA;
		public Integer CODIGO;
	}
	
	/**
	 * Fills a ticket line's name, type, pack, unit and amount. When CV1 is non-null the data comes
	 * from that article object; otherwise tm_Articulos is queried by the line's article code. A
	 * non-null nombre overrides the stored name. The amount is looked up from the tariff when
	 * price is null; otherwise it is derived from price.
	 */
	public static void FillLinea(sdTicketLinea TL, String Tarifa, String nombre,  cPersistArticulos.cArticulo CV1, Float price, sdTicketCabecera TCAB){
		String iva1 = "0";
		String iva2 = "0";
		if (CV1==null){
			
			gsGenericDataSource DATAGEN = new gsGenericDataSource(null);
			DATAGEN.setConnectionId("main");
			// single quotes are doubled so the code stays inside the SQL literal
			DATAGEN.setQuery("SELECT Nombre, IVA, IVA2, Tipo, TipoPack, UnidadCodigo, UnidadValor from tm_Articulos where Codigo = '" + String.valueOf(TL.getCodigoArticulo()).replace("'", "''") + "'");
			DATAGEN.ActivateDataConnection();
	        
	        // The type is preset to "1", so a line whose article is not found in tm_Articulos
	        // still gets a type.
	        TL.setTipo("1");
	        
			
	        Cursor THECURSOR = DATAGEN.GetCursor().getCursor();
			// When no row matches, the name, type, pack and unit fields keep the values the line
			// already had, apart from the preset type.
			if (THECURSOR.getCount() > 0) {
				THECURSOR.moveToFirst();
				if (nombre==null)
					TL.setNombreArticulo(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
				else
					TL.setNombreArticulo(nombre);
				
				iva1 = THECURSOR.getString(THECURSOR.getColumnIndex("IVA"));
				iva2 = THECURSOR.getString(THECURSOR.getColumnIndex("IVA2"));
				TL.setTipo(THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")));
				// Types "1" and "2" both clear PerteneceA. Type "2" also copies TipoPack from the
				// article.
				if (pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")), "1")){
					TL.setPerteneceA(null);
				}
				if (pBasics.isEquals(THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")), "2")){
					TL.setTipoPack(THECURSOR.getString(THECURSOR.getColumnIndex("TipoPack")));
					TL.setPerteneceA(null);
				}
				
				TL.setUnidadCodigo(THECURSOR.getString(THECURSOR.getColumnIndex("UnidadCodigo")));
				TL.setUnidadValor(THECURSOR.getFloat(THECURSOR.getColumnIndex("UnidadValor")));
			}
			// The connection is closed and destroyed once the cursor has been read, so the query
			// does not stay open.
			DATAGEN.CloseDataConnection();
			DATAGEN.Destroy();
			
		}else{
			
			if (nombre==null)
				TL.setNombreArticulo(CV1.nombre);
			else
				TL.setNombreArticulo(nombre);
			
			iva1 = CV1.IVA1;
			iva2 = CV1.IVA2;
			TL.setTipo(CV1.tipo);
			if (pBasics.isEquals(CV1.tipo, "1")){
				TL.setPerteneceA(null);
			}
			if (pBasics.isEquals(CV1.tipo, "2")){
				TL.setTipoPack(CV1.tipopack);
				TL.setPerteneceA(null);
			}
			
			TL.setUnidadCodigo(CV1.unidadcodigo);
			TL.setUnidadValor(CV1.unidadvalor);
		}
		
		if (price == null){
			if (CV1!=null){
				// An article with a non-empty pertenecea is priced under that related code rather
				// than its own code.
				if (pBasics.isNotNullAndEmpty(CV1.pertenecea))
					TL.setImporteArticulo(cTicket.GetImporteArticulo(Tarifa, CV1.pertenecea, TCAB.getTipoImpuesto(), TL.getUnidades(), CV1.pertenecea, CV1.unidadvalor));
				else
					TL.setImporteArticulo(cTicket.GetImporteArticulo(Tarifa, TL.getCodigoArticulo(), TCAB.getTipoImpuesto(), TL.getUnidades(), CV1.pertenecea, CV1.unidadvalor));
			}else{
				
				// Without CV1 the article is read again through cTicket for PerteneceA and
				// UnidadValor, so that lookup must return a row.
				ContentValues RArt = cTicket.GetArticuloByCodigo(TL.getCodigoArticulo());
				TL.setImporteArticulo(cTicket.GetImporteArticulo(Tarifa, TL.getCodigoArticulo(), TCAB.getTipoImpuesto(), TL.getUnidades(), RArt.getAsString("PerteneceA"), RArt.getAsFloat("UnidadValor")));
			}
		}else{
			// When the tariff already includes tax, the given price is stored unchanged. Otherwise
			// cCacheImpuestos adds the taxes, using the header's tax type, the units and the unit
			// value.
			if (cCacheTarifa.GetTarifaIVAINCLUIDO(Tarifa)){
				TL.setImporteArticulo(price);
			}else{
				if (CV1!=null){
					TL.setImporteArticulo(cCacheImpuestos.getImporteConImpuestos(TL.getCodigoArticulo(), Tarifa, price, TCAB.getTipoImpuesto(), TL.getUnidades(), CV1.unidadvalor));
				}else{
					ContentValues RArt = cTicket.GetArticuloByCodigo(TL.getCodigoArticulo());
					TL.setImporteArticulo(
						cCacheImpuestos.getImporteConImpuestos(TL.getCodigoArticulo(), Tarifa, price, TCAB.getTipoImpuesto(), TL.getUnidades(), RArt.getAsFloat("UnidadValor"))
						);
				}
			}
		}

		// Logged only when extended logging is on.
		if (psCommon.isExtendedLog) {
			Log.d("cDBTicket-FillLines()", "Price setted");
		}
	}

	/**
	 * Refreshes the ticket list adapter when one exists. Any exception is swallowed, so a failed
	 * refresh does not stop the completion handler that called it.
	 */
	private static void ForcePlanoUpdate(){
		try
		{
			if (cMain.LISTATICKETSADAPTER != null)
				cMain.LISTATICKETSADAPTER.Refresh();
		}
		catch (Exception e)
		{}		
	}

	/**
	 * Shows "sent" only for syOK and "not sent" for every other value, then refreshes the list and
	 * passes the header to cCommon. Correcto must be non-null, because a switch on a null enum
	 * throws.
	 */
	public static void SaveTicketCompleted(syResult Correcto, String Codigo, sdTicketCabecera TIKETCABECERA){
    	switch(Correcto){
		case syOK:
			Toast.makeText(cMain.context,
					cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.enviadocorrectamente), 
					Toast.LENGTH_SHORT).show();
			break;
    	default:
    		Toast.makeText(cMain.context,
    				cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.noenviado), 
    				Toast.LENGTH_SHORT).show();
    		break;
    	}
    	
		ForcePlanoUpdate();
		cCommon.RefreshTicketSaved(null,null,TIKETCABECERA);
    }
	/**
	 * Shows the deleted or not-deleted toast, then refreshes the list and reports caja and code to
	 * cCommon whatever the result.
	 */
	public static void DeleteTicketCompleted(syResult Correcto, String Codigo, String CAJA, Integer CODIGO){
    	switch(Correcto){
    	case syOK:
    		Toast.makeText(cMain.context,
        			cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.eliminadocorrectamente), 
        			Toast.LENGTH_SHORT).show();
    		break;
    	default:
    		Toast.makeText(cMain.context,
    				cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.noeliminado), 
    				Toast.LENGTH_SHORT).show();
    		break;
    	}
    	
		ForcePlanoUpdate();
    	cCommon.RefreshTicketDeleted(null,null,CAJA,CODIGO);
    }
	/**
	 * Shows the unlocked or not-unlocked toast and refreshes the list. Unlike save and delete, it
	 * makes no cCommon refresh call.
	 */
	public static void UnlockTicketCompleted(syResult Correcto, String Codigo){
    	switch(Correcto){
    	case syOK:
    		Toast.makeText(cMain.context,
    			cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.desbloqueadocorrectamente), 
    			Toast.LENGTH_SHORT).show();
    		break;
    	default:
    		Toast.makeText(cMain.context,
    				cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.nodesbloqueado), 
    				Toast.LENGTH_SHORT).show();
    		break;
    	}
    	
		ForcePlanoUpdate();
    }
	/**
	 * Uses the same printed and not-printed strings as the print handlers. It does not refresh the
	 * list.
	 */
	public static void ProformaTicketCompleted(syResult Correcto, String Codigo){
    	switch(Correcto){
    	case syOK:
    		Toast.makeText(cMain.context,
    				cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.impresocorrectamente), 
        			Toast.LENGTH_SHORT).show();
    		break;
    	default:
    		Toast.makeText(cMain.context, 
    				cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.nosehapodidoimprimir), 
    				Toast.LENGTH_SHORT).show();
    		break;
    	}
    }
	/**
	 * Toast only: syOK reads as printed, and anything else reads as could not print.
	 */
	public static void PrintTicketCompleted(syResult Correcto, String Codigo){
    	switch(Correcto){
    	case syOK:
    		Toast.makeText(cMain.context,
    				cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.impresocorrectamente), 
        			Toast.LENGTH_SHORT).show();
    		break;
    	default:
    		Toast.makeText(cMain.context, 
    				cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.nosehapodidoimprimir), 
    				Toast.LENGTH_SHORT).show();
    		break;
    	}
    }
	/**
	 * Same messages as PrintTicketCompleted, used by the gift ticket task.
	 */
	public static void PrintTicketRegaloCompleted(syResult Correcto, String Codigo){
    	switch(Correcto){
    	case syOK:
    		Toast.makeText(cMain.context,
    				cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.impresocorrectamente), 
        			Toast.LENGTH_SHORT).show();
    		break;
    	default:
    		Toast.makeText(cMain.context, 
    				cCommon.getLanguageString(R.string.Ticket) + " " + Codigo + " " + cCommon.getLanguageString(R.string.nosehapodidoimprimir), 
    				Toast.LENGTH_SHORT).show();
    		break;
    	}
    }
	/**
	 * Same outcome messages as printing, but the label starts with the voucher word instead of the
	 * ticket word.
	 */
	public static void ValeTicketCompleted(syResult Correcto, String Codigo){
    	switch(Correcto){
    	case syOK:
    		Toast.makeText(cMain.context,
    			cCommon.getLanguageString(R.string.Vale) + " " + Codigo + " " + cCommon.getLanguageString(R.string.impresocorrectamente), 
    			Toast.LENGTH_SHORT).show();
    		break;
    	default:
    		Toast.makeText(cMain.context, 
    				cCommon.getLanguageString(R.string.Vale) + " " + Codigo + " " + cCommon.getLanguageString(R.string.nosehapodidoimprimir), 
    				Toast.LENGTH_SHORT).show();
    		break;
    	}
    }
	/**
	 * Only the syOK branch reads TICKET, so a null ticket is accepted on failure.
	 */
	public static void CreateTicketCompleted(syResult Correcto, sdTicket TICKET){
    	switch(Correcto){
    	case syOK:
    		Toast.makeText(cMain.context,
    				cCommon.getLanguageString(R.string.Ticket) + " " + TICKET.GetCabecera().getNumticket().toString() + " " + cCommon.getLanguageString(R.string.enviadocorrectamente), 
    				Toast.LENGTH_SHORT).show();
    		break;
    	default:
    		Toast.makeText(cMain.context,
    				cCommon.getLanguageString(R.string.noenviado), 
    				Toast.LENGTH_SHORT).show();
    		break;
    	}
	}
	
	/**
	 * Correcto is unboxed, so it must be non-null.
	 */
	public static void NextFiscalCompleted(Boolean Correcto){
    	if (Correcto)
    	{
			Toast.makeText(cMain.context, 
					cCommon.getLanguageString(R.string.NumeroFiscalCorrecto), 
					Toast.LENGTH_SHORT).show();
    	}
    	else
    	{
			Toast.makeText(cMain.context, 
					cCommon.getLanguageString(R.string.NumeroFiscalIncorrecto), 
					Toast.LENGTH_SHORT).show();
    	}
	}
	
	/**
	 * Returns 0 for a null ticket. Otherwise it returns the amount still due when underpaid, or
	 * the change to give back when overpaid. With vouchers, the change is capped at what was paid
	 * by methods of type "C" or "V".
	 */
	public static float CalcularCambio (sdTicket TicketActual) {
    	float Pagado;
    	float IMPORTETOTAL = 0;
    	float Cambio = 0;
    	if (TicketActual!=null){
    		Pagado = 0;
    		// The amount due starts from the header total plus every payment in estado "G".
    		IMPORTETOTAL = TicketActual.GetCabecera().getImporte();
    		for (sdTicketPago tPA : TicketActual.GetPagosTicket()){
    			if (tPA.getEstado().equals("G")){
    				IMPORTETOTAL += tPA.getTotalRecibido();
    			}
    		}
    		Boolean HayVales=false;
			// Payments in estado "A" or "T" count as paid. Those whose method type is "C" or "V"
			// are also summed into Cambio as the change limit. A method with no type counts only
			// as paid.
			for (sdTicketPago tPA : TicketActual.GetPagosTicket()){
				if (tPA.getEstado().equals("A")||tPA.getEstado().equals("T")){
					Pagado += tPA.getTotalRecibido();
					String TIPO = cDBMediosPago.getTipoMedio(tPA.getMedioPago());
					if (TIPO!=null){
						if (TIPO.equals("C")||TIPO.equals("V")){
							Cambio = Cambio + tPA.getTotalRecibido();
							if (TIPO.equals("V")){
								HayVales=true;
							}
						}
					}
				}
			}
			// Underpaid case. For example, a total of 20 with 5 paid returns 15, the amount still
			// owed.
			if (IMPORTETOTAL - Pagado >0){
				Cambio = Math.abs(IMPORTETOTAL - Pagado);
			}else{
				// Overpaid case. For a total of 20 paid by 50 in type "C", the overpayment of 30
				// does not exceed the limit of 50, so 30 is returned. For a total of 20 paid by a
				// 10 voucher and 40 by another method, the overpayment of 30 exceeds the limit of
				// 10 and a voucher is present, so Cambio stays at 10.
				if (Math.abs(IMPORTETOTAL - Pagado) > Cambio && HayVales){
					// with vouchers the change is limited to what was paid in cash and vouchers
				}else
				{
					Cambio = Math.abs(IMPORTETOTAL - Pagado);
				}
			}
    	}
    	return Cambio;
	}
}
