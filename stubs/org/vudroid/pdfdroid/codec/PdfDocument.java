// Stand-in for the native vudroid PDF renderer: reads the real page count with iText's PdfReader.
package org.vudroid.pdfdroid.codec;

import com.itextpdf.text.pdf.PdfReader;

public class PdfDocument {
	private int pageCount;

	PdfDocument(String path) {
		try {
			PdfReader reader = new PdfReader(path);
			pageCount = reader.getNumberOfPages();
			reader.close();
		} catch (Exception e) {
			pageCount = 0;
		}
	}

	public PdfPage getPage(int index) {
		if (index < 0 || index >= pageCount) {
			throw new IndexOutOfBoundsException("no page " + index);
		}
		return new PdfPage();
	}
}
