/*
 * Extends the inherited external-program check to a document's linked documents. It runs the
 * inherited checkDoc on the document itself, then on each linked document of a recognized subtype,
 * joining their messages into one failure text. The finally blocks collect each run's message
 * whether or not that run completes, reading errMessage and viewErr that the inherited check
 * leaves set.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Iterator;

import ru.priretec.pens.PensUtil;

// Класс проверки приложения PSN и связанных документов
public class CheckPSNLink extends CheckPSN
{

	public CheckPSNLink()
	{
		super( "Проверка документа и связанных с ним документов с помощью CheckPSN.EXE" );
	}
    
    public void checkDoc( DocContent dc ) throws ECheckFailed
    {
        StringBuffer sb = new StringBuffer();
    	boolean viewErr = false;
    	
        try
        {
        	super.checkDoc( dc );
        }
        finally
        {
	    	sb.append( getErrMessage() );
        }
        // Remembers whether the document's own run asked for the errors to be shown.
        viewErr = super.isViewErr();
        
        Iterator it = dc.getLinkList().iterator();
        while ( it.hasNext() )
    	{
    		Link link = (Link)it.next();
    		
		    Doc doc = null;
		    try
		    {
			    doc = link.getLinkDoc();
		    }
		    catch ( Exception ex )
		    {
			    fail( dc, ex.getMessage() );
		    }
    		
		    if ( doc == null ||
		            !PensUtil.isExistSubTypeDoc( doc.getType().getSystemName() ) )
    			continue;
            
		    try
		    {
		    	super.checkDoc( doc.getContent() );
		    }
            finally
            {
                // Blank lines separate each linked document's message from the text gathered so
                // far.
                sb.append( "\n\n" ).append( getErrMessage() );
                if ( !viewErr )
                	viewErr = super.isViewErr();
            }
        }
		// The final decision uses the flag left by the most recent inherited run, and the message
		// is every collected text.
		if ( isViewErr() ) fail( dc, sb.toString() );
    }
}
