/*
 * Returns the ReportName text parameter of the document content's first attachment as the field
 * value.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.util.Msg;

public class GetNameForm extends AbstractVFieldProc
{

  public GetNameForm()
  {
    super("Получение наименования формы из имени файла");
  }

  public String getFieldValue(Doc doc, DocContent dc)
  {
    String val;

    try
    {
      DocAttach docAttach = dc.getAttachList().get(0);
      val = docAttach.getData().getTextParam("ReportName");
    } catch (Exception ex)
    {
      // An empty attachment list or any other exception is logged and turned into the fixed error
      // text instead of being thrown.
      Msg.logStackTrace(ex);
      val = "Ошибка!!!";
    }

    return val;
  }
}
