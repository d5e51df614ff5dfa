/*
 * Keeps back/forward browsing history as stacks of URLs. _adVisit holds the path back to the
 * current page, with the current page on top. _aSuivre holds pages stepped back from, with the
 * nearest forward page on top, and _historique logs every page the cursor lands on. add(URL)
 * records a new visit and clears the forward stack, addPreceding and addNext move one step between
 * the two stacks, and the getters only peek.
 */
package com.valvolin.swing.XWebPane;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.event.HyperlinkEvent;

class ListHL {

    private Vector _adresse ;
    private Vector _adVisit;
    private Vector _aSuivre;
    
    private Vector _historique; 

    private URL _adCour;

    ListHL(URL accueil) {

        super();
        _adresse = new Vector();
        _adVisit = new Vector();
        _aSuivre = new Vector();
        _historique = new Vector();

        this._adCour = accueil;

    }
    
    ListHL(HyperlinkEvent hl) {

        super();
        
        _adresse = new Vector();
        _adVisit = new Vector();
        _aSuivre = new Vector();
        _historique = new Vector();
        
        this._adCour = hl.getURL();
        
    }

    /**
     * Leaves the current URL null until the first add, so before then the getters return null.
     */
    ListHL() throws MalformedURLException {

        super();
        _adresse = new Vector();
        _adVisit = new Vector();
        _aSuivre = new Vector();
        _historique = new Vector();


    }
    
    void add(HyperlinkEvent hl) {
        add(hl.getURL());
        
        // _adresse receives only URLs that come from link events, after add(URL) has recorded
        // them.
        this._adresse.add(hl.getURL());
    }

    void add(URL  l) {

        this._adCour = l;
        URL pageCour = this._adCour;
        if ((this._historique.size()) == 0) {
            this._adVisit.add(pageCour); 
        }
        else {
            this._adVisit.add(pageCour); 
        }
        this._aSuivre.removeAllElements();
        this._historique.add(pageCour); 

    }

    void addPreceding() {

        if ((this._adVisit.size()) > 1) {
            // Example: after visits A, B, C the back stack is [A,B,C]; stepping back pushes C
            // forward and leaves [A,B] with B current, and addNext then restores [A,B,C].
            this._aSuivre.add(this._adCour);
            this._adVisit.removeElementAt(_adVisit.size()-1);
            this._adCour = (URL) this._adVisit.lastElement();
            this._historique.add(this._adCour);}

        return;
    }

    void addNext() {

        if ((this._aSuivre.size()) > 0) {

            this._adCour = (URL)this._aSuivre.lastElement();
            this._historique.add(this._adCour);

            this._aSuivre.removeElementAt(_aSuivre.size()-1);

            this._adVisit.add(this._adCour);

        }

        return;
    }

    URL getNextURL(){

        URL ret;

        ret = this._adCour;
        if ((this._aSuivre.size()) > 0) {
            ret = (URL) this._aSuivre.elementAt(_aSuivre.size()-1);}

        return ret;}

    URL getPrecedingURL() {

        URL ret;

        ret = this._adCour;

        if ((this._adVisit.size()) > 1){
            ret = (URL) this._adVisit.elementAt(_adVisit.size()-2);}

        return ret;
    }
}
