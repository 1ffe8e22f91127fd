/*
 * Wraps the remote EditSession's packed actions. begin stores the id the session returns, and end
 * sends that id back, so end must follow begin on the same instance. A RemoteException is logged
 * and shown as an alert, and packedID keeps its previous value.
 */
package com.priretec.courier.sml.j2ee;

import com.priretec.courier.action.multiaction.IPacketActionAccess;
import com.priretec.sml.interfaces.EditSession;
import com.priretec.util.Msg;

import java.rmi.RemoteException;

public class DefaultSMLPackedAction implements IPacketActionAccess {

	private EditSession session;
	private String packedID;

	public DefaultSMLPackedAction(EditSession session) {
		super();
		this.session = session;
	}
	
	public void beginPackedAction() {
		try {
			packedID = session.beginPackedAction();
		} catch (RemoteException e) {
			Msg.logStackTrace(e);
			Msg.message(Msg.ALERT, Messages.getString("SMLPackedAction.ERR_BEGIN_PACKED_ACTION")); //$NON-NLS-1$
		}
	}
	
	public void endPackedAction() {
		try {
			session.endPackedAction(packedID);
		} catch (RemoteException e) {
			Msg.logStackTrace(e);
			Msg.message(Msg.ALERT, Messages.getString("SMLPackedAction.ERR_END_PACKED_ACTION")); //$NON-NLS-1$
		}
	}

	public String getPackedID() {
		return packedID;
	}
	
}
