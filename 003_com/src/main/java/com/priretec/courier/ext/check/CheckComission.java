package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.impl.ManagerFactory;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableColumn;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * Проверка даты окончания полномочий:
 * Считает строки таблицы, в которых значение в колонке с датой окончания полномочий не меньше текущей даты,
 * и проверяет, что их не меньше minCount.
 * 1.Если дата = текущая, строка считается действующей.
 * 2.Если дата окончания полномочий меньше текущей даты, строка не считается.
 * если даты отсутствуют, предполагается, что полномочия бессрочные.
 *
 * Параметры:
 * tableName - имя таблицы, в которой проверяются поля.
 * columnName - имя колонки, содержащей дату окончания полномочий  
 * minCount - минимальное количество удовлетворяющих записей
 * errorMsg - сообщение об ошибке при несоответствии  
 */
public class CheckComission extends AbstractCheckProc 
{
	private static final String TABLE_NAME = "tableName";
	private static final String COLUMN_NAME = "columnName";
	private static final String MIN_COUNT = "minCount";
	private static final String ERROR_MSG = "errorMsg";

	private String tableName;
	private String columnName;
	private String minCount;
	private String errorMsg;

	private CheckConditions checker = new CheckConditions();

	public CheckComission() 
	{
		super("Проверка дат окончания полномочий");
	}

	public void init(Element xnode)
	{
		super.init(xnode);
		checker.init(xnode);
		this.tableName = xnode.getAttribute(TABLE_NAME);
		this.columnName = xnode.getAttribute(COLUMN_NAME);
		this.minCount = xnode.getAttribute(MIN_COUNT);
		this.errorMsg = xnode.getAttribute(ERROR_MSG);
	}

	/* (non-Javadoc)
	 * @see com.priretec.courier.proc.check.AbstractCheckProc#checkDoc(com.priretec.courier.doc.DocContent)
	 */
	public void checkDoc(DocContent doc) throws ECheckFailed 
	{
		// All missing attributes are reported together before the document is touched.
		validateParameters();
		
		checker.setDocContent(doc);
		// When the conditions do not hold for the document, the table is not checked at all.
		if (checker.isGood())
		{
			checkTable(doc);
		}
	}

	private void checkTable(DocContent dc) throws ECheckFailed 
	{
		ManagerFactory factory = new ManagerFactory();
		Document document = factory.makeDocument(dc);
		StringBuffer msg = new StringBuffer();
		StringBuffer rowErrors = new StringBuffer();
        int correctCount = 0;
        
        // Clearing the time to midnight today makes an end date of today count. Example: today
        // 00:00 equals now and counts, yesterday does not.
        Calendar now = Calendar.getInstance();

        /*отрезаем время и работаем с датами без времени*/
        now.set(Calendar.HOUR_OF_DAY, 0);
	    now.set(Calendar.MINUTE, 0);
	    now.set(Calendar.SECOND, 0);
	    now.set(Calendar.MILLISECOND, 0);

        /*Calendar используем потому что у него есть метод before*/
        Calendar testDate = Calendar.getInstance();
        
        Table table = document.getTable(tableName);
        TableColumn column = table.column(columnName);
			
		for (int i=0; i<table.getCountRows(); i++){
			try
			{
				Date dateEnd = column.cell(i).getDateValue();
				boolean result = true;
				// An empty date means indefinite authority, so the row counts.
				if (dateEnd != null)
				{
					/*если срок действия полномочий не меньше текущего дня, то строка засчитывается*/
					testDate.setTime(dateEnd);
					result = now.before(testDate) || now.equals(testDate);
				}
				if(result)
				{
					correctCount++;
				}

			}catch(Exception ex)
			{
				ex.printStackTrace();
				appendSeparator(rowErrors);
				rowErrors.append("Не удалось прочитать дату окончания полномочий в строке ").append(i + 1).append(": ").append(ex);
			}
        }
		
		if(correctCount < Integer.parseInt(minCount))
		{
			msg.append(errorMsg);
			if (rowErrors.length() > 0) msg.append('\n').append(rowErrors);
		}
		// Throws only when the count is below minCount.
		fail(msg);
	}

	private void validateParameters() throws ECheckFailed 
	{
		StringBuffer msg = new StringBuffer();
		if (isEmpty(tableName)) msg.append("Не заполнен атрибут \"название таблицы\" ").append(TABLE_NAME);
		if (isEmpty(columnName)) 
		{
			appendSeparator(msg);
			msg.append("Не заполнен атрибут \"имя колонки\" ").append(COLUMN_NAME);
		}
		if (isEmpty(minCount)) 
		{
			appendSeparator(msg);
			msg.append("Не заполнен атрибут \"минимальное количество записей\" ").append(MIN_COUNT);
		}
		if (isEmpty(errorMsg)) 
		{
			appendSeparator(msg);
			msg.append("Не заполнен атрибут \"сообщение при ошибке\" ").append(ERROR_MSG);
		}
		fail(msg);
	}

	private void appendSeparator(StringBuffer msg) 
	{
		if (msg.length() > 0) msg.append('\n');
	}

	private boolean isEmpty(String value) 
	{
		return value == null || value.trim().length() == 0;
	}

	private void fail(StringBuffer msg) throws ECheckFailed {
		if (msg.length() > 0) {
			throw new ECheckFailed(msg.toString());
		}
	}

}
