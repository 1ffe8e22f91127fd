/*
 * Lets the user attach pension-fund replies by hand to selected documents. init reads a
 * report-type XML file from the user's profile directory, falling back to the global config
 * directory, and fills per-type mappings plus the static fields for the main report type. execute
 * calls init on each run, skips documents whose type differs from the main courier type, and for
 * each remaining document opens a file chooser on the Swing event thread.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.ExtensionFileFilter;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigProp;
import com.priretec.util.xml.DOMTools;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Добавление связей ответов от пенсионного фонда в ручную
 */
public class AddLinkPensDocumentManual extends DocListProcess {

    private static final ConfigProp prop = ConfigProp.getDefaultConfig();
    /**
     * Имя файла отчетов по пенсионному фонду
     */
    private static final String ATTR_FILENAME = "pens.xml";
    /**
     * The path is built once, when the class loads, from the profile directory and the current
     * user directory.
     */
    private static String fileName = prop.get("ProfileDir")+"/" + prop.get("CurrentUserDir") + "/" + ATTR_FILENAME;

    private static final String ATTR_TYPEREPORT = "typeReport";
    /**
     * These are static and are only overwritten by a main entry, so values from an earlier init
     * call remain when a later file has none.
     */
    private static String mainReportPens = "";
    private static String mainReportCourier = "";
    private static String nameLinkCourier = "";

    private Map typeReport;

    /**
     * Чтение файла отчетов для пфр
     */
    private void init() throws Exception {

        // The mapping is rebuilt on every init call, so entries from a previous run do not carry
        // over.
        typeReport = new HashMap();

        File file = new File(fileName);
        if (!file.exists()) {
            // Попытка прочитать из глобального файла
            file = new File(prop.get("GlobalConfigDir") + "/" + ATTR_FILENAME);
            if (!file.exists()) {
                return;
            }
        }

        Document xdoc = DOMTools.createDocument(false, file);
        Element xroot = xdoc.getDocumentElement();

        NodeList listNode = xroot.getElementsByTagName(ATTR_TYPEREPORT);
        if (listNode.getLength() == 0) {
            return;
        }

        for (int i = 0; i < listNode.getLength(); i++) {
            Element xtypeReport = (Element) listNode.item(i);
            String typeReportName = xtypeReport.getAttribute("name");
            String typeDocName = xtypeReport.getAttribute("typeDoc");
            // A missing mainType attribute reads as an empty string and therefore counts as not
            // main; the comparison ignores case.
            boolean isMain = xtypeReport.getAttribute("mainType")
                    .equalsIgnoreCase("true");
            String nameLink = xtypeReport.getAttribute("nameLink");

            // With several main entries, the last one read wins.
            if (isMain) {
                mainReportPens = typeReportName;
                mainReportCourier = typeDocName;
                nameLinkCourier = nameLink;
            } else {
                typeReport.put(typeReportName, typeDocName);
            }
        }
    }
    
    public List execute(IProgressIndicator pi, List docList) throws Exception {
        init();

        Iterator it = docList.iterator();
        while (it.hasNext()) {
            Doc doc = (Doc) it.next();
            String docTypeStr = doc.getType().getSystemName();
            
            
            if(!docTypeStr.equals(mainReportCourier)) {
                System.out.println("К данному типу документа нельзя добавить документы !");
                continue;
            }
            
            SelectFile selector = new SelectFile(pi.getParentComponent(), "");
            // invokeAndWait shows the dialog on the event dispatch thread and blocks this thread
            // until it closes, so execute must not itself run on the event dispatch thread.
            SwingUtilities.invokeAndWait(selector);
            selector.getFile();
            
        }

        return null;
    }


    /**
     * Holds the chosen file so the worker thread can read it after invokeAndWait returns.
     */
    class SelectFile implements Runnable {

        private File file;
        private Component parent;
        private String path;

        SelectFile(Component parent, String path) {
            this.parent = parent;
            this.path = path;
        }

        public void run() {
            file = chooseFile(parent, path);
        }

        public File getFile() {
            return file;
        }
    }

    private File chooseFile(Component parent, String path) {

        File currPath = new File(path.length() == 0 ? System.getProperty("user.dir") : path);
        File retValue = null;

        final JFileChooser chooser = new AdvancedFileChooser(currPath);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);

        FileFilter dff = new ExtensionFileFilter(
                new String[] {"*.*"}, "Отчетноксть в ПФР");
        chooser.addChoosableFileFilter(dff);
        chooser.setFileFilter(dff);

        // Cancelling or closing the dialog returns null.
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return retValue;
        }

        retValue = chooser.getSelectedFile();

        return retValue;
    }

    /**
     * The per-document hook accepts every document without checks.
     */
    @Override
    public boolean execute(Doc doc) throws Exception {
        return true;
    }
}
