package com.zenvatix.siobase.components.viewlib;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

/**
 * The printer's templates (same format, see printerlib.TemplateManager) for showing on screen or
 * in a PDF: CustomViewEngine renders them to TemplateCreatedItem lists.
 */
public class TemplateManager extends com.zenvatix.siobase.components.printerlib.TemplateManager {

	/** Text sizes of compressed and of normal lines. */
	public float sizeCompress = 11, sizeNormal = 15;

	/** templatePath: the asset the template comes from. */
	public void LoadTemplate(InputStream template, String lang, String templateName, String templatePath) throws IOException {
		LoadTemplate(template, lang, templateName);
	}

	/** A line of text: its text, gravity, template size (not scaled) and size code as tag. */
	public static class AccessText {
		String Text, Tag;
		int Gravity;
		float TextSize;

		public String getText() {
			return Text;
		}

		public int getGravity() {
			return Gravity;
		}

		public float getTextSize() {
			return TextSize;
		}

		public String getTag() {
			return Tag;
		}
	}

	/** One rendered item: a text line, an image, or a page break. */
	public class TemplateCreatedItem {
		public Bitmap _Image;
		public AccessText _AccessText;
		public boolean _IsNewPage;
	}
}
