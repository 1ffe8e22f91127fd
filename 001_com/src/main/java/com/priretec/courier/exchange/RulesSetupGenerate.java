/*
 * Writes every rule attached to the folders of the current organisation into rulesSetup.xml under
 * the configured path. importDoc walks the folder tree starting from the root folder's subfolders.
 * scanFolders turns each rule into one Add entry holding the organisation name, an access context
 * listing users or groups, and a rule context built by reflection from the rule's own fields. The
 * whole Rules tree is kept in memory and saved once, in Windows-1251, at the end.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.admin.rule.RuleAdmin;
import com.priretec.courier.app.Session;
import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.RootFolder;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.exchange.xml.Add;
import com.priretec.courier.exchange.xml.Context;
import com.priretec.courier.exchange.xml.Param;
import com.priretec.courier.exchange.xml.Rulecontext;
import com.priretec.courier.exchange.xml.Rules;
import com.priretec.courier.rule.Route;
import com.priretec.courier.rule.RuleType;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.EDBException;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.w3c.dom.Element;

/**
 * RulesSetupGenerate - класс позволяет по папкам текущей организации
 * сформировать список всех правил, заданных в них
 *
 */
public class RulesSetupGenerate implements IImport {

    /** путь для экспорта файла */
    protected String path;
    protected IProgressIndicator ip;

    public RulesSetupGenerate() {
    }

    public void init(Element elem) throws Exception {
        path = elem.getAttribute("path");
    }

    public int importDoc(IProgressIndicator ip) throws Exception {
        this.ip = ip;

        // Any earlier export under this fixed name is deleted before the new one is written.
        File file = new File(path, "rulesSetup.xml");
        if(file.exists())
            file.delete();

        RootFolder rootFolder = Session.getSession().getCurrentOrg().getRootFolder();
        List<IFolder> folders = rootFolder.getSubFolders();

        Rules rules = new Rules();
        scanFolders(folders, rules);

        XMLPersistence.save(rules, file.getAbsolutePath(), "Windows-1251");
        return 1;
    }

    /**
     * The walk is depth first: a folder's subfolders are scanned before its own rules, so nested
     * rules appear in the output ahead of their parent's rules. Each entry is cast to Folder.
     */
    private void scanFolders(List<IFolder> folderList, Rules rules) throws EDBException, IllegalAccessException{
        for(IFolder folder: folderList){
            if(!((Folder)folder).getSubFolders().isEmpty())
                scanFolders(((Folder)folder).getSubFolders(), rules);
            List<RuleType> ruleList = Session.getCommonManager().getRuleManager().getRuleListByFolder((Folder)folder);

            for(RuleType rule: ruleList){
                Add add = new Add();
                rules.getAdd().add(add);
                add.setOrgName(Session.getSession().getCurrentOrg().getSystemName());

                //списки пользователей или групп с правами на правило
                RuleAdmin ruleAdmin = new RuleAdmin(rule);
                List<UserGroup> accessList = ruleAdmin.getAccess();

                Context accessContext = new Context();
                List<Param> accessParams = accessContext.getParams();
                // Each user or group with access to the rule becomes a routeAccess param. An empty
                // access list still adds an empty context.
                for(UserGroup userOrGroup: accessList){
                    accessParams.add(new Param("routeAccess", userOrGroup.getName()));
                }
                add.getAccesscontext().add(accessContext);

                Rulecontext ruleContext = new Rulecontext();
                add.getRulecontext().add(ruleContext);

                // getDeclaredFields reads only the fields declared by the rule's own class, not
                // inherited ones, and fields holding null are left out.
                Field[] fields = rule.getClass().getDeclaredFields();
                for(Field field: fields){
                    field.setAccessible(true);
                    Object obj =  field.get(rule);
                    if(obj != null){
                        // All routes of one rule share a single route context, so their non-null
                        // fields follow one another there as name and value params.
                        if("routes".equals(field.getName())){
                            Context context = new Context();
                            ruleContext.getRoutecontext().add(context);
                            List<Route> routes = (List<Route>)obj;
                            for(Route route: routes){
                                Field[] routeFields = route.getClass().getDeclaredFields();
                                for(Field routeField: routeFields){
                                    routeField.setAccessible(true);
                                    Object routeObj = routeField.get(route);
                                    if(routeObj != null){
                                        Param param = new Param();
                                        context.addParam(param);
                                        param.setName(routeField.getName());
                                        param.setValue(routeObj);
                                    }
                                }
                            }
                        }else{
                            Param param = new Param();
                            ruleContext.addParam(param);
                            String paramName = field.getName();
                            param.setName(paramName);
                            // These two fields hold folders, and they are written as full paths
                            // rather than in their own string form.
                            if ("folderBefore".equals(paramName) || "stateAfter".equals(paramName)) {
                                String folderName = getFullFolderName((Folder)obj, obj.toString());
                                param.setValue(folderName);
                            }else{
                                param.setValue(obj);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Метод позволяет получить полное название папки (со всеми вложенными папками)
     *
     */
    private String getFullFolderName(Folder folder, String folderPath){
        // Each ancestor's name is added in front with a backslash until the parent is missing or
        // is of the root type. For B inside A inside the root, the call with B and "B" recurses
        // with A and "A\B", then stops and returns "A\B".
        IFolder parentFolder = folder.getParentFolder();
        if(parentFolder == null || ((Folder)parentFolder).getType().getSystemName().equals("Root"))
            return folderPath;
        else
            return getFullFolderName((Folder)parentFolder, parentFolder.toString() + "\\" + folderPath);
    }

}
