/*
 * Checks one table in the document. Rows are grouped by the key column, and each group whose total
 * in the sum column exceeds the threshold must have a nonzero value in the check column of its
 * first row. init reads the table name, column names and threshold. checkDoc first checks that the
 * names are present, then checks the conditions, then builds a TableCalculator over the named
 * table of a Document made from the DocContent. Messages for all failing groups are thrown
 * together.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.impl.ManagerFactory;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.ext.tools.TableCalculator;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.Msg;

import java.math.BigDecimal;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Контролирует, что процент обеспечения участия заполнен для каждого лота,
 * сумма по которому превышает порог.
 */
public class CheckProvisionPersent extends AbstractCheckProc {

	private static final String TABLE_NAME = "tableName";
	
	private static final String COLUMN_KEY = "columnKey";

	private static final String COLUMN_SUM = "columnSum";

	private static final String COLUMN_CHECK = "columnCheck";

	private CheckConditions checker = new CheckConditions();

	private String tableName;
	
	private String columnKey;
	
	private String columnSum;

	private String columnCheck;

	private BigDecimal threshold;

	public CheckProvisionPersent() {
		super("");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		
        checker.init(xnode);

        tableName = xnode.getAttribute(TABLE_NAME);
        columnKey = xnode.getAttribute(COLUMN_KEY);
        columnSum = xnode.getAttribute(COLUMN_SUM);
        columnCheck = xnode.getAttribute(COLUMN_CHECK);
        // An absent attribute is an empty string, and new BigDecimal("") throws
        // NumberFormatException, so the default of 1000000 applies.
        String textThreshold = xnode.getAttribute("threshold");
        try {
			threshold = new BigDecimal(textThreshold);
		} catch (NumberFormatException ignore) {
			threshold = new BigDecimal(1000000);
		}
	}

	@Override
	public void checkDoc(DocContent doc) throws ECheckFailed {
		// Validation runs before the conditions are checked, so missing attributes fail even for
		// documents the conditions would skip.
		validateParameters();
		
        checker.setDocContent(doc);
        if (checker.isGood()) {
        	checkTable(doc);
        }
	}

	private void checkTable(DocContent doc) throws ECheckFailed {
		TableCalculator calculator = createCalculator(doc);
		
        BigDecimal zero = new BigDecimal(0);
        StringBuffer msg = new StringBuffer();
		try {
			// The code treats the first entry of each index array as the group's row when it reads
			// both the key and the percentage.
			List<int[]> indexes = calculator.createIndexes(new String[] { columnKey });
			for (int[] index : indexes) {
				BigDecimal sum = calculator.calcItog(columnSum, index);
				// The comparison is strictly greater: with the default threshold, a total of
				// exactly 1000000 needs no percentage, while 1000000.01 does.
				if (threshold == null || sum.compareTo(threshold) > 0) {
					BigDecimal percent = calculator.getTable().getCell(columnCheck, index[0]).getNumValue(0.0);
					// compareTo ignores scale, so 0.00 also counts as zero.
					if (percent.compareTo(zero) == 0) {
						String text = new StringBuilder()
								.append("Для лота ")
								.append(calculator.getTable().getCell(columnKey, index[0]).getStringValue())
								.append(" не указан процент обеспечения участия")
								.append(" (должен быть в 1-й строке лота).")
								.toString();
						appendSeparator(msg);
						msg.append(text);
					}
				}
			}
		} catch (Exception e) {
			// Any exception from the calculator is logged and rethrown wrapped in ECheckFailed,
			// and the messages gathered so far are dropped.
			Msg.logStackTrace(e);
			throw new ECheckFailed(e);
		}
		
		// This private overload throws only when at least one group failed.
		fail(msg);
	}

	private TableCalculator createCalculator(DocContent doc) {
		ManagerFactory mf = new ManagerFactory();
		Document document =  mf.makeDocument(doc);
		
		TableCalculator calculator = new TableCalculator();
		calculator.setTable(document.getTable(tableName));
		return calculator;
	}

	/**
	 * Every missing attribute is reported in one message, one per line, with the attribute's name.
	 */
	private void validateParameters() throws ECheckFailed {
		StringBuffer msg = new StringBuffer();
		
		if (isEmpty(tableName)) {
			msg.append("Не заполнен атрибут \"название таблицы\" ")
					.append(TABLE_NAME);
		}
		
		if (isEmpty(columnKey)) {
			appendSeparator(msg);
			msg.append("Не заполнен атрибут \"ключевая колонка\" ")
					.append(COLUMN_KEY);
		}

		if (isEmpty(columnSum)) {
			appendSeparator(msg);
			msg.append("Не заполнен атрибут \"колонка суммы\" ")
				.append(COLUMN_SUM);
		}

		if (isEmpty(columnCheck)) {
			appendSeparator(msg);
			msg.append("Не заполнен атрибут \"проверяемая колонка\" ")
					.append(COLUMN_CHECK);
		}

		fail(msg);
	}

	private void appendSeparator(StringBuffer msg) {
		if (msg.length() > 0) {
			msg.append('\n');
		}
	}

	private boolean isEmpty(String value) {
		// A value made only of whitespace counts as empty.
		return value == null || value.trim().length() == 0;
	}

	private void fail(StringBuffer msg) throws ECheckFailed {
		if (msg.length() > 0) {
			throw new ECheckFailed(msg.toString());
		}
	}

}
