// Stand-in for the native vudroid PDF renderer, which no registry serves: opens a document by path.
package org.vudroid.pdfdroid.codec;

public class PdfContext {
	public PdfDocument openDocument(String path) {
		return new PdfDocument(path);
	}
}
