/*
 * Fills document fields from a chain of related dictionaries chosen in one selection dialog. init
 * reads an ordered list of dict entries, each with fill mappings (dictionary column to document
 * field) and filter mappings, plus an optional mode and constant parameters. The last dict is the
 * target table; the others are reached from it by relation name, in reverse order. invoke builds
 * filter records from the document, then shows the selection dialog or accepts a selection the
 * filters already completed. fillDoc then copies columns from the target record and each related
 * record into the document. At least one dict entry is required, since the target is taken from
 * the end of the list.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.DictSelectDlg;
import com.priretec.dictionary.view.SelectPath;
import com.priretec.dictionary.view.Selection;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.ISystemNamed;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Процедура заполнения по справочнику реквизитов документа с использованием
 * нескольких справочников со взаимными связями!
 * Перебирает все справочники в заданном порядке и заполняет реквизиты
 * документа значениями полей из данных справочников.
 */
public class FillFromRelDictAndFillField extends AbstractEditProc {
    
    public static final String STR_CLASS_ID = "@author <developer@company.example> \n$Revision: 1.1 $ Date: 13.08.2004 : 14:28:31";
    
    /** 
     * Словарь связок: [ключ=наименование справочника, значение=FillDict] 
     */ 
    private Map fillDicts = new HashMap();
    
    /** 
     * Список имен справочников в порядке их следования. 
     */
    private List fillDictNames = new ArrayList();
    
    /** 
     * Если true то автоматический поиск по filter-полям - запись. 
     */
    private boolean autoFill = false;

    private String notFoundMessage;
    
    /**
     * Maps a document field name to a constant value, taken from parameter elements;
     * fiiiDocContent writes these together with the filled fields.
     */
    private Map mapOfAdditonalFields = new HashMap();
    
    

    /**
     * Дефолтный конструктор. 
     */
    public FillFromRelDictAndFillField() {
        super("Заполнение полей документа с использованием справочника");
    }

    /** 
     * Получение списка справочников в xml: "dict". 
     */
    public void init(Element xnode) {
        super.init(xnode);

        // getElementsByTagName searches all descendants, so the list follows document order. A
        // repeated name is listed twice, but the map keeps only the last FillDict for it.
        NodeList xlist = xnode.getElementsByTagName("dict");
        for( int i=0; i<xlist.getLength(); i++ ) {
            Element xdict = (Element)xlist.item(i);
            
            String name = xdict.getAttribute("name");
            
            fillDictNames.add(name);
            
            FillDict fillDict = new FillDict();
            fillDict.setDictName(name);
            fillDict.addFills(readFills(xdict));
            fillDict.addFilters(readFilters(xdict));
            
            fillDicts.put(name, fillDict);
            }

        xlist = xnode.getElementsByTagName("mode");
        // Only the first mode element is read. Boolean.valueOf gives true only for "true" in any
        // letter case. Without a mode element, autoFill stays false and notFoundMessage null.
        if ( xlist.getLength() > 0 ) {
            Element xdict = (Element)xlist.item(0);
            autoFill        = Boolean.valueOf(xdict.getAttribute("autoFill")).booleanValue();
            notFoundMessage = xdict.getAttribute("notFoundMessage");
            }

            NodeList paramList = xnode.getElementsByTagName("parameter");
            for(int i=0;i<paramList.getLength();i++)
            {
                Element el = (Element)paramList.item(i);
                mapOfAdditonalFields.put(el.getAttribute("name"), el.getAttribute("value"));
            }
    }

    /**
     * Заполнение. 
     */
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        Table target = getTargetTeble();
        // Пути.
        SelectPath selPath = getSelectPath(target);
        
        Selection selection = null;
        
        // The owner must be a Frame or a Dialog; any other window type makes the cast below fail,
        // and the catch reports it.
        Window parent = UITools.getComponentOwner(acc.getParentComponent());

        try {
            DictSelectDlg dlg = null;
            if ( parent instanceof Frame )
                dlg = new DictSelectDlg((Frame)parent, selPath);
            else
                dlg = new DictSelectDlg((Dialog)parent, selPath);

            try {
                Selection filterSelection = getFilterSelection(dc);
                // Filters taken from the document preselect records; isCompleteSelection then
                // tells whether they alone fixed a full selection.
                dlg.setFilterSelection(filterSelection, true);
                
                // When a message is configured, an incomplete filtered selection stops here
                // without showing the dialog; closeData still runs in finally.
                if ( !dlg.isCompleteSelection() && notFoundMessage != null && notFoundMessage.length() != 0 )
                {
                    dlg.dispose();
                    JOptionPane.showMessageDialog(parent, notFoundMessage, "Информация", JOptionPane.PLAIN_MESSAGE);
                    return;
                }
                
                // The dialog is skipped only when autoFill is on and the filters gave a complete
                // selection. Otherwise the user picks, and the window state is restored from and
                // saved to the shared state holder under "DictSelectDlg".
                if ( !(autoFill && dlg.isCompleteSelection()) ) {
                    Properties state = acc.getStateHolder();
                    dlg.restoreState(state, "DictSelectDlg");
                    dlg.setVisible(true);
                    dlg.saveState(state, "DictSelectDlg");
                    
                    // Any status other than RET_OK is a cancel, and the document is left unchanged.
                    if( dlg.getReturnStatus() != DictSelectDlg.RET_OK )
                        return;
                }

                selection = dlg.getSelection();
            }
            finally {
                // Runs on every exit from the inner block, including the early returns and
                // exceptions.
                dlg.closeData();
            }
        }
        catch( Exception ex ) {
            // Any failure while creating or running the dialog leaves the document unchanged.
            MsgBox.showErrorMessage(parent, "Ошибка при создании окна просмотра справочника", ex);
            return;
        }
        
