package com.zenvatix.siodroid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManagerTest;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.standin.NetworkPrinter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class pDispositivosTest {

	@Rule
	public TemporaryFolder TMP = new TemporaryFolder();

	@Test
	public void aSavedNetworkPrinterPrintsTheTestTicketWithItsLogoThroughTheQueue() throws Exception {
		NetworkPrinter P = new NetworkPrinter(0, TMP.getRoot()).start();
		gsConfigData.SetConfig("DISPOSITIVOS", "HOST", "localhost");
		gsConfigData.SetConfig("DISPOSITIVOS", "PUERTO", String.valueOf(P.Server.getLocalPort()));
		pDispositivos D = Robolectric.buildActivity(pDispositivos.class).setup().get();
		find(D.getWindow().getDecorView(), "Guardar").performClick();
		gsDevicePRT PRT = dDevices.LoadDevicePRT();
		assertEquals("localhost:" + P.Server.getLocalPort(), PRT.getResolvedPort());
		assertNotNull(PRT.LogoCabecera);

		find(D.getWindow().getDecorView(), "Probar").performClick();
		byte[] JOB = Files.readAllBytes(gsDeviceQManagerTest.job(TMP.getRoot(), 1).toPath());
		String TEXT = NetworkPrinter.Text(JOB);
		assertTrue(TEXT, TEXT.startsWith("\nPRUEBA DE IMPRESIÓN\nSioDroid\n\nNormal: áéíóú ñÑ çÇ ü € ¿? ¡!\n"));
		assertTrue(new String(JOB, "ISO-8859-1").contains("\u001dv0\u0000\u000c\u0000\u0020\u0000"));
		P.Server.close();
	}

	static View find(View V, String text) {
		if (V instanceof TextView && text.equals(((TextView) V).getText().toString()))
			return V;
		if (V instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) V).getChildCount(); i++) {
				View R = find(((ViewGroup) V).getChildAt(i), text);
				if (R != null)
					return R;
			}
		return null;
	}
}
