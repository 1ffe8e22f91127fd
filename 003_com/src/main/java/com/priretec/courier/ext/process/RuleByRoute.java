/*
 * Applies a route filter's rules to a document according to each client route found for it. The
 * Doc-pair execute loads route infos from the source and turns each into a move type. It then
 * finds the filter route for the source and runs the chosen rule against the target. The
 * single-argument and Document overloads all funnel into it. A chosen rule runs, in order, a named
 * action rule, a script, a move into a subfolder of the owning organisation's root folder and a
 * state change.
 */
package com.priretec.courier.ext.process;

import com.priretec.courier.action.rule.RuleInvoker;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.ext.impl.DocumentImpl;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.tools.route.FilterRoute;
import com.priretec.courier.ext.tools.route.FilterRule;
import com.priretec.courier.ext.tools.route.RouteContainer;
import com.priretec.courier.ext.tools.route.RouteInfo;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.DocProcess;
import com.priretec.courier.process.MoveDoc;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import ru.priretec.clf.Log;

/**
 * Выполняет для документа правила фильтра маршрута
 * в зависимости от положения организации в маршруте.
 */
public class RuleByRoute extends DocProcess implements IRuleProcess {
	private Log logger = Log.getLogger(getClass().getName());
	/**
	 * Created on the first getContainer call unless supplied; init and execute both work through
	 * it, so a container set after init replaces the initialised one.
	 */
	private RouteContainer container;
	
	public void init(RouteScript script) throws Exception {
		getContainer().init(script);
	}
	
	public RouteContainer getContainer() {
		if(container == null) {
			container = new RouteContainer();
		}
		return container;
	}

	public void setContainer(RouteContainer container) {
		this.container = container;
	}
	
	@Override
	public boolean execute(Doc doc) throws Exception {
		return execute(doc, doc);
	}
	
	public boolean execute(Doc source, Doc target) throws Exception {
		// When a rule is set, its name is copied to the container before routes are loaded.
		if(getRule() != null) {
			getContainer().setRuleName(getRule().getName());
		}
		Collection<RouteInfo> routes = getContainer().loadRouteInfo(source);
		if(routes.isEmpty()) {
			// With no route for any client, MOVE_WITHOUTROUTE is applied.
			return moveByRoute(source, target, RouteInfo.MOVE_WITHOUTROUTE);
		}

		boolean result = false;
		// Возвращает истину, если хотя бы для одного клиента был изменен маршрут.
		Iterator<RouteInfo> it = routes.iterator();
		while(it.hasNext()) {
			RouteInfo routeInfo = it.next();
			debugStart(source, routeInfo.getClientCode());
			int indexThis = routeInfo.findIndexOrgThis(source);
			int indexFrom = routeInfo.findIndexOrgFrom(source);
			debugExecute(routeInfo, indexThis, indexFrom);
			// The |= operator does not short-circuit, so moveByRoute runs for every route even
			// after an earlier one returned true.
			result |= moveByRoute(source, target, routeInfo);
		}
		return result;
	}
	
	public boolean execute(Document document) throws Exception {
		return execute(document, document);
	}

	public boolean execute(Document source, Document target) throws Exception {
		// Both arguments must be DocumentImpl; any other Document implementation fails the cast
		// with ClassCastException.
		Doc docSource = ((DocumentImpl)source).getWrappedDoc();
		Doc docTarget = ((DocumentImpl)target).getWrappedDoc();
		return execute(docSource, docTarget); 
	}
	
	private void debugStart(Doc doc, String clientCode) throws Exception {
		// Org names are fetched and the message built only when debug logging is on, so these
		// lookups are skipped otherwise.
		if(logger.isDebugEnabled()) {
			String orgThis = getContainer().getOrgThis(doc);
			String orgFrom = getContainer().getOrgFrom(doc);
			logger.finest("ChangeFolderByRoute.execute: orgThis=" + orgThis + " orgFrom=" + orgFrom + " client=" + clientCode);
		}
	}
	
	private void debugExecute(RouteInfo routeInfo, int indexThis, int indexFrom) {
		if(logger.isDebugEnabled()) {
			StringBuffer buf = new StringBuffer();
			String[] route = routeInfo.getRoute();
			buf.append("ChangeFolderByRoute route[");
			for(int i = 0; i < route.length; i++) {
				if(i > 0) buf.append(", ");
				buf.append(route[i]);
			}
			buf.append("] this=").append(indexThis).append(" from=").append(indexFrom);
			logger.finest(buf.toString());			
		}
	}
	
