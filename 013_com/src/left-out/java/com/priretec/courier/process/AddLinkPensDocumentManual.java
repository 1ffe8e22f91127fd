/*
 * Lets the user pick a file for each document whose type is configured as the main courier report
 * in pens.xml. The pens.xml file is read from the user's profile folder, or from the global config
 * folder if the user has none. init is called at the start of each list run. It fills the static
 * main-report strings from the entry marked mainType, and an instance map from every other entry.
 * execute then skips documents of any other type and opens a chooser on the Swing event thread for
 * each one that matches.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.ExtensionFileFilter;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;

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

import ru.priretec.core.xml.Dom;

/**
 * execute(Doc) always returns true; the list overload of execute is where the documents are
 * handled.
 */
public class AddLinkPensDocumentManual extends DocListProcess {

	//у него расположение файла конфигурации
	private static final ConfigProp prop = ConfigFactory.getDefaultConfig();
	//название файла
	private static final String	ATTR_FILENAME = "pens.xml";
    /**
     * Path of the user's pens.xml; init falls back to the global file without changing it.
     */
    private static String fileName	= (String) prop.get("ProfileDir") + "/" + prop.get("CurrentUserDir") + "/" + ATTR_FILENAME;
    /**
     * Tag name of the entries that init reads from pens.xml.
     */
    private static final String ATTR_TYPEREPORT = "typeReport";
    //Основной отчет
    private static String	mainReportPens = "";
    //Главный отчет отдаваемый курьеру
    private static String	mainReportCourier = "";
    //имя ссылки у главного отчета
    private static String	nameLinkCourier = "";
	/**
	 * Maps each non-main entry's name attribute to its typeDoc attribute. It is rebuilt empty on
	 * every init. The three static main-report strings are only assigned when a main entry is
	 * found, so they keep values from an earlier run otherwise.
	 */
	private Map<String, String>	typeReport;
  
    
    /**
     * Returns with the map empty when neither file exists or when no typeReport element is
     * present. getElementsByTagName matches typeReport elements at any depth under the root, not
     * only direct children.
     */
    private void init() throws Exception{
        
        typeReport = new HashMap<String,String>();
        File file = new File(fileName);
        
        //если в папке с пользователем нет файла
        if (!file.exists())
        {
            //то берем из конфигурационной папки
            file = new File((String) prop.get("GlobalConfigDir") + "/" + ATTR_FILENAME);
            //если там тоже нет, то выходим
            if (!file.exists())
                return;
        }
        
        Document xdoc = Dom.read(file);
        Element xroot = xdoc.getDocumentElement();

        NodeList listNode = xroot.getElementsByTagName(ATTR_TYPEREPORT);
        if (listNode.getLength() == 0)
            return;

        //проходимся по каждому тэгу typeReport
        for (int i = 0; i < listNode.getLength(); i++) {
            Element xtypeReport = (Element)listNode.item(i);
            
            String typeReportName = xtypeReport.getAttribute("name");
            String typeDocName = xtypeReport.getAttribute("typeDoc");
            // A missing mainType attribute gives an empty string and counts as non-main. If
            // several entries are marked main, the last one read wins.
            boolean isMain = xtypeReport.getAttribute("mainType").equalsIgnoreCase("true");
            String nameLink = xtypeReport.getAttribute("nameLink");
            
            if (isMain){
                mainReportPens = typeReportName;
                mainReportCourier = typeDocName;
                nameLinkCourier = nameLink;
            }
            else
                //добавляем к списку
                typeReport.put(typeReportName, typeDocName);

        }
    }
    
    /**
     * init runs first so that mainReportCourier reflects the current file. For example, if no main
     * entry has ever been read, mainReportCourier is "" and every document is skipped with the
     * console message.
     */
    public List<ProcessResult> execute(IProgressIndicator pi, List docList) throws Exception{
        
        init();

        for (Iterator it = docList.iterator(); it.hasNext();) {
            
            Doc doc = (Doc)it.next();
            
            String docTypeStr = doc.getType().getSystemName();
            
            //Проверка, можно ли добавлять документ
            if (!docTypeStr.equals(mainReportCourier)){
                System.out.println("К данному типу документа нельзя добавить документы !");
                continue;
            }
            
            //Выбираем файл
            SelectFile selector = new SelectFile(pi.getParentComponent(), "");
            // invokeAndWait blocks this thread until the dialog closes on the event dispatch
            // thread, so getFile afterwards sees the choice. It throws an Error if called from the
            // event dispatch thread itself.
            SwingUtilities.invokeAndWait(selector);
            selector.getFile();
        }
        // No result list is built; null is returned after all documents are visited.
        return null;
    }
    
    /**
     * An empty path starts the chooser in the working directory (user.dir). Only one file can be
     * selected, and the "*.*" filter is installed as the default. Returns null when the dialog is
     * cancelled or closed.
     */
    private File chooseFile (Component parent, String path) {
        File currPath = new File(path.length() == 0 ? System.getProperty("user.dir") : path);
        JFileChooser chooser = new AdvancedFileChooser(currPath);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        FileFilter dff = new ExtensionFileFilter(new String[]{"*.*"}, "Отчетность в ПФР");
        chooser.addChoosableFileFilter(dff);
        chooser.setFileFilter(dff);
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return chooser.getSelectedFile();
    }
    
    public boolean execute(Doc doc) throws Exception{
        return true;
    }
    
	/**
	 * Carries the parent and start path into the event thread and brings the chosen file back.
	 * file stays null until run finishes, and also when the user cancels.
	 */
	class SelectFile implements Runnable {
        private File file;
        private Component parent;
        private String path;
        SelectFile(Component _parent, String _path) {
            parent = _parent;
            path = _path;
        }
        public void run() {
            file = chooseFile(parent, path);
        }
        public File getFile() {
            return file;
        }
    }
    
    
	
}
