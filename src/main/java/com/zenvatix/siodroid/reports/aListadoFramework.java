package com.zenvatix.siodroid.reports;

import android.os.Environment;
import android.widget.Toast;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.gsEditGrid;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataCursor;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsGenericData;
import com.zenvatix.siobase.persistence.gsEditor;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cSiodroidActivity;
import com.zenvatix.siodroid.commons.persistence.dDevices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Output of a report page: its rows as a CSV file, a PDF file, or a PDF sent by e-mail.
 */
public class aListadoFramework {

	/** Print layout of a report: the fields of mDataSource to print, and those totalled after the rows. */
	public static class IntraListado {

		static class PrintField {
			String Field, Caption;
			int Width, Line;
			boolean Numeric;
		}

		public gsGenericDataSource mDataSource;
		/** Two print lines per row (ticket printer). */
		public boolean mPrint2Lines;
		ArrayList<PrintField> PrintFields = new ArrayList<PrintField>();
		ArrayList<PrintField> SumarizeFields = new ArrayList<PrintField>();

		/** width -1 takes the rest of the line; numeric fields are amounts, to the right. */
		public void AddPrintField(String field, String caption, int width, boolean numeric, int line) {
			PrintFields.add(NewField(field, caption, width, numeric, line));
		}

		public void AddPrintSumarizeField(String field, String caption, int width, boolean numeric, int line) {
			SumarizeFields.add(NewField(field, caption, width, numeric, line));
		}

		private static PrintField NewField(String field, String caption, int width, boolean numeric, int line) {
			PrintField F = new PrintField();
			F.Field = field;
			F.Caption = caption;
			F.Width = width;
			F.Numeric = numeric;
			F.Line = line;
			return F;
		}
	}

	/** The range as text for the output; no dates means all dates. */
	public static String getParsedDates(Date from, Date to) {
		if (from == null || to == null)
			return cCommon.getLanguageString("Todas las fechas");
		return pBasics.getStringFromDate(from) + " - " + pBasics.getStringFromDate(to);
	}

