package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldContent;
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
 * Заполнение полей документа с использованием справочника
 * <p/>
 * Данный компонент позволяет посмотреть всю цепочку атрибутов справочников и выбрать
 * последний (целевой) объект, причем первые справочники (промежуточные) могут заполняться
 * автоматически по набору заполняемых полей и фильтров.
 * <p/>
 * Атрибуты компонента <i>Заполнение полей документа с использованием справочника</i>
 * 1. dict:     элементы справочников по порядку (целевой справочник последний). По справочникам
 * задаются поля документа для заполнения (fill) и фильтры (filter).
 * <p/>
 * 2. isExactSearch:     признак "точной" выборки совпадения условий при выборке справочника (по умолчанию false)
 * 3. autoFill:          признак автоматической выборки справочника без его отображения,
 * если по ней определено только одно значение (по умолчанию false)
 * 4. notFoundMessage:   сообщение "ничего не найдено" для отображения при автовыборке.
 * Если сообщение не задано или пустое, то справочник откроется на общей выборке
 * 5. isNotAllowedNullDoc:       true  -запрещает выборку при пустых значениях этих полей фильтра
 * false -позволяет выборку отбирать без учета null значений этих полей фильтра
 * 6. isNotAllowedNullSelection: true  -запрещает заполнение полей значениями, при условии, что
 * фильтр целевого справочника не задан
 * false -позволяет произвести заполнение полей
 * 7. cell attributes:
 * dict - имя поля справочной таблицы
 * doc  - идентификатор(имя) поля документа. Заполняется только для fill, для filter можно не
 * задавать и тогда оно не анализируется
 * value - по умолчанию не задано. Если задано, то его значение может заменить doc
 * В этом случае в фильтре используется заданное, а не значение поля DocContent
 * attrib - по умолчанию не задано. Используется, если поле doc в документе отсутствует.
 * В этом случае в фильтре используется не значение поля DocContent, а заданное
 * при создании документа свойство документа, именем которого является атрибут 'attrib'
 * Значение берется от dc.getOwnedDoc().getDocAttribute(attrib)
 */
public final class FillFromRelDictNotNull extends AbstractEditProc {
    /**
     * Fill and filter settings by dictionary name
     */
    private final Map fillDicts = new HashMap();
    /**
     * Names of tables involved in the search path, the target table is last
     */
    private final java.util.List fillDictNames = new ArrayList();
    private boolean autoFill;  // true  - автоматическая выборка если определено единственное значение
    private String notFoundMessage; // сообщение "ничего не найдено" для отображения при автовыборке
    /**
     * true  -запрещает выборку при пустых значениях этих полей фильтра
     * false -позволяет выборку отбирать без учета null значений этих полей фильтра
     */
    private boolean isNotAllowedNullDoc; // true  -запрещает выборку при пустых значениях этих полей фильтра
    /**
     * true  -запрещает заполнение полей значениями, при условии, что  фильтр не задан
     * false -позволяет произвести заполнение полей
     */
    private boolean isNotAllowedNullSelection;
    private boolean isExactSearch; // true  -интерпретировать поле формы как последовательность символов, false -как шаблон

    /**
     * Constructor
     */
    public FillFromRelDictNotNull() {
        super("Заполнение полей документа с использованием справочника если не пустое значение");
    }

    public void init(Element xnode) {
        super.init(xnode);
        // getElementsByTagName returns all descendant dict elements in document order, and that
        // order defines the path. A repeated name is listed twice, but the map keeps only the last
        // FillDict.
        NodeList xlist = xnode.getElementsByTagName("dict");
        for (int i = 0; i < xlist.getLength(); i++) {
            Element xdict = (Element) xlist.item(i);
            final String name = xdict.getAttribute("name");
            fillDictNames.add(name);
            FillDict fillDict = new FillDict();
            fillDict.setDictName(name);
            fillDict.addFills(readFills(xdict));
            fillDict.addFilters(readFilters(xdict));
            fillDicts.put(name, fillDict);
        }
        setGlobSettings(xnode);
    }

