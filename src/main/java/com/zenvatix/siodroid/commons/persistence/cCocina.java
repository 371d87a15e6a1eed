/*
 * Builds kitchen order slips from a ticket and sends them to up to six kitchen printers, printing
 * only what changed since the last kitchen print. For each line the code compares its current
 * units with the units already sent to the kitchen. It prints the difference as an addition or a
 * deletion, routed by a bitmask looked up from the article's production group. PrintTicketCocina
 * fills six CocinaData receipts, one per kitchen printer, prints each non-empty one whose device
 * loads, and then calls ConcileTicket. ConcileTicket records the current units as sent, so the
 * next print starts from that new baseline. All passes over the lines run while holding the
 * ticket's lineasLockObject.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.text.format.DateFormat;
import android.util.Log;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.structs.CocinaData;

import java.io.IOException;
import java.util.Date;

/**
 * Stateless helper whose three methods are all static; it reads shared context, language, ticket
 * lookups and device data from cCore, cTicket and dDevices.
 */
public class cCocina {

    /**
     * Marks every line of the ticket as fully sent to the kitchen by copying its current units
     * into UnidadesCocina, or 0 when the line or the whole ticket has estado "D".
     * PrintTicketCocina diffs Unidades against UnidadesCocina, so after this call a reprint with
     * no changes produces no legs. For example, a line printed with 4 units ends with
     * UnidadesCocina 4; raising it to 6 prints just 2 next time.
     */
    public static void ConcileTicket(sdTicket ticket) {

        // Remembers whether the caller had already frozen the ticket, so that only a freeze taken
        // here is released at the end and a caller's freeze is left in place.
        final boolean IsF = ticket.IsFreezed;
        if (!IsF) ticket.Freeze();

        // Holds the ticket's line lock while walking the lines, so other code that synchronizes on
        // the same object cannot change the list mid-loop.
        synchronized (ticket.lineasLockObject) {

            for (sdTicketLinea TL : ticket.GetLineasTicket()) {

                TL.Freeze();

                // A deleted line, or any line of a deleted ticket, ends with 0 kitchen units,
                // matching the deletion legs PrintTicketCocina emits for them; otherwise the
                // baseline becomes the current units. Each line is frozen only around this update.
                if ("D".equals(TL.getEstado()) || "D".equals(ticket.GetCabecera().getEstado())) {
                    TL.setUnidadesCocina((float) 0);
                } else {
                    TL.setUnidadesCocina(TL.getUnidades());
                }

                TL.UnFreezeNoMessage();

            }

        }
        // Releases the ticket freeze only when this method took it, using UnFreezeNoRecalc.
        if (!IsF) ticket.UnFreezeNoRecalc();

    }

