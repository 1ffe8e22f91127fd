/*
 * Builds an exchange task queue that only sends. Every stint, whether passed to the constructor or
 * loaded from ExchangeStint.getExchangeStintList, is switched to send without receive. createQueue
 * appends encryption tasks, then one ExchangeTask per stint plus an optional WEExchangeTask, then
 * document-move tasks. An empty stint list gives an empty queue.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.multiaction.CourierCoreTask;
import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.action.multiaction.communic.ExchangeStint;
import com.priretec.courier.action.multiaction.communic.ExchangeTask;
import com.priretec.courier.action.multiaction.communic.WEExchangeTask;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.UserGroup;
import com.priretec.ui.action.IActionAccess;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

public class SendOnlyExchangeHandler extends ExchangeHandler {
    /**
     * A null value makes each queue build load the full stint list again.
     */
    private List<ExchangeStint> lastStint = null;

    public SendOnlyExchangeHandler(IActionAccess acc, List<ExchangeStint> stint) {
	super(acc);
	lastStint = stint;
    }

    @Override
    protected List<CourierCoreTask> createQueue(Window owner, IProcessListener resultCollector)
	    throws Exception {
	List<ExchangeStint> stintList = configureExchangeStint(owner);
	List<CourierCoreTask> result = new ArrayList<CourierCoreTask>();
	// With no stints, no encryption or move tasks are added either.
	if (!stintList.isEmpty()) {
	    configureEncryptTask(stintList, result, resultCollector);
	    configureExchange(stintList, result);
	    configureMoveDocs(stintList, result);
	}
	return result;
    }

    @Override
    protected void configureExchange(List<ExchangeStint> stintList, List<CourierCoreTask> taskQueue)
	    throws Exception {
	for (ExchangeStint stint : stintList) {
	    taskQueue.add(new ExchangeTask(stint));
	}
	// The WEExchangeTask is added once after all stint tasks, however many stints there are, and
	// only when the org manager allows it for the current user's group.
	UserGroup userGroup = Session.getSession().getCurrentUser().getUserGroup();
	if (Session.getCoreManager().getOrgManager().isWEExchangeAvailable(userGroup)) {
	    taskQueue.add(new WEExchangeTask());
	}
    }


    @Override
    protected List<ExchangeStint> configureExchangeStint(Window owner) throws Exception {
	// все связи только на отправку, без приёма
	List<ExchangeStint> result = null;
	List<ExchangeStint> stintList = lastStint;
	if (null == stintList) {
	    stintList = ExchangeStint.getExchangeStintList();
	}
	result = new ArrayList<ExchangeStint>(1);
	// The stints are changed in place, so objects held in lastStint keep the send-only flags after
	// this call.
	for (ExchangeStint stint : stintList) {
	    stint.setDoReceive(false);
	    stint.setDoSend(true);
	    result.add(stint);
	}

	return result;
    }
}
