/*
 * Reads the original file name of the document content's first attachment and returns the code
 * that ParseFileName.getOKPO extracts from it.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.courier.statform.ParseFileName;
import com.priretec.util.Msg;

public class GetOKPO extends AbstractVFieldProc
{

  public GetOKPO()
  {
    super("Получение ОКПО из имени файла");
  }

  public String getFieldValue(Doc doc, DocContent dc)
  {
    String val;

    try
    {
      DocAttach docAttach = dc.getAttachList().get(0);
      String fileName = docAttach.getData().getTextParam("OriginalFileName");
      val = ParseFileName.getOKPO(fileName);
    } catch (Exception ex)
    {
      // Failures such as a missing first attachment are logged, and the field then shows the fixed
      // error text instead.
      Msg.logStackTrace(ex);
      val = "Ошибка!!!";
    }

    return val;
  }
}
