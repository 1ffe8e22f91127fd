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
 * Fills document fields from a chain of related dictionaries. The last configured dict is the
 * target table, and each earlier name is a relation leading up from it.
 */
public class FillFromRelDict extends AbstractEditProc
{

    /**
     * ******************************************************************
     * *******************  СВОЙСТВА КЛАССА *****************************
     * ******************************************************************
     */

    /**
     *  Множество заполняемых словарей: Key - имя отношения, реализуемого словарем,
     * Value - описание словаря
     */
    private Map fillDicts;

    /**
     * Список заполняемых словарей (в порядке от нижнего к верхнему)
     */
    private List fillDictNames;

    /** Признак автоматического заполнения или режима выбора для заполнения */
    private boolean autoFill;

    /** Сообщение при отсутствии записи в словаре для проверяемого документа */
    private String notFoundMessage;
    
    
    /**
     * ******************************************************************
     * *******************  ФОРМИРОВАНИЕ ОБЪЕКТА ************************
     * ******************************************************************
     */

    /**
     * Создание экземпляра
     */
    public FillFromRelDict()
    {
        super("Заполнение полей документа с использованием справочника");

        this.fillDicts = new HashMap();
        this.fillDictNames = new ArrayList();
        this.autoFill = false;
    }


    /**
     * Инициализация объекта из XML-описания
     * @param xnode XML-узел, содержащий конфигурационное описание процедуры:
     * <p/>
     * 
     * <proc>
     * <dict name="Имя словаря">
     * <fill dict="поле словаря" doc="поле документа"/>*
     * <filter dict="поле словаря" value="явное значение фильтра" или doc="поле документа, используемое в качестве значения фильтра">
     * </dict>
     * </proc>
     *
     */
    public void init(Element xnode)
    {
        super.init(xnode);

        // The name list is rebuilt on every init, so its order always follows the latest XML.
        fillDictNames.clear();

        // последовательно все словари - от верхнего, до нижнего
        NodeList xlist = xnode.getElementsByTagName("dict");
        // Document order of the dict elements is significant. The last one becomes the target
        // table, and all others are relation names. With a duplicate name, the list holds it twice
        // while the map keeps only the later description.
        for (int i = 0; i < xlist.getLength(); ++i) {

            Element xdict = (Element) xlist.item(i);
            String name = xdict.getAttribute("name");
            fillDictNames.add(name);

            // читаем описание заполнения полей
            FillDict fillDict = new FillDict();
            fillDict.setDictName(name);
	        fillDict.addFills(readFills(xdict));
	        fillDict.addFilters(readFilters(xdict));

            // регистрируем описание словаря
            fillDicts.put(fillDict.getDictName(), fillDict);
        }

        // признак автоматического заполнения
        xlist = xnode.getElementsByTagName("mode");
        // Only the first mode element is read. Without one, autoFill stays false and
        // notFoundMessage stays null.
        if (xlist.getLength() > 0) {
            Element xdict = (Element) xlist.item(0);
            // DOM returns an empty string for a missing attribute. Boolean.valueOf gives true only
            // for "true" in any case, so a missing attribute means manual selection.
            this.autoFill = Boolean.valueOf(xdict.getAttribute("autoFill")).booleanValue();
            notFoundMessage = xdict.getAttribute("notFoundMessage");
        }
    }

    
    /**
     * ******************************************************************
     * *******************  ЗАПОЛНЕНИЕ ДОКУМЕНТА ************************
     * ******************************************************************
     */

