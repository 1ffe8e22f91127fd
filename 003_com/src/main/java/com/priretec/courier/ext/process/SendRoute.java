/*
 * Extends a document's destination list from route masks, where each mask is an ordered array of
 * organization system names and the current organization's position in it decides which other
 * entries receive the document. execute reads this and the sender organization, the routes and the
 * move type from the source document. It picks a set of send modes from the container's filter
 * rules, or AUTO by default. Each mode's method copies a slice of the mask into addRoutes, which
 * resolves the names and adds them to the target document. The container, created lazily or
 * injected, is shared by every step, while orgThis and orgFrom are set at the start of each
 * execute call and read by the index helpers.
 */
package com.priretec.courier.ext.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.ext.impl.DocumentImpl;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.tools.route.FilterRoute;
import com.priretec.courier.ext.tools.route.FilterRule;
import com.priretec.courier.ext.tools.route.RouteContainer;
import com.priretec.courier.ext.tools.route.RouteInfo;
import com.priretec.courier.process.DocProcess;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ru.priretec.clf.Log;

public class SendRoute extends DocProcess implements IRuleProcess {

    /**
     * Send mode codes found in the sets that FilterRule.getMove() returns; execute dispatches each
     * code to one method, and a code outside 0 to 7 is skipped by the switch without error.
     */
    private static final int EXECUTE_AUTO = 0;
    
    private static final int EXECUTE_ALL = 1;
    
    private static final int EXECUTE_UPPER_ONE = 2;
    
    private static final int EXECUTE_UPPER_ALL = 3;
    
    private static final int EXECUTE_DOWN_ONE = 4;
    
    private static final int EXECUTE_DOWN_ALL = 5;
    
    private static final int EXECUTE_UPPER_FIRST = 6;
    
    private static final int EXECUTE_DOWN_LAST = 7;
    
    private Log logger = Log.getLogger(getClass().getName());

    /**
     * Set from the source document at the start of each execute(Doc, Doc) call; getIndexThis and
     * getIndexFrom read them, so they hold meaningful values only during and after such a call.
     */
    private String orgFrom;
    private String orgThis;
    /**
     * Lazily built single-element set {EXECUTE_AUTO}, reused for every call that finds no filter
     * or no rule for the move type.
     */
    private Set<Integer> defaultExecute;
    private RouteContainer container;

    /**
     * Первоначальная инициализация
     * @param script Скрипт маршрутизации, 
     * который указан в правиле "SendRoute (rule)... " {}
     * @throws Exception
     */
    public void init(RouteScript script) throws Exception {
        // Goes through getContainer, so a container is created if none was injected; calling
        // setContainer afterwards replaces the initialized container.
        getContainer().init(script);
    }

    public RouteContainer getContainer() {
        // Created on first use so that init and execute work even when setContainer is never
        // called.
        if (container == null) {
            container = new RouteContainer();
        }
        return container;
    }

    public void setContainer(RouteContainer container) {
        this.container = container;
    }

    @Override
    public boolean execute(Doc doc) throws Exception {
        // The same document serves as the route source and as the target that receives
        // destinations.
        return execute(doc, doc);
    }

