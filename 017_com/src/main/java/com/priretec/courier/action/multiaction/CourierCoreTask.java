/*
 * Base for background tasks that report failures through a single IProcessListener, which is the
 * task itself until another one is set. Errors arrive as DocProcessResult objects or as plain
 * message strings. Strings are wrapped in a read-only, sealed temporary document, so every report
 * reaches the listener as a DocProcessResult.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.ui.waitpls.task.Task;
import com.priretec.util.Msg;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public abstract class CourierCoreTask extends Task implements IProcessListener
{
	protected IProcessListener listener;


	protected CourierCoreTask( String description )
	{
		super( description );
		addProcessListener( this );
	}


	public void addProcessListener(IProcessListener listener)
	{
		this.listener = listener;
	}


	/**
	 * Only the current listener can be removed; the task then falls back to reporting to itself.
	 */
	public void removeProcessListener(IProcessListener listnr)
	{
		if( listener == listnr )
			listener = this;
	}


	public void registerTaskError(String docName, Exception e)
	{
		Msg.message( Msg.ALERT, docName );
		Msg.logStackTrace( e );
	}

	
	public void registerTaskError(DocProcessResult dpr)
	{
		// A result without a fail cause is not reported at all.
		if( dpr != null && dpr.getFailCause() != null) {
			Msg.message( Msg.ALERT, dpr.getResume() );
			Msg.logStackTrace( dpr.getFailCause() );
		}
	}

	
	public void fireTaskErrors( List errors ) 
	{
		if( errors != null ) {
			DocProcessResult dpr;
			Iterator it = errors.iterator();
			while( it.hasNext() ) {
				Object obj = it.next();
				if( obj instanceof DocProcessResult ) {
					dpr = (DocProcessResult)obj;
					fireTaskError(dpr);
				} else {
					// Entries that are not results must be strings; each one becomes the message
					// of a new Exception.
					Exception e = new Exception( (String)obj );
					fireTaskError((String)obj, e);
				}
			}
		}
	}

	
	public void fireTaskError( String mess, Exception e )
	{
		DocType dt = new DocType();
		dt.setSystemName("TMP");
		dt.setName( "Ошибка выполнения операции" );
		Doc doc = new Doc( dt );
		doc.setReadOnly( true );
		// An SQLException while sealing or filing the document is ignored, and the error is still
		// reported.
		try {
			doc.setSealed(true);
			doc.setFolder( Session.getDefaultFolder() );
		} catch( SQLException sqle ) { /* NOP */	}
		listener.registerTaskError( new DocProcessResult( doc, e, mess ) );
	}

	
	public void fireTaskError( DocProcessResult dpr )
	{
		listener.registerTaskError(dpr);
	}


}
