package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.newclient.Utils;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Title: ChNlsInTable
 * </p>
 * <p>
 * Description: класс предназначайтся для проверки значений строк таблицы по результату SQL-запроса
 * </p>
 *
 * @see AbstractCheckProc
 */
@SuppressWarnings("serial")
public final class ChNlsInTable extends AbstractCheckProc
{
	/** Разделитель для сборки и разборки колоннок*/
	private static final String REGEX = "~";
	
   /** <b> SQL-запрос </b>*/
	private String strSelect = " SELECT [NAME_ORG] FROM [qref_Nls_plat] WHERE [NLS_PLAT] = ? AND [Type] = ? ;";
	
	/** <b> Название таблицы</b>*/
	private String strTbNme = "nlss";
	
	/** <b> Список колонок для запроса</b>*/
	private String strTbColumns = "NLS_" + REGEX + "Type_";
	
	/** <b> Колонка, значение которой выводится при несоответствии</b>*/
	private String strRetVal = "NLS_";
	
	/** <b> Поле в документе с признаком системы для сравнения</b>*/
	private String strSYSName = "SYSTEMNAME";
	
    /**
     * Конструктор класса
     * @param s String
     */
    private ChNlsInTable(String s)
    {
        super(s);
    }

    public ChNlsInTable()
    {
        this("Проверка, на существование значения в таблице.");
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
        String _requiredTegAttNm = "NlsInTable"; // Тип проверки
        String _tableTegNm = "table"; // Данные для таблицы
        String _sqlTegNm = "sql"; // Данные для выполнения запроса
        String _retTegNm = "return"; // Данные для проверки результата
        String _docTegNm = "doc"; // Данные для получения признака системы
        
        /* Выбираем элементы из заданного тега. */
        NodeList _nodelist = xnode.getElementsByTagName(_mainTegNm); // Процедуры

        for (int i = 0; i < _nodelist.getLength(); i++){
          Element element = (Element)_nodelist.item(i);
          NodeList _nod = element.getChildNodes(); // Сами теги
          // Only checkMap elements with typeOperation "NlsInTable" are read; each recognised child
          // overwrites its setting, so the last one wins and absent ones keep the defaults.
          if (_requiredTegAttNm.equals(element.getAttribute(_mainTegAttNm) )){ // Выбираем нужное условие
             for (int j=0; j < _nod.getLength(); j++){
               Node elem = _nod.item(j);
               if (_sqlTegNm.equals(elem.getNodeName())){ // Есть соответствие искомому.
                 this.setSelectData((Element)elem);
               }
               if (_tableTegNm.equals(elem.getNodeName())){ // Есть соответствие искомому.
                 this.setTbData((Element)elem);
               }
               if (_retTegNm.equals(elem.getNodeName())){ // Есть соответствие искомому.
                 this.setRetValData((Element)elem);
               }
               if (_docTegNm.equals(elem.getNodeName())){ // Есть соответствие искомому.
                 this.setSYSNameData((Element)elem);
               }
             }
          }
        }
    }

    /** Назначение полей для SQL-запроса
     *
     * @param xnode Element
     */
    private void setSelectData(Element xnode){
        // The query needs one placeholder per column in strTbColumns, in the same order; the
        // default query has two for the two default columns.
        strSelect = Utils.setDefaultValue(xnode, "select", strSelect);
    }

    /** Назначение полей для таблицы
     *
     * @param xnode Element
     */
    private void setTbData(Element xnode){
        strTbNme = Utils.setDefaultValue(xnode, "name", strTbNme);
        strTbColumns = Utils.setDefaultValue(xnode, "columns", strTbColumns);
    }

    /** Назначение колонки, значение которой выводится при несоответствии результата запроса полю документа
     *
     * @param xnode Element
     */
    private void setRetValData(Element xnode){
        strRetVal = Utils.setDefaultValue(xnode, "value", strRetVal);
    }

