/*
 * Stores table change events in the system database and reads them back for a date range. logEvent
 * saves an event only when its table has history enabled. If the save fails, it shows an alert and
 * logs the stack trace without passing the error to the caller. getChanges returns an open
 * iterator, and the caller must close it.
 */
package com.priretec.dictionary.extract;

import com.priretec.dictionary.model.Table;
import com.priretec.history.IHistoryListener;
import com.priretec.history.event.Event;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObjectFactory;
import com.priretec.util.Msg;

import java.util.Date;

public class ChangeHistory implements IHistoryListener {
	public ChangeHistoryIterator getChanges(Date dFrom, Date dTo) throws Exception {
		return new ChangeHistoryIterator(DBMS.getSystemDBMS(), dFrom, dTo);
	} 

	public ChangeHistoryIterator getChanges(Date dFrom, Date dTo, String tablename) throws Exception {
		return new ChangeHistoryIterator(DBMS.getSystemDBMS(), dFrom, dTo, tablename);
	}
	
	@Override
	public void logEvent(Event originalEvent) {
		// Events passed here must be TableModifyEvent instances; any other type fails the cast.
		TableModifyEvent event = (TableModifyEvent) originalEvent;
		Table table = event.getTable();
		if (table.isHistory()) {
			try {
				DBMSObjectFactory.getInstance().save(DBMS.getSystemDBMS(), event);
			} catch (Exception ex) {
				// Если не получилось записать в журнал, то пишем сообщение об ошибке

				Msg.message(Msg.ALERT, ex.toString());
				Msg.logStackTrace(ex);
			}
		}
	}
};
