/*
 * Checks that tax-authority codes captured from the attach value by a configured regular
 * expression exist in a configured dictionary table. initParam fills dictName, dictGetField and
 * filePattern from named parameters, and check relies on them being set first. check requires a
 * full match, then passes each capture group in order to checker, which queries the table for rows
 * whose dictGetField cell equals the code. A null result means the check passed; any other result
 * is a Russian message describing the first failure.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.priretec.core.Log;

public class CheckFileNameKnosBySONO extends AbstractCheck {

    private static final String DICT_NAME = "dictName";

    private static final String PATTERN = "file-pattern";

    private static final String DICT_GET_FIELD = "dictGetField";

    public String dictName;

    public String dictGetField;

    public String filePattern;

    /**
     * Unknown parameter names are ignored, and a repeated name overwrites the earlier value.
     */
    @Override
	protected void initParam(String name, String value) {
		if (name.equals(DICT_NAME))
		{
			dictName = value;
		}
		else	
			if (name.equals(DICT_GET_FIELD)) {
				dictGetField = value;
			} else if (name.equals(PATTERN)) {
				filePattern = value;
			} 
				
	}

    @Override
    public String check() throws Exception {
		Pattern pattern = Pattern.compile(filePattern);
		Matcher matcher = pattern.matcher(attach);
		Log.info(pattern.pattern());
		Log.info(matcher.pattern().pattern());
		// matches() must cover the whole attach string, so a pattern that fits only part of it
		// leads to the "not specified" message.
		if (matcher.matches()) {

			Log.info(Integer.toString(matcher.groupCount()));
			// Group 0 is the whole match and is skipped. With two groups, group 1 and then group 2
			// are checked, and the first code that fails ends the loop.
			for (int i = 0; i < matcher.groupCount(); i++) {
				String kno = matcher.group(i + 1);
				Log.info(i + ")" + " " + matcher.group(i + 1));
				// Errors thrown by checker, such as an unknown table or column, become an error
				// message here instead of propagating.
				try {
					if (!checker(kno)) {
						return "Налоговый орган в имени файла " + attach + " не найден в справочнике СОНО: " + kno;
					} 
				} catch (Exception e) {
					Log.info(e.getMessage());
					return "Ошибка при проверке налогового органа в имени файла " + attach + ": " + e.getMessage();
				}
			}
		} else {
			return "Налоговый орган в имени файла не указан";
		}
		return null;
    }
    
    /**
     * Table and column lookups throw outside the inner try, so those errors reach check's catch.
     * Extraction errors are logged and give false, which check reports as "not found".
     */
    private boolean checker(String kno) throws Exception {
        boolean result = true;  

		DictRegistry dr = DictRegistry.getInstance();
		Table qref = dr.getTableByName(dictName);
		ExtractionFactory ef = new ExtractionFactory();
		if (qref == null)
			throw new Exception("Неизвестный справочник:" + dictName);

		TableColumn column = qref.getColumnByName(dictGetField);

		if (column == null)
			throw new Exception("Неизвестное имя столбца: " + dictGetField + " в справочнике: " + dictName.toString());

		TableCell cell = new TableCell(column, kno);
		List cells = new ArrayList();
		cells.add(cell);

		ExtractCondition ec = new ExtractCondition(cells, true);

		try {
			Extraction ex = null;
			try {
				ex = ef.extract(qref, ec);
				ex.reload();

				// No matching row means the code is absent from the dictionary.
				if (ex.getRowCount() == 0)
					return false;

				for (int j = 0; j < ex.getRowCount(); j++) {
					TableRecord tr = ex.getRowAt(j);
					Log.info("Найденное значение из справочника" + (tr.getCell(dictGetField).getValue() == null ? "NULL"
									: tr.getCell(dictGetField).getValue().toString()));

					// The comparison is exact and case-sensitive, and any row that differs rejects
					// the code. A null cell value throws here, and the outer catch turns that into
					// false.
					if (!tr.getCell(dictGetField).getValue().toString().equals(kno))
						return false;
				}

			} finally {
				// Closing in finally releases the extraction on every path, including the early
				// returns above.
				if (ex != null)
					ex.close();
			}
		} catch (Exception ex) {
			Log.error("Ошибка при проверке значения НО в имени файла на вхождение в справочник СОНО", ex);
			return false;
		}
		return result;
	}
}
