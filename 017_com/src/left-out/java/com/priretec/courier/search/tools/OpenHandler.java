/*
 * Loads a saved list of search conditions that the user picks and hands it to the condition-list
 * access object. execute asks getFile for a file through a dialog that lists the '.search' files
 * in acc's path, then parses the file as XML and chooses a reader by its root tag. Files whose
 * root is searchConditions go through DomSearchConditionListTransformer. Other files are reread
 * through Filter, flattened by readFilter into comparators and grouped by buildConditions into one
 * SearchCondition per comparator method. The file name, cut at the extension, becomes the filter
 * name before the list is passed to setData, and a failure while reading is shown in an error box.
 */
package com.priretec.courier.search.tools;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.filter.Filter;
import com.priretec.courier.filter.IBoolOperation;
import com.priretec.courier.filter.IComparator;
import com.priretec.courier.filter.IFilter;
import com.priretec.courier.search.search.DomSearchConditionListTransformer;
import com.priretec.courier.search.search.IConditionListAccess;
import com.priretec.courier.search.search.SearchCondition;
import com.priretec.courier.search.search.SearchField;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.xml.DOMTools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OpenHandler extends Handler {
    /**
     * Used both to pick files in getFile and to cut the filter name in execute.
     */
    public static String SEARCH_EXT = ".search";
    /**
     * Prefix for the dialog's saved state keys; getFile checks its '.Size' property to choose
     * between restoring the dialog and centering it.
     */
    public static String GET_FILTER_NAME_DLG_ID = "GetFilterDlg";
    /**
     * Supplies the directory, parent window, state holder and document types, and receives the
     * loaded name and conditions.
     */
    private IConditionListAccess acc;

    /**
     * Creates a new instance of OpenHandler
     */
    public OpenHandler(IConditionListAccess _acc) {
        acc = _acc;
    }

    public void execute() {
        File selectedFile = getFile();
        if (selectedFile != null) {
            try {
                Document xDocument = DOMTools.createDocument(false, selectedFile);
                List conditionsList;
                // Any root tag other than searchConditions sends the file through the Filter path.
                if (isInOldFormat(xDocument)) {
//ввод условий осуществлялся путем использования старой версии класса Filter
                    Filter f = new Filter(selectedFile);
                    List cList = readFilter(f);
                    // readFilter gives null only for a null filter; in that case acc keeps its
                    // current name and data.
                    if (cList == null)
                        return;
                    conditionsList = buildConditions(cList);
                } else {
                    conditionsList = loadInNewFormat(xDocument);
                }

                // Cuts the name at the first occurrence of the extension, so 'weekly.search' gives
                // 'weekly'.
                acc.setFilterName(selectedFile.getName().substring(0, selectedFile.getName().indexOf(SEARCH_EXT)));
                acc.setData(conditionsList);
            } catch (Exception exc) {
                MsgBox.showErrorMessage(acc.getParentWindow(), "Ошибка при загрузке списка условий:", exc);
            }
        }
    }

    private boolean isInOldFormat(Document xDocument) throws Exception {
        Element xRoot = xDocument.getDocumentElement();
        String tagName = xRoot.getTagName();
        boolean result = !"searchConditions".equals(tagName);
        return result;
    }

    private List loadInNewFormat(Document xDocument) throws Exception {
        DomSearchConditionListTransformer transformer = DomSearchConditionListTransformer.getInstance();
        List result = transformer.transformToList(xDocument);
        return result;
    }

    private File getFile() {
        File fileDirectory = new File(acc.getPath());
        if (fileDirectory.exists() && fileDirectory.isDirectory()) {
            File[] filesList = fileDirectory.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    String s = file.getName();

                    return s.endsWith(SEARCH_EXT);
                }
            });
            // With no matching files the method shows a message and returns null without opening
            // the dialog.
            if (filesList.length == 0) {
                JOptionPane.showMessageDialog(acc.getParentWindow(), "Нет подходящих списков условий", "Ошибка", JOptionPane.ERROR_MESSAGE);
                return null;
            }
            Window parent = UITools.getComponentOwner(acc.getParentWindow());
            // The dialog is owned by the top-level owner of the parent window; an owner that is a
            // Dialog keeps it a child of that dialog, and any other owner is cast to Frame.
            GetFilterFileDlg dlg = parent instanceof Dialog ? new GetFilterFileDlg((Dialog)parent,filesList) : new GetFilterFileDlg((Frame)parent,filesList);

            // A stored size means the dialog was shown before, so its saved state is restored
            // instead of packing and centering it.
            String id = acc.getStateHolder().getProperty(new StringBuffer().append(GET_FILTER_NAME_DLG_ID).append(".Size").toString());
            if ((id == null) || id.equals(""))
            {
              dlg.pack();
              dlg.setLocationRelativeTo(parent);
            }
            else {
              dlg.restoreState(acc.getStateHolder(), GET_FILTER_NAME_DLG_ID);
            }

            dlg.setVisible(true);
            // State is saved whichever button closed the dialog, so the next call restores this
            // size and position.
            dlg.saveState(acc.getStateHolder(), GET_FILTER_NAME_DLG_ID);

            // 1 - dialog closed with OK
            if (dlg.getReturnStatus() != 1)
                return null;
            return dlg.getSelectedFilter();
        } else {

            JOptionPane.showMessageDialog(acc.getParentWindow(), "Каталог с условиями поиска не существует", "Ошибка", JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    /**
     * Flattens a linked Filter chain into a list of comparators, working on a clone of the
     * argument. Each link's comparator is added first, then getFilter(true) is followed until a
     * link's operation code is 1 or there is no next link, so the last comparator is always
     * included.
     */
    private List readFilter(Filter filter) throws Exception {

        if (filter == null) {
            return null;
        }

        List list = new ArrayList();
        IFilter f = (IFilter) filter.clone();
        do {
            IComparator c = f.getComparator();

            list.add(c);
            IBoolOperation oper = f.getOperation(true);
            int code = oper.getOpCode();

            if (code == 1) {
// ввод поискового предиката закончен
                break;
            } else {
                f = f.getFilter(true);
            }
        } while (f != null);
        return list;

    }

    /**
     * Groups comparators into SearchCondition objects keyed by getMethod(), one per method in
     * order of first appearance; for methods A, B, A the result holds two conditions, A with two
     * comparators and B with one. 'AllDocuments' comparators are dropped. The field comes from the
     * first of acc's document types, so that list must not be empty. A method with no such field
     * is skipped, and because it never enters the table it is looked up again for each later
     * comparator with that method.
     */
    private List buildConditions(List compList) { //сбор предикатов для каждого поля

// предикаты для одного поля объединяются в логически связанную группу
        Hashtable hashtable = new Hashtable();
        List retList = new ArrayList();

        Iterator it = compList.iterator();
        while (it.hasNext()) {
            IComparator c = (IComparator) it.next();
            String s = c.getMethod();
            if (s.equals("AllDocuments")) {
                continue;
            }
            SearchCondition cond = (SearchCondition)hashtable.get(s);
            if (cond == null) {
                List vTypes = acc.getDocTypes();
                cond = new SearchCondition(vTypes);
                SearchField field = SearchField.getField((DocType) vTypes.get(0),s);
                if (field == null)
                    continue;
                cond.setField(field);
                hashtable.put(s, cond);
                cond.setUsed(true);
                retList.add(cond);
            }
            List cList = cond.getComparatorList();
            cList.add(c);
        }
        return retList;

    }


}
