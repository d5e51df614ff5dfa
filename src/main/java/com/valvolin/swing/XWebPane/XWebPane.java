/*
 * Shows HTML pages in a read-only editor pane and lets callers navigate by typed address, by
 * clicked link, or back and forward through a ListHL history. Every load goes through loadPage,
 * which hands the URL to a PageLoader. That loader runs on the calling thread in blocking mode and
 * on its own thread otherwise, taking the pane itself as its lock. actAddr tracks the last address
 * requested, and getPageImage paints whatever the pane currently shows into an image.
 */
package com.valvolin.swing.XWebPane;

import com.valvolin.util.Tools;

import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class XWebPane extends JEditorPane implements HyperlinkListener {

    private HTMLEditorKit parse;
    private HTMLDocument htmldoc;
    private ListHL maListeHL = null;
    private String actAddr;
    private String clientName;
    private boolean downloadBlocking;
    private boolean documentIsLoaded;
    private PageLoader pageLoader = null;
    
    public XWebPane (String clientName, boolean enableHistory, boolean downloadBlocking) {

        super();

        this.clientName = clientName;
        this.downloadBlocking = downloadBlocking;
        
        if (enableHistory) {
            try {
                this.maListeHL = new ListHL();
            }
            catch (MalformedURLException mue) {
                mue.printStackTrace();
            }
        }

        this.parse = new HTMLEditorKit() {
            // setPage creates each new page's document here; in blocking mode it loads synchronously.
            public Document createDefaultDocument() {
                HTMLDocument doc = (HTMLDocument) super.createDefaultDocument();
                if (XWebPane.this.downloadBlocking) {
                    doc.setAsynchronousLoadPriority(-1);
                }
                return doc;
            }
        };
        this.setEditorKit(parse);

        // The first document is made here as well: priority 0 lets it load asynchronously, while
        // -1 keeps it synchronous like the documents created later.
        this.htmldoc = (HTMLDocument) this.parse.createDefaultDocument();
            if (downloadBlocking) {
                this.htmldoc.setAsynchronousLoadPriority(-1);
            }
            else {
                this.htmldoc.setAsynchronousLoadPriority(0);
            }
        this.setDocument(htmldoc);
        // Link events fire only while the pane is not editable, so hyperlinkUpdate depends on
        // this.
        this.setEditable(false);

        this.addHyperlinkListener(this);
    }

    public BufferedImage getPageImage() {

        // Polls every 50 ms while a started loader is still running; a loader run on the calling
        // thread is never alive, so in that case this returns at once.
        if (pageLoader != null && downloadBlocking) {
            while (pageLoader.isAlive() && !documentIsLoaded) {
                Tools.threadSleep(50);
            }
        }


        BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);

        paint(image.createGraphics());

        // Clearing pageLoader means the next loadPage has no earlier loader to interrupt.
        pageLoader = null;

        return image;

    }

    public void hyperlinkUpdate(HyperlinkEvent e) {

	    HyperlinkEvent.EventType typ = e.getEventType();

	    // A link whose address is no URL has a null getURL and is ignored.
	    if (typ == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {

    	    actAddr = e.getURL().toString();
            // Frame links are handed to the document, which replaces only the target frame rather
            // than the whole page.
            if (e instanceof HTMLFrameHyperlinkEvent) {
                HTMLDocument doc = (HTMLDocument) this.getDocument();
                doc.setAsynchronousLoadPriority(-1);
                doc.processHTMLFrameHyperlinkEvent( (HTMLFrameHyperlinkEvent)e );
            }
            else {
                loadPage(actAddr);
            }

            if (maListeHL != null) {
                this.maListeHL.add(e);
            }
        }
    }
    
    public String getActualAddress(){
	    return this.actAddr;
    }
    
    public String getDocText(int debut, int longeur) throws BadLocationException {

    	Document doc = this.getDocument();
    	return doc.getText(debut, longeur);
    }	

    public String getPrecedingAddress() {

		  // Requires history to be enabled and an address to be recorded; otherwise maListeHL or
		  // its current URL is null and this throws.
		  return maListeHL.getPrecedingURL().toString();
    }	
    
    public String getNextAddress() {
	
		  return maListeHL.getNextURL().toString();
    }	

    public void gotoNextAddress(){

        // With nothing ahead, getNextURL returns the current page, which is reloaded while addNext
        // changes nothing; the URL is read before addNext moves the cursor.
        if (maListeHL.getNextURL() == null)
            return;
        this.loadPage(maListeHL.getNextURL().toString());	        
        this.maListeHL.addNext();
        return;
    }
    
    public void gotoPrecedingAddress(){
     		
        if (maListeHL.getPrecedingURL() == null)
            return;
        this.loadPage(maListeHL.getPrecedingURL().toString());     	
        this.maListeHL.addPreceding();
     	return;
    }	

    public void setNewAddress(String newAddr){
        // Comparison is by exact string, so two spellings of one address both load.
        if (actAddr != null)
            if (actAddr.equals(newAddr))
                return;

        this.actAddr = newAddr;
        
        this.loadPage(newAddr);
        
        URL curAddr = null;
        try {
            curAddr = new URL(newAddr);

            if (maListeHL != null) {
                maListeHL.add(curAddr);
            }
        }
        catch (MalformedURLException mue){
            // loadPage has already reported the same bad address on standard error; here it also
            // replaces the pane's text.
            setText(mue.toString());
        }
    }
    

    void loadPage(String url) {

        // Interrupting the previous loader makes it skip setPage if it has not yet taken the
        // pane's lock.
        if(this.pageLoader != null) {
            this.pageLoader.interrupt();
            this.pageLoader.interrupt();
        }

        this.documentIsLoaded = false;

        try {
	        URL perhaps = new URL(url);
            // actAddr takes the URL's own string form; on a malformed address it keeps the
            // caller's value and the old loader stays referenced.
            this.actAddr = perhaps.toString();

            this.pageLoader = new PageLoader(perhaps, this, this.downloadBlocking, this.clientName);
        }
        catch (MalformedURLException mue) {
            System.err.println("Address error: "+mue.toString());
        }
    }

}
