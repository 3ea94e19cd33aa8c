/*
 * Stand-in for android-pdf-viewer's ScrollHandle (com.github.barteksc.pdfviewer.scroll), which no
 * registry serves: the type of PDFView.Configurator.scrollHandle's argument (the app passes null).
 */
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
