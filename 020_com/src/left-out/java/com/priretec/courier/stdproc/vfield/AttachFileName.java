/*
 * Builds one text value from the file names of a document content's attachments. It takes each
 * attachment's FileName parameter in the order getAttaches returns them and joins them with the
 * separateSymbol task parameter, or with a line feed when no separator has been set.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;

import java.util.Iterator;

public class AttachFileName
        extends AbstractVFieldProc
{
    private static final String ATTR_VALUE_SEPARATE_SYMBOL = "separateSymbol";

    private String separateSymbol;

    public AttachFileName()
    {
        super("Получение списка аттачей");
    }

    public String getFieldValue(Doc doc, DocContent dc)
    {
        // The field keeps the last separator read, so it carries over to later calls where the
        // parameter is absent.
        Object parameter = Parameter.getParameterFor(parameters, ATTR_VALUE_SEPARATE_SYMBOL);
        if (parameter != null) {
            separateSymbol = (String)parameter;
        }

        StringBuffer attList = new StringBuffer();
        for (Iterator iter = dc.getAttaches().iterator(); iter.hasNext();) {
            DocAttach da = (DocAttach)iter.next();
            // Separators go only between names: attachments a and b give "a" + sep + "b", one
            // attachment gives just its name, and none gives an empty string.
            if (attList.length() > 0) {
                if (separateSymbol != null) {
                    attList.append(separateSymbol);
                } else {
                    // по умолчанию разделитель перевод строки
                    attList.append("\n");
                }
            }
            attList.append((String)da.getParams().get(AttachParam.getParam("FileName")));
        } //for

        return attList.toString();
    }
    
}//class AttachFileName
