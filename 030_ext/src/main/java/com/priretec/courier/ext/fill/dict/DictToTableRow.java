/*
 * Fills a table row from a dictionary table found by name in DictRegistry. findDict opens a
 * DictSelectDlg along the configured relation path and restores and saves the dialog state under a
 * key built from stateName. It always closes the dialog's data and copies the chosen record only
 * on confirmation. findDictByKey runs an extraction filtered by the current key field values,
 * copies its first row, or clears the result fields when nothing matches. Copying goes column by
 * column, and configured columns missing from the record are reported, not filled.
 */
package com.priretec.courier.ext.fill.dict;

import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.DictSelectDlg;
import com.priretec.dictionary.view.SelectPath;
import com.priretec.dictionary.view.Selection;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.util.Msg;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Обработчик чтения полей из словаря в строку таблицы.<br>
 * Атрибут relation задает через пробел, запятую или точку с запятой имена связей,
 * по которым строится путь выбора в словаре.
 */
public class DictToTableRow extends AbstractDictToTableRow
{
    private String pathRelation;

    public String getPathRelation()
    {
        return pathRelation != null ? pathRelation : "";
    }

    public void setPathRelation(String pathRelation)
    {
        this.pathRelation = pathRelation;
    }

    /**
     * Чтение настроечного дерева
     */
    @Override
    public void init(Element xNode)
    {
        super.init(xNode);
        // An absent relation attribute gives an empty string, and so an empty relation path.
        pathRelation = xNode.getAttribute("relation");
    }

    @Override
    public void findDict() throws Exception
    {
        SelectPath searchParh = new SelectPath(DictRegistry.getInstance().getTableByName(dictionary),
            getPathRelations());
        Window window = UITools.getComponentOwner(parent);
        DictSelectDlg dictDlg = new DictSelectDlg(window, searchParh);
        // Stays null if the dialog throws; the finally block still closes its data and the
        // exception propagates.
        Selection selection = null;
        try
        {
            String statePart = MessagesExtUtil.getString("fill.dict.DictToTableRow.dialogStatePart",
                stateName);
            dictDlg.restoreState(state, statePart);
            dictDlg.setVisible(true);
            dictDlg.saveState(state, statePart);
            selection = dictDlg.getSelection();
        }
        finally
        {
            dictDlg.closeData();
        }
        // Fields change only when the dialog is confirmed (RET_OK) and a record is chosen.
        // Otherwise the row is left as it was.
        if (dictDlg.getReturnStatus() == OKCancelDlg.RET_OK && selection != null)
        {
            putValues(selection.getTargetRecord());
        }
    }

    @Override
    public void findDictByKey() throws Exception
    {
        Extraction extraction = createExtract(DictRegistry.getInstance().getTableByName(dictionary));
        try
        {
            // Key values are read from the visitor when the extraction is built, so setRow must
            // already have chosen the row.
            extraction.reload();
            if (extraction.getRowCount() > 0)
            {
                // Only the first matching record is used when several match.
                putValues(extraction.getRowAt(0));
            }
            else
            {
                clearFields();
            }
        }
        finally
        {
            extraction.close();
        }
    }

    private void putValues(TableRecord record) throws Exception
    {
        for (Map.Entry<String, FieldInfo> entry : fields.entrySet())
        {
            String dict = entry.getKey();
            FieldInfo field = entry.getValue();
            TableCell tc = record.getCell(dict);
            // A configured dictionary column that the record lacks is reported through Msg.message
            // at level 1 and skipped, and the other columns are still copied.
            if (tc != null)
            {
                field.putValue(tc.getValueAsString());
            }
            else
            {
                Msg.message(
                    1,
                    MessagesExtUtil.getString("fill.dict.DictToTableRow.incorrectDictionaryFieldName",
                        dict,
                        dictionary));
            }
        }
    }

    private String[] getPathRelations()
    {
        // Example: "A, B;;C" yields ["A", "B", "C"]. Runs of delimiters give no empty tokens, and
        // an empty attribute gives an empty array.
        StringTokenizer st = new StringTokenizer(getPathRelation(), " ,;");
        List<String> list = new ArrayList<>();
        while (st.hasMoreTokens())
        {
            list.add(st.nextToken());
        }
        String[] relations = new String[list.size()];
        list.toArray(relations);
        return relations;
    }

    private boolean isSelectWithLike()
    {
        // поиск по ключевым полям всегда по точному совпадению
        return false;
    }

    private Extraction createExtract(Table dict) throws Exception
    {
        List<TableCell> cells = new ArrayList<>();
        for (Map.Entry<String, FieldInfo> entry : keyFields.entrySet())
        {
            String fieldDict = entry.getKey();
            FieldInfo info = entry.getValue();
            // Each key's dictionary column is paired with the document value currently at the
            // visitor's row.
            cells.add(new TableCell(dict.getColumnByName(fieldDict), info.getValue()));
        }
        // The condition's flag is the negation of isSelectWithLike, so it is true here.
        return ExtractionFactory.getInstance().extract(dict, new ExtractCondition(cells, !isSelectWithLike()));
    }
}
