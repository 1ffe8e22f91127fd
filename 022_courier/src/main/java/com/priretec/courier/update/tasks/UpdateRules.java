/*
 * Reads an XML settings file from the project's upgrade.dir and saves operations (RuleType beans
 * with their routes) for local organisations. Each "add" element applies to the organisation named
 * by its orgName attribute, or to every local organisation when the attribute is empty. For each
 * organisation the rules are rebuilt from XML, the user groups from its access context are
 * resolved, and each rule is saved through a RuleAdmin carrying that access list. The org field is
 * shared state: processOrg sets it before parsing, because getArgument resolves Folder properties
 * against that organisation's root folder.
 */
package com.priretec.courier.update.tasks;

import com.priretec.courier.admin.rule.RuleAdmin;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.rule.Route;
import com.priretec.courier.rule.RouteScript;
import com.priretec.courier.rule.RouteType;
import com.priretec.courier.rule.RuleTitle;
import com.priretec.courier.rule.RuleType;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.util.xml.DOMTools;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateRules extends BeanUpdateTask {

	public static final String TAG_RULE_CONTEXT = "rulecontext";

    public static final String TAG_ROUTE_CONTEXT = "routecontext";

    public static final String TAG_ACCESS_CONTEXT = "accesscontext";

    public static final String ATTR_SCRIPT = "script";
    
    /**
     * Set by processOrg for the organisation being processed; read only by getArgument.
     */
    private LocalOrg org;
    
    public void transactionExecute() throws Exception {
    	
        File configFile = new File(project.getProperty("upgrade.dir"), this.configFileName);
        log("Конфигурационный файл: "+ configFile);

        if (!configFile.exists()) throw new UpdateException("Не удалось найти файл настроек - " + configFile);
        Document xdoc = DOMTools.createDocument(false, configFile);
        Element xroot = xdoc.getDocumentElement();
        NodeList list = xroot.getElementsByTagName("add");
        if (list.getLength() == 0) throw new UpdateException("Нет настроек!");

        for (int i = 0; i < list.getLength(); i++){
        	Element el = (Element)list.item(i);
            String orgName = el.getAttribute("orgName");
            log("Обработка организации " + orgName);
            
            // DOM getAttribute returns an empty string for a missing attribute, so an absent
            // orgName selects all local organisations.
            if (orgName == null || orgName.length() == 0){
            	List<LocalOrg> orgList = Session.getCoreManager().getOrgManager().getLocalOrgList();
            	for(Iterator<LocalOrg> it = orgList.iterator(); it.hasNext();){
            		processOrg(el, it.next());
            	}
            }else{
            	LocalOrg localOrg = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(orgName);
            	// A name with no organisation aborts the whole update, including any "add"
            	// elements after this one.
            	if (localOrg == null){
            		throw new UpdateException("Нет организации с системным именем: " + orgName + "!");
            	}
            	processOrg(el, localOrg);
            }
        }
    }
    private void processOrg(Element xRoot, LocalOrg localOrg) throws Exception{
    	// Must precede getRules, since parsing the rule parameters calls getArgument, which reads
    	// org.
    	org = localOrg;
    	List<UserGroup> accessList = getAccess(xRoot);
    	log("Список групп пользователей: " +  accessList);
    	
        // Rules are parsed again for each organisation rather than shared, so Folder parameters
        // resolve against each organisation in turn.
        List<RuleType> rules = getRules(xRoot);
        log("Список операций: " + rules);
        for(Iterator<RuleType> it = rules.iterator(); it.hasNext();){
        	RuleType rule = it.next();
            log("Обработка операции: " + rule);

        	RuleAdmin ruleAdmin = new RuleAdmin(rule);
        	ruleAdmin.setAccess(accessList);
        	ruleAdmin.save();
           	log("Сохранили операцию: " + rule);
        }
    }
    private Route getRoute(Element routeContext) throws Exception{
        Route route = new Route();
        loadBean(route, routeContext);
        return route;
    }
    private List<Route> getRoutes(Element xRule) throws Exception{
        NodeList xList = xRule.getElementsByTagName(TAG_ROUTE_CONTEXT);
        int count = xList.getLength();

        List<Route> routes = new ArrayList<Route>();
        for (int i = 0; i < count; i++) routes.add(getRoute((Element)xList.item(i)));
        return routes;
    }
    private RuleType getRule(Element xRule) throws Exception{
        RuleType rule = new RuleType();
        loadBean(rule, xRule);
        rule.setRoutes(getRoutes(xRule));
        return rule;
    }
    private List<RuleType> getRules(Element xRoot) throws Exception{
        NodeList xList = xRoot.getElementsByTagName(TAG_RULE_CONTEXT);
        int count = xList.getLength();

        List<RuleType> rules = new ArrayList<RuleType>();
        for (int i = 0; i < count; i++) rules.add(getRule((Element)xList.item(i)));
        return rules;
    }
    /**
     * Only the first accesscontext element is read; each of its param elements names a group by
     * its value attribute. Names whose lookup returns null are skipped, and the result is empty
     * when there is no access context.
     */
    private List<UserGroup> getAccess(Element xRoot) throws Exception{
        NodeList xList = xRoot.getElementsByTagName(TAG_ACCESS_CONTEXT);

        List<UserGroup> userGroups = new ArrayList<UserGroup>();
        if (xList.getLength() > 0){
            xList = ((Element)xList.item(0)).getElementsByTagName("param");
            int count = xList.getLength();

            for (int i = 0; i < count; i++) {
                String name = ((Element)xList.item(i)).getAttribute("value");
                UserGroup ug = Session.getCoreManager().getUserGroupManager().getUserGroupByName(name);
                if (ug != null) userGroups.add(ug);
            }
        }
        return userGroups;
    }
	/**
	 * Turns a param's text into the domain object the property's setter expects, chosen by the
	 * property type. An empty string for a Folder, DocType or DocState yields a null argument,
	 * while RuleTitle and RouteType are looked up by name even when empty. Other types fall back
	 * to the inherited conversion.
	 */
	protected Object[] getArgument(PropertyDescriptor propDesc, String propValue) throws Exception {
		Class<?> cls = propDesc.getPropertyType();
		Object obj = null;
		if (cls.equals(Folder.class)){
			// Looks the folder up beneath the root folder of the organisation currently held in
			// org.
			if (propValue.length() != 0) obj = org.getRootFolder().getSubFolder(propValue);
		}else
		if (cls.equals(DocType.class)){
			if (propValue.length() != 0) obj = Session.getCoreManager().getDocTypeManager().getDocTypeBySystemName(propValue);
		}else
		if (cls.equals(DocState.class)){
			if (propValue.length() != 0) obj = Session.getCoreManager().getStateManager().getDocStateBySystemName(propValue);
		}else
		if (cls.equals(RuleTitle.class)){
			obj = Session.getCommonManager().getRuleManager().getRuleTitleByName(propValue);
		}else
		if (cls.equals(RouteScript.class)){
			obj = new RouteScript(propValue);
        }else
        if(cls.equals(RouteType.class)){
            obj = Session.getCommonManager().getRuleManager().getRouteTypeByName(propValue);
        }else
			return super.getArgument(propDesc, propValue);
		
		// Wrapped as a one-element array, the single argument for the property's setter.
		return new Object[] { obj };
	}
	private void loadBean(Object bean, Element xRoot) throws Exception {
		processBean(bean, xRoot.getElementsByTagName("param"));
	}

}
