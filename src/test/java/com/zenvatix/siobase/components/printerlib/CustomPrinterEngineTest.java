/*
 * Renders one template through TemplateManager and CustomPrinterEngine and compares the output
 * byte by byte. The table maps command names and the character ñ to printer bytes; the template
 * uses a field, two if blocks, a rows block with fixed widths and a page end.
 */
package com.zenvatix.siobase.components.printerlib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CustomPrinterEngineTest {

	public static class Fila {
		public String Nombre;
		public float Importe;

		Fila(String nombre, float importe) {
			Nombre = nombre;
			Importe = importe;
		}
	}

	public static class Datos {
		/**
		 * With CONLOGO "No" and SINLOGO "Yes", only the second if block prints "sin"; the ñ in
		 * Titulo checks the char table.
		 */
		public String Titulo = "Año", CONLOGO = "No", SINLOGO = "Yes";
		public List<Fila> Filas = Arrays.asList(new Fila("Ana", 5.5f), new Fila("Luis", 12));
	}

	@Test
	public void aTemplateFillsFieldsRowsAndTheYesNoPartsInThePrinterCharacters() throws Exception {
		TemplateManager TM = new TemplateManager();
		TM.Init(in("<table><command name='init' bytes='1B 40'/><command name='center' bytes='1B 61 01'/><command name='newline' bytes='0A'/>"
				+ "<command name='size22' bytes='1D 21 11'/><command name='cut' bytes='1D 56 42 00'/><char c='ñ' bytes='A4'/></table>"));
		TM.LoadTemplate(in("<template><line align='center' size='22'>{Titulo}</line><if field='CONLOGO'><line>logo</line></if>"
				+ "<if field='SINLOGO'><line>sin</line></if><rows field='Filas'><line>{Nombre:5}{Importe:-6}</line></rows><page/></template>"), "ES", "T");
		CustomPrinterEngine E = new CustomPrinterEngine("p", 0, null);
		E.setDataToPrint(new Datos());
		byte[] B = E.Render(TM, "ES", "T");
		// The expected bytes run init, center, size22, then A, the mapped ñ (0xA4), o and a
		// newline. {Nombre:5} left-pads "Ana" to "Ana  " and {Importe:-6} right-aligns 5.5 as "
		// 5.5", giving "Ana     5.5"; 12 prints as "12.0", and page emits the cut bytes.
		assertEquals(Arrays.toString(cat(new byte[]{0x1B, 0x40, 0x1B, 0x61, 1, 0x1D, 0x21, 0x11, 'A', (byte) 0xA4, 'o', 10},
				"sin\nAna     5.5\nLuis   12.0\n".getBytes(), new byte[]{0x1D, 0x56, 0x42, 0})), Arrays.toString(B));
	}

	private static ByteArrayInputStream in(String xml) throws Exception {
		return new ByteArrayInputStream(xml.getBytes("UTF-8"));
	}

	private static byte[] cat(byte[]... parts) {
		java.io.ByteArrayOutputStream OUT = new java.io.ByteArrayOutputStream();
		for (byte[] P : parts)
			OUT.write(P, 0, P.length);
		return OUT.toByteArray();
	}
}
