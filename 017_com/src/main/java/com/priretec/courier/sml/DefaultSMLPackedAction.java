/*
 * Groups remote operations into one packed action. beginPackedAction stores the identifier
 * EditSession returns, and endPackedAction sends it back, so the calls must come in that order.
 * Remote failures are only logged; if begin fails, end sends whatever identifier is still held
 * (null before any success).
 */
package com.priretec.courier.sml;

import com.priretec.courier.Messages;
import com.priretec.courier.action.multiaction.IPacketActionAccess;
import com.priretec.sml.interfaces.EditSession;
import com.priretec.util.Msg;

import java.rmi.RemoteException;

public class DefaultSMLPackedAction implements IPacketActionAccess
{
	private EditSession	session;

	/**
	 * Overwritten by each successful beginPackedAction call.
	 */
	private String	packedID;

	public DefaultSMLPackedAction(EditSession session)
	{
		this.session = session;
	}

	public void beginPackedAction()
	{
		try
		{
			packedID = session.beginPackedAction();
		}
		catch (RemoteException e)
		{
			Msg.logStackTrace(e);
			Msg.message(Msg.ALERT, Messages.getString("DefaultSMLPackedAction.ERR_BEGIN_PACKED_ACTION"));
		}
	}

	public void endPackedAction()
	{
		try
		{
			session.endPackedAction(packedID);
		}
		catch (RemoteException e)
		{
			Msg.logStackTrace(e);
			Msg.message(Msg.ALERT, Messages.getString("DefaultSMLPackedAction.ERR_END_PACKED_ACTION"));
		}
	}

	public String getPackedID()
	{
		return packedID;
	}
}
