/*
 * Verifies that each attachment's data file, read as Cp866 text, has a line equal to the ЭЦПД tag
 * with no blank line before it. checkDoc passes each attachment's file and its FileName parameter
 * to verifyFile, which subclasses reuse for other documents' attachments.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.w3c.dom.Element;

public class CheckECPD extends AbstractCheckProc {

  /**
   * Charset name given to InputStreamReader when attachment data is decoded.
   */
  private final String ATTR_CP_FILE = "Cp866";
  private final String ATTR_TEG_ECPD = "\"ЭЦПД\",";

  public CheckECPD() {
    super("Проверка наличия в файле с данными, тэга ЭЦПД");
  }

  public CheckECPD(String value) {
    super(value);
  }

  public void init(Element xnode) {
    super.init(xnode);
  }

  public void checkDoc(DocContent dc) throws ECheckFailed {

    for (Iterator iter = dc.getAttaches().iterator(); iter.hasNext();) {
      DocAttach da = (DocAttach) iter.next();
      File file = da.getDataFile();
      verifyFile(dc, file, (String)da.getParam(AttachParam.getParam("FileName")));
    }
  }
  
  protected void verifyFile(DocContent dc, File file, String fileName) throws ECheckFailed {
    boolean isECPD = false;
    BufferedReader bufferReader = null;
    try {
      bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), ATTR_CP_FILE));

      String buff;
      boolean nullStr = false;
      // Non-empty lines other than the tag are skipped. The first blank line sets nullStr, so a
      // tag found after it fails instead of being accepted. Example: lines "A", "", tag give a
      // failure, while lines "A", tag are accepted and reading stops.
      while ( (buff = bufferReader.readLine()) != null) {
        if (buff.length() > 0 ) {
          // The whole line must equal the tag, ignoring case, with its quotes and trailing comma
          // included.
          if (buff.length() >= ATTR_TEG_ECPD.length() && buff.equalsIgnoreCase(ATTR_TEG_ECPD)) {
            if (nullStr ) {
              fail(dc, new StringBuffer()
                    .append("Файл: ")
                    .append(fileName)
                    .append(". Перед тэгом ")
                    .append(ATTR_TEG_ECPD)
                    .append(" не должно быть пустых строк !")
                    .toString());
            } else {
              isECPD = true;
              break;
            }
          }
        } else {
          nullStr = true;
        }
      }
    } catch (Exception ex) {
      // Read and decoding errors, such as a missing file, are reported with the exception's own
      // message.
      fail(dc, ex.getMessage());
    } finally {
      // Closing is done in finally so the reader is released on every path. A close error is
      // reported with the file path.
      try {
        if (bufferReader != null)
          bufferReader.close();
      } catch (IOException e) {
        fail(dc,
                new StringBuffer()
                  .append("Ошибка при закрытии файла ")
                  .append(file.getPath())
                  .append("!")
                  .toString());
      }
    }
    // Also reached when no line matches at all, including for an empty file.
    if (!isECPD) {
      fail(dc,
         new StringBuffer()
           .append("Файл: ")
           .append(fileName)
           .append(". В последней строке нет символов ")
           .append(ATTR_TEG_ECPD)
           .toString());
    }
  }
}
