package com.zenvatix.siobase.components.printerlib;

import com.zenvatix.siobase.components.devices.gsDevicePRT;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Templates of printed documents (assets/xml/*.xml) and the printer's character table; both
 * engines (printerlib.CustomPrinterEngine: ESC/POS bytes, viewlib.CustomViewEngine: screen items)
 * render them through Render.
 * <pre>
 * Template: &lt;template&gt; whose children are rendered in order:
 *   &lt;line align="left|center|right" size="11|21|12|22" compress="Yes"&gt;text&lt;/line&gt;
 *       size: width x height (21 double width, 12 double height); compress: the small font.
 *       In text, {Name} is the public field Name of the data object (setDataToPrint), as text;
 *       {Name:25} pads or cuts it to 25 characters on the left, {Name:-10} on the right.
 *   &lt;if field="Name" value="Yes"&gt;...&lt;/if&gt;  its children when the field's text is value
 *       (value "Yes" when left out); the data's "Yes"/"No" flags select parts so.
 *   &lt;rows field="Name"&gt;...&lt;/rows&gt;  its children once per element of the List or array field;
 *       in there {X} is the element's field X, else the data's.
 *   &lt;image field="Name"/&gt;  PNG bytes of a byte[] field;  &lt;image logo="header|footer"/&gt; the
 *       printer's logo (DevicePRT), when it has one and prints it.
 *   &lt;feed lines="3"/&gt;  blank lines.   &lt;page/&gt;  page break (paper cut).
 *   &lt;command name="drawer"/&gt;  a command of the character table (printer only).
 * Character table (xml/InternationalChars.xml or the printer's own, Init):
 *   &lt;table&gt; &lt;command name="init" bytes="1B 40"/&gt; ... &lt;char c="ñ" bytes="A4"/&gt; ... &lt;/table&gt;
 *   Commands used: init, left, center, right, size11, size21, size12, size22, compress, normal,
 *   newline, cut, image (raster prefix). Characters not in the table go as ASCII, others as "?".
 * </pre>
 */
public class TemplateManager {

	public int PrintLanguage;
	public gsDevicePRT DevicePRT;
	public HashMap<String, byte[]> Comandos = new HashMap<String, byte[]>();
	public HashMap<Character, byte[]> Caracteres = new HashMap<Character, byte[]>();
	HashMap<String, Element> Templates = new HashMap<String, Element>();

	/** One rendered output line: text, an image, or a page break. */
	public static class Linea {
		public String Texto = "", Alineacion = "left", Tamano = "11";
		public boolean Comprimido, NuevaPagina;
		public byte[] Imagen;
		public String Comando;
	}

	static Element Parse(InputStream in) throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	/** Loads the character and command table (replacing any loaded before). */
	public void Init(InputStream chars) throws IOException {
		Element T = Parse(chars);
		Comandos.clear();
		Caracteres.clear();
		NodeList L = T.getElementsByTagName("command");
		for (int i = 0; i < L.getLength(); i++)
			Comandos.put(((Element) L.item(i)).getAttribute("name"), Bytes(((Element) L.item(i)).getAttribute("bytes")));
		L = T.getElementsByTagName("char");
		for (int i = 0; i < L.getLength(); i++)
			Caracteres.put(((Element) L.item(i)).getAttribute("c").charAt(0), Bytes(((Element) L.item(i)).getAttribute("bytes")));
	}

	static byte[] Bytes(String hex) {
		String[] H = hex.trim().split("\\s+");
		byte[] B = new byte[H.length];
		for (int i = 0; i < H.length; i++)
			B[i] = (byte) Integer.parseInt(H[i], 16);
		return B;
	}

	public void LoadTemplate(InputStream template, String lang, String templateName) throws IOException {
		Templates.put(lang + "/" + templateName, Parse(template));
	}

	/** The command's bytes, none when the table has not it. */
	public byte[] Comando(String name) {
		byte[] B = Comandos.get(name);
		return B == null ? new byte[0] : B;
	}

	/** Text in the printer's characters. */
	public byte[] Codificar(String text) {
		java.io.ByteArrayOutputStream OUT = new java.io.ByteArrayOutputStream();
		for (char C : text.toCharArray()) {
			byte[] B = Caracteres.get(C);
			if (B != null)
				OUT.write(B, 0, B.length);
			else
				OUT.write(C < 128 ? C : '?');
		}
		return OUT.toByteArray();
	}

	/** The lines of the template loaded as (lang, name), filled from data. */
	public ArrayList<Linea> Render(String lang, String templateName, Object data) throws IOException {
		Element T = Templates.get(lang + "/" + templateName);
		if (T == null)
			throw new IOException("No template " + lang + "/" + templateName);
		ArrayList<Linea> LINEAS = new ArrayList<Linea>();
		Render(T, new Object[]{data}, LINEAS);
		return LINEAS;
	}

	// datas: the row element first, then the objects around it
	private void Render(Element parent, Object[] datas, ArrayList<Linea> out) {
		for (Node N = parent.getFirstChild(); N != null; N = N.getNextSibling()) {
			if (!(N instanceof Element))
				continue;
			Element E = (Element) N;
			String TAG = E.getTagName();
			Linea L = new Linea();
			if (TAG.equals("line")) {
				L.Texto = Fill(E.getTextContent(), datas);
				L.Alineacion = E.hasAttribute("align") ? E.getAttribute("align") : "left";
				L.Tamano = E.hasAttribute("size") ? E.getAttribute("size") : "11";
				L.Comprimido = "Yes".equals(E.getAttribute("compress"));
				out.add(L);
			} else if (TAG.equals("if")) {
				String V = E.hasAttribute("value") ? E.getAttribute("value") : "Yes";
				if (V.equals(Text(Value(E.getAttribute("field"), datas))))
					Render(E, datas, out);
			} else if (TAG.equals("rows")) {
				Object LIST = Value(E.getAttribute("field"), datas);
				List<Object> ITEMS = new ArrayList<Object>();
				if (LIST instanceof List)
					ITEMS.addAll((List<?>) LIST);
				else if (LIST != null && LIST.getClass().isArray())
					for (int i = 0; i < Array.getLength(LIST); i++)
						ITEMS.add(Array.get(LIST, i));
				for (Object ITEM : ITEMS) {
					Object[] D = new Object[datas.length + 1];
					D[0] = ITEM;
					System.arraycopy(datas, 0, D, 1, datas.length);
					Render(E, D, out);
				}
			} else if (TAG.equals("image")) {
				if (E.hasAttribute("logo"))
					L.Imagen = DevicePRT == null ? null : E.getAttribute("logo").equals("footer") ? (DevicePRT.getPrintPie() ? DevicePRT.LogoPie : null) : (DevicePRT.getPrintCabecera() ? DevicePRT.LogoCabecera : null);
				else
					L.Imagen = (byte[]) Value(E.getAttribute("field"), datas);
				L.Alineacion = "center";
				if (L.Imagen != null)
					out.add(L);
			} else if (TAG.equals("feed")) {
				int N2 = E.hasAttribute("lines") ? Integer.parseInt(E.getAttribute("lines")) : 1;
				for (int i = 0; i < N2; i++)
					out.add(new Linea());
			} else if (TAG.equals("page")) {
				L.NuevaPagina = true;
				out.add(L);
			} else if (TAG.equals("command")) {
				L.Comando = E.getAttribute("name");
				out.add(L);
			}
		}
	}

	static final Pattern CAMPO = Pattern.compile("\\{(\\w+)(?::(-?\\d+))?\\}");

	private static String Fill(String text, Object[] datas) {
		Matcher M = CAMPO.matcher(text.trim());
		StringBuffer SB = new StringBuffer();
		while (M.find()) {
			String V = Text(Value(M.group(1), datas));
			if (M.group(2) != null) {
				int W = Integer.parseInt(M.group(2));
				V = String.format("%" + (W > 0 ? "-" : "") + Math.abs(W) + "s", V);
				if (V.length() > Math.abs(W))
					V = V.substring(0, Math.abs(W));
			}
			M.appendReplacement(SB, Matcher.quoteReplacement(V));
		}
		M.appendTail(SB);
		return SB.toString();
	}

	private static String Text(Object value) {
		return value == null ? "" : value.toString();
	}

	// The public field of that name of the first object that has it.
	private static Object Value(String field, Object[] datas) {
		for (Object D : datas) {
			if (D == null)
				continue;
			try {
				java.lang.reflect.Field F = D.getClass().getField(field);
				F.setAccessible(true);
				return F.get(D);
			} catch (NoSuchFieldException e) {
				// the next object around
			} catch (IllegalAccessException e) {
				return null;
			}
		}
		return null;
	}
}
