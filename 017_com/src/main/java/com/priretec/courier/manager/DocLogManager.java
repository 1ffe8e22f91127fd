/*
 * Routes document state-change registrations to a log provider that is chosen once, on first use,
 * from the session configuration. When the CreateDocLog property is true, the first
 * IDocLogProvider found through ServiceLoader is used, or DocLogProvider if none is found.
 * Otherwise the nested EmptyDocLogProvider is used, and its methods do nothing. Each public
 * registerNewState overload passes its arguments unchanged to that provider.
 */
package com.priretec.courier.manager;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.results.DocChangeFact;
import com.priretec.courier.manager.provider.DocLogProvider;
import com.priretec.courier.manager.provider.IDocLogProvider;
import com.priretec.util.ConfigProp;

import java.util.Iterator;
import java.util.ServiceLoader;

public class DocLogManager extends Manager {
	
	private IDocLogProvider docLogProvider;
	/**
	 * Set before the provider is chosen and never cleared, so the configuration is read only on
	 * the first call and later changes to CreateDocLog do not affect this manager.
	 */
	private boolean init;
	
	private IDocLogProvider getDocLogProvider() {
		if (!init) {
			init = true;
			ConfigProp config = Session.getSession().getConfig();
			// The property defaults to false, so without an explicit setting the do-nothing
			// provider is used.
			boolean createDocLog = config.getProperty("CreateDocLog", false);
			if (createDocLog) {
				ServiceLoader<IDocLogProvider> providers = ServiceLoader.load(IDocLogProvider.class);
				Iterator<IDocLogProvider> iterator = providers.iterator();
				// Only the first provider the ServiceLoader returns is taken; any further ones are
				// ignored.
				if (iterator.hasNext()) {
					docLogProvider = iterator.next();
				} else {
					docLogProvider = new DocLogProvider();
				}
			} else {
				docLogProvider = new EmptyDocLogProvider();
			}
		}
		return docLogProvider;
	}
	
	public void registerNewState(DocChangeFact docChangeFact) throws Exception {
		getDocLogProvider().registerNewState(docChangeFact);
	}

	public void registerNewState(Doc doc, int extState, String comment) throws Exception {
		getDocLogProvider().registerNewState(doc, extState, comment);
	}

	public void registerNewState(Doc doc, String comment) throws Exception {
		getDocLogProvider().registerNewState(doc, comment);
	}

	public void registerNewState(Doc doc) throws Exception {
		getDocLogProvider().registerNewState(doc);
	}
	
	/**
	 * Used when logging is switched off: each overload accepts its arguments and returns without
	 * any effect.
	 */
	public class EmptyDocLogProvider implements IDocLogProvider {

		@Override
		public void registerNewState(DocChangeFact docChangeFact) throws Exception {
		}

		@Override
		public void registerNewState(Doc doc, int extState, String comment) throws Exception {
		}

		@Override
		public void registerNewState(Doc doc, String comment) throws Exception {
		}

		@Override
		public void registerNewState(Doc doc) throws Exception {
		}
		
	}
}