    /**
     * Builds the header of one kitchen receipt: ticket and kitchen numbers, current date and time,
     * employee, table or parking, diners, bill split, discount, total and customer. Flags are
     * "Yes"/"No" strings read by the printer template. PrintTicketCocina calls it once per
     * printer, so each receipt gets its own instance and its own date and time reading.
     */
    private static CocinaData CreateCocinaTicket(sdTicket ticket, int IDIOMA) {

        CocinaData receipt;
        receipt = new CocinaData();

        receipt.BetType = "multiple";
        // The ticket number is the till followed by "/" and the ticket number formatted with
        // cCore.dFormat.
        receipt.NumFactura = ticket.GetCabecera().getCaja() + "/" + cCore.dFormat.format(ticket.GetCabecera().getNumticket());
        // If formatting the kitchen code throws for any reason, the receipt shows "0000000"
        // instead of failing the whole print.
        try {
            receipt.NumCocina = cCore.dFormat.format(ticket.GetCabecera().getCodigoCocina());
        } catch (Exception e) {
            receipt.NumCocina = "0000000";
        }

        // Date and time come from the device clock at print time, formatted with the Android
        // locale settings of cCore.context, not from the ticket.
        receipt.Fecha = DateFormat.getDateFormat(cCore.context).format(new Date());
        receipt.Hora = DateFormat.getTimeFormat(cCore.context).format(new Date());
        // The employee printed is the name of the user who created the ticket.
        receipt.Empleado = ticket.GetCabecera().getUsuarioCreacion_Nombre();
        // Location precedence: a table (puesto) wins, with its name and zone. Otherwise a parking
        // name is printed with an empty zone. Otherwise nothing is printed and both names are
        // empty.
        if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto())) {
            receipt.imprimir_puesto = "Yes";
            receipt.nombre_puesto = ticket.GetCabecera().getPuesto_Nombre();
            receipt.nombre_zona = cTicket.GetNombreZona(ticket.GetCabecera().getZona());
        } else if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getNombreParking())) {
            receipt.imprimir_puesto = "Yes";
            receipt.nombre_puesto = ticket.GetCabecera().getNombreParking();
            receipt.nombre_zona = "";
        } else {
            receipt.imprimir_puesto = "No";
            receipt.nombre_puesto = "";
            receipt.nombre_zona = "";
        }

        // Config CLNT/COMENSALESPRCOCINA turns the diners section off only when it equals "N"; any
        // other value, including a missing one, keeps it on. The two flags are always set opposite
        // to each other.
        if (pBasics.isEquals("N", gsConfigData.GetConfig("CLNT", "COMENSALESPRCOCINA"))) {
            receipt.IMPRIMIRCOMENSALES = "No";
            receipt.NOIMPRIMIRCOMENSALES = "Yes";
        } else {
            receipt.IMPRIMIRCOMENSALES = "Yes";
            receipt.NOIMPRIMIRCOMENSALES = "No";
        }

        // The diner count is filled only when positive; with 0 or less only the "No" flag is set
        // and comensales keeps its default.
        if (ticket.GetCabecera().getComensales() > 0) {
            receipt.imprimir_comensales = "Yes";
            receipt.comensales = ticket.GetCabecera().getComensales();
        } else {
            receipt.imprimir_comensales = "No";
        }

        // Split info prints only for a non-null, non-zero DividirEntre. Null, 0, or any exception
        // while reading the split fields all fall back to "No".
        try {
            if (ticket.GetCabecera().getDividirEntre() != null)
                if (ticket.GetCabecera().getDividirEntre() != 0) {
                    receipt.imprimir_division = "Yes";
                    receipt.dividirentre = ticket.GetCabecera().getDividirEntre();
                    receipt.importedividir = ticket.GetCabecera().getTotalDividir();
                } else {
                    receipt.imprimir_division = "No";
                }
            else {
                receipt.imprimir_division = "No";
            }
        } catch (Exception e) {
            receipt.imprimir_division = "No";
        }

        // An IDIOMA of -1 selects the master language lookup without a language id; any other
        // value is passed through as the language.
        if (IDIOMA == -1)
            receipt.label_articulos = cCore.getMasterLanguageString("Articulos:");
        else
            receipt.label_articulos = cCore.getMasterLanguageString("Articulos:", IDIOMA);

        // When the ticket has any discount, subtotal and discount amount come from the header
        // totals, and only the first discount's name is used as the label.
        if (ticket.GetDtosTicket().size() > 0) {
            receipt.imprimir_descuento = "Yes";
            receipt.total_subtotal = ticket.GetCabecera().getImporte_Bruto();
            receipt.total_descuento = ticket.GetCabecera().getImporte_Descuentos();
            receipt.label_descuento = ticket.GetDtosTicket().get(0).getDescuento_Nombre();
        } else {
            receipt.imprimir_descuento = "No";
        }

        receipt.Total = ticket.GetCabecera().getImporte();

        // A customer section appears only when the header carries a customer code. The header's
        // customer name is a first value, replaced by the customer record when the lookup returns
        // one.
        if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente())) {

            ContentValues CLIENTE = cTicket.GetClienteByCodigo(ticket.GetCabecera().getCliente());
            receipt.imprimir_cliente = "Yes";
            receipt.no_imprimir_cliente = "No";
            receipt.nombre_cliente = ticket.GetCabecera().getCliente_Nombre();

            if (null != CLIENTE) {
                receipt.nombre_cliente = CLIENTE.getAsString("Nombre");
                receipt.direccion_cliente = CLIENTE.getAsString("Direccion");
                receipt.poblacion_cliente = CLIENTE.getAsString("Poblacion");
                receipt.cpostal_cliente = CLIENTE.getAsString("CPostal");
                receipt.provincia_cliente = CLIENTE.getAsString("Provincia");
                receipt.nif_cliente = CLIENTE.getAsString("NIF");
                receipt.nif2_cliente = CLIENTE.getAsString("NIF2");
                receipt.telefono_cliente = CLIENTE.getAsString("Telefono");
                // is_nif2_cliente and isnot_nif2_cliente are set as an opposite pair, depending on
                // whether the record has a non-empty NIF2.
                if (!pBasics.isNotNullAndEmpty(CLIENTE.getAsString("NIF2"))) {
                    receipt.is_nif2_cliente = "No";
                    receipt.isnot_nif2_cliente = "Yes";
                } else {
                    receipt.is_nif2_cliente = "Yes";
                    receipt.isnot_nif2_cliente = "No";
                }
            } else {
                // When no record is found for the code, placeholder texts from the language
                // strings and zero-filled numbers are printed, so the template still has values.
                receipt.nombre_cliente = cCore.getMasterLanguageString("NOMBRE_DEL_CLIENTE");
                receipt.direccion_cliente = cCore.getMasterLanguageString("DIRECCION_DEL_CLIENTE");
                receipt.poblacion_cliente = cCore.getMasterLanguageString("POBLACION_DEL_CLIENTE");
                receipt.cpostal_cliente = "00000";
                receipt.provincia_cliente = cCore.getMasterLanguageString("PROVINCIA_DEL_CLIENTE");
                receipt.nif_cliente = "000000000";
                receipt.nif2_cliente = "";
                receipt.telefono_cliente = "000000000";
                receipt.is_nif2_cliente = "No";
                receipt.isnot_nif2_cliente = "Yes";
            }
        } else {
            // Without a customer the NIF2 pair is still set, so the template sees defined values
            // for it.
            receipt.imprimir_cliente = "No";
            receipt.no_imprimir_cliente = "Yes";
            receipt.is_nif2_cliente = "No";
            receipt.isnot_nif2_cliente = "Yes";
        }

        return receipt;
    }

    /**
     * Convenience overload that prints in the printer language held in cCore.LanguageIdPrinter.
     */
    public static void PrintTicketCocina(sdTicket ticket, Boolean CutPaper) throws IOException {
        PrintTicketCocina(ticket, CutPaper, cCore.LanguageIdPrinter);
    }

    /**
     * Works in three phases. First it prepares six template managers and header receipts, indices
     * 0 to 5 matching kitchen printers CO1 to CO6. Then it walks the lines and adds legs for
     * changed units to the receipts selected by each article's bitmask. Finally it prints every
     * receipt that has at least one leg and a loaded device. ConcileTicket runs only after all
     * printing returns, so if an IOException escapes, the units stay unreconciled and would be
     * sent again on the next call.
     */
    public static void PrintTicketCocina(sdTicket ticket, Boolean CutPaper, int IDIOMA) throws IOException {

        // Template name passed to both LoadTemplate and Print for every printer.
        String PruebaReceipt = "PruebaReceipt";

        // Both arrays are indexed by kitchen printer, 0 for CO1 through 5 for CO6.
        TemplateManager[] templateManager = new TemplateManager[6];

        CocinaData[] receipt_cocina = new CocinaData[6];

        // Every slot is filled, even for printers that are not configured, so later code can index
        // any receipt without null checks.
        for (int i = 0; i <= 5; i++) {
            templateManager[i] = new TemplateManager();
            templateManager[i].PrintLanguage = IDIOMA;
            gsDevicePRT DevicePRT_TMP = null;
            switch (i) {
                case 0:
                    DevicePRT_TMP = dDevices.LoadDeviceCO1();
                    break;
                case 1:
                    DevicePRT_TMP = dDevices.LoadDeviceCO2();
                    break;
                case 2:
                    DevicePRT_TMP = dDevices.LoadDeviceCO3();
                    break;
                case 3:
                    DevicePRT_TMP = dDevices.LoadDeviceCO4();
                    break;
                case 4:
                    DevicePRT_TMP = dDevices.LoadDeviceCO5();
                    break;
                case 5:
                    DevicePRT_TMP = dDevices.LoadDeviceCO6();
                    break;
            }
            // With no device loaded for this slot, the bundled InternationalChars.xml command file
            // is used. This init only prepares the manager; printing re-initializes it from the
            // device's own file.
            if (DevicePRT_TMP == null)
                // Utilizamos el fichero de comandos que trae por defecto para caracteres internacionales
                templateManager[i].Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
            else {
                // Utilizamos el fichero de comandos que debemos cargar para los caracteres internacionales
                templateManager[i].Init(cCore.context.getAssets().open(DevicePRT_TMP.Get_Command_Characters()));
            }

            // Each receipt gets its own header from CreateCocinaTicket; legs are added in the
            // routing pass below.
            receipt_cocina[i] = CreateCocinaTicket(ticket, IDIOMA);

            // The paper-cut choice is applied the same way to all six receipts.
            if (CutPaper) {
                receipt_cocina[i].cortar_papel = "Yes";
            } else {
                receipt_cocina[i].cortar_papel = "No";
            }
        }

        // Holds the line lock for the whole routing pass, including the inner loop over
        // complements, which re-reads the same list.
        synchronized (ticket.lineasLockObject) {
            for (sdTicketLinea TL : ticket.GetLineasTicket()) {

                // Los elaborados se gestionan así
                if (pBasics.isEquals(TL.getTipo(), "2")) {
                    // Tipo "2" lines are elaborated items whose tipo "3" complements point back to
                    // them through PerteneceA. The parent's change is computed here, but the
                    // parent is printed only as a heading above a complement that itself has
                    // changed.
                    final Boolean IsDelete;
                    final Float Unidades;
                    // Delta rule, used by all three blocks. For a deleted line or ticket, all
                    // units already sent are cancelled (abs of UnidadesCocina), or nothing when
                    // none were sent. Otherwise, more units than sent prints the surplus as an
                    // addition, fewer prints the shortfall as a deletion, and equal gives 0 and
                    // prints nothing. Example: 5 now and 3 sent gives 2 added; 2 now and 3 sent
                    // gives 1 deleted.
                    if (pBasics.isEquals(TL.getEstado(), "D") || pBasics.isEquals(ticket.GetCabecera().getEstado(), "D")) {
                        if (TL.getUnidadesCocina() != 0) {
                            IsDelete = true;
                            Unidades = Math.abs(TL.getUnidadesCocina());
                        } else {
                            IsDelete = false;
                            Unidades = (float) 0;
                        }
                    } else {

                        // Starts at 0 and not deleted, which is what remains when current and sent
                        // units are equal.
                        Float Diff = (float) 0;
                        Boolean borrado = false;

                        if (TL.getUnidades() > TL.getUnidadesCocina()) {
                            Diff = TL.getUnidades() - TL.getUnidadesCocina();
                            borrado = false;
                        }

                        if (TL.getUnidades() < TL.getUnidadesCocina()) {
                            Diff = TL.getUnidadesCocina() - TL.getUnidades();
                            borrado = true;
                        }

                        IsDelete = borrado;
                        Unidades = Diff;

                    }

                    // Nothing is sent for an elaborated item whose units did not change, and its
                    // complements are then not examined either, even if they changed.
                    if (Unidades != 0) {

                        // SENDED[i] tracks whether the parent heading is already on receipt i, so
                        // it appears once per printer, above the first complement routed there.
                        // The flags are reset for each parent.
                        boolean[] SENDED = new boolean[6];

                        for (int ii = 0; ii < 6; ii++) {
                            SENDED[ii] = false;
                        }

                        // CARGAMOS LOS COMPLEMENTOS DEL ELABORADO
                        for (sdTicketLinea TL2 : ticket.GetLineasTicket()) {

                            // Only complements of this parent count: tipo "3" lines whose
                            // PerteneceA equals the parent's Linea. Tipo "3" lines are printed
                            // only through their parent and never by the final block.
                            if (pBasics.isEquals(TL2.getTipo(), "3")) {
                                if (TL2.getPerteneceA() == TL.getLinea()) {

                                    final Boolean IsDeleteC;
                                    final Float UnidadesC;
                                    // Same delta rule as for the parent, applied to the
                                    // complement's own units.
                                    if (pBasics.isEquals(TL2.getEstado(), "D") || pBasics.isEquals(ticket.GetCabecera().getEstado(), "D")) {
                                        if (TL2.getUnidadesCocina() != 0) {
                                            IsDeleteC = true;
                                            UnidadesC = Math.abs(TL2.getUnidadesCocina());
                                        } else {
                                            IsDeleteC = false;
                                            UnidadesC = (float) 0;
                                        }
                                    } else {

                                        Float Diff = (float) 0;
                                        Boolean borrado = false;

                                        if (TL2.getUnidades() > TL2.getUnidadesCocina()) {
                                            Diff = TL2.getUnidades() - TL2.getUnidadesCocina();
                                            borrado = false;
                                        }

                                        if (TL2.getUnidades() < TL2.getUnidadesCocina()) {
                                            Diff = TL2.getUnidadesCocina() - TL2.getUnidades();
                                            borrado = true;
                                        }

                                        IsDeleteC = borrado;
                                        UnidadesC = Diff;

                                    }

                                    // A complement is printed only when its own units changed.
                                    if (UnidadesC != 0) {

                                        // CocinaLegData and the other item types are inner
                                        // classes, so each is created through an outer instance.
                                        // receipt_cocina[0] is used for all of them, and only
                                        // AddLeg decides which receipt holds a leg.
                                        CocinaData.CocinaLegData Leg = receipt_cocina[0].new CocinaLegData();

                                        Leg.Codigo_Articulo = TL2.getCodigoArticulo();
                                        if (pBasics.isNotNullAndEmpty(TL2.getNombre()))
                                            Leg.Nombre_Articulo = TL2.getNombre();
                                        else
                                            Leg.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL2.getCodigoArticulo());

                                        if (pBasics.isNotNullAndEmpty(TL2.getTextoCocina())) {
                                            Leg.IsTextoCocina = "Yes";
                                            Leg.TextoCocina = TL2.getTextoCocina();
                                        } else {
                                            Leg.IsTextoCocina = "No";
                                            Leg.TextoCocina = TL2.getTextoCocina();
                                        }

                                        // Only tipo "3" lines reach this point, so every
                                        // complement name printed here starts with "@".
                                        if (pBasics.isEquals(TL2.getTipo(), "3")) {

                                            Leg.Nombre_Articulo = '@' + Leg.Nombre_Articulo;

                                        }

                                        Leg.Unidades = UnidadesC;

                                        if (IsDeleteC) {
                                            Leg.IsDelete = "Yes";
                                        } else {
                                            Leg.IsDelete = "No";
                                        }

                                        // Supplements and modifiers are copied as they stand on
                                        // the complement, not as a delta. Supplement names are
                                        // looked up by article code.
                                        for (sdTicketLinea TSUP : TL2.getSuplementos()) {
                                            CocinaData.CocinaSuplementosData Suplemento = receipt_cocina[0].new CocinaSuplementosData();
                                            Suplemento.Codigo_Articulo = TSUP.getCodigoArticulo();
                                            Suplemento.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TSUP.getCodigoArticulo());
                                            Suplemento.Unidades = TSUP.getUnidades();
                                            Suplemento.Precio_Total = TSUP.getImporteTotal();
                                            Leg.AddSuplemento(Suplemento);
                                        }

                                        for (sdTicketLineaModificador TMOD : TL2.getModificadores()) {
                                            CocinaData.CocinaModificadoresData Modificador = receipt_cocina[0].new CocinaModificadoresData();
                                            Modificador.Modificador = TMOD.getNombreModificadorValor();
                                            Leg.AddModificador(Modificador);
                                        }

                                        // DETERMINAMOS A QUE IMPRESORA DEBE IR ESTA LINEA
                                        int XX = cTicket.GetImpresoraCocina(cTicket.GetGrupoProduccion(TL2.getCodigoArticulo()));
                                            /*
                                            Cada bit de la variable XX indica si es una impresora a la que enviar el articulo.
                                            Ej:
                                            XX = 0 -> No se envia a ninguna impresora
                                            XX = 1 -> Se envia a la impresora de cocina 1
                                            XX = 2 -> Se envia a la impresora de cocina 2
                                            XX = 3 -> Se envia a la impresora de cocina 1 y 2
                                            XX = 4 -> Se envia a la impresora de cocina 3
                                            ...
                                            -> Para valores superiores al 4 puede ser: multiples combinaciones de Cocinas 1 - 6 a la vez o no enviarse.
                                             */
                                        if (XX != -1) {

                                            // Routing uses the complement's production group, not
                                            // the parent's: bit 0 is printer 1 up to bit 5 for
                                            // printer 6, so XX = 5 sends to printers 1 and 3, and
                                            // -1 skips routing entirely. The same Leg object is
                                            // shared by every receipt it is added to.
                                            CocinaData.CocinaLegData Leg2;

                                            // IMPRESORA 1
                                            if ((XX & 1) == 1) {

                                                // For the first complement sent to this printer, a
                                                // heading leg for the parent is added first. It
                                                // carries the parent's delta and delete flag but no
                                                // kitchen text. The printer is then marked as sent,
                                                // so later complements of the same parent reuse that
                                                // heading.
                                                if (!SENDED[0]) {
                                                    Leg2 = receipt_cocina[0].new CocinaLegData();
                                                    Leg2.Codigo_Articulo = TL.getCodigoArticulo();
                                                    if (pBasics.isNotNullAndEmpty(TL.getNombre()))
                                                        Leg2.Nombre_Articulo = TL.getNombre();
                                                    else
                                                        Leg2.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
                                                    Leg2.IsTextoCocina = "No";
                                                    Leg2.TextoCocina = "";
                                                    Leg2.Unidades = Unidades;
                                                    if (IsDelete) {
                                                        Leg2.IsDelete = "Yes";
                                                    } else {
                                                        Leg2.IsDelete = "No";
                                                    }
                                                    receipt_cocina[0].AddLeg(Leg2);
                                                    SENDED[0] = true;
                                                }

                                                // The complement follows its parent heading on the
                                                // same receipt.
                                                receipt_cocina[0].AddLeg(Leg);

                                            }

                                            // IMPRESORA 2
                                            if ((XX & 2) == 2) {

                                                // Same heading-then-complement logic for printer 2
                                                // (receipt 1); the blocks below repeat it for
                                                // printers 3 to 6 with bits 4, 8, 16 and 32.
                                                if (!SENDED[1]) {
                                                    Leg2 = receipt_cocina[0].new CocinaLegData();
                                                    Leg2.Codigo_Articulo = TL.getCodigoArticulo();
                                                    if (pBasics.isNotNullAndEmpty(TL.getNombre()))
                                                        Leg2.Nombre_Articulo = TL.getNombre();
                                                    else
                                                        Leg2.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
                                                    Leg2.IsTextoCocina = "No";
                                                    Leg2.TextoCocina = "";
                                                    Leg2.Unidades = Unidades;
                                                    if (IsDelete) {
                                                        Leg2.IsDelete = "Yes";
                                                    } else {
                                                        Leg2.IsDelete = "No";
                                                    }
                                                    receipt_cocina[1].AddLeg(Leg2);
                                                    SENDED[1] = true;
                                                }

                                                receipt_cocina[1].AddLeg(Leg);

                                            }

                                            // IMPRESORA 3
                                            if ((XX & 4) == 4) {

                                                if (!SENDED[2]) {
                                                    Leg2 = receipt_cocina[0].new CocinaLegData();
                                                    Leg2.Codigo_Articulo = TL.getCodigoArticulo();
                                                    if (pBasics.isNotNullAndEmpty(TL.getNombre()))
                                                        Leg2.Nombre_Articulo = TL.getNombre();
                                                    else
                                                        Leg2.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
                                                    Leg2.IsTextoCocina = "No";
                                                    Leg2.TextoCocina = "";
                                                    Leg2.Unidades = Unidades;
                                                    if (IsDelete) {
                                                        Leg2.IsDelete = "Yes";
                                                    } else {
                                                        Leg2.IsDelete = "No";
                                                    }
                                                    receipt_cocina[2].AddLeg(Leg2);
                                                    SENDED[2] = true;
                                                }

                                                receipt_cocina[2].AddLeg(Leg);

                                            }

                                            // IMPRESORA 4
                                            if ((XX & 8) == 8) {

                                                if (!SENDED[3]) {
                                                    Leg2 = receipt_cocina[0].new CocinaLegData();
                                                    Leg2.Codigo_Articulo = TL.getCodigoArticulo();
                                                    if (pBasics.isNotNullAndEmpty(TL.getNombre()))
                                                        Leg2.Nombre_Articulo = TL.getNombre();
                                                    else
                                                        Leg2.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
                                                    Leg2.IsTextoCocina = "No";
                                                    Leg2.TextoCocina = "";
                                                    Leg2.Unidades = Unidades;
                                                    if (IsDelete) {
                                                        Leg2.IsDelete = "Yes";
                                                    } else {
                                                        Leg2.IsDelete = "No";
                                                    }
                                                    receipt_cocina[3].AddLeg(Leg2);
                                                    SENDED[3] = true;
                                                }

                                                receipt_cocina[3].AddLeg(Leg);

                                            }

                                            // IMPRESORA 5
                                            if ((XX & 16) == 16) {

                                                if (!SENDED[4]) {
                                                    Leg2 = receipt_cocina[0].new CocinaLegData();
                                                    Leg2.Codigo_Articulo = TL.getCodigoArticulo();
                                                    if (pBasics.isNotNullAndEmpty(TL.getNombre()))
                                                        Leg2.Nombre_Articulo = TL.getNombre();
                                                    else
                                                        Leg2.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
                                                    Leg2.IsTextoCocina = "No";
                                                    Leg2.TextoCocina = "";
                                                    Leg2.Unidades = Unidades;
                                                    if (IsDelete) {
                                                        Leg2.IsDelete = "Yes";
                                                    } else {
                                                        Leg2.IsDelete = "No";
                                                    }
                                                    receipt_cocina[4].AddLeg(Leg2);
                                                    SENDED[4] = true;
                                                }

                                                receipt_cocina[4].AddLeg(Leg);

                                            }

                                            // IMPRESORA 6
                                            if ((XX & 32) == 32) {

                                                if (!SENDED[5]) {
                                                    Leg2 = receipt_cocina[0].new CocinaLegData();
                                                    Leg2.Codigo_Articulo = TL.getCodigoArticulo();
                                                    if (pBasics.isNotNullAndEmpty(TL.getNombre()))
                                                        Leg2.Nombre_Articulo = TL.getNombre();
                                                    else
                                                        Leg2.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
                                                    Leg2.IsTextoCocina = "No";
                                                    Leg2.TextoCocina = "";
                                                    Leg2.Unidades = Unidades;
                                                    if (IsDelete) {
                                                        Leg2.IsDelete = "Yes";
                                                    } else {
                                                        Leg2.IsDelete = "No";
                                                    }
                                                    receipt_cocina[5].AddLeg(Leg2);
                                                    SENDED[5] = true;
                                                }

                                                receipt_cocina[5].AddLeg(Leg);

                                            }

                                        }

                                    }

                                }
                            }
                        }
                    }
                }

                // El resto de lineas (La 1 por ejemplo)
                if (!pBasics.isEquals(TL.getTipo(), "2") && !pBasics.isEquals(TL.getTipo(), "3")) {

                    // Lines of any tipo other than "2" and "3", such as plain articles, are
                    // printed on their own, with their supplements and modifiers, using the same
                    // delta rule as above.
                    final Boolean IsDelete;
                    final Float Unidades;
                    if (pBasics.isEquals(TL.getEstado(), "D") || pBasics.isEquals(ticket.GetCabecera().getEstado(), "D")) {
                        if (TL.getUnidadesCocina() != 0) {
                            IsDelete = true;
                            Unidades = Math.abs(TL.getUnidadesCocina());
                        } else {
                            IsDelete = false;
                            Unidades = (float) 0;
                        }
                    } else {

                        Float Diff = (float) 0;
                        Boolean borrado = false;

                        if (TL.getUnidades() > TL.getUnidadesCocina()) {
                            Diff = TL.getUnidades() - TL.getUnidadesCocina();
                            borrado = false;
                        }

                        if (TL.getUnidades() < TL.getUnidadesCocina()) {
                            Diff = TL.getUnidadesCocina() - TL.getUnidades();
                            borrado = true;
                        }

                        IsDelete = borrado;
                        Unidades = Diff;

                    }

                    // Unchanged lines add no leg, so a reprint with no changes leaves every
                    // receipt empty and nothing is printed.
                    if (Unidades != 0) {
                        CocinaData.CocinaLegData Leg = receipt_cocina[0].new CocinaLegData();

                        Leg.Codigo_Articulo = TL.getCodigoArticulo();
                        if (pBasics.isNotNullAndEmpty(TL.getNombre()))
                            Leg.Nombre_Articulo = TL.getNombre();
                        else
                            Leg.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TL.getCodigoArticulo());
                        // The kitchen text is copied even when empty; IsTextoCocina tells the
                        // template whether to show it.
                        if (pBasics.isNotNullAndEmpty(TL.getTextoCocina())) {
                            Leg.IsTextoCocina = "Yes";
                            Leg.TextoCocina = TL.getTextoCocina();
                        } else {
                            Leg.IsTextoCocina = "No";
                            Leg.TextoCocina = TL.getTextoCocina();
                        }
                        if (pBasics.isEquals(TL.getTipo(), "3")) {
                            Leg.Nombre_Articulo = '@' + Leg.Nombre_Articulo;
                        }
                        Leg.Unidades = Unidades;
                        if (IsDelete) {
                            Leg.IsDelete = "Yes";
                        } else {
                            Leg.IsDelete = "No";
                        }

                        // Supplements and modifiers are copied in full from the line, not as a
                        // delta.
                        for (sdTicketLinea TSUP : TL.getSuplementos()) {
                            CocinaData.CocinaSuplementosData Suplemento = receipt_cocina[0].new CocinaSuplementosData();
                            Suplemento.Codigo_Articulo = TSUP.getCodigoArticulo();
                            Suplemento.Nombre_Articulo = cTicket.GetArticuloNombreCocinaByCodigo(TSUP.getCodigoArticulo());
                            Suplemento.Unidades = TSUP.getUnidades();
                            Suplemento.Precio_Total = TSUP.getImporteTotal();
                            Leg.AddSuplemento(Suplemento);
                        }

                        for (sdTicketLineaModificador TMOD : TL.getModificadores()) {
                            CocinaData.CocinaModificadoresData Modificador = receipt_cocina[0].new CocinaModificadoresData();
                            Modificador.Modificador = TMOD.getNombreModificadorValor();
                            Leg.AddModificador(Modificador);
                        }

                        // DETERMINAMOS A QUÉ IMPRESORA DEBE IR ESTA LINEA
                        int XX = cTicket.GetImpresoraCocina(cTicket.GetGrupoProduccion(TL.getCodigoArticulo()));
                            /*
                                Cada bit de la variable XX indica si es una impresora a la que enviar el articulo.
                                Ej:
                                XX = 0 -> No se envia a ninguna impresora
                                XX = 1 -> Se envia a la impresora de cocina 1
                                XX = 2 -> Se envia a la impresora de cocina 2
                                XX = 3 -> Se envia a la impresora de cocina 1 y 2
                                XX = 4 -> Se envia a la impresora de cocina 3
                                ...
                                -> Para valores superiores al 4 puede ser: multiples combinaciones de Cocinas 1 - 6 a la vez o no enviarse.
                            */
                        if (XX != -1) {

                            // IMPRESORA 1
                            if ((XX & 1) == 1) receipt_cocina[0].AddLeg(Leg);

                            // IMPRESORA 2
                            if ((XX & 2) == 2) receipt_cocina[1].AddLeg(Leg);

                            // IMPRESORA 3
                            if ((XX & 4) == 4) receipt_cocina[2].AddLeg(Leg);

                            // IMPRESORA 4
                            if ((XX & 8) == 8) receipt_cocina[3].AddLeg(Leg);

                            // IMPRESORA 5
                            if ((XX & 16) == 16) receipt_cocina[4].AddLeg(Leg);

                            // IMPRESORA 6
                            if ((XX & 32) == 32) receipt_cocina[5].AddLeg(Leg);

                        }

                    }
                }
            }
        }

        // Print phase: only receipts with at least one leg reach a printer, and the device for
        // that slot is loaded again here.
        for (int i = 0; i <= 5; i++) {
            if (receipt_cocina[i].getLegsCount() > 0) {

                gsDevicePRT DevicePRT = null;

                switch (i) {
                    case 0:
                        Log.d("cCocina", "Cocina 1 : " + "N\u00famero de l\u00edneas -> " + receipt_cocina[i].getLegsCount());
                        DevicePRT = dDevices.LoadDeviceCO1();
                        break;
                    case 1:
                        Log.d("cCocina", "Cocina 2 : " + "N\u00famero de l\u00edneas -> " + receipt_cocina[i].getLegsCount());
                        DevicePRT = dDevices.LoadDeviceCO2();
                        break;
                    case 2:
                        Log.d("cCocina", "Cocina 3 : " + "N\u00famero de l\u00edneas -> " + receipt_cocina[i].getLegsCount());
                        DevicePRT = dDevices.LoadDeviceCO3();
                        break;
                    case 3:
                        Log.d("cCocina", "Cocina 4 : " + "N\u00famero de l\u00edneas -> " + receipt_cocina[i].getLegsCount());
                        DevicePRT = dDevices.LoadDeviceCO4();
                        break;
                    case 4:
                        Log.d("cCocina", "Cocina 5 : " + "N\u00famero de l\u00edneas -> " + receipt_cocina[i].getLegsCount());
                        DevicePRT = dDevices.LoadDeviceCO5();
                        break;
                    case 5:
                        Log.d("cCocina", "Cocina 6 : " + "N\u00famero de l\u00edneas -> " + receipt_cocina[i].getLegsCount());
                        DevicePRT = dDevices.LoadDeviceCO6();
                        break;
                }

                // A receipt whose device fails to load is skipped without printing. Its lines are
                // still reconciled below, so they are not sent again.
                if (DevicePRT != null) {

                    templateManager[i].DevicePRT = DevicePRT;

                    // Both the beep flag and the open-drawer flag follow the device's
                    // getPortDrawer setting.
                    if (DevicePRT.getPortDrawer()) receipt_cocina[i].MUSTBEEP = "Yes";
                    else receipt_cocina[i].MUSTBEEP = "No";
                    if (DevicePRT.getPortDrawer()) receipt_cocina[i].MUSTOPENDRAWER = "Yes";
                    else receipt_cocina[i].MUSTOPENDRAWER = "No";

                    // The kitchen template is loaded from an asset path built from the device and
                    // the region prefix. The manager is then re-initialized with the device's own
                    // international-character command file, replacing the one chosen during
                    // preparation. Opening an asset that does not exist throws IOException, which
                    // leaves the method before the remaining printers and before ConcileTicket.
                    templateManager[i].LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Cocina.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);
                    // Utilizamos el fichero de comandos de la impresora para los caracteres internacionales
                    templateManager[i].Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));

                    // A new engine is created for each printer, on the device's resolved port at
                    // the baud rate mapped from its port speed setting.
                    CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);

                    Engine.setDataToPrint(receipt_cocina[i]);

                    // The receipt is queued with document kind Kitchen, using the same template
                    // name as LoadTemplate.
                    Engine.Print(templateManager[i], "ES", PruebaReceipt, gsDeviceQManager.QueueItemDocumentKind.Kitchen, null);
                }
            }
        }

        // Records the printed units as the new kitchen baseline, so the next call prints only
        // later changes. It runs after the print loop whether or not any receipt was printed.
        ConcileTicket(ticket);

    }

}
