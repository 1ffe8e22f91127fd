/*
 * Fills document fields from a record the user picks in a search dialog over one named dictionary
 * table. init reads the table name and two mappings from XML, and it must run before invoke. The
 * search mapping turns the current document into default search values for the dialog, and the
 * fill mapping copies the chosen record back into the document. If the user does not confirm, or
 * the dialog cannot be built, the document is left unchanged and the exception is shown in an
 * error box.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.stdproc.util.mapping.DocDictionaryMapping;
import com.priretec.courier.stdproc.util.mapping.parser.MappingParser;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.DictSelectDlg;
import com.priretec.dictionary.view.SelectPath;
import com.priretec.dictionary.view.Selection;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.xml.XMLTools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

public class FillFromSearchableDictionary extends AbstractEditProc {

    private static final String DESCRIPTION = "Заполнение полей документа из связанного справочника с показом окна поиска записей в справочнике";
    
    private DocDictionaryMapping searchMapping;
    private DocDictionaryMapping fillMapping;
    private String dictionaryName;
    
    /**
     * Attribute of the configuration element that holds the dictionary table name.
     */
    private static final String DICTIONARY_ATTRIBUTE = "dictionary";

    public FillFromSearchableDictionary()
    {
        super("Заполнение полей документа из связанного справочника с показом окна поиска записей в справочнике");
    }
  
    /**
     * Expects an element carrying the dictionary attribute and the search-mapping and fill-mapping
     * child elements; the same MappingParser instance parses both.
     */
    public void init(Element xLink) {
    	
    	dictionaryName = parseDictionaryName(xLink);
    	
        Element xSearchMapping = XMLTools.getFirstChildElement(xLink, "search-mapping");
        MappingParser parser = MappingParser.getInstance();
        searchMapping = parser.parse(xSearchMapping);
        
        Element xFillMapping = XMLTools.getFirstChildElement(xLink, "fill-mapping");
        fillMapping = parser.parse(xFillMapping);
    }
    
    private String parseDictionaryName(Element xLink) {
    	return xLink.getAttribute(DICTIONARY_ATTRIBUTE);
    }
	
    /**
     * ******************************************************************
     * *******************  ЗАПОЛНЕНИЕ ДОКУМЕНТА ************************
     * ******************************************************************
     */

    /**
     * Выполнение функции
     * @param editActionAccess подсистема доступа к данным классификаторов
     * @param docContent изменяемый контекст документа
     * @param fieldName имя заполняемого в результате поля
     */
    public void invoke(IEditActionAccess editActionAccess, DocContent docContent, String fieldName)
    {
        // Null means the dialog was cancelled or failed, so no field is written.
        Selection selection = selectRecordFromDictionary(editActionAccess, docContent);
        if (selection != null) {
        	// Only the target record is used, since the select path is built from the table alone
        	// with no relation steps.
        	TableRecord targetRecord = selection.getTargetRecord();
        	fillMapping.updateDocContentWithTableRecord(editActionAccess, docContent, targetRecord);
        }
    }

    private Selection selectRecordFromDictionary(IEditActionAccess editActionAccess, DocContent docContent) {
    	Selection selection = null;
    	DictRegistry registry = DictRegistry.getInstance();
        Table dictionaryTable = registry.getTableByName(dictionaryName);
        SelectPath selectPath = new SelectPath(dictionaryTable);
        
        // блокировка модального диалога
        Window parent = UITools.getComponentOwner(editActionAccess.getParentComponent());

        try {
            DictSelectDlg dlg;
            // Any owner that is not a Frame is cast to Dialog; if it is neither, the
            // ClassCastException is caught by the outer handler and reported.
            if (parent instanceof Frame) {
                dlg = new DictSelectDlg((Frame) parent, selectPath);
            } else {
                dlg = new DictSelectDlg((Dialog) parent, selectPath);
            }
            
            // The values come from the current document through the search mapping and are set
            // before the dialog is shown.
            Map searchValuesMap = createSearchValues(editActionAccess, docContent);
            dlg.setDefaultSearchValues(searchValuesMap);

            try {
                Properties state = editActionAccess.getStateHolder();
                // Dialog state is read from the shared holder before showing and written back
                // after setVisible returns, both under the same key.
                dlg.restoreState(state, "DictSelectDlg");
                dlg.setVisible(true);

                // сохранение состояния
                dlg.saveState(state, "DictSelectDlg");

                // подтверждение выбора
                if (dlg.getReturnStatus() == DictSelectDlg.RET_OK) {
                	// Only status RET_OK counts as confirmation. Any other status keeps the selection
                	// null.
                	selection = dlg.getSelection();
                }
            } finally {
                // Runs whether the selection was confirmed or cancelled, and also when an
                // exception is thrown while the dialog is in use.
                dlg.closeData();
            }
        } catch (Exception ex) {
            // Errors are reported here instead of being propagated, and selection stays null.
            MsgBox.showErrorMessage(parent, "Ошибка при создании окна просмотра справочника", ex);
        }
    	return selection;
    }
    
    private Map createSearchValues(IEditActionAccess editActionAccess, DocContent dc) throws Exception {
    	return searchMapping.createSearchValuesMapping(editActionAccess, dc);
    }
}
