package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.ext.process.ved.requirements.RequirementsFactory;
import com.priretec.courier.ext.process.ved.requirements.Sorter;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

/** 
 * Проверка соответствия сумм при сортировке таблицы документа.
 */
public class CheckSum extends AbstractCheckProc {

    protected StringBuffer msgText;

    public CheckSum() {
        super("Проверка соответствия сумм");

        // The buffer is reused across calls and is cleared at the start of each check.
        msgText = new StringBuffer();
    }

    /**
     *  Проверка соответствия сумм.
     *  @throws ECheckFailed Если не удалось выполнить проверку.
     */
    public void checkDoc(DocContent dc) throws ECheckFailed {
        msgText.setLength(0);

        // sortTable only appends problems, and any text after it fails the check.
        sortTable(dc);

        if (msgText.length() > 0) {
            checkFailedSum(msgText.toString());
        }
    }

    /**
     * Сортировка таблицы.
     * @param dc Контент документа, для которого выполняется задание.
     */
    public void sortTable(DocContent dc) {
        //Объект сортировок определенного типа документа
        Sorter sorter = RequirementsFactory.createData(dc.getType()).getSorter();
        //Получили таблицу
        IDocTable table = dc.getTables().getTable(fieldName);
        //Сортируем
        if (table == null || sorter == null ) {
            msgText.append("Неправильно указано название таблицы ").append(this.fieldName);
            return;
        }
        sorter.sortTable(table);
        // The sorter's message is appended as is. An empty message lets the check pass.
        msgText.append(sorter.getMessage());
    }

    /**
     * Выбрасывает исключение с сообщением об ошибке.
     * @param buffer Сообщение об ошибке.
     */
    protected void checkFailedSum(String buffer) throws ECheckFailed {
      String msg = new String(buffer);
      throw new ECheckFailed(msg);
    }

}
