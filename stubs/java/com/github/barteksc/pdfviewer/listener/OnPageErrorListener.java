// Stand-in for com.github.barteksc:android-pdf-viewer (not served here): the page-error callback of PDFView.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
