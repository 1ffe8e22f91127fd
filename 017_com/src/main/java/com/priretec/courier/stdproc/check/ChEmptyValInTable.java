package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.newclient.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Title: ChEmptyValInTable
 * </p>
 * <p>
 * Description: класс предназначайтся для проверки заполнения обязательных полей в таблице
 * </p>
 *
 * @see AbstractCheckProc
 */
@SuppressWarnings("serial")
public class ChEmptyValInTable extends AbstractCheckProc
{
    /** Название таблицы*/
    private String docTableName = "nlss";
    
    /** Список колонок с обязательными значениями в таблице*/
    private String[] colNotNullName = new String[]{"NLS_","~Type","NAMELS_"};
    
    /** Разделитель для сборки и разборки колоннок*/
    private static final String REGEX = "~";
    
    /**
     * Конструктор класса
     * @param s String
     */
    private ChEmptyValInTable(String s)
    {
        super(s);
    }

    public ChEmptyValInTable()
    {
        this("Проверка, пустого значения в таблице (демо-модель)");
    }

    /**
     * инициализация процедуры
     * @param xnode Element
     */
    public void init(Element xnode)
    {
        super.init(xnode);
        String _mainTegNm = "checkMap";
        String _mainTegAttNm = "typeOperation";
        String _requiredTegAttNm = "EmptyField";
        String _tableTegNm = "tableValue";
        
        //выбираем элементы из заданного тега.
        NodeList _nodelist = xnode.getElementsByTagName(_mainTegNm); // Процедуры

        for (int i = 0; i < _nodelist.getLength(); i++){
          Element element = (Element)_nodelist.item(i);
          NodeList _nod = element.getChildNodes(); // Сами теги
          // Only checkMap elements with typeOperation "EmptyField" are read; their direct
          // tableValue children configure the check, and a later one overrides an earlier one.
          if (_requiredTegAttNm.equals(element.getAttribute(_mainTegAttNm) )){ // Выбираем нужное условие
             for (int j=0; j < _nod.getLength(); j++){
               Node elem = _nod.item(j);
               if (_tableTegNm.equals(elem.getNodeName())){ // Есть соответствие искомому.
                 this.setInData((Element)elem);
               }
             }
          }
        }
    }

    /**
     * назначение таблицы и обязательных колонок
     * @param xnode Element
     */
    private void setInData(Element xnode){
        // Without a name attribute the current table name, initially "nlss", is kept.
        docTableName = Utils.setDefaultValue(xnode, "name", docTableName);
        String notEmptyColumns = Utils.setDefaultValue(xnode, "notEmptyColumns", "");
        // An empty or absent notEmptyColumns keeps the previous column list; otherwise it is split
        // on "~", e.g. "A~B" gives {"A", "B"}.
        if (!"".equals(notEmptyColumns)){
            colNotNullName = notEmptyColumns.split(REGEX);
        }
    }

    /**
     * обрабатывает документ с целью проверки заполнения обязательных колонок таблицы
     * @param dc DocContent документ
     * @throws ECheckFailed
     */
    public void checkDoc(DocContent dc) throws ECheckFailed
    {
        if (null == dc) {
            return; // документ отсутствует
        }
        // получаем таблицу с суб. параметрами
        IDocTable iDocTable = dc.getTable(docTableName);
        // A missing table passes; every listed column is checked in every row.
        if(null != iDocTable){ // Таблица существует
            for(int iNotNull = 0; iNotNull < colNotNullName.length; iNotNull++){ // проверка на обязательные значения
                String strColNm = colNotNullName[iNotNull]; // Колонка
                for(int i = 0; i < iDocTable.getRowCount(); i++){ // проходим по всем строкам таблицы
                    String cell = (String)iDocTable.getValue(i, strColNm);
                    // The literal text "null" counts as empty alongside a null or zero-length
                    // cell; whitespace-only values pass.
                    if (null == cell || "".equals(cell) || "null".equals(cell)){ // Значение пустое - фэйл.
                        fail(dc,docTableName); // фэйлим с названием таблицы
                    }
                }
            }
        }
    }
}