    public void invoke(final IEditActionAccess acc, final DocContent dc, final String fieldName) {
        final com.priretec.dictionary.model.Table target = getTargetTeble();
        final SelectPath selPath = getSelectPath(target);
        DictSelectDlg dlg = null;
        final Window parent = UITools.getComponentOwner(acc.getParentComponent());
        final Selection selection;
        try {
            try {

                // Null here means isNotAllowedNullDoc is set and a filter field of the document is
                // empty. The action then ends silently, with no dialog and no message.
                final Selection filterSelection = getFilterSelection(dc);
                if (null == filterSelection) return;
                final TableRecord _targetRec = filterSelection.getTargetRecord();
                // Same as "stop when isNotAllowedNullSelection is set and the target filter record
                // has no cells". With the flag off, the dictionary opens even when the target
                // table has no filter.
                if (!(!(isNotAllowedNullSelection && (_targetRec == null || _targetRec.getCellCount() <= 0)))) return;
                if (parent instanceof Frame) {
                    dlg = new DictSelectDlg((Frame) parent, selPath);
                } else {
                    dlg = new DictSelectDlg((Dialog) parent, selPath);
                }
                dlg.setFilterSelection(filterSelection, true);
                // Without a complete selection, a non-empty notFoundMessage replaces the dialog.
                // An absent or empty message lets the dialog open on the general selection.
                if (!dlg.isCompleteSelection() && notFoundMessage != null && notFoundMessage.length() != 0) {
                    dlg.dispose();
                    JOptionPane.showMessageDialog(parent, notFoundMessage, "Информация", JOptionPane.PLAIN_MESSAGE);
                    return;
                }
                // The dialog is skipped only when autoFill is on and the filters already give a
                // complete selection. Any return status other than RET_OK leaves the document
                // unchanged.
                if (!autoFill || !dlg.isCompleteSelection()) {
                    final Properties state = acc.getStateHolder();
                    dlg.restoreState(state, "DictSelectDlg");
                    dlg.setVisible(true);
                    dlg.saveState(state, "DictSelectDlg");
                    if (dlg.getReturnStatus() != DictSelectDlg.RET_OK)
                        return;
                }
                selection = dlg.getSelection();

            } catch (Exception ex) {
                MsgBox.showErrorMessage(parent, "Ошибка при создании окна просмотра справочника", ex);
                return;
            } finally {
                // Runs on every exit, including the early returns and after dispose at the message
                // branch. The outer try catches what closeData itself throws.
                if (null != dlg) dlg.closeData();
            }
        } catch (Exception ex) {
            MsgBox.showErrorMessage(parent, "Ошибка при создании окна просмотра справочника", ex);
            return;
        }
        // Called only after a selection was obtained. Exceptions from filling are not caught here.
        fillDoc(dc, selection);

    }

    private java.util.List readFills(final Element xdict) {
        final NodeList xlist = xdict.getElementsByTagName("fill");
        final int n = xlist.getLength();
        final java.util.List fillList = new ArrayList(n);
        for (int i = 0; i < n; i++) {
            final Element e = (Element) xlist.item(i);
            fillList.add(readDictCell(e));
        }
        return fillList;
    }

    private java.util.List readFilters(final Element xdict) {
        final NodeList xlist = xdict.getElementsByTagName("filter");
        final int n = xlist.getLength();
        final java.util.List filterList = new ArrayList(n);
        for (int i = 0; i < n; i++) {
            final Element e = (Element) xlist.item(i);
            filterList.add(readDictCell(e));
        }
        return filterList;
    }

    private DictCell readDictCell(final Element e) {
        DictCell dictCell = new DictCell();
        dictCell.setDict(e.getAttribute("dict"));
        dictCell.setDoc(e.getAttribute("doc"));
        dictCell.setValue(e.getAttribute("value"));
        dictCell.setAttrib(e.getAttribute("attrib"));
        return dictCell;
    }

    // заполнение полей документа в цикле по списку справочников
    private void fillDoc(final DocContent dc, final Selection selection) {
        final Iterator i = fillDictNames.iterator();
        while (i.hasNext()) {
            final String fillDictName = (String) i.next();
            // Every dict except the last takes its record through the relation of that name. The
            // last, the target, takes the target record, so the order of dict elements matters.
            final TableRecord tr = i.hasNext() ?
                    selection.getRecordForRelationName(fillDictName) :
                    selection.getTargetRecord();
            fiiiDocContent(dc, (FillDict) fillDicts.get(fillDictName), tr);
        }
    }

    private static void fiiiDocContent(final DocContent dc, final FillDict fillDict, final TableRecord record) {
        final Iterator i = fillDict.getFillList().iterator();
        while (i.hasNext()) {
            final DictCell dictCell = (DictCell) i.next();
            // Fill entries whose doc field is absent from the document, or whose dict column is
            // absent from the record, are skipped without error.
            if (!dc.getFields().have(dictCell.getDoc())) continue;
            final TableCell cell = record.getCell(dictCell.getDict());
            if (cell == null) continue;
            dc.getField(dictCell.getDoc()).setValue(cell.getValueAsString());
        }
    }

    private Table getTargetTeble() {
        final DictRegistry registry = DictRegistry.getInstance();
        // Requires at least one dict element. With an empty list, get(-1) throws
        // IndexOutOfBoundsException.
        final String targetName = (String) fillDictNames.get(fillDictNames.size() - 1);
        return registry.getTableByName(targetName); // цель в конце списка
    }

