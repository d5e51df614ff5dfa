package com.valvolin.swing.XWebPane;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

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

        // A failed load is ignored.
        try {
                    pane.setPage(url);
            }
            catch (IOException ioe) {}
        finally {
            // Clearing url makes the invokeLater pass return at once.
            url = null;
            SwingUtilities.invokeLater(this);
        }
    }
}