    /**
     * Выполнение функции
     * @param acc подсистема доступа к данным классификаторов
     * @param dc изменяемый контекст документа
     * @param fieldName имя заполняемого в результате поля
     */
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName)
    {
        // Requires at least one dict element. With an empty list, get(size - 1) throws
        // IndexOutOfBoundsException.
        Table target = getTargetTable();
        SelectPath selPath = getSelectPath(target);

        // блокировка модального диалога
        Window parent = UITools.getComponentOwner(acc.getParentComponent());

        // результат выбора
        Selection selection;

        // отображение окна выбора справочника
        try {
            DictSelectDlg dlg;
            // Any owner that is not a Frame is cast to Dialog. Another Window type throws
            // ClassCastException, which the outer catch reports.
            if (parent instanceof Frame) {
                dlg = new DictSelectDlg((Frame) parent, selPath);
            } else {
                dlg = new DictSelectDlg((Dialog) parent, selPath);
            }

            // The finally block calls closeData on every exit, including the early returns below.
            try {
                // фильтр выгрузки и попытка автоматического подбора (редактирование заполняемых полей блокируется)
                Selection filterSelection = getFilterSelection(dc);
                // The filter is applied before the dialog is shown, so isCompleteSelection
                // reflects the automatic match.
                dlg.setFilterSelection(filterSelection, true);

                // если не удалось подобрать запись в целевом справочнике для проверяемого документа - уведомим об этом, если указано сообщение при отсутствии записи
                if (!dlg.isCompleteSelection() && notFoundMessage != null && notFoundMessage.length() != 0) {
                    dlg.dispose();
                    JOptionPane.showMessageDialog(parent, notFoundMessage, "Информация", JOptionPane.PLAIN_MESSAGE);
                    return;
                }

                // The dialog is skipped only when autoFill is on and the filter matched a complete
                // selection. Otherwise the user must choose.
                if (!autoFill || !dlg.isCompleteSelection()) {
                    Properties state = acc.getStateHolder();
                    // Uses the same state key as FillFromSearchableDictionary. Within one state
                    // holder, both procedures read and write the same saved dialog state.
                    dlg.restoreState(state, "DictSelectDlg");
                    dlg.setVisible(true);

                    // сохранение состояния
                    dlg.saveState(state, "DictSelectDlg");

                    // подтверждение выбора
                    if (dlg.getReturnStatus() != DictSelectDlg.RET_OK) {
                        return;
                    }
                }

                // выбор из словаря
                selection = dlg.getSelection();
            } finally {
                // освобождение ресурсов
                dlg.closeData();
            }
        } catch (Exception ex) {
            // Any failure in creating the dialog, building the filter or selecting is reported,
            // and the document is left unchanged.
            MsgBox.showErrorMessage(parent, "Ошибка при создании окна просмотра справочника", ex);
            return;
        }

        // заполнение полей документа
        fillDoc(dc, selection);
    }


    /**
     * Чтение параметров заполнения поля из XML-описания
     * @param xdict XML-описание заполнения поля справочником
     * @return список объектов класса DictCell, описывающих пары соответствия
     * полей документа полям справочника
     */
    private List readFills(Element xdict)
    {
        NodeList xlist = xdict.getElementsByTagName("fill");
        int n = xlist.getLength();
        List fillList = new ArrayList(n);
        for (int i = 0; i < n; i++) {
            Element e = (Element) xlist.item(i);
            fillList.add(readDictCell(e));
        }

        return fillList;
    }


    /**
     * Чтение параметров фильтрации из XML-описания
     * @param xdict XML-описание параметров фильтрации
     * @return список элементов фильтрации
     */
    private List readFilters(Element xdict)
    {
        NodeList xlist = xdict.getElementsByTagName("filter");
        int n = xlist.getLength();
        List filterList = new ArrayList(n);
        for (int i = 0; i < n; i++) {
            Element e = (Element) xlist.item(i);
            filterList.add(readDictCell(e));
        }

        return filterList;
    }


    /**
     * Чтение атрибутов элемента одной пары DictCell соответствия
     * @param e XML-описание
     * @return параметр заполнения или элемент фильтрации
     */
    private DictCell readDictCell(Element e)
    {
        // Missing attributes come back as empty strings, not null. getDictCellValue treats an
        // empty value as absent.
        DictCell dictCell = new DictCell();
        dictCell.setDict(e.getAttribute("dict"));
        dictCell.setDoc(e.getAttribute("doc"));
        dictCell.setValue(e.getAttribute("value"));
	    dictCell.setAttrib(e.getAttribute("attrib"));
        return dictCell;
    }

    /**
     * Заполнение документа из записи справочника
     * @param dc изменяемый контекст документа
     * @param selection выбор из набора записей справочника
     */
    private void fillDoc(DocContent dc, Selection selection)
    {
        // Each configured name fills fields from its own record. The last name is the target, and
        // the rest are reached by relation name.
        for (Iterator i = fillDictNames.iterator(); i.hasNext();) {
	        // подбираем запись верхнего словаря
	        String fillDictName = (String) i.next();
	        // The hasNext check after next() tells whether this is the last name, so that name
	        // gets the target record. With a single dict, only the target record is used.
	        TableRecord tr = i.hasNext() ? selection.getRecordForRelationName(fillDictName) : selection.getTargetRecord();

            // заполняем поля по подобранной записи
            fillDocContent(dc, (FillDict) fillDicts.get(fillDictName), tr);
        }
    }

    /**
     * Заполнение полей документа из записи справочника
     * @param dc изменяемый контекст документа
     * @param fillDict описание заполнения
     * @param record запись справочника для заполнения
     */
    protected void fillDocContent(DocContent dc, FillDict fillDict, TableRecord record)
    {
        for (Iterator i = fillDict.getFillList().iterator(); i.hasNext();) {
            DictCell dictCell = (DictCell) i.next();

            // Pairs naming a field the document lacks are skipped.
            if (!dc.getFields().have(dictCell.getDoc())) {
                continue;
            }

            // находим значение соответствующего поля
            TableCell cell = record.getCell(dictCell.getDict());
            // A dictionary column missing from the record leaves the document field as it was.
            if (cell == null) {
                continue;
            }

            // заполняем поле
            dc.getField(dictCell.getDoc()).setValue(cell.getValueAsString());
        }
    }


    /**
     * ******************************************************************
     * ************ ВСПОМОГАТЕЛЬНЫЕ МЕТОДЫ (ОТОБРАЖЕНИЕ) ***************
     * ******************************************************************
     */

    private Table getTargetTable()
    {
        DictRegistry reg = DictRegistry.getInstance();
        // The last configured name is always the target table.
        String targetName = (String) fillDictNames.get(fillDictNames.size() - 1);
        return reg.getTableByName(targetName);

    }

    private SelectPath getSelectPath(Table target)
    {
	    // подготовка пути раскрытия (из схемы имен заполняемых словарей)
	    SelectPath selPath;
	    if (fillDictNames.size() == 1) {
	        selPath = new SelectPath(target);
	    } else {
	        // The relation steps run backwards from the name just before the target. For names [A,
	        // B, C], the target is C and revSteps is [B, A].
	        String[] revSteps = new String[fillDictNames.size() - 1];
	        for (int i = 0; i < revSteps.length; i++) {
	            revSteps[i] = (String) fillDictNames.get(fillDictNames.size() - 2 - i);
	        }
	        selPath = new SelectPath(target, revSteps);
	    }
		return selPath;
    }

    /**
     * Построение объекта - фильтра автоматического выбора записи
     * @param dc документ, по которому подбирается запись
     * @return набор связанных записей словарей, которые могли бы быть подобраны исходя из заданных условий (надмножество результата выбора)
     * @throws Exception обшибка формирования фильтра
     */
    private Selection getFilterSelection(DocContent dc) throws Exception
    {
	    Selection filterSelection = new Selection();

	    // пошагово соберем связанные записи в дерево выбора. Порядок важен!!!
	    // При отсутствии типов это означает: каждой свойство верхнего справочника может быть определено только через отнощения с нижним, но не наоборот (нельзя выполнить присваивание "верхний.поле=нижний"
	    List revDictNames = new ArrayList(fillDictNames);
	    // Reversed so the target table is handled first, and each later name is resolved as a
	    // relation of the previous table. For [A, B, C], the order is C, then B from C, then A
	    // from B.
	    Collections.reverse(revDictNames);
	    Table table, prevTable = null;
	    for (Iterator i = revDictNames.iterator(); i.hasNext();) {
	        String relationName = (String) i.next();
	        FillDict fillDict = (FillDict) fillDicts.get(relationName);
	        List filterList = fillDict.getFilterList();

	        if (prevTable == null) {
	            table = getTargetTable();
	        } else {
	            table = prevTable.getRelatedTable(relationName);
	        }

	        // заполним запись значениями фильтра
	        TableRecord filterRecord = new TableRecord();
	        for (Iterator iter = filterList.iterator(); iter.hasNext();) {
	            DictCell dictCell = (DictCell) iter.next();
	            // Filter columns that the table does not have are ignored without error.
	            TableColumn filterColumn = table.getColumnByName(dictCell.getDict());
	            if (filterColumn == null) {
	                continue;
	            }

	            // определим значение фильтра их документа и добавим в запись фильтра
	            filterRecord.addCell( new TableCell(filterColumn, dictCell.getDictCellValue(dc)));
	        }

		    // если фильтр пустой - его учитывать не надо
		    if (filterRecord.isEmpty()) {
			    // A table with no applicable filter column adds no record to the selection.
			    prevTable = table;
			    continue;
		    }

		    // заполняем значение в конечном фильтре
	        if (prevTable == null) {
				filterSelection.setTargetRecord(filterRecord);
	        } else {
		        filterSelection.addPathRecord(relationName, filterRecord);
	        }

	        prevTable = table;
	    }

	    return filterSelection;
    }


    /*==================================================================\
    |* ЭЛЕМЕНТ СООТВЕТСТВИЯ - ПОЛЯ ДОКУМЕНТА ПОЛЮ СЛОВАРЯ ИЛИ ЗНАЧЕНИЮ *|
    \*==================================================================*/

    /**
     * Описателль пары соответствие поля просматриваемого документа полю выбираемой из словаря записи
     */
    protected class DictCell
    {
        /** Имя поля словаря */
        private String dict;
        /** Имя поля документа */
        private String doc;
        /** Значение (альтернатива имени поля документа) */
        private String value;
	    /** Имя метаатрибута документа */
	    private String attrib;

        public String getDict()
        {
            return dict;
        }

        public void setDict(String dict)
        {
            this.dict = dict;
        }

        public String getDoc()
        {
            return doc;
        }

        public void setDoc(String doc)
        {
            this.doc = doc;
        }

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

	    public String getAttrib()
	    {
		    return attrib;
	    }

	    public void setAttrib(String attrib)
	    {
		    this.attrib = attrib;
	    }


	    /** Возвращает действующее значение, соответствующее пары DictCell для конкретного документа */
	    public String getDictCellValue(DocContent dc) throws Exception {
		    // Precedence: explicit value, then document field, then document attribute, and an
		    // empty string when none is set.
		    if (value != null && value.length() != 0) {
			    // если указано явное значение - используем его
			    return value;

		    } else if (dc.getFields().have(doc)) {
			    // если определено имя поля документа - используем его
			    return dc.getField(doc).getValue();

		    } else if (attrib != null && attrib.length() != 0) {
			    // если определено имя атрибута документа - используем его
			    Object o = dc.getOwnedDoc().getDocAttribute(attrib);
			    // Named system objects contribute their system name. Other attribute values
			    // contribute toString().
			    return o instanceof ISystemNamed ? ((ISystemNamed) o).getSystemName() : o.toString();

		    } else {
			    return "";
		    }
	    }
    }

    /*================================*|
    |* СВЯЗАННЫЙ СЛОВАРЬ (ОТНОШЕНИЕ) *|
    \*================================*/

    /**
     * Описатель заполняемого словаря (имя, множество заполняемых полей, множество фильтров, задающих условие отбора записи из справочника)
     * Документ считается подходящим для данной части заполнения, если значению последовательно выбранных записей
     * соответствуют значения фильтра или полей документа. То есть если пользователь выбирает нижний уровень -
     * фильтры, имена полей которых совпадают с полями документа, будут им соответствовать, только если выбранная запись не противоречит
     * документу, просматриваемому в окне выбора. (примеры: запись, в которой создана запись, страна производителя товара)
     */
    protected class FillDict {

        /** Заполняемые поля: множество пар соответсвия полей документа полям справочника */
        private List fillList ;

        /** Условия подбора записи справочника: множество пар соответсвия полей документа полям справочника или явное значение */
        private List filterList ;

        /** Имя отношения, представленное словарем*/
        private String dictName;

        public FillDict()
        {
            this.fillList = new ArrayList();
            this.filterList = new ArrayList();
        }

        public void addFills(List dictCells)
        {
            fillList.addAll(dictCells);
        }

        public void addFill(DictCell dictCell)
        {
            fillList.add(dictCell);
        }

        public void addFilters(List dictCells)
        {
            filterList.addAll(dictCells);
        }

        public void addFilter(DictCell dictCell)
        {
            filterList.add(dictCell);
        }

        public List getFillList()
        {
            // Read-only views. Changes go through addFill and addFilter.
            return Collections.unmodifiableList(fillList);
        }

        public List getFilterList()
        {
            return Collections.unmodifiableList(filterList);
        }

        public String getDictName() {
            return dictName;
        }

        public void setDictName(String dictName) {
            this.dictName = dictName;
        }

    }
}
