/*
 * Tests run against the databases the app creates when it starts under Robolectric. They cover the
 * presence of the nine sqlite files, a report query run on both the "main" and "training"
 * connections, RefreshCursor with its listener, and gsConfigData overwrite.
 */
package com.zenvatix.siobase.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.zenvatix.siobase.data.gsConfigData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class gsGenericDataSourceTest {

	@Test
	public void theAppCreatesTheNineDatabaseFilesAtStart() {
		for (String F : new String[]{"catalog", "devices", "global", "language", "licenses", "regions", "sg_tra", "sg_v2", "tr_log"})
			assertTrue(F, RuntimeEnvironment.getApplication().getDatabasePath(F + ".sqlite").length() > 0);
	}

	// The user-sales report query (unqualified FechaCobro) returns each connection's own rows.
	@Test
	public void rowsComeBackThroughTheQueryOnMainAndTraining() {
		for (String CONN : new String[]{"main", "training"}) {
			SQLiteDatabase DB = gsGenericDataConnections.DataConnectionFindByName(CONN).GetDatabase();
			// Each connection gets a state-A ticket, a 10.5 payment and a 99 payment in state D;
			// UsuarioCreacion holds the connection's name, so a row that leaked into the other
			// database would be visible.
			DB.execSQL("INSERT INTO td_CabecerasTicket (Caja, Codigo, FechaCobro, Estado) VALUES (?, ?, ?, ?)", new Object[]{"01", 1, "20240601120000", "A"});
			DB.execSQL("INSERT INTO td_CobrosTicket (CodigoCaja, CodigoTicket, UsuarioCreacion, Importe, Estado) VALUES (?, ?, ?, ?, ?)", new Object[]{"01", 1, CONN, 10.5, "A"});
			DB.execSQL("INSERT INTO td_CobrosTicket (CodigoCaja, CodigoTicket, UsuarioCreacion, Importe, Estado) VALUES (?, ?, ?, ?, ?)", new Object[]{"01", 1, CONN, 99, "D"});
		}
		for (String CONN : new String[]{"main", "training"}) {
			gsGenericDataSource DS = new gsGenericDataSource(null);
			DS.setConnectionId(CONN);
			// The D payment is excluded, so the sum is 10.5; dates compare as strings because
			// yyyyMMddHHmmss has a fixed width.
			DS.setQuery("select COBT.UsuarioCreacion \"USUARIO\", sum(COBT.Importe) \"IMP\" from td_CobrosTicket COBT, td_CabecerasTicket CABT where CABT.Codigo = COBT.CodigoTicket and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' and COBT.Estado <> 'D' and FechaCobro >= '20240101000000' and FechaCobro <= '20241231235959' group by COBT.UsuarioCreacion");
			DS.ActivateDataConnection();
			// One group per connection shows that only its own rows are counted.
			assertEquals(1, DS.GetCursor().getCount());
			DS.GetCursor().moveToFirst();
			assertEquals(CONN, DS.GetCursor().getString("USUARIO"));
			assertEquals(10.5, DS.GetCursor().getDouble("IMP"), 0.001);
			DS.CloseDataConnection();
			DS.Destroy();
		}
	}

	@Test
	public void refreshCursorRerunsTheQueryAndTellsTheListeners() {
		final int[] REFRESHED = {0};
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.setQuery("SELECT * FROM tm_MediosPago");
		DS.addOnDataSourceRefreshListener(new gsGenericDataSource.OnDataSourceRefreshListener() {
			public void Refreshed() { REFRESHED[0]++; }
		});
		DS.ActivateDataConnection(false);
		// tm_MediosPago starts empty, so the insert below brings the count from 0 to 1.
		assertEquals(0, DS.GetCursor().getCount());
		gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase().execSQL("INSERT INTO tm_MediosPago (Codigo, Tipo) VALUES (?, ?)", new Object[]{"01", "C"});
		DS.RefreshCursor();
		assertEquals(1, DS.GetCursor().getCount());
		// One RefreshCursor calls the listener exactly once.
		assertEquals(1, REFRESHED[0]);
		DS.Destroy();
	}

	@Test
	public void configReturnsTheLastValueSet() {
		// Null before any set; the second set overwrites the first.
		assertNull(gsConfigData.GetConfig("CAJA", "CAJA"));
		gsConfigData.SetConfig("CAJA", "CAJA", "02");
		gsConfigData.SetConfig("CAJA", "CAJA", "03");
		assertEquals("03", gsConfigData.GetConfig("CAJA", "CAJA"));
	}
}