    private SelectPath getSelectPath(final Table target) {
        final SelectPath selPath;
        if (fillDictNames.size() == 1) {
            selPath = new SelectPath(target);
        } else {
            // Example: dicts [A, B, C] with target C give revSteps [B, A], from the one next to
            // the target back to the first.
            final String[] revSteps = new String[fillDictNames.size() - 1];
            for (int i = 0; i < revSteps.length; i++) {
                // шагаем с предпоследнего элемента к первому (цель пропускаем)
                revSteps[i] = (String) fillDictNames.get(fillDictNames.size() - 2 - i);
            }
            // задаем путь для заполнения диалога просмотра справочника
            selPath = new SelectPath(target, revSteps);
        }
        return selPath;
    }

    private Selection getFilterSelection(final DocContent dc) throws Exception {
        final Selection filterSelection = new Selection();
        final java.util.List revDictNames = new ArrayList(fillDictNames);
        Collections.reverse(revDictNames);
        Table prevTable = null;
        // Walks from the target outward. Each next table is reached through the previous table's
        // relation, named by the dict name.
        for (Iterator i = revDictNames.iterator(); i.hasNext();) {
            final String relationName = (String) i.next();
            final FillDict fillDict = (FillDict) fillDicts.get(relationName);
            java.util.List filterList = fillDict.getFilterList();
            final Table table;
            if (prevTable == null)
                table = getTargetTeble();
            else
                table = prevTable.getRelatedTable(relationName);
            final TableRecord filterRecord = new TableRecord();
            final Iterator iter = filterList.iterator();
            while (iter.hasNext()) {
                final DictCell dicCell = (DictCell) iter.next();
                // DictCell objects live as long as this component and are reused on every call.
                // Their null flags are cleared before getDictCellValue sets them again for the
                // current document.
                dicCell.setDocNull(false);
            }
            for (Iterator iter1 = filterList.iterator(); iter1.hasNext();) {
                DictCell dictCell = (DictCell) iter1.next();
                final TableColumn filterColumn = table.getColumnByName(dictCell.getDict());
                if (filterColumn == null) continue;
                // Only ever switches like-search off on the registry's column. With isExactSearch
                // false, the column keeps whatever setting it already has.
                if (isExactSearch) filterColumn.setLikeSearch(false);
                final String _strCellVal = dictCell.getDictCellValue(dc);
                // Must follow getDictCellValue, because that call is what sets the null flag for
                // an empty document field.
                if (isNotAllowedNullDoc && dictCell.isDocNull()) return null;
                filterRecord.addCell(new TableCell(filterColumn, _strCellVal));
            } // iter
            // Filter records without cells are not added to the selection.
            if (filterRecord.isEmpty()) {
                prevTable = table;
                continue;
            }
            if (prevTable == null)
                filterSelection.setTargetRecord(filterRecord);
            else
                filterSelection.addPathRecord(relationName, filterRecord);
            prevTable = table;
        }
        return filterSelection;
    }

    /**
     * Reads a boolean attribute, returning the default when it is absent or empty
     *
     * @param xnode
     * @param _name
     * @param _b_val
     * @return значение атрибута или значение по умолчанию
     */
    private static boolean retDefaultValue(final Element xnode, final String _name, final boolean _b_val) {
        final String strTmp = xnode.getAttribute(_name);
        // An absent attribute comes back as "", so the default applies. Any text other than "true"
        // in any case gives false, not the default; "yes" gives false.
        if (!("".equals(strTmp)) && null != strTmp) {
            final Boolean aBoolean = Boolean.valueOf(strTmp);
            return aBoolean.booleanValue();
        }
        return _b_val;
    }

    private void setGlobSettings(final Element xnode) {
        final NodeList xlist = xnode.getElementsByTagName("mode");
        // Without a mode element, all flags stay false and notFoundMessage stays null. With
        // several mode elements, the last one wins.
        if (null == xlist || !(xlist.getLength() > 0)) return;
        for (int i = 0; i < xlist.getLength(); i++) {
            final Element xdict = (Element) xlist.item(i);

            autoFill = retDefaultValue(xdict, "autoFill", false);
            notFoundMessage = xdict.getAttribute("notFoundMessage");
            isNotAllowedNullDoc = retDefaultValue(xdict, "isNotAllowedNullDoc", false);
            isNotAllowedNullSelection = retDefaultValue(xdict, "isNotAllowedNullSelection", false);
            isExactSearch = retDefaultValue(xdict, "isExactSearch", false);
        }
    }

