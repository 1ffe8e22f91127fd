/*
 * Fills a table row from a QuickRef dictionary looked up by name. findDict throws when the
 * dictionary is unknown, then shows a DictViewDlg with state saved under a key built from
 * stateName. On confirmation it copies every returned field whose upper-cased name matches a
 * configured field. findDictByKey builds a prepared SELECT over the key field names and binds the
 * current key values in the same order. It copies the first result row or clears the result
 * fields. Statements, result sets and dialog data are closed in finally blocks.
 */
package com.priretec.courier.ext.fill.dict;

import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.qref.DictField;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.FieldDesc;
import com.priretec.qref.QuickReferens;
import com.priretec.qrefui.DictViewDlg;
import com.priretec.qrefui.DictViewFactory;
import com.priretec.ui.OKCancelDlg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Обработчик чтения полей из словаря QuickRef в строку таблицы.<br>
 * Поля заполняются либо по записи, выбранной в диалоге DictViewDlg, либо по первой записи,
 * найденной по значениям ключевых полей.
 */
public class QrefToTableRow extends AbstractDictToTableRow
{
    @Override
    public void findDict() throws Exception
    {
        Dictionary dict = QuickReferens.getDictionary(dictionary);
        if (dict == null)
        {
            throw new Exception(
                MessagesExtUtil.getString("fill.dict.QrefToTableRow.incorrectDictionaryName", dictionary));
        }

        // The third argument is passed as true.
        DictViewDlg dlg = DictViewFactory.getDictView(parent, dict, true);
        try
        {
            String statePart = MessagesExtUtil.getString("fill.dict.QrefToTableRow.dialogStatePart",
                stateName);
            dlg.restoreState(state, statePart);
            dlg.setVisible(true);
            dlg.saveState(state, statePart);

            // On cancel, the method returns with no fields changed; the dialog state has already
            // been saved and the finally block still closes its data.
            if (dlg.getReturnStatus() != OKCancelDlg.RET_OK)
            {
                return;
            }

            // Заполнение полей значениями выбранной записи
            DictField[] df = dlg.getData();
            for (int i = 0; i < df.length; i++)
            {
                // Names are upper-cased to match the keys made by addField. Dialog fields with no
                // configured mapping are ignored.
                String fieldDict = df[i].getDesc().getName().toUpperCase();
                FieldInfo info = fields.get(fieldDict);
                if (info != null)
                {
                    info.putValue(df[i].toString());
                }
            }
        }
        finally
        {
            dlg.closeData();
        }
    }

    @Override
    public void findDictByKey() throws Exception
    {
        Dictionary dict = QuickReferens.getDictionary(dictionary);
        PreparedStatement stmt = createStatement(dict);
        // JDBC parameters are 1-based. Keys are bound in keyFields iteration order, the same order
        // createArrayNames passes to getSelectQuery, so each value meets its own placeholder.
        int index = 1;
        try
        {
            Iterator<FieldInfo> it = keyFields.values().iterator();
            while (it.hasNext())
            {
                FieldInfo info = it.next();
                stmt.setString(index++, info.getValue());
            }
            ResultSet rs = stmt.executeQuery();
            try
            {
                // Only the first row is used; further matches are ignored.
                if (rs.next())
                {
                    putValues(rs);
                }
                else
                {
                    clearFields();
                }
            }
            finally
            {
                rs.close();
            }
        }
        finally
        {
            stmt.close();
        }
    }

    private boolean isSelectWithLike()
    {
        // поиск по ключевым полям всегда по точному совпадению
        return false;
    }

    private PreparedStatement createStatement(Dictionary dict) throws Exception
    {
        DictionaryTable table = new DictionaryTable(dict);
        String sql;
        if (isSelectWithLike())
        {
            DictField[] fields = createDictFields(dict, keyFields.keySet());
            sql = dict.getSelectQuery(fields);
        }
        else
        {
            String[] fields = createArrayNames(keyFields.keySet());
            sql = dict.getSelectQuery(fields);
        }
        // The statement is read-only; the second argument is passed as false.
        return table.getStatement(sql, false, ResultSet.CONCUR_READ_ONLY);
    }

    private String[] createArrayNames(Set<String> names)
    {
        // keySet of a LinkedHashMap returns the names in the order the key fields were added.
        return names.toArray(new String[] {});
    }

    private DictField[] createDictFields(Dictionary dict, Set<String> names)
    {
        DictField[] result = new DictField[names.size()];
        FieldDesc[] fieldsInfo = dict.getFieldList();
        for (int i = 0; i < fieldsInfo.length; i++)
        {
            String name = fieldsInfo[i].getName();
            if (names.contains(name))
            {
                result[i] = new DictField(fieldsInfo[i], " ");
            }
        }
        return result;
    }

    private void putValues(ResultSet rs) throws Exception
    {
        for (Map.Entry<String, FieldInfo> entry : fields.entrySet())
        {
            String name = entry.getKey();
            FieldInfo info = entry.getValue();
            // Each result column is read by the upper-cased dictionary name under which the field
            // was registered.
            info.putValue(rs.getString(name));
        }
    }
}
