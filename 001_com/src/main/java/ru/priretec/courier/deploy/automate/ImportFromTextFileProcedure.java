/*
 * Runs a configured set of text-file import systems as an automation procedure and returns one
 * result line per system. initialize makes sure the session has a current local org, taking the
 * user's first one if none is set, then resolves the import systems named in the "systems"
 * argument; execute must follow it. During execute the procedure passes itself to each import
 * system as the progress indicator and forwards progress to the ExecutionContext.
 */
package ru.priretec.courier.deploy.automate;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.exchange.ImportSystem;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import ru.priretec.clf.Log;
import ru.priretec.courier.auto.common.Procedure;
import ru.priretec.courier.auto.common.ProcedureInitializationException;
import ru.priretec.courier.auto.server.ExecutionContext;

public class ImportFromTextFileProcedure implements Procedure,
IProgressIndicator {
	private static Log logger = Log
	.getLogger(ImportFromTextFileProcedure.class.getName());

	/**
	 * Raw list of ImportSystem objects, filled by initialize in the order named in "systems";
	 * execute casts each element back.
	 */
	private List isys;

	private ExecutionContext context;

	private int size;

	private int current;

	public ImportFromTextFileProcedure() {
		logger.fine("ImportFromTextFileProcedure.constructor");
	}

	public void initialize(Map args)
	throws ru.priretec.courier.auto.common.ProcedureInitializationException {
		logger.fine("ImportFromTextFileProcedure.initialize");

		// set current org if not set:
		LocalOrg org = Session.getSession().getCurrentOrg();
		// An org that is already current is kept; only a missing one is replaced.
		if (org == null) {
			logger.fine("Установка локальной организации...");
			// take the first local org available to the current user:
			List list = null;
			try {
				list = Session.getCoreManager().getOrgManager().getLocalOrgsByUser(
						Session.getSession().getCurrentUser());
			} catch (Exception e) {
				logger.warning("Ошибка: ", e);
				throw new ProcedureInitializationException(e, e.toString());
			}
			if (list == null || list.size() == 0) {
				throw new ProcedureInitializationException(
						"У текущего пользователя нет доступа ни к одной организации");
			}
			logger.fine("LocalOrg=" + ((LocalOrg) list.get(0)).getName());
			Session.getSession().setCurrentOrg((LocalOrg) list.get(0));
		}

		String iSysNames = (String) args.get("systems");
		logger.fine("Системы импорта: " + iSysNames);
		// Empty tokens are skipped, so "a;;b;" gives two lookups. A missing "systems" argument
		// makes this constructor throw NullPointerException, which is not wrapped.
		StringTokenizer st = new StringTokenizer(iSysNames, ";", false);
		isys = new ArrayList();
		try {
			while (st.hasMoreElements()) {
				// The first failing lookup ends initialization as
				// ProcedureInitializationException, leaving isys with only the systems resolved
				// before it.
				isys.add(ImportSystem.getImportSystem((String) st.nextElement()));
			}
		} catch (Exception ex) {
			logger.warning("Ошибка: ", ex);
			throw new ProcedureInitializationException(ex, ex.toString());
		}
	}

	public Object execute(ExecutionContext _context, Object[] userArgs)
	throws Exception {
		logger.fine("ImportFromTextFileProcedure.execute");
		// Stored before any import runs because setProcessedInfo writes to it; progress callbacks
		// must not come before execute.
		this.context = _context;
		StringBuffer sb = new StringBuffer();
		Iterator it = isys.iterator();
		while (it.hasNext()) {
			ImportSystem importSystem = (ImportSystem) it.next();
			String res = "Импортировано: " + importSystem.importDoc(this);
			logger.info(res);
			sb.append(res).append("\n");
		}
		return sb.toString();
	}

	@Override
	public Component getParentComponent() {
		return null;
	}

	@Override
	public void setProcessedInfo(String info) {
		// Only this call reaches the context; setSize and setProgress just store values used here.
		// setSize(5), setProgress(2), setProcessedInfo("x") reports x at 2 of 5.
		context.progress(info, current, size);
	}

	@Override
	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public void setProgress(int current) {
		this.current = current;
	}

	@Override
	public boolean isCancelled() {
		// Cancellation is never signalled; checkCancelled and setCancelAction do nothing.
		return false;
	}

	public void checkCancelled() throws EUserCancelled {
	}

	public void setCancelAction(Runnable a) {
	}

}
