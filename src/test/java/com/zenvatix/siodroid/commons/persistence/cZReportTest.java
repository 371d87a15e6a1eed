/*
 * Tests the Z report closing rules: how the report hour splits payments into days, how each
 * unclosed day becomes a numbered Z of its own, and which pending tickets stop the closing.
 * Llamadas records what CloseAllZReports calls back, so the tests read from its fields the days
 * being closed, the Z numbers made and the pending-ticket signal.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.database.sqlite.SQLiteDatabase;

import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.gsConfigData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class cZReportTest {

	// What the closing called back.
	private static class Llamadas implements cZReport.OnCloseAllReports {
		ArrayList<String> cerrando = new ArrayList<String>();
		/**
		 * codigos is set only by onCompleted, so a null after a closing means that no Z was
		 * completed.
		 */
		ArrayList<Integer> codigos;
		boolean pendientes;

		public void onClosing(String value) {
			cerrando.add(value);
		}

		public void onCompleted(ArrayList<String> zReports, ArrayList<Integer> zReportsNumbers) {
			codigos = zReportsNumbers;
		}

		public void onPendingTickets() {
			pendientes = true;
		}
	}

	@Test
	public void aDayStartsAtTheReportHourAndEachPendingDayClosesIntoAZOfItsOwn() throws Exception {
		SQLiteDatabase DB = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase();
		gsConfigData.SetConfig("CLNT", "USE_INFORMEZHORA", "0600");
		DB.execSQL("INSERT INTO td_CabecerasTicket (Caja, Codigo, FechaCobro, Importe, Estado) VALUES "
				+ "('01', 1, '20240301100000', 10, 'A'), ('01', 2, '20240302050000', 5, 'A'), ('01', 3, '20240302070000', 7, 'A')");
		// Days are given as yyyyMMdd. With the day starting at 06:00, the payments at 10:00 on the
		// 1st and 05:00 on the 2nd make one day, and the one at 07:00 on the 2nd makes the next.
		assertEquals(Arrays.asList("20240301", "20240302"), cZReport.GetUnclosedZReports(false));

		Llamadas L = new Llamadas();
		cZReport.CloseAllZReports(false, L);
		// onClosing receives each day as dd/MM/yyyy, in order, and the Zs are numbered 1 and 2 in
		// the same order.
		assertEquals(Arrays.asList("01/03/2024", "02/03/2024"), L.cerrando);
		assertEquals(Arrays.asList(1, 2), L.codigos);
		// ticket 2, at 05:00 of the 2nd, belongs to the day of the 1st
		assertEquals("15.00", cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, false, false, null, 1).Total);
		assertEquals("7.00", cZReport.GenerateZ(cZReport.ZKIND.ClosedZ, false, false, null, 2).Total);
	}

	@Test
	public void anEmptyOpenTicketDoesNotStopTheClosingButAnUnpaidLineDoes() throws Exception {
		SQLiteDatabase DB = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase();
		// Ticket 2 is pending but has no lines and a zero amount.
		DB.execSQL("INSERT INTO td_CabecerasTicket (Caja, Codigo, FechaCreacion, FechaCobro, Importe, Estado) VALUES "
				+ "('01', 1, '20240301100000', '20240301100500', 10, 'A'), ('01', 2, '20240301110000', null, 0, 'P')");
		Llamadas L = new Llamadas();
		cZReport.CloseAllZReports(false, L);
		// The empty pending ticket does not stop the closing, and the paid ticket 1 becomes Z 1.
		assertEquals(false, L.pendientes);
		assertEquals(Arrays.asList(1), L.codigos);

		DB.execSQL("INSERT INTO td_CabecerasTicket (Caja, Codigo, FechaCreacion, FechaCobro, Importe, Estado) VALUES "
				+ "('01', 3, '20240302100000', '20240302100500', 4, 'A')");
		// A line on ticket 2 makes it a pending ticket with content: the closing then signals it
		// and completes no Z, not even for ticket 3's day.
		DB.execSQL("INSERT INTO td_LineasTicket (Caja, Codigo, Linea, Nombre, Unidades, ImporteTotal) VALUES ('01', 2, 1, 'Café', 1, 1.2)");
		L = new Llamadas();
		cZReport.CloseAllZReports(false, L);
		assertEquals(true, L.pendientes);
		assertEquals(null, L.codigos);
	}
}