    public boolean execute(Doc source, Doc target) throws Exception {
        // The rule name is passed only when a rule is attached; otherwise the container keeps
        // whatever name it already had.
        if (getRule() != null) {
            getContainer().setRuleName(getRule().getName());
        }
        // Org codes, routes, move type and filter all come from source; only target is changed,
        // through addRoutes.
        orgThis = getContainer().getOrgThis(source);
        orgFrom = getContainer().getOrgFrom(source);
        Collection<RouteInfo> routes = getContainer().loadRouteInfo(source);
        if (!routes.isEmpty()) {
            Iterator<RouteInfo> itRoute = routes.iterator();
            while (itRoute.hasNext()){
                RouteInfo routeInfo = itRoute.next();
                debugLoad(routeInfo.getClientCode());
                // Modes are chosen per route, so one route can add destinations under several
                // modes, and an address reached by two modes is passed to addDestination twice.
                Set<Integer> executeType = getExecuteType(routeInfo, source);
                Iterator<Integer> it = executeType.iterator();
                while (it.hasNext()) {
                    Integer value = it.next();
                    switch (value.intValue()) {
                        case EXECUTE_AUTO:
                            executeAuto(target, routeInfo);
                            break;
                        case EXECUTE_ALL:
                            executeToAll(target, routeInfo);
                            break;
                        case EXECUTE_UPPER_ONE:
                            executeToUpperOne(target, routeInfo);
                            break;
                        case EXECUTE_UPPER_ALL:
                            executeToUpperAll(target, routeInfo);
                            break;
                        case EXECUTE_DOWN_ONE:
                            executeToDownOne(target, routeInfo);
                            break;
                        case EXECUTE_DOWN_ALL:
                            executeToDownAll(target, routeInfo);
                            break;
                        case EXECUTE_UPPER_FIRST:
                            executeToUpperFirst(target, routeInfo);
                            break;
                        case EXECUTE_DOWN_LAST:
                            executeToDownLast(target, routeInfo);
                            break;
                    }
                }
            }
        }
        // Returns true even when there are no routes or no mode adds a destination; failures
        // surface only as exceptions.
        return true;
    }


    public boolean execute(Document document) throws Exception {
        return execute(document, document);
    }

    public boolean execute(Document source, Document target) throws Exception {
        // Both arguments must be DocumentImpl instances, otherwise the cast throws
        // ClassCastException before any routing starts.
        Doc docSource = ((DocumentImpl) source).getWrappedDoc();
        Doc docTarget = ((DocumentImpl) target).getWrappedDoc();
        return execute(docSource, docTarget);
    }

    private Set<Integer> getDefaultExecute() {
        if (defaultExecute == null) {
            // Capacity 1 with load factor 1 holds the single element without resizing.
            defaultExecute = new HashSet<Integer>(1, 1);
            defaultExecute.add(new Integer(EXECUTE_AUTO));
        }
        return defaultExecute;
    }

    /**
     * Метод определения последующего поведения при
     * отправке документа.
     *
     */
    private Set<Integer> getExecuteType(RouteInfo routeInfo, Doc doc) throws Exception {
        int moveType = routeInfo.getMoveType(doc);
        return getExecuteType(moveType, doc);
    }

    private Set<Integer> getExecuteType(int moveType, Doc doc) throws Exception {
        Set<Integer> executeType;
        // The filter is looked up by the document alone; when none matches, the move type is
        // ignored and AUTO is used.
        FilterRoute filterRoute = getContainer().findFilterByDoc(doc);
        if (filterRoute != null) {
            executeType = getExecuteByMoveType(moveType, filterRoute);
        } else {
            executeType = getDefaultExecute();
        }
        return executeType;
    }

    /**
     * Выбор правила фильтра по типу движения документа по маршруту
     */
    private Set<Integer> getExecuteByMoveType(int moveType, FilterRoute filterRoute) {
        Set<Integer> executeType;
        // MOVE_OTHERWISE, and any value not listed, uses the "otherwise" rule.
        switch (moveType) {
            case RouteInfo.MOVE_FIRST:
                executeType = getExecuteType(filterRoute.getRuleFirst());
                break;
            case RouteInfo.MOVE_UP:
                executeType = getExecuteType(filterRoute.getRuleUp());
                break;
            case RouteInfo.MOVE_DOWN:
                executeType = getExecuteType(filterRoute.getRuleDown());
                break;
            case RouteInfo.MOVE_LAST:
                executeType = getExecuteType(filterRoute.getRuleLast()) ;
                break;
            case RouteInfo.MOVE_WITHOUTROUTE:
                executeType = getExecuteType(filterRoute.getRuleWithoutRoute());
                break;
            default:
                executeType = getExecuteType(filterRoute.getRuleOtherwise());
                break;
        }
        return executeType;
    }

    private Set<Integer> getExecuteType(FilterRule filterRule) {
        Set<Integer> executeType;
        if (filterRule != null) {
            executeType = filterRule.getMove();
            if (executeType == null) {
                // A rule without a move set yields an empty set, so nothing is sent for that
                // route, unlike a missing rule, which falls back to AUTO.
                executeType = new HashSet<Integer>(0, 1);
            }
        } else {
            executeType = getDefaultExecute();
        }
        return executeType;
    }

