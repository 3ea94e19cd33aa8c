/*
 * Stand-in for android-pdf-viewer's OnPageChangeListener (com.github.barteksc.pdfviewer.listener),
 * which no registry serves: told the shown page (zero-based) and the page count.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
