/*
 * A document process step that ignores its document, restores links through Link against the
 * session's DBMS, and always returns true.
 */
package com.priretec.courier.ext.stdproc;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.process.DocProcess;

public class RestoreLisk extends DocProcess{
    public boolean execute( Doc doc ) throws Exception{
        Link.restoreLinks ( Session.getCoreManager().getDBMS() );
        
        return true;
    }
}
