/*
 * Fill procedure that copies attributes of the current local organization from a reference
 * dictionary into document fields. init reads the dictionary name, the key column and dict-to-doc
 * field pairs from XML; fillDoc selects the dictionary row whose key column equals the
 * organization's system name and writes each mapped column into its document field. Columns with
 * no mapping are ignored.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.proc.fill.AbstractFillProc;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.QuickReferens;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FillOrgAttrib extends AbstractFillProc
{
    private String dataName = "";
    private String key = "";
    /**
     * Maps uppercased dictionary column names to document field names; keys are compared against
     * uppercased column labels in fillDoc.
     */
    private HashMap fields = new HashMap();

    public FillOrgAttrib()
    {
        super("Заполнение атрибутов организации");
    }

    public void init(Element xnode)
    {
        super.init(xnode);
        dataName = xnode.getAttribute("qref");
        // Uppercased here, while setKey stores its argument as given.
        key = xnode.getAttribute("key").toUpperCase();
        NodeList xlist = xnode.getElementsByTagName("fields");
        int n = xlist.getLength();
        for (int i = 0; i < n; i++)
        {
            Element xfield = (Element) xlist.item(i);
            fields.put(xfield.getAttribute("dict").toUpperCase(), xfield.getAttribute("doc"));
        }
    }

    public void fillDoc(DocContent dc, String fieldName) throws Exception
    {
        Dictionary dict = QuickReferens.getDictionary(dataName);
        if (dict == null)
        {
            throw new Exception("Неизвестный справочник:" + dataName);
        }
        DictionaryTable table = new DictionaryTable(dict);
        String[] fieldname = new String[] { key };
        String[] fieldval = new String[] { LocalOrg.getCurrentOrg().getSystemName() };
        ResultSet rs = table.select(fieldname, fieldval, false);
        try
        {
            // Only the first row is read; when none is found, an exception naming the organization
            // is raised.
            if (!rs.next())
            {
                throw new Exception("В справочнике " + dict + " не найдена запись для орг. " + LocalOrg.getCurrentOrg().getName());
            }
            ResultSetMetaData metaData = rs.getMetaData();
            int ncols = metaData.getColumnCount();
            for (int i = 0; i < ncols; i++)
            {
                // JDBC columns are 1-based, hence i + 1; e.g. a label "name" becomes "NAME" and
                // matches an entry added from dict="name".
                String name = (String) fields.get(metaData.getColumnLabel(i + 1).toUpperCase());
                if (name != null)
                {
                    Object value = rs.getObject(i + 1);
                    // A SQL NULL becomes an empty string.
                    dc.getField(name).setValue(value != null ? value.toString() : "");
                }
            }
        }
        finally
        {
            // Closes the statement behind the result set whether filling succeeds or throws.
            rs.getStatement().close();
        }
    }

    public String getDataName()
    {
        return dataName;
    }

    public void setDataName(String dataName)
    {
        this.dataName = dataName;
    }

    public HashMap getFields()
    {
        return fields;
    }

    public void setFields(HashMap fields)
    {
        this.fields = fields;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }
}
