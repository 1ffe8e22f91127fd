/*
 * Checks that one document field matches a row of a named dictionary whose organization column
 * equals the system name of the document's organization. init reads the dictionary name, the
 * document and dictionary key fields from the first "keyfields" element, and the organization
 * column, which defaults to NAME_ORG. checkDoc scans every dictionary row, comparing key values
 * after passing both through StringTools.removeSpaces. When no row matches, it reports failure
 * against the document field; dictionary and SQL errors become ECheckFailed.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.EBadDataSource;
import com.priretec.qref.QuickReferens;
import com.priretec.util.StringTools;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckForValidNLS extends AbstractCheckProc
{

    public CheckForValidNLS()
    {
        super("Проверка на соответствие счета плательщика справочнику счетов");
        // Stays empty until init reads the qref attribute.
        dataName = "";
    }

    public void init(Element xnode)
    {
        super.init(xnode);
        dataName = xnode.getAttribute("qref");
        NodeList xlist = xnode.getElementsByTagName("keyfields");
        // Requires at least one keyfields element; any after the first are ignored.
        Element xf = (Element)xlist.item(0);
        docField = xf.getAttribute("doc");
        // The dictionary column name is upper-cased before it is used to read result set columns;
        // the document field name is kept as given.
        dictField = xf.getAttribute("dict").toUpperCase();
        checkDictField = xnode.getAttribute("checkDictField");
        // DOM getAttribute returns an empty string for a missing attribute, so the empty test is
        // what applies the default.
        if(checkDictField == null || checkDictField.length() == 0)
            checkDictField = "NAME_ORG";
    }

    public void checkDoc(DocContent dc)
        throws ECheckFailed
    {
        Dictionary dict = QuickReferens.getDictionary(dataName);
        // An unknown dictionary name fails the check before any query runs.
        if(dict == null)
            throw new ECheckFailed((new StringBuffer("Неизвестный справочник:")).append(dataName).toString());
        try
        {
            DictionaryTable source = new DictionaryTable(dict);
            ResultSet rs = source.select(false);
            try
            {
                boolean match = false;
                String docFieldValue = dc.getFields().getField(docField).getValue();
                // A null document value skips the scan, so match stays false and the failure is
                // reported.
                if(docFieldValue != null)
                {
                    String removeSpaces = StringTools.removeSpaces(docFieldValue);
                    docFieldValue = removeSpaces;
                    String docOrgSystemName = dc.getOwnedDoc().getOrg().getSystemName();
                    do
                    {
                        // The scan always reads the result set to its end, even after a match is
                        // found.
                        if(!rs.next())
                            break;
                        String res = rs.getString(dictField);
                        if(res != null)
                        {
                            String dval = StringTools.removeSpaces(res);
                            String dorg = rs.getString(checkDictField);
                            // Once match is true the rest of the condition is short-circuited; the
                            // organization comparison is exact, without space removal.
                            if(!match && docFieldValue.equals(dval) && dorg != null && dorg.equals(docOrgSystemName))
                                match = true;
                        }
                    } while(true);
                }
                if(!match)
                    fail(dc, docField);
            }
            finally
            {
                // Closing the statement behind the result set runs whether or not the scan or fail
                // throws.
                rs.getStatement().close();
            }
        }
        catch(EBadDataSource ex)
        {
            throw new ECheckFailed(ex.getMessage());
        }
        catch(SQLException ex)
        {
            throw new ECheckFailed(ex.getMessage());
        }
    }

    private String dataName;
    private String docField;
    private String dictField;
    private String checkDictField;
}
