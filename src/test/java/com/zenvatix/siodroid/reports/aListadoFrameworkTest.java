package com.zenvatix.siodroid.reports;

import android.database.sqlite.SQLiteDatabase;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManagerTest;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.pInformesLauncher;
import com.zenvatix.standin.NetworkPrinter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.nio.file.Files;
import java.util.Date;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class aListadoFrameworkTest {

	@Rule
	public TemporaryFolder TMP = new TemporaryFolder();

	@Test
	public void salesPerUserPrintsItsRowsOnTheTicketPrinter() throws Exception {
		NetworkPrinter P = new NetworkPrinter(0, TMP.getRoot()).start();
		gsDevicePRT D = new gsDevicePRT();
		D.Port = "localhost";
		D.PuertoRed = P.Server.getLocalPort();
		dDevices.SaveDevice("PRT", D);
		SQLiteDatabase DB = gsGenericDataConnections.DataConnectionFindByName("main").GetDatabase();
		DB.execSQL("INSERT INTO tm_Usuarios (Codigo, Nombre) VALUES ('U1', 'Ana'), ('U2', 'Luis')");
		// Both headers take the current time in the app's own date format, through
		// pBasics.getFieldFromDate.
		DB.execSQL("INSERT INTO td_CabecerasTicket (Caja, Codigo, FechaCobro, Importe, Estado) VALUES ('01', 1, ?, 10, 'A'), ('01', 2, ?, 7.25, 'A')", new Object[]{pBasics.getFieldFromDate(new Date()), pBasics.getFieldFromDate(new Date())});
		DB.execSQL("INSERT INTO td_CobrosTicket (CodigoCaja, CodigoTicket, UsuarioCreacion, Importe, Estado) VALUES ('01', 1, 'U1', 10, 'A'), ('01', 2, 'U2', 7.25, 'A')");

		pInformesLauncher L = Robolectric.buildActivity(pInformesLauncher.class).setup().get();
		L.OpenPage(aListadoVentasUsuarios.class);
		// Print menu items have id 100 plus the PrintAction ordinal, so this clicks PrintTicket.
		Shadows.shadowOf(L).clickMenuItem(100 + pEnum.PrintAction.PrintTicket.ordinal());
		String TEXT = NetworkPrinter.Text(Files.readAllBytes(gsDeviceQManagerTest.job(TMP.getRoot(), 1).toPath()));
		assertTrue(TEXT, TEXT.contains("Ventas por usuario\n"));
		// 25 + 17 = 42 columns, the width of the dash rules. The rows are Ana 10.00 and Luis 7.25,
		// and the total is 10 + 7.25 = 17.25.
		assertTrue(TEXT, TEXT.contains(String.format("%-25s%17s\n", "Usuario", "Total") + "------------------------------------------\n"
				+ String.format("%-25s%17s\n%-25s%17s\n", "Ana", "10.00", "Luis", "7.25") + "------------------------------------------\n"
				+ String.format("%-25s%17s\n", "Total", "17.25")));
		P.Server.close();
	}
}
