package com.zenvatix.siodroid.exporters;

import android.util.Xml;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;

import org.xmlpull.v1.XmlSerializer;

import java.io.StringWriter;

/**
 * Export of a paid ticket to a traveller's tax-refund form (DEVOLUIVA) as XML, on with setting
 * CLNT / DEVOLUIVA "S"; the traveller is the ticket's extra DEVOLUIVA_CUSTOMER.
 */
public class cExporterDevoluiva {

	public static boolean isActive() {
		return pBasics.isEquals(gsConfigData.GetConfig("CLNT", "DEVOLUIVA"), "S");
	}

	/** The ticket's number, date, amounts, traveller and lines; null when it cannot be written. */
	public String ParseTicketToXML(sdTicket ticket) {
		try {
			sdTicketCabecera C = ticket.GetCabecera();
			XmlSerializer X = Xml.newSerializer();
			StringWriter W = new StringWriter();
			X.setOutput(W);
			X.startDocument("UTF-8", true);
			X.startTag(null, "devoluiva");
			X.attribute(null, "factura", C.getCajaFiscal() + "/" + C.getNumfiscal());
			X.attribute(null, "fecha", String.valueOf(C.getFechaCobro()));
			X.attribute(null, "importe", String.valueOf(C.getImporte()));
			X.attribute(null, "base", String.valueOf(C.getBaseImponible()));
			X.attribute(null, "impuestos", String.valueOf(C.getImpuestos()));
			X.startTag(null, "viajero").text(String.valueOf(ticket.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER"))).endTag(null, "viajero");
			for (sdTicketLinea L : ticket.GetLineasTicket()) {
				if (pBasics.isEquals(L.getEstado(), "D"))
					continue;
				X.startTag(null, "linea");
				X.attribute(null, "articulo", String.valueOf(L.getCodigoArticulo()));
				X.attribute(null, "nombre", String.valueOf(L.getNombre()));
				X.attribute(null, "unidades", String.valueOf(L.getUnidades()));
				X.attribute(null, "importe", String.valueOf(L.getImporteTotal()));
				X.endTag(null, "linea");
			}
			X.endTag(null, "devoluiva");
			X.endDocument();
			return W.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
