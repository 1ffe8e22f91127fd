/*
 * Rule-process entry point for consolidation dispatch. init loads the configuration from the route
 * script's file when that file exists. execute picks a branch by document type: CONSPURCHASE and
 * CONSDEMAND are dispatched, and any other type sets a false result. The repository is closed on
 * every path. Both branches build ProcessParameters over one lazily created DispatchBean, run the
 * dispatch step and then MoveProcess with the same parameters, so the move sees the addresses the
 * dispatch set.
 */
package com.priretec.courier.ext.process.consolidation;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.process.AbstractDocumentProcess;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;

import java.io.FileInputStream;

import ru.priretec.clf.Log;

public class DispatchProcess extends AbstractDocumentProcess implements IRuleProcess {

	private Log logger = Log.getLogger( getClass().getName());
	private DispatchBean bean;

	public void init( RouteScript script) throws Exception {
		if( script.isFileExists()) {
			FileInputStream inputStream = new FileInputStream( script.getFile());
			try {
				// Configuration is loaded into the bean, so it must happen before execute to
				// affect dispatching; the stream is closed even if loading fails.
				getBean().initConfig( inputStream);
			} finally {
				inputStream.close();
			}
		}
	}

	public void execute( Document document) throws Exception {
		try {
			if( isConsPurchase( document)) {
				dispatchConsPurchase( document);
			} else if( isConsDemand( document)) {
				dispatchConsDemand( document);
			} else {
				setResult( false);
			}
		} finally {
			// Runs whether dispatching succeeds, is rejected or fails.
			getRepository().close();
		}
	}

	private boolean isConsPurchase( Document document) {
		return "CONSPURCHASE".equals( document.getType());
	}

	private boolean isConsDemand( Document document) {
		return "CONSDEMAND".equals( document.getType());
	}

	private DispatchBean getBean() {
		if( bean == null) {
			bean = new DispatchBean( getRule(), getRepository());
		}
		return bean;
	}

	/**
	 * Lets a caller supply the bean before getBean would create one.
	 */
	void setBean( DispatchBean bean) {
		this.bean = bean;
	}

	private void dispatchConsPurchase( Document purchase) throws Exception {
		logger.finest("Consolidation: start dispatch purchase");
		try {
			IProcessParameters parameters = new ProcessParameters( 
				getBean(), "process.consolidation.DispatchProcess.");
			parameters.initByPurchase( purchase);
			DispatchPurchase dispatchProcess = new DispatchPurchase( parameters);
			MoveProcess moveProcess = new MoveProcess( parameters);
			dispatchProcess.dispatch( purchase);
			moveProcess.setRule( getRule());
			moveProcess.moveByDispatch( purchase);
		} finally {
			logger.finest("Consolidation: stop dispatch purchase");
		}
	}

	private void dispatchConsDemand( Document demand) throws Exception {
		logger.finest("Consolidation: start dispatch demand");
		try {
			IProcessParameters parameters = new ProcessParameters( 
				getBean(), "process.consolidation.DispatchProcess.");
			// The purchase is looked up before the parameters are initialized, because
			// initByDemand needs it; a demand without a purchase is rejected here.
			Document purchase = getBean().findPurchase( demand);
			if( purchase == null) {
				if( logger.isDebugEnabled()) {
					logger.finest( "DispatchDemand.errorFindPurchase " + parameters);
				}
				throw new ECheckFailed( parameters.getMessage( "errorFindPurchase"));
			}
			parameters.initByDemand( purchase, demand);
			DispatchDemand dispatchProcess = new DispatchDemand( parameters);
			MoveProcess moveProcess = new MoveProcess( parameters);
			dispatchProcess.dispatch( purchase, demand);
			moveProcess.setRule( getRule());
			moveProcess.moveByDispatch( purchase, demand);
		} finally {
			logger.finest("Consolidation: stop dispatch demand");
		}
	}

}