	private boolean moveByRoute(Doc source, Doc target, RouteInfo routeInfo) throws Exception {
		int moveType = routeInfo.getMoveType(source);
		return moveByRoute(source, target, moveType);
	}
	
	/**
	 * When no filter route matches the source, nothing runs and false is returned, whatever the
	 * move type.
	 */
	private boolean moveByRoute(Doc source, Doc target, int moveType) throws Exception {
		FilterRoute filterRoute = getContainer().findFilterByDoc(source);
		boolean result;
		if(filterRoute != null) {
			// The filter is chosen by the source, but its rule is applied to the target.
			result = moveByRoute(target, moveType, filterRoute);
		} else {
			result = false;			
		}
		return result;
	}
	
	private boolean moveByRoute(Doc doc, int moveType, FilterRoute filterRoute) throws Exception {
		// Only MOVE_WITHOUTROUTE can return false here; the other types return true even when their
		// rule is null. MOVE_FIRST, MOVE_UP, MOVE_DOWN and MOVE_LAST pick the first, up, down and last
		// rules; any other value picks the otherwise rule.
		boolean result = true;
		switch(moveType) {
		case RouteInfo.MOVE_LAST: {
			moveRule(doc, filterRoute.getRuleLast());
			break;
		}
		case RouteInfo.MOVE_FIRST: {
			moveRule(doc, filterRoute.getRuleFirst());
			break;
		}
		case RouteInfo.MOVE_UP: {
			moveRule(doc, filterRoute.getRuleUp());
			break;
		}
		case RouteInfo.MOVE_DOWN: {
			moveRule(doc, filterRoute.getRuleDown());
			break;
		}
		case RouteInfo.MOVE_WITHOUTROUTE: {
			result = (filterRoute.getRuleWithoutRoute() != null);
			moveRule(doc, filterRoute.getRuleWithoutRoute());
			break;
		}
		default: {
			moveRule(doc, filterRoute.getRuleOtherwise());
			break;
		}
		}
		return result;
	}
	
	private void moveRule(Doc doc, FilterRule filterRule) throws Exception {
		// A null rule does nothing; otherwise the four steps run in order and an exception stops
		// the rest, so a missing folder leaves the state unchanged.
		if(filterRule != null) {
			executeRule(doc, filterRule.getRule());
			executeScript(doc, filterRule.getScript());
			move(doc, filterRule.getFolder());
			changeState(doc, filterRule.getState());
		}
	}
	
	private void executeScript(Doc doc, String script) throws Exception {
		ScriptInvoker invoker = new ScriptInvoker();
		invoker.setRule(getRule());
		invoker.init(new RouteScript(script));
		invoker.execute(doc);
	}
	
	private void executeRule(Doc doc, String ruleName) throws Exception {
		// A null or empty rule name skips this step without creating an invoker.
		if(isEmpty(ruleName)) return;
		RuleInvoker invoker = new RuleInvoker(getRule().getActionAccess(), null);
		ArrayList<Doc> list = new ArrayList<Doc>(1);
		list.add(doc);
		invoker.invoke(ruleName, list);
	}

	private void move(Doc doc, String folderName) throws Exception {
		// A null or empty folder name leaves the document where it is.
		if(isEmpty(folderName)) return;
		// The folder is searched only under the owning organisation's root; a miss is logged as
		// severe and thrown as ECheckFailed.
		Folder folder = doc.getOrgOwned().getRootFolder().getSubFolder(folderName);
		if(folder == null) {
			String orgName = doc.getOrgOwned().getName();
			String rootFolderName = doc.getOrgOwned().getRootFolder().getName();
			String msg = "В организации \"" + orgName + "\", корневая папка \"" + rootFolderName + "\" не нашла подпапку \"" + folderName + "\"";
			logger.severe(msg);
			throw new ECheckFailed(msg);
		}
		MoveDoc mover = new MoveDoc(folder, false);
		mover.execute(doc);
	}
	
	private void changeState(Doc doc, String state) throws SQLException {
		if(state != null && state.length() > 0) {
			// The state field must hold a decimal id: "5" looks up state 5, while a non-numeric
			// value throws NumberFormatException from parseInt.
			int stateCode = Integer.parseInt(state);
			DocState docState = Session.getCoreManager().getStateManager().getDocStateByID(stateCode);
			doc.setState(docState);
		}
	}
	
	private boolean isEmpty(String text) {
		return (text == null || text.length() == 0);
	}
}
