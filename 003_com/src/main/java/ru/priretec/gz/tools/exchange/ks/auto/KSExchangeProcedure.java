/*
 * Implements a scheduled procedure that runs one exchange and then passes selected documents to a
 * processing step. `initialize` must run first: it resolves the local org, the source and target
 * folders, the document type, the optional document state and the `KSExchange` from the configured
 * names. `execute` switches the session's current org to the configured one and runs the exchange.
 * It then selects documents from the source folder, or with default criteria when there is none,
 * narrows them by state and type, and hands each to a `KSExchangeProcess` that writes into the
 * target folder. The previous org is restored afterwards.
 */
package ru.priretec.gz.tools.exchange.ks.auto;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.grouping.DocStateSelectCondition;
import com.priretec.courier.grouping.DocTypeSelectCondition;
import com.priretec.courier.grouping.FolderSelectCriteria;
import com.priretec.util.ConfigProp;

import java.util.Map;

import ru.priretec.clf.Log;
import ru.priretec.courier.auto.common.Procedure;
import ru.priretec.courier.auto.common.ProcedureInitializationException;
import ru.priretec.courier.auto.server.ExecutionContext;
import ru.priretec.gz.tools.exchange.ks.KSExchange;
import ru.priretec.gz.tools.exchange.ks.process.KSExchangeProcess;

public class KSExchangeProcedure implements Procedure {
	private static final Log LOG = Log.getLogger(KSExchangeProcedure.class.getName());
    private KSExchange exchange;
    private LocalOrg localOrg;
    private Folder sourcefolder;
    private Folder targetfolder;
	private DocType docType;
	private DocState docState;
    
	@Override
	public void initialize(Map<String, String> arguments) throws ProcedureInitializationException {
		LOG.finest("initializing KSExchangeProcedure");
    	try {
			String localorg = arguments.get("localorg");
			localOrg = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(localorg);
			LOG.config("localOrg='" + localOrg + "'");
			
			String sourcefoldername = arguments.get("sourcefolder");
			sourcefolder = Session.getCoreManager().getFolderManager().getFolderByName(sourcefoldername);
			LOG.config("sourcefolder='" + sourcefolder + "'");
			
			String targetfoldername = arguments.get("targetfolder");
			targetfolder = Session.getCoreManager().getFolderManager().getFolderByName(targetfoldername);
			LOG.config("targetfolder='" + targetfolder + "'");
			
			String doctypename = arguments.get("doctype");
			docType = Session.getCoreManager().getDocTypeManager().getTypeForSystem(doctypename);
			LOG.config("doctype='" + docType + "'");

			String docstatename = arguments.get("docstate");
			// A missing or empty `docstate` argument leaves `docState` null, so `execute` adds no
			// state condition.
			docState = (docstatename == null || docstatename.length() == 0) ? null :
				Session.getCoreManager().getStateManager().getDocStateBySystemName(docstatename);
			LOG.config("docstate='" + docState + "'");
			
			String configFile = arguments.get("config");
			LOG.config("config file: '" + configFile + "'");
	    	// Any failed lookup or config load is wrapped in `ProcedureInitializationException`,
	    	// so a misconfigured procedure fails at setup rather than at its first run.
	    	exchange = new KSExchange(new ConfigProp(configFile));
    	} catch (Exception  e) {
    		throw new ProcedureInitializationException(e); 
    	}
	}

	@Override
    public Object execute(ExecutionContext context, Object[] userArgs) throws Exception {
    	LocalOrg currentOrg = Session.getSession().getCurrentOrg();
    	// The caller's org is saved first and restored in the finally block, so a failing exchange
    	// or document step still leaves the session on its original org.
    	Session.getSession().setCurrentOrg(localOrg);
    	Session.getCoreManager().getOrgManager().getLocalOrgList(); //ensureIniting
    	Session.getCoreManager().getUserManager().getUserList(); //ensureIniting
    	try {
    	KSExchangeProcess process = new KSExchangeProcess();
    	
    	// The exchange finishes before any document is selected; if it throws, the document loop
    	// is skipped.
    	exchange.doExchange();
    	
		User user = Session.getSession().getCurrentUser();
		DocSelectCriteria criteria = null;
		if (sourcefolder != null) {
	    	try {
	    		criteria = new FolderSelectCriteria(sourcefolder, user);
	    	} catch (Exception e) { //retry once the org list is loaded
    	    	Session.getCoreManager().getOrgManager().getLocalOrgList(); //ensureIniting
	    		criteria = new FolderSelectCriteria(sourcefolder, user);
	    	}
		} else {
			// Without a source folder, the selection is limited only by the state and type
			// conditions added below.
			criteria = new DefaultSelectCriteria(); 
		}
    	if (docState != null)
    		criteria.addSelectCondition(new DocStateSelectCondition(docState));
		if (docType != null)
			criteria.addSelectCondition(new DocTypeSelectCondition(docType));
		DocIterator docIterator = criteria.getDocIDIterator();
		LOG.finest("found " + docIterator.size() + " documents");
		
    	// One process object is configured once and reused for every selected document.
    	process.setKSExchange(exchange);
    	process.setTargetFolder(targetfolder);
		while (docIterator.hasNext()) {
			Doc doc = docIterator.next();
			process.execute(doc);
		}
    	} finally {
    		Session.getSession().setCurrentOrg(currentOrg);
    	}
        return null;
    }
}