        // fillDoc runs outside the try, so its exceptions are not reported here and go to the
        // caller.
        fillDoc(dc, selection);
    }

    private List readFills(Element xdict) {
        NodeList xlist = xdict.getElementsByTagName("fill");
        int n = xlist.getLength();
        List fillList = new ArrayList(n);
        for( int i=0; i<n; i++ ) {
            Element e = (Element)xlist.item(i);
            fillList.add(readDictCell(e));
            }
        
        return fillList;
        }
    
    private List readFilters(Element xdict) {
        NodeList xlist = xdict.getElementsByTagName("filter");
        int n = xlist.getLength();
        List filterList = new ArrayList(n);
        for( int i=0; i<n; i++ ) {
            Element e = (Element)xlist.item(i);
            filterList.add(readDictCell(e));
            }
        
        return filterList;
        }
    
    private DictCell readDictCell(Element e) {
        DictCell dictCell = new DictCell();
        dictCell.setDict(e.getAttribute("dict"));
        dictCell.setDoc(e.getAttribute("doc"));
        dictCell.setValue(e.getAttribute("value"));
        dictCell.setAttrib(e.getAttribute("attrib"));
        return dictCell;
    }
    
    private void fillDoc(DocContent dc, Selection selection) {
        for( Iterator i_fillDictNames = fillDictNames.iterator(); i_fillDictNames.hasNext();) {
            String fillDictName = (String)i_fillDictNames.next();
            // последний справочник - целевой, остальные берутся по связям
            TableRecord tr = i_fillDictNames.hasNext() ? 
                    selection.getRecordForRelationName(fillDictName) : selection.getTargetRecord();
            
            // For names A, B, C, the records for A and B come from the selection by relation name,
            // and C's is the target record.
            fiiiDocContent(dc, (FillDict)fillDicts.get(fillDictName), tr);
            }
    }

    private void fiiiDocContent(DocContent dc, FillDict fillDict, TableRecord record) {
        for( Iterator iDictCell = fillDict.getFillList().iterator(); iDictCell.hasNext();) {
            DictCell dictCell = (DictCell)iDictCell.next();
            
            // Fill entries for fields the document lacks are skipped, as are columns the record
            // lacks.
            if( !dc.getFields().have(dictCell.getDoc()) )
                continue;
            
            TableCell cell = record.getCell(dictCell.getDict());
            if( cell == null ) continue;
            dc.getField(dictCell.getDoc()).setValue( cell.getValueAsString() );

            // The constants are rewritten after each copied column, so once any column is copied
            // the parameter fields end with their constant values; if none is copied they stay
            // unchanged.
            if(mapOfAdditonalFields.size()>0)
            {
                for(Iterator it = mapOfAdditonalFields.entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry entry = (Map.Entry) it.next();
                    String strFieldName  = (String)entry.getKey();
                    String strValueName  = (String)entry.getValue();
                    dc.getField(strFieldName).setValue(strValueName);
                }
            }
        }
    }
    
    private Table getTargetTeble() {
        DictRegistry registry = DictRegistry.getInstance();
        // The last configured name is the target dictionary; an empty list makes get(-1) throw
        // IndexOutOfBoundsException.
        String targetName = (String)fillDictNames.get(fillDictNames.size()-1);
        return registry.getTableByName(targetName);
    }
    
    private SelectPath getSelectPath(Table target) {
        SelectPath selPath = null;
        
        if ( fillDictNames.size() == 1 ) {
            selPath = new SelectPath(target);
        }
        else {
            // Steps run from the target back to the first dict, e.g. names A, B, C give target C
            // and steps B, A.
            String[] revSteps = new String[fillDictNames.size()-1];
            for( int i=0; i<revSteps.length; i++ ) {
                revSteps[i] = (String)fillDictNames.get(fillDictNames.size()-2-i);
            }
            selPath = new SelectPath(target, revSteps);
        }
        
        return selPath;
    }
    
    private Selection getFilterSelection(DocContent dc) throws Exception {
        Selection filterSelection = new Selection();

        List revDictNames = new ArrayList(fillDictNames);
        Collections.reverse(revDictNames);
        
        Table prevTable = null;
        // Tables are resolved in the same reverse order as the select path: the target comes from
        // the registry, and each following table is reached through its relation from the previous
        // one.
        for(Iterator i=revDictNames.iterator(); i.hasNext();) {
            String relationName = (String)i.next();
            FillDict fillDict = (FillDict)fillDicts.get(relationName);
            List filterList = fillDict.getFilterList();

            Table table = null;
            if ( prevTable == null )
                table = getTargetTeble();
            else
                table = prevTable.getRelatedTable(relationName);

            TableRecord filterRecord = new TableRecord();
            for(Iterator iter=filterList.iterator(); iter.hasNext();) {
                DictCell dictCell = (DictCell)iter.next();
                TableColumn filterColumn = table.getColumnByName(dictCell.getDict());
                // Filter columns missing from the table are ignored; the value comes from
                // getDictCellValue.
                if ( filterColumn == null ) continue;
                
                filterRecord.addCell(new TableCell(filterColumn, dictCell.getDictCellValue(dc)));
            }
            
            // A dictionary with no usable filter adds nothing, but prevTable still advances so the
            // next relation resolves from this table.
            if ( filterRecord.isEmpty() ) {
                prevTable = table;
                continue;
            }
            
            // The first table in this walk is the target, so its filter becomes the target record;
            // later ones become path records keyed by relation name.
            if ( prevTable == null )
                filterSelection.setTargetRecord(filterRecord);
            else
                filterSelection.addPathRecord(relationName, filterRecord);

            prevTable = table;
        }
        
        return filterSelection;
    }

    /**
     * Holds one dict entry's fill and filter mappings in configured order.
     */
    private class FillDict {
        private List fillList = new ArrayList();
        private List filterList = new ArrayList();
        private String dictName;
        
        public void addFills(List dictCells) {
            fillList.addAll(dictCells);
        }
        
        public void addFill(DictCell dictCell) {
            fillList.add(dictCell);
        }
        
        public void addFilters(List dictCells) {
            filterList.addAll(dictCells);
        }
        
        public void addFilter(DictCell dictCell) {
            filterList.add(dictCell);
        }
        
        public List getFillList() {
            // Callers get read-only views; entries are added through addFill or addFills.
            return Collections.unmodifiableList(fillList);
        }
        
        public List getFilterList() {
            return Collections.unmodifiableList(filterList);
        }
        
        public String getDictName() {
            return dictName;
        }
        
        public void setDictName(String _dictName) {
            this.dictName = _dictName;
        }
    }
    
    /**
     * One fill or filter mapping: a dictionary column, a document field, a fixed value and a
     * document attribute name.
     */
    private class DictCell {
        private String dict;
        private String doc;
        private String value;
        private String attrib;
        
        public String getDict() {
            return dict;
        }
        public void setDict(String _dict) {
            this.dict = _dict;
        }
        public String getDoc() {
            return doc;
        }
        public void setDoc(String _doc) {
            this.doc = _doc;
        }
        public String getValue() {
            return value;
        }
        public void setValue(String _value) {
            this.value = _value;
        }
        public String getAttrib() {
            return attrib;
        }
        public void setAttrib(String _attrib) {
            this.attrib = _attrib;
        }
        public String getDictCellValue(DocContent dc) throws Exception {
            // Sources are tried in order: a non-empty fixed value, then the document field if the
            // document has it, then the document attribute, else an empty string. E.g. an empty
            // value and an existing doc field "CITY" give that field's value.
            if ( value != null && value.length() != 0 )
                return value;

            if ( dc.getFields().have(doc) )
                return dc.getField(doc).getValue();

            if ( attrib != null && attrib.length() != 0 ) {
                Object o = dc.getOwnedDoc().getDocAttribute(attrib);
                // An attribute implementing ISystemNamed gives its system name; any other gives
                // its toString.
                return o instanceof ISystemNamed ? ((ISystemNamed)o).getSystemName() : o.toString();
            }

            return "";
        }
    }
    /**
     * Shows sizes and contents of the configuration maps and list, plus the mode settings.
     */
    public String toString() {
        return "com.priretec.courier.action.docedit.proc.FillFromRelDictAndFillField{" +
                ", fillDicts=" + ( fillDicts == null ? null : "size:" + fillDicts.size() + fillDicts ) +
                ", fillDictNames=" + ( fillDictNames == null ? null : "size:" + fillDictNames.size() + fillDictNames ) +
                ", autoFill=" + autoFill +
                ", notFoundMessage='" + notFoundMessage + "\'" +
                ", mapOfAdditonalFields=" + ( mapOfAdditonalFields == null ? null : "size:" + mapOfAdditonalFields.size() + mapOfAdditonalFields ) +
                "}";
    }
}