    /**
     * Overrides the {@link Object#toString} method, returns state of this class instance
     *
     * @return A String which describes this class instance
     */
    public String toString() {
        return new StringBuffer().append("com.priretec.courier.action.docedit.proc.FillFromRelDictNotNull").append(", fillDictNames=").append(null == fillDictNames ?
                null :
                new StringBuffer().append("size:").append(fillDictNames.size()).append(fillDictNames).toString())
                .append(", autoFill=").append(autoFill).append(", notFoundMessage='").append(notFoundMessage).append("'")
                .append(", isNotAllowedNullDoc=").append(isNotAllowedNullDoc).append(", isNotAllowedNullSelection=").append(isNotAllowedNullSelection)
                .append(", isExactSearch=").append(isExactSearch).append('}')
                .toString();
    }

    /**
     * One fill or filter element of a dict. isDocNull is per-call state, set while values are read
     * from the document.
     */
    private static final class DictCell {
        private String dict;
        private String value;   // var.: value -use filter value, attrib -use filter attrib value
        private String attrib;
        private String doc;
        private boolean isDocNull = false;

        DictCell() {
        }

        public boolean isDocNull() {
            return isDocNull;
        }

        public void setDocNull(final boolean docNull) {
            isDocNull = docNull;
        }

        public String getDict() {
            return dict;
        }

        public void setDict(final String _dict) {
            dict = _dict;
        }

        public String getDoc() {
            return doc;
        }

        public void setDoc(final String _doc) {
            doc = _doc;
        }

        public String getValue() {
            return value;
        }

        public void setValue(final String _value) {
            value = _value;
        }

        public String getAttrib() {
            return attrib;
        }

        public void setAttrib(final String _attrib) {
            attrib = _attrib;
        }

        public String getDictCellValue(final DocContent dc) throws Exception {
            // Precedence: a non-empty value, then the document field, then the owned document's
            // attribute when the field is absent, and otherwise "". Only an empty or null document
            // field marks the cell as null. A "" fallback never blocks selection.
            if (!(value == null || value.length() == 0)) return value;
            final DocFieldContent _DCfields = dc.getFields();
            if (_DCfields.have(doc)) {
                final DocField field = dc.getField(doc);
                final String stDocFVal = field.getValue();
                if (null == stDocFVal || null != stDocFVal && "".equals(stDocFVal)) {
                    setDocNull(true);
                }
                return stDocFVal;
            } else if (!(attrib == null || attrib.length() == 0)) {
                final Doc ownedDoc = dc.getOwnedDoc();
                final Object o = ownedDoc.getDocAttribute(attrib);
                // ISystemNamed attribute values are compared by system name, all others by
                // toString.
                return o instanceof ISystemNamed ? ((ISystemNamed) o).getSystemName() : o.toString();
            }
            return "";
        }

        /**
         * Overrides the {@link Object#toString} method, returns state of this class instance
         *
         * @return A String which describes this class instance
         */
        public String toString() {
            return new StringBuffer().append("com.priretec.courier.action.docedit.proc.DictCell{").append(", dict='").append(dict).append("'")
                    .append(", value='").append(value).append("'").append(", attrib='").append(attrib).append("'").append(", doc='").append(doc).append("'")
                    .append(", isDocNull=").append(isDocNull).append('}')
                    .toString();
        }
    }// DictCell

    /**
     * Fill and filter cells of one dictionary. The getters return read-only views, so cells are
     * added only through the add methods.
     */
    private static final class FillDict {
        FillDict() {
        }

        private final java.util.List fillList = new ArrayList();
        private final java.util.List filterList = new ArrayList();

        private String dictName;


        public void addFills(java.util.List dictCells) {
            fillList.addAll(dictCells);
        }

        public void addFill(DictCell dictCell) {
            fillList.add(dictCell);
        }

        public void addFilters(java.util.List dictCells) {
            filterList.addAll(dictCells);
        }

        public void addFilter(DictCell dictCell) {
            filterList.add(dictCell);
        }

        public java.util.List getFillList() {
            return Collections.unmodifiableList(fillList);
        }

        public java.util.List getFilterList() {
            return Collections.unmodifiableList(filterList);
        }

        public String getDictName() {
            return dictName;
        }

        public void setDictName(final String _dictName) {
            dictName = _dictName;
        }

        /**
         * Overrides the {@link Object#toString} method, returns state of this class instance
         *
         * @return A String which describes this class instance
         */
        public String toString() {
            return new StringBuffer().append("com.priretec.courier.action.docedit.proc.FillFromRelDictNotNull.FillDict").append("{fillList=").append(fillList == null ?
                    null :
                    new StringBuffer().append("size:")
                            .append(fillList.size()).append(fillList).toString()).append(", filterList=").append(null == filterList ?
                    null :
                    new StringBuffer()
                            .append("size:").append(filterList.size()).append(filterList).toString()).append(", dictName='").append(dictName)
                    .append("'").append('}')
                    .toString();
        }
    }// FillDict


}// FillFromRelDictNotNull
