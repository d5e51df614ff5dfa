package com.valvolin.swing.XWebPane;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;

class PageLoader extends Thread {
    
    private URL url;
    private JEditorPane pane;
    private String clientName;
    
    /**
     * With onlyThread true the page loads on the calling thread before the constructor returns;
     * otherwise a new thread is started.
     */
    PageLoader(URL url, XWebPane pane, boolean onlyThread, String client) {

        this.clientName = client;
        this.url = url;
        this.pane = pane;

        if (onlyThread) {
            run();
        }
        else {
            start();
        }
    }

    public void run() {

        if (url == null) {
            return;
        }

        // One load at a time; a loader interrupted by a newer request leaves the page to it. A
        // failed load shows its error in a new document in place of the old page. The current
        // document's negative priority makes setPage fetch the page on this thread in either
        // mode; in non-blocking mode the new document still reads its content asynchronously.
        try {
            synchronized (pane) {
                if (!isInterrupted()) {
                    ((AbstractDocument) pane.getDocument()).setAsynchronousLoadPriority(-1);
                    pane.setPage(url);
                }
            }
        }
        catch (IOException ioe) {
            pane.setDocument(pane.getEditorKit().createDefaultDocument());
            pane.setText(ioe.toString());
        }
        finally {
            // Clearing url makes the invokeLater pass return at once.
            url = null;
            SwingUtilities.invokeLater(this);
        }
    }
}