    private void debugLoad(String clientCode) {
        if (logger.isDebugEnabled()) {
            logger.finest("SendRoute.execute: orgThis=" + orgThis
                    + " orgFrom=" + orgFrom + " client=" + clientCode);
        }
    }

    /**
     * Получить индекс моей организации в маске маршрутизации
     * @return индекс текущей организации в маршруте
     */
    private int getIndexThis(RouteInfo routeInfo) {
        // Every send method treats a negative index as no match and adds nothing for it.
        return routeInfo.findIndexOrg(orgThis);
    }

    /**
     * Получить индекс организации, от которой пришел документ
     * @return индекс организации в маске маршрутизации
     */
    private int getIndexFrom(RouteInfo routeInfo) {
        return routeInfo.findIndexOrg(orgFrom);
    }

    /**
     * Автоматическое рассширение маршрутизации документа
     * в зависимости от того, откуда он пришел и куда он направлен
     *
     * @param doc документ целевой, на который добавляются дополнительные маршруты
     * @param routeInfo информация о маршруте 
     */
    private void executeAuto(Doc doc, RouteInfo routeInfo) {
        String[] route = routeInfo.getRoute();
        int indexThis = getIndexThis(routeInfo);
        int indexFrom = getIndexFrom(routeInfo);
        if (logger.isDebugEnabled()) {
            logger.finest("SendRoute.executeAuto indexThis=" + indexThis
                    + " indexFrom=" + indexFrom);
        }
        // Checked in order: the last org in the mask sends one step up, the first sends to
        // everyone else, and a middle org sends up only when the document came from the next org
        // down. For mask [A,B,C,D]: this D gives C; this A gives B,C,D; this C from D gives B;
        // this B from A matches no branch and adds nothing. A one-entry mask with this at 0 takes
        // the first branch, which adds nothing.
        if (indexThis == (route.length - 1)) {
            executeToUpperOne(doc, routeInfo);
        } else if (indexThis == 0) {
            executeToAll(doc, routeInfo);
        } else if (indexThis == (indexFrom - 1)) {
            executeToUpperOne(doc, routeInfo);
        }
    }

    /**
     * Рассылка документа всем участникам маршрута,
     * кроме текущей организации
     * @param doc - документ, к которому добавляются дополнительные маршруты 
     * @param routeInfo - информация о маршруте  
     */
    private void executeToAll(Doc doc, RouteInfo routeInfo) {
        logger.finest("SendRoute.executeToAll");
        String[] route = routeInfo.getRoute();
        int index = getIndexThis(routeInfo);
        if (index >= 0 && route.length > 1) {
            // Copies every entry except the one at index, keeping order: [A,B,C] with index 1
            // gives [A,C]; another occurrence of the same name elsewhere in the mask is kept.
            String[] result = new String[route.length - 1];
            for (int i = 0, j = 0; i < route.length; i++) {
                if (i != index) {
                    result[j++] = route[i];
                }
            }
            addRoutes(doc, result);
        }
    }

    /**
     * Рассылка документа непосредственно вышестоящей организации
     * @param doc документ, к которому добавляются дополнительные маршруты
     * @param routeInfo информация о маршруте  
     */
    private void executeToUpperOne(Doc doc, RouteInfo routeInfo) {
        logger.finest("SendRoute.executeToUpperOne");
        int index = getIndexThis(routeInfo);
        String[] route = routeInfo.getRoute();
        // Index 0 means this org is at the top of the mask, so there is no upper org and nothing
        // is added.
        if (index > 0) {
            String[] result = new String[1];
            result[0] = route[index - 1];
            addRoutes(doc, result);
        }
    }

