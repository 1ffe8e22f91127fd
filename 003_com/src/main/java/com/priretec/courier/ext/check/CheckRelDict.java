/*
 * A dictionary check that looks up a record by the key fields and adds a gate. When ignoreFirst is
 * above zero, a second lookup that uses only the key fields after the first ignoreFirst must find
 * rows, or the document is not judged at all. On a match, the first row fills valuesDict and the
 * "Dict." variables, and then compareFields runs. If nothing matches, rowsNotFound is set and,
 * unless ignoreNotFound is set, an error is reported.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.courier.ext.tools.IFieldInfo;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CheckRelDict extends CheckDict {

	private Table dict;
    private Table dict1;


	protected void openDictionary() throws Exception {
		// Both handles are fetched by the same name. dict1 serves only the shortened lookup, and
		// closing is done on the extractions in testDict, which is why closeDictionary is empty.
		dict = DictRegistry.getInstance().getTableByName(dataName);
		dict1 = DictRegistry.getInstance().getTableByName(dataName);
	}
	
	protected void closeDictionary() throws SQLException { 
	}

	/**
	 * Создание Extraction по опорному словарю на основе key-полей
	 */
    private Extraction createExtract() throws Exception
    {
        List<TableCell> cells = new ArrayList<TableCell>();
        Iterator<IFieldInfo> it = keyFields.iterator();
        while (it.hasNext())
        {
            IFieldInfo fieldInfo = it.next();
            if (fieldInfo.isFieldInfo())
            {
                FieldInfo info = (FieldInfo) fieldInfo;
                // Only FieldInfo entries become conditions, each tying the field's dictionary
                // column to its current value.
                cells.add(new TableCell(dict.getColumnByName(info.getFieldDict()), info.getValue()));
            }
        }
        return ExtractionFactory.getInstance().extract(dict, new ExtractCondition(cells, !isSelectWithLike()));
    }

    /**
     * Создание Extraction по key-полям без первых ignoreFirst полей
     */
    private Extraction createExtract1() throws Exception
    {
        List<TableCell> cells = new ArrayList<TableCell>();
        // Only FieldInfo entries count toward the skip. Example: ignoreFirst 1 with key fields A,
        // B and C gives conditions on B and C.
        int count = ignoreFirst;
        Iterator<IFieldInfo> it = keyFields.iterator();
        while (it.hasNext())
        {
            IFieldInfo fieldInfo = it.next();
            if (fieldInfo.isFieldInfo())
            {
                FieldInfo info = (FieldInfo) fieldInfo;
                if (count == 0)
                {
                    cells.add(new TableCell(dict1.getColumnByName(info.getFieldDict()), info.getValue()));
                }
                else
                {
                    count--;
                }
            }
        }
        return ExtractionFactory.getInstance().extract(dict1, new ExtractCondition(cells, !isSelectWithLike()));
    }

    /**
     * Поиск значений в словаре на основе key-полей, сравнение найденного с фактическим содержимым
     */
    protected void testDict() throws Exception
    {
    	Extraction extract = createExtract();
    	Extraction extract1 = createExtract1();
        try
        {
            extract.reload();
            // Both lookups always run, but the shortened one's row count matters only when
            // ignoreFirst is above zero.
            extract1.reload();

            // When ignoreFirst is above zero and the shortened lookup finds nothing, nothing is
            // reported and rowsNotFound keeps its earlier value.
            if ((ignoreFirst == 0) || (extract1.getRowCount()!=0))
            {
                if (extract.getRowCount() == 0)
                {
                    setRowsNotFound(true);
                    if (!ignoreNotFound)
                        msg.fail(errorDesc, keyFields.getField(0));
                }
                else
                {
                    // If several rows match, only the first is used.
                    TableRecord row = extract.getRowAt(0);
                    setRowsNotFound(false);
                    for (int i=0; i<valueFields.size(); i++)
                    {
                    	FieldInfo info = (FieldInfo)valueFields.get(i);
                        String value = row.getCell(info.getFieldDict()).getValueAsString();
                        // valuesDict is filled by position, so entry i matches valueFields entry
                        // i.
                        valuesDict[i] = translateSelectValue(info, value);
                    }
                    Iterator<TableCell> it = row.getCells();
                    while (it.hasNext())
                    {
                        TableCell cell = it.next();
                        // Every column of the row is exposed under "Dict." plus its system column
                        // name, whether or not it is listed in valueFields.
                        variables.put("Dict." + cell.getColumn().getSystemColumnName(), cell.getValueAsString());
                    }
                    compareFields();
                }
            }
        }
        finally
        {
            // Both extractions are closed even when reading or compareFields throws.
            extract.close();
            extract1.close();
        }
    }
}
