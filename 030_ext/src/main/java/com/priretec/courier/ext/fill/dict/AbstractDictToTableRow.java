/*
 * Base for handlers that copy dictionary columns into a row of a document table or into document
 * fields. fields maps each upper-cased dictionary column to a document field to fill, and
 * keyFields supplies the lookup values. All reads and writes go through a FillVisitor, so setTable
 * or setVisitor must run before setRow, find or fillCheck. setState provides the dialog parent and
 * a Properties holder for saved dialog state. find runs an interactive selection and fillCheck
 * runs a lookup by key. Errors from either are shown in a message box, not thrown.
 */
package com.priretec.courier.ext.fill.dict;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Properties;

import org.w3c.dom.Element;

public abstract class AbstractDictToTableRow
{
    /**
     * LinkedHashMap keeps insertion order, so lookups and queries that walk these maps see fields
     * in the order they were added.
     */
    protected LinkedHashMap<String, FieldInfo> fields = new LinkedHashMap<>();
    protected LinkedHashMap<String, FieldInfo> keyFields = new LinkedHashMap<>();
    protected String dictionary;
    protected Component parent;
    protected Properties state;
    protected String stateName;
    protected FillVisitor visitor;
    private int row;
    private DocContent dc;

    public void init(Element xNode)
    {}

    public void setDictionary(String dictionary)
    {
        this.dictionary = dictionary;
    }

    public void setVisitor(FillVisitor visitor)
    {
        this.visitor = visitor;
    }

    public void setTable(IDocTable table)
    {
        setVisitor(new TableVisitor(table));
        // Passes on the document already set, which may be null if setDocContent has not yet been
        // called. TableVisitor then treats every name as a table column.
        visitor.setDocContent(dc);
    }

    public void setDocContent(DocContent dc)
    {
        this.dc = dc;
        // setDocContent may be called before or after the visitor exists; either order leaves the
        // visitor with the document.
        if (visitor != null)
        {
            visitor.setDocContent(dc);
        }
    }

    public void setState(IActionAccess acc, String stateName)
    {
        setState(acc.getParentComponent(), acc.getStateHolder(), stateName);
    }

    public void setState(Component parent, Properties state, String stateName)
    {
        this.parent = parent;
        this.state = state;
        this.stateName = stateName;
    }

    public void addField(String fieldDoc, String fieldDict)
    {
        // A length of -1 means values are never truncated.
        addField(fieldDoc, fieldDict, -1);
    }

    public void addField(String fieldDoc, String fieldDict, int length)
    {
        FieldInfo info = new FieldInfo(fieldDoc, fieldDict, length);
        // Entries are keyed by the upper-cased dictionary name, so adding the same dictionary
        // column twice replaces the earlier mapping.
        fields.put(info.fieldDict, info);
    }

    public void addKeyField(String fieldDoc, String fieldDict)
    {
        addKeyField(fieldDoc, fieldDict, -1);
    }

    public void addKeyField(String fieldDoc, String fieldDict, int length)
    {
        FieldInfo info = new FieldInfo(fieldDoc, fieldDict, length);
        keyFields.put(info.fieldDict, info);
    }

    public abstract void findDict() throws Exception;

    public abstract void findDictByKey() throws Exception;

    public void find(int row)
    {
        try
        {
            setRow(row);
            findDict();
        }
        catch (Exception exc)
        {
            MsgBox.showErrorMessage( //
                MessagesExtUtil.getString("fill.dict.AbstractDictToTableRow.errorDictionary"),
                exc);
        }
    }

    public void fillCheck(int row)
    {
        try
        {
            setRow(row);
            findDictByKey();
        }
        catch (Exception exc)
        {
            MsgBox.showErrorMessage( //
                MessagesExtUtil.getString("fill.dict.AbstractDictToTableRow.errorDictionary"),
                exc);
        }
    }

    public void setRow(int row)
    {
        this.row = row;
        // Stores the row both here and in the visitor, which throws if no visitor has been set.
        visitor.setRow(row);
    }

    public int getRow()
    {
        return row;
    }

    protected void clearFields() throws Exception
    {
        for (FieldInfo info : fields.values())
        {
            // Writes an empty string to every result field when a key lookup finds nothing, so
            // stale values from an earlier lookup do not remain.
            info.putValue("");
        }
    }

    protected class FieldInfo
    {
        String fieldDoc;
        String fieldDict;
        int length;

        FieldInfo(String fieldDoc, String fieldDict, int length)
        {
            this.fieldDict = fieldDict.toUpperCase();
            this.fieldDoc = fieldDoc;
            this.length = length;
        }

        void putValue(String value) throws Exception
        {
            // Example: with length 3, "ABCDE" is stored as "ABC". With length 0, any non-empty
            // value becomes an empty string.
            if (length >= 0 && length < value.length())
            {
                value = value.substring(0, length);
            }
            visitor.putValue(fieldDoc, value);
        }

        String getValue() throws Exception
        {
            return visitor.getValue(fieldDoc);
        }
    }
}