    /** Назначение поля системного имени этой системы назначения
     *
     * @param xnode Element
     */
    private void setSYSNameData(Element xnode){
        strSYSName = Utils.setDefaultValue(xnode, "systemname_field", strSYSName);
    }
    
    /**
     * обрабатывает документ, сверяя результат запроса по каждой строке таблицы с системным именем документа
     * @param dc DocContent документ
     * @throws ECheckFailed
     */
    public void checkDoc(DocContent dc) throws ECheckFailed
    {
        if (null == dc) {
            return; // документ отсутствует
        }
        IDocTable iDocTable = dc.getTable(strTbNme); // Название - таблица строк
        // The default "NLS_~Type_" gives {"NLS_", "Type_"}; these are also the names searched for
        // strRetVal.
        String[] colName = this.strTbColumns.split(REGEX); // Сборка колонок
        // This array is reused for every row; each row overwrites all its slots before the query.
        String[] colCellVal = new String[colName.length]; // Массив значений для ячеек таблицы

        if(null != iDocTable){
            for(int iColCnt = 0; iColCnt < iDocTable.getRowCount(); iColCnt++){ // проходим по строкам
                for(int j = 0; j < colName.length; j ++){
                    colCellVal[j] = (String)iDocTable.getValue(iColCnt, colName[j]); // Заполнение значений по ячейкам
                }

                String orgVal = dc.getField(this.strSYSName).getValue(); // получаем наименование системы
                String val = "";
                // Выполняем запрос
                try{
                    val = this.getSQL(this.strSelect, colCellVal); // Получаем результат запроса
                }
                catch(Exception ex){
                    ex.printStackTrace(System.out);
                    fail(dc, ex.toString()); // проверка не выполнена - документ не пропускаем
                }
                // Otherwise a row fails only when the query returned a non-empty value that differs
                // from the document's system name; no result rows means no failure.
                if(null != val && !"".equals(val) && !orgVal.equals(val)){
                    // If strRetVal names none of the columns, the failure reports the first
                    // column's value.
                    int t = 0;
                    for(int v = 0; v < colName.length; v++){
                        if(this.strRetVal.equals(colName[v])){
                            t = v;
                        }
                    }
                    fail(dc,colCellVal[t]); // фэйлим с сообщением о том, что это несовпадает систем
                }
            }
        }
    }
    
    /**
     * Binds each value as a string parameter in order from index 1 and returns the first column of
     * the last result row, or "" when there are no rows.
     */
    private static String getSQL(String strSQL, String[] columns) throws Exception
    {
    	DBMS db = DBMS.getSystemDBMS();
        String retStr = "";
    	// The system connection stays locked for the whole query and is released in the finally
    	// block even when preparing or executing throws.
    	db.lockConnection();
      
        try
        {
            final PreparedStatement stmtt = db.prepareStatement(strSQL);
            try
            {
                int index = 1;
                for (int j = 0; j < columns.length;j++){
                	String column = columns[j];
                	stmtt.setString(index++,column);
                }
                
                final ResultSet rs_1 = stmtt.executeQuery();
                index = 1;
                try
                {      
              	    while (rs_1.next())
                    {
              	    	retStr = rs_1.getString(1);
                    }
                }
                finally
                {
                	if (null != rs_1){
                		rs_1.close();
                	}
                }
            }
            finally
            {
            	if (null != stmtt){
            		stmtt.close();
            	}
            }
     }
     finally
     {
        if (null != db) {
            db.releaseConnection();
            db = null;
        }
     }
     return retStr;
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer("com.priretec.courier.stdproc.check.ChNlsInTable {");
        sb.append("\nstrSelect='").append(strSelect).append('\'');
        sb.append(", \nstrTbNme='").append(strTbNme).append('\'');
        sb.append(", \nstrTbColumns='").append(strTbColumns).append('\'');
        sb.append(", \nREGEX='").append(REGEX).append('\'');
        sb.append(", \nstrRetVal='").append(strRetVal).append('\'');
        sb.append(", \nstrSYSName='").append(strSYSName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