    /**
     * Рассылка документа всем вышестоящим организациям
     * @param doc документ, к которому добавляются дополнительные маршруты
     * @param routeInfo информация о маршруте  
     */
    private void executeToUpperAll(Doc doc, RouteInfo routeInfo) {
        logger.finest("SendRoute.executeToUpperAll");
        String[] route = routeInfo.getRoute();
        int index = getIndexThis(routeInfo);
        if (index > 0) {
            String[] result = new String[index];
            // Takes entries 0 to index-1, top first: [A,B,C,D] with index 2 gives [A,B].
            System.arraycopy(route, 0, result, 0, result.length);
            addRoutes(doc, result);
        }
    }

    /**
     * Рассылка документа первой организации в маске, если она не текущая
     * @param doc документ, к которому добавляются дополнительные маршруты
     * @param routeInfo информация о маршруте  
     */
    private void executeToUpperFirst(Doc doc, RouteInfo routeInfo) {
        logger.finest("SendRoute.executeToUpperFirst");
        String[] route = routeInfo.getRoute();
        int index = getIndexThis(routeInfo);
        // For [A,B,C], index 2 sends to A only, while index 0 sends nothing because this org is
        // already first.
        if (route.length > 0 && index > 0) {
            String[] result = new String[]{route[0]};
            addRoutes(doc, result);
        }
    }

    /**
     * Рассылка документа непосредственно нижестоящей организации
     * @param doc документ, к которому добавляются дополнительные маршруты
     * @param routeInfo информация о маршруте  
     */
    private void executeToDownOne(Doc doc, RouteInfo routeInfo) {
        logger.finest("SendRoute.executeToDownOne");
        String[] route = routeInfo.getRoute();
        int index = getIndexThis(routeInfo);
        // Requires a next entry: for [A,B,C], index 1 gives C and index 2 gives nothing.
        if (index >= 0 && (index + 1) < route.length) {
            String[] result = new String[1];
            result[0] = route[index + 1];
            addRoutes(doc, result);
        }
    }

    /**
     * Рассылка документа всем нижестоящим организациям
     * @param doc документ, к которому добавляются дополнительные маршруты
     * @param routeInfo информация о маршруте  
     */
    private void executeToDownAll(Doc doc, RouteInfo routeInfo) {
        logger.finest("SendRoute.executeToDownAll");
        String[] route = routeInfo.getRoute();
        int index = getIndexThis(routeInfo);
        // Computed before the index check, and a negative index can make size positive, so the
        // index >= 0 test is needed; for [A,B,C,D] with index 1, size is 2 and [C,D] is copied.
        int size = route.length - index - 1;
        if (index >= 0 && size > 0) {
            String[] result = new String[size];
            System.arraycopy(route, index + 1, result, 0, result.length);
            addRoutes(doc, result);
        }
    }

    /**
     * Рассылка документа последней организации маршрута
     * @param doc документ, к которому добавляются дополнительные маршруты
     * @param routeInfo информация о маршруте  
     */
    private void executeToDownLast(Doc doc, RouteInfo routeInfo) {
        logger.finest("SendRoute.executeToDownLast");
        String[] route = routeInfo.getRoute();
        int index = getIndexThis(routeInfo);
        // The current org must not itself be last: for [A,B,C], index 0 or 1 sends to C and index
        // 2 sends nothing.
        if (route.length > 0 && (index >= 0 && index < route.length - 1)) {
            String[] result = new String[]{route[route.length - 1]};
            addRoutes(doc, result);
        }
    }

    /**
     * Each name is resolved by system name through the session's org manager and must be an
     * ExternalOrg. A result of another type throws ClassCastException, which, unlike SQLException,
     * is not caught and stops the remaining addresses.
     */
    private void addRoutes(Doc doc, String[] route) {
        if (logger.isDebugEnabled()) {
            logger.finest("SendRoute.addRoutes " + Arrays.asList(route));
        }
        for (int i = 0; i < route.length; i++) {
            String address = route[i];
            try {
                // A failed lookup for one address is logged. The remaining
                // addresses are still processed.
                DocDestination destination = new DocDestination((ExternalOrg) Session.getCoreManager().getOrgManager().getOrgBySystemName(address));
                doc.addDestination(destination);
            } catch (SQLException e) {
                logger.severe("SendRoute.addRoutes [" + address + "] error: " + e);
            }
        }
    }
}
