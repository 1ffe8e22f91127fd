/*
 * Provides four document states that the static initializer loads once, by numeric id, from the
 * session's state manager. Each load has its own try block, so an SQLException for one id is
 * logged and leaves only that getter returning null. The initializer runs on first use of the
 * class, so the session's core manager must be ready by then.
 */
package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocState;
import com.priretec.util.Msg;

import java.sql.SQLException;

/**
 * Статус документа
 *
 */
public class FSSState  {


	private static DocState OK_STATE;
	private static DocState ERR_STATE;
	private static DocState DELIVERED_STATE;
	private static DocState NOT_DELIVERED_STATE;


	public static DocState getDeliveredState() {
		return DELIVERED_STATE;
	}
	public static DocState getOkState() {
		return OK_STATE;
	}
	public static DocState getErrorState() {
		return ERR_STATE;
	}
	public static DocState getNotDeliveredState() {
		return NOT_DELIVERED_STATE;
	}

	
	 static {
		try {
			DELIVERED_STATE = Session.getCoreManager().getStateManager().getDocStateByID(3);
		} catch (SQLException exc) {
			Msg.logStackTrace(exc);
		}
		 
		try {
			NOT_DELIVERED_STATE = Session.getCoreManager().getStateManager().getDocStateByID(5000);
		} catch (SQLException exc) {
			Msg.logStackTrace(exc);
		}
		
		try {
			ERR_STATE = Session.getCoreManager().getStateManager().getDocStateByID(5001);
		} catch (SQLException exc) {
			Msg.logStackTrace(exc);
		}

		try {
			OK_STATE = Session.getCoreManager().getStateManager().getDocStateByID(5002);
		} catch (SQLException exc) {
			Msg.logStackTrace(exc);
		}

	
	 } // static
}
