/*
 * Joins the file names of a document content's attachments, in list order, into one string, with a
 * separator only between names.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;

public class AttachFileName extends AbstractVFieldProc
{

  private final static String ATTR_VALUE_SEPARATE_SYMBOL = "separateSymbol";
  private String separateSymbol;

  public AttachFileName()
  {
    super("Получение списка аттачей");
  }

  public String getFieldValue(Doc doc, DocContent dc)
  {
    // A set parameter becomes the separator and stays in the field for later calls; without one a
    // newline is used, so "a.txt" and "b.txt" give "a.txt\nb.txt".
    Object parameter = Parameter.getParameterFor(parameters,
      ATTR_VALUE_SEPARATE_SYMBOL);
    if (parameter != null)
      separateSymbol = (String) parameter;
    // Stays empty when there are no attachments, so the result is then an empty string.
    StringBuffer attList = new StringBuffer();
    for (Object o : dc.getAttaches())
    {
      DocAttach docAttach = (DocAttach) o;
      if (attList.length() > 0)
      {
        if (separateSymbol != null)
        {
          attList.append(separateSymbol);
        } else
        {
          attList.append("\n");
        }
      }
      attList.append(docAttach.getData().getTextParam(AttachParams.FileName));
    }
    return attList.toString();
  }
}
