/*
 * Loads a saved list of search conditions that the user picks and hands it to the condition list
 * access object. execute gets a file from getFile, which lists the .search files in the access
 * object's directory in a selection dialog, then parses that file as XML. A file whose root is
 * searchConditions is read by the DOM transformer. Any other root is read as an older Filter:
 * readFilter flattens its comparator chain and buildConditions groups it into one condition per
 * method name. The file name without its extension becomes the filter name, the list is set as
 * data, and exceptions raised while reading are shown in an error box.
 */
package com.priretec.courier.search.tools;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.filter.Filter;
import com.priretec.courier.filter.IBoolOperation;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.filter.IFilter;
import com.priretec.courier.search.search.ConditionFactory;
import com.priretec.courier.search.search.DomSearchConditionListTransformer;
import com.priretec.courier.search.search.IConditionListAccess;
import com.priretec.courier.search.search.SearchCondition;
import com.priretec.courier.search.search.SearchField;
import com.priretec.courier.search.search.SearchFieldFactory;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.xml.DOMTools;

import java.awt.Window;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OpenHandler extends Handler {
    
    /**
     * Extension that marks a saved condition list. It is used both to list candidate files and to
     * cut the chosen name.
     */
    public static String SEARCH_EXT = ".search"; //$NON-NLS-1$
    
    /**
     * Key prefix under which the selection dialog keeps its state in the state holder. The ".Size"
     * property shows whether that state was saved before.
     */
    public static String GET_FILTER_NAME_DLG_ID = "GetFilterDlg"; //$NON-NLS-1$
    
    /**
     * The same object that was passed to the superclass, used here through the condition-list
     * interface for the directory, the window, the document types and the loaded data.
     */
    private IConditionListAccess conditionListAccess;
    
    public OpenHandler(IConditionListAccess acc) {
        super(acc);
        conditionListAccess = acc;
    }

    public void execute() {
        File selectedFile = getFile();
        if (selectedFile != null) {
            try {
                Document xDocument = DOMTools.createDocument(false, selectedFile);
                List<SearchCondition> conditionsList;
                if (isInOldFormat(xDocument)) {
                    Filter f = new Filter(selectedFile);
                    List<IComparator> cList = readFilter(f);
                    if (cList == null) {
                        return;
                    }
                    conditionsList = buildConditions(cList);
                } else {
                    conditionsList = loadInNewFormat(xDocument);
                }
                // The name is cut at the first occurrence of the extension, so "weekly.search"
                // gives "weekly" and "a.search.x.search" gives "a".
                conditionListAccess.setFilterName(selectedFile.getName().substring(0, selectedFile.getName().indexOf(SEARCH_EXT)));
                conditionListAccess.setData(conditionsList);
            } catch (Exception exc) {
                MsgBox.showErrorMessage(conditionListAccess.getParentWindow(), "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0435 \u0441\u043f\u0438\u0441\u043a\u0430 \u0443\u0441\u043b\u043e\u0432\u0438\u0439:", exc); //$NON-NLS-1$
            }
        }
    }
    
    private boolean isInOldFormat(Document xDocument) throws Exception {
        Element xRoot = xDocument.getDocumentElement();
        String tagName = xRoot.getTagName();
        // Only the root tag decides the format. Any root other than searchConditions goes to the
        // old Filter reader.
        boolean result = !"searchConditions".equals(tagName); //$NON-NLS-1$
        return result;
    }
    
    private List<SearchCondition> loadInNewFormat(Document xDocument) throws Exception {
        DomSearchConditionListTransformer transformer = DomSearchConditionListTransformer.getInstance();
        return transformer.transformToList(xDocument);
    }
    
    private File getFile() {
        File fileDirectory = new File(conditionListAccess.getPath());
        // The directory must already exist, because nothing is created here, unlike
        // SaveHandler.execute.
        if ((fileDirectory.exists()) && (fileDirectory.isDirectory())) {
            File[] filesList = fileDirectory.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    String name = file.getName();
                    return name.endsWith(SEARCH_EXT);
                }
            });
            // With no matching files the user gets a message and null is returned, so execute
            // leaves the current data alone.
            if (filesList.length == 0) {
                JOptionPane.showMessageDialog(conditionListAccess.getParentWindow(), "\u041d\u0435\u0442 \u043f\u043e\u0434\u0445\u043e\u0434\u044f\u0449\u0438\u0445 \u0441\u043f\u0438\u0441\u043a\u043e\u0432 \u0443\u0441\u043b\u043e\u0432\u0438\u0439", "\u041e\u0448\u0438\u0431\u043a\u0430", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
                return null;
            }

            Window parent = UITools.getComponentOwner(conditionListAccess.getParentWindow());
            GetFilterFileDlg dlg = new GetFilterFileDlg(parent, filesList, HelpManager.getHelpBroker("HelpSet")); //$NON-NLS-1$
            
            // A non-empty saved size means the dialog was shown before, so its stored state is
            // restored. Otherwise the dialog is packed and placed relative to the parent.
            String id = acc.getStateHolder().getProperty(GET_FILTER_NAME_DLG_ID+".Size"); //$NON-NLS-1$
            if ((id != null) && (!id.equals(""))) { //$NON-NLS-1$
                dlg.restoreState(acc.getStateHolder(), GET_FILTER_NAME_DLG_ID);
            } else {
                dlg.pack();
                dlg.setLocationRelativeTo(parent);	
            }
            dlg.setVisible(true);
            // State is saved whichever button closed the dialog, so a cancelled dialog still keeps
            // its size for the next open.
            dlg.saveState(acc.getStateHolder(), GET_FILTER_NAME_DLG_ID);
            
            // Any status other than RET_OK cancels the load.
            if (dlg.getReturnStatus() != OKCancelDlg.RET_OK){
                return null;
            }
            return dlg.getSelectedFilter();
        } else {
            JOptionPane.showMessageDialog(conditionListAccess.getParentWindow(), "\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u0441 \u0443\u0441\u043b\u043e\u0432\u0438\u044f\u043c\u0438 \u043f\u043e\u0438\u0441\u043a\u0430 \u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442", "\u041e\u0448\u0438\u0431\u043a\u0430", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        return null;
    }

    /**
     * Walks the left chain of a clone of the filter and collects one comparator per node. It stops
     * at the first left operation with code TRUE or when there is no left subfilter.
     */
    private List<IComparator> readFilter(Filter filter) throws Exception {
        if (filter == null) {
            return null;
        }
        List<IComparator> list = new ArrayList<IComparator>(5);
        IFilter f = (IFilter)filter.clone();
        while (true) {
            IComparator c = f.getComparator();
            // The comparator is added before the operation is checked, so the node whose left
            // operation is TRUE still adds its comparator. A chain of three nodes ending in TRUE
            // gives three comparators.
            list.add(c);
            IBoolOperation oper = f.getOperation(true);
            int code = oper.getOpCode();
            if (code == IBoolOperation.TRUE) {
                break;
            }
            f = f.getFilter(true);
            if (f == null) {
                break;
            }
        }
        return list;
    }
    
    private List<SearchCondition> buildConditions(List<IComparator> compList) {
        // Maps each comparator method name to the condition created for it, so comparators that
        // share a method collect under one condition. retList keeps the conditions in order of
        // first appearance.
        Map<String, SearchCondition> hashtable = new Hashtable<String, SearchCondition>(5);
        List<SearchCondition> retList = new ArrayList<SearchCondition>(3);
        SearchCondition cond;
        for (IComparator comparator : compList) {
            String methodName = comparator.getMethod();
            // Comparators with method AllDocuments are skipped and create no condition.
            if (methodName.equals("AllDocuments")) { //$NON-NLS-1$
                continue;
            }
            cond = hashtable.get(methodName);
            if (cond == null) {
                List<DocType> vTypes = conditionListAccess.getDocTypes();
                SearchFieldFactory searchFieldFactory = SearchFieldFactory.getInstance();
				// The field is looked up on the first document type only. The factory's return
				// type for that field then decides which kind of condition is created.
				SearchField field = searchFieldFactory.getField(vTypes
                        .get(0), methodName);
				String fieldTypeName = searchFieldFactory.getReturnType(field);
                cond = new ConditionFactory().createSearchCondition(field, fieldTypeName);
                // When the factory returns null, nothing is cached, so every later comparator with
                // that method repeats the lookup and is dropped too.
                if (cond != null) {
                    hashtable.put(methodName, cond);
                    retList.add(cond);
                }
            }
            if (cond != null) {
                // The comparator goes into the list that the condition returns. For example, two
                // comparators with method X and one with Y give two conditions, holding two
                // comparators and one.
                List<IComparator> cList = cond.getComparatorList();
                cList.add(comparator);
            }
        }
        return retList;
    }

}
