/*
 * Loads named groups of document-processing procedures from an XML configuration into a static map
 * and runs them over documents. loadProcessGroups must run before getProcessGroup can find
 * anything; each group element becomes a ProcessGroup whose constructor creates its procedure
 * classes by reflection and initialises each from its own XML element. processDoc runs the
 * procedures in configuration order on one document, and processDocList passes the whole list to
 * each procedure in turn.
 */
package com.priretec.courier.proc.process;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Группа процедур для выполнения над списком документов
 */

public class ProcessGroup {

    private static Map groups = new HashMap();

    //------------ Загрузка групп процедур в кэш ------------------

    public static void loadProcessGroups(ConfigProp prop) throws Exception {
        // A relative path such as the default is resolved against the process working directory.
        String fname = prop.getProperty("ProcessGroup.ConfigFileName", "config/process.xml");
        Document xdoc = DOMTools.createDocument(false, new File(fname));
        Element xroot = xdoc.getDocumentElement();
        // DOM getAttribute returns an empty string when the attribute is absent, and that empty
        // value then counts as "no package" in the constructor's fallbacks.
        String pkg = xroot.getAttribute("package");
        NodeList nlist = xroot.getElementsByTagName("group");
        for (int i = 0; i < nlist.getLength(); i++) {
            ProcessGroup pg = new ProcessGroup((Element) nlist.item(i), pkg);
            // A later group with the same name replaces an earlier one, and calling this method
            // again keeps groups from earlier loads that are not redefined.
            groups.put(pg.getSystemName(), pg);
        }
    }

    public static ProcessGroup getProcessGroup(String name) throws Exception {
        ProcessGroup pg = (ProcessGroup) groups.get(name);
        if (pg != null) return pg;
        else throw new UnknownProcessGroupException("Неизвестная группа обработки документов: " + name);
    }

    //------------ Экземпляр группы процедур обработки ------------------

    private String name;
    private List procs = new ArrayList();

    /**
     * The package comes from the proc element, else the group, else the root; for example package
     * "a.b" and proc="Fill" give class "a.b.Fill".
     */
    ProcessGroup(Element xnode, String defpkg) throws Exception {
        name = xnode.getAttribute("name");
        String pkg = xnode.getAttribute("package");
        if (pkg.length() == 0)
            pkg = defpkg;
        NodeList nlist = xnode.getElementsByTagName("proc");
        for (int i = 0; i < nlist.getLength(); i++) {
            Element xproc = (Element) nlist.item(i);
            String p = xproc.getAttribute("package");
            if (p.length() == 0)
                p = pkg;
            String className = new StringBuffer(p).append(".").append(xproc.getAttribute("proc")).toString();
            try {
                // The class needs an accessible no-argument constructor; a ClassCastException or
                // an exception from init is not caught here and aborts the whole load.
                IProcessProc proc = (IProcessProc) Class.forName(className).newInstance();
                proc.init(xproc);
                procs.add(proc);
            }
            catch (InstantiationException e) {
                // A failing class is logged and skipped, so the group keeps the procedures that
                // did load.
                Msg.message(Msg.ALERT, new StringBuffer("Ошибка получения экземпляра класса ").append(className).toString());
                Msg.logStackTrace(e);
            } catch (IllegalAccessException e) {
                Msg.message(Msg.ALERT, new StringBuffer("Не хватает прав на получение экземпляра класса ").append(className).toString());
                Msg.logStackTrace(e);
            } catch (ClassNotFoundException e) {
                Msg.message(Msg.ALERT, new StringBuffer("Класс ").append(className).append(" не найден!").toString());
            }
        }
    }

    public String getSystemName() {
        return name;
    }

    /**
     * Обработать документ в соответствии с группой процедур
     */
    public void processDoc(Doc doc) throws Exception {
        // An exception from any procedure stops the remaining procedures for this document.
        Iterator i = procs.iterator();
        while (i.hasNext()) {
            IProcessProc p = (IProcessProc) i.next();
            if (p.isApplicable(doc.getType()))
                p.processDoc(doc);
        }
    }

    /**
     * Every procedure gets the same docList; those built on AbstractProcessProc remove failed
     * documents from it, so later procedures skip them.
     */
    public void processDocList(List docList, List results, IProgressIndicator indicator) throws Exception {
        Iterator it = procs.iterator();
        while (it.hasNext()) {
            IProcessProc proc = (IProcessProc) it.next();
            proc.processDocList(docList, results, indicator);
        }
    }
}
