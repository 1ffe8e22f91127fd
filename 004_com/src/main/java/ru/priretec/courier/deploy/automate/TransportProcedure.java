/*
 * Runs a business-mail transport as a Procedure: it sends packets first, then receives them,
 * passing both steps the argument map stored by initialize and itself as the progress indicator.
 * execute returns two lines, one with the send result and one with the receive result. setSize and
 * setProgress only store numbers; setProcessedInfo pushes text with them to the ExecutionContext,
 * and cancellation is never signalled.
 */
package ru.priretec.courier.deploy.automate;

import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Component;
import java.util.Map;

import ru.priretec.core.Log;
import ru.priretec.courier.auto.common.Procedure;
import ru.priretec.courier.auto.common.ProcedureInitializationException;
import ru.priretec.courier.auto.server.ExecutionContext;
import ru.priretec.courier.exchange.GetPacketFromBusinessMail;
import ru.priretec.courier.exchange.SendPacketToBusinessMail;

public class TransportProcedure implements Procedure, IProgressIndicator
{
	/**
	 * Assigned at the start of execute; setProcessedInfo uses it, so progress can only be reported
	 * once execute has begun.
	 */
	private ExecutionContext context;
	private int size;
	private int current;
	private Map prop;

	public TransportProcedure()
	{
		Log.debug( "TransportProcedure.constructor" );
	}

	public void initialize( Map args ) throws ProcedureInitializationException
	{
		Log.debug( "TransportProcedure.initialize" );
		prop = args;
	}

	public Object execute( ExecutionContext _context, Object[] userArgs ) throws Exception
	{
		context = _context;
		Log.debug( "TransportProcedure.execute" );
		StringBuffer sb = new StringBuffer();
		SendPacketToBusinessMail sendProc = new SendPacketToBusinessMail();
		sendProc.init( prop );
		// The send step finishes before receiving starts; an exception in it stops execute before
		// anything is received.
		String res = "Отправлено: " + sendProc.importDoc( this );
		Log.info( res );
		sb.append( res ).append( "\n" );
		GetPacketFromBusinessMail getProc = new GetPacketFromBusinessMail();
		getProc.init( prop );
		res = "Принято: " + getProc.importDoc( this );
		Log.info( res );
		sb.append( res ).append( "\n" );
		return sb.toString();
	}

	public Component getParentComponent()
	{
		return null;
	}

	public void setProcessedInfo( String info )
	{
		// Pairs the new text with the last stored numbers, e.g. after setSize(10) and
		// setProgress(3), setProcessedInfo("x") reports ("x", 3, 10).
		context.progress( info, current, size );
	}

	public void setSize( int _size )
	{
		size = _size;
	}

	public void setProgress( int _current )
	{
		current = _current;
	}

	public boolean isCancelled()
	{
		return false;
	}

	public void checkCancelled() throws EUserCancelled
	{
	}

	public void setCancelAction( Runnable action )
	{
	}
}