	/**
	 * Runs a print command of a report: ExportCSV and ExportPDF write a file in Downloads,
	 * SendEmail sends the PDF (made in the cache folder). PrintTicket prints the Listado.xml template on the ticket
	 * printer, PrintTicketEmail sends its text by e-mail, GooglePrint hands the PDF to Android's print service.
	 */
	public static void doPrintCommand(pEnum.PrintAction command, gsEditGrid grid, cSiodroidActivity form, String title, String dates, IntraListado IL) {
		try {
			String NAME = "siodroid" + pBasics.getFieldFromDate(new Date());
			File DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			DIR.mkdirs();
			switch (command) {
				case ExportCSV:
					File CSV = new File(DIR, NAME + ".csv");
					PrintWriter PW = new PrintWriter(CSV, "UTF-8");
					for (String[] L : GetTable(IL))
						PW.println(android.text.TextUtils.join(";", L));
					PW.close();
					Toast.makeText(form, CSV.getAbsolutePath(), Toast.LENGTH_LONG).show();
					break;
				case ExportPDF:
					Toast.makeText(form, GeneratePdfFile(new File(DIR, NAME + ".pdf"), title, dates, IL).getAbsolutePath(), Toast.LENGTH_LONG).show();
					break;
				case SendEmail:
					form.SendEmailFileAttach("", cCommon.getLanguageString(R.string.InformeEmailSubject), cCommon.getLanguageString(R.string.InformeEmailBody), GeneratePdfFile(new File(form.getCacheDir(), NAME + ".pdf"), title, dates, IL));
					break;
				case PrintTicket:
					gsDevicePRT DEV = dDevices.LoadDevicePRT();
					if (DEV == null) {
						Toast.makeText(form, cCommon.getLanguageString("No hay impresora de tickets"), Toast.LENGTH_LONG).show();
						break;
					}
					com.zenvatix.siobase.components.printerlib.TemplateManager TM = new com.zenvatix.siobase.components.printerlib.TemplateManager();
					TM.Init(form.getAssets().open(DEV.Get_Command_Characters()));
					TM.DevicePRT = DEV;
					TM.LoadTemplate(form.getAssets().open(gsDevicePRT.constructPath(DEV, "Listado.xml", "")), "ES", "Listado");
					CustomPrinterEngine ENGINE = new CustomPrinterEngine(DEV.getResolvedPort(), pBasics.BaudFromEnum(DEV.getPortSpeed()), DEV);
					ENGINE.setDataToPrint(GetTicket(title, dates, IL));
					ENGINE.Print(TM, "ES", "Listado", null);
					break;
				case PrintTicketEmail:
					TemplateManager TMV = new TemplateManager();
					TMV.LoadTemplate(form.getAssets().open(gsDevicePRT.constructPath(null, "Listado.xml", "")), "ES", "Listado", "xml/Listado.xml");
					CustomViewEngine VIEW = new CustomViewEngine();
					VIEW.setDataToPrint(GetTicket(title, dates, IL));
					StringBuilder TEXTO = new StringBuilder();
					for (TemplateManager.TemplateCreatedItem I : VIEW.Print(TMV, "ES", "Listado"))
						if (I._AccessText != null)
							TEXTO.append(I._AccessText.getText()).append('\n');
					File TXT = new File(form.getCacheDir(), NAME + ".txt");
					PrintWriter TW = new PrintWriter(TXT, "UTF-8");
					TW.print(TEXTO);
					TW.close();
					form.SendEmailFileAttach("", cCommon.getLanguageString(R.string.InformeEmailSubject), TEXTO.toString(), TXT);
					break;
				case GooglePrint:
					form.LaunchGooglePrint(GeneratePdfFile(new File(form.getCacheDir(), NAME + ".pdf"), title, dates, IL), title);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(form, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/** Characters of a ticket line. */
	static final int ANCHO_TICKET = 42;

	/** A report for the Listado.xml template: title, dates, and the captions, rows and totals as ticket lines. */
	public static class TicketListado {
		public String Titulo, Fechas;
		public ArrayList<LineaTicket> Cabecera = new ArrayList<LineaTicket>(), Filas = new ArrayList<LineaTicket>(), Totales = new ArrayList<LineaTicket>();
	}

	public static class LineaTicket {
		public String Texto;
	}

	private static TicketListado GetTicket(String title, String dates, IntraListado IL) {
		TicketListado TL = new TicketListado();
		TL.Titulo = title;
		TL.Fechas = dates;
		ArrayList<String[]> T = GetTable(IL);
		int FILAS = IL.mDataSource.GetCursor().getCount();
		for (int f = 0; f < T.size(); f++)
			(f == 0 ? TL.Cabecera : f <= FILAS ? TL.Filas : TL.Totales).addAll(TicketLines(IL, T.get(f)));
		return TL;
	}

	// A table line in the fields' widths (-1: the rest of the line; amounts to the right), one ticket
	// line per print line of the fields (two with mPrint2Lines).
	private static ArrayList<LineaTicket> TicketLines(IntraListado IL, String[] row) {
		ArrayList<LineaTicket> LINEAS = new ArrayList<LineaTicket>();
		for (int line = 1; line <= (IL.mPrint2Lines ? 2 : 1); line++) {
			StringBuilder SB = new StringBuilder();
			for (int i = 0; i < row.length; i++) {
				IntraListado.PrintField F = IL.PrintFields.get(i);
				if (F.Line != line)
					continue;
				int W = Math.max(F.Width < 0 ? ANCHO_TICKET - SB.length() : F.Width, 1);
				String V = row[i] == null ? "" : row[i];
				V = V.length() > W ? V.substring(0, W) : V;
				SB.append(String.format("%" + (F.Numeric ? "" : "-") + W + "s", V));
			}
			LineaTicket L = new LineaTicket();
			L.Texto = SB.toString();
			LINEAS.add(L);
		}
		return LINEAS;
	}

	// The captions, a line per row of the data source and a line per totalled field.
	private static ArrayList<String[]> GetTable(IntraListado IL) {
		ArrayList<String[]> T = new ArrayList<String[]>();
		int N = IL.PrintFields.size();
		String[] L = new String[N];
		for (int i = 0; i < N; i++)
			L[i] = IL.PrintFields.get(i).Caption;
		T.add(L);
		double[] SUMAS = new double[IL.SumarizeFields.size()];
		gsGenericDataCursor C = IL.mDataSource.GetCursor();
		int POS = C.getCursor().getPosition();
		for (boolean HAY = C.moveToFirst(); HAY; HAY = C.moveToNext()) {
			L = new String[N];
			for (int i = 0; i < N; i++)
				L[i] = gsGenericData.GetFieldText(IL.mDataSource, IL.PrintFields.get(i).Field);
			T.add(L);
			for (int i = 0; i < SUMAS.length; i++)
				SUMAS[i] += C.getDouble(IL.SumarizeFields.get(i).Field);
		}
		C.getCursor().moveToPosition(POS);
		for (int s = 0; s < SUMAS.length; s++) {
			L = new String[N];
			Arrays.fill(L, "");
			L[0] = IL.SumarizeFields.get(s).Caption;
			for (int i = 0; i < N; i++) {
				if (IL.PrintFields.get(i).Field.equals(IL.SumarizeFields.get(s).Field))
					L[i] = gsGenericData.FormatMoney(SUMAS[s]);
			}
			T.add(L);
		}
		return T;
	}

	private static File GeneratePdfFile(File file, String title, String dates, IntraListado IL) throws Exception {
		Document D = new Document();
		PdfWriter.getInstance(D, new FileOutputStream(file));
		D.open();
		D.add(new Paragraph(title, new Font(Font.HELVETICA, 16, Font.BOLD)));
		D.add(new Paragraph(dates));
		PdfPTable TABLA = new PdfPTable(IL.PrintFields.size());
		TABLA.setWidthPercentage(100);
		TABLA.setSpacingBefore(10);
		ArrayList<String[]> T = GetTable(IL);
		for (int f = 0; f < T.size(); f++) {
			for (int i = 0; i < T.get(f).length; i++) {
				PdfPCell CELDA = new PdfPCell(new Phrase(T.get(f)[i], new Font(Font.HELVETICA, 10, f == 0 || f > IL.mDataSource.GetCursor().getCount() ? Font.BOLD : Font.NORMAL)));
				if (IL.PrintFields.get(i).Numeric)
					CELDA.setHorizontalAlignment(Element.ALIGN_RIGHT);
				TABLA.addCell(CELDA);
			}
		}
		D.add(TABLA);
		D.close();
		return file;
	}

	/** A print command over the grid's rows, printed as its columns show them. */
	public static void doPrintCommand(pEnum.PrintAction command, gsEditGrid grid, cSiodroidActivity form, String title, String dates) {
		IntraListado IL = new IntraListado();
		IL.mDataSource = grid.getEditor().DataSource;
		for (gsEditor COL : grid.getEditor().Columns)
			IL.AddPrintField(COL.Field.Name, COL.Caption, COL.W, "DM_MONEY".equals(COL.Domain), 1);
		doPrintCommand(command, grid, form, title, dates, IL);
	}
}
