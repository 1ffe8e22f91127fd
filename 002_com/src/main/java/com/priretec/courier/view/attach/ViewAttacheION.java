/*
 * Picks the template by ТипИнф, or by КНД when ТипИнф is absent, plus ВерсФорм, falling back to
 * default.xsl with a warning. It always stores the chosen template in xslSaxon, so the inherited
 * getFile renders through the transformer.
 */
package com.priretec.courier.view.attach;

import com.priretec.courier.util.MNSUtils;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

public class ViewAttacheION extends ViewAttachXML
{
  protected File getNeedXSLFileName(File xslPath, File fileXML) throws Exception
  {
    File retValue = null;

    // проверяем версию формы
    String version = MNSUtils.getParameter(fileXML, "ВерсФорм", null);

    String typeOfFile = MNSUtils.getParameter(fileXML, "ТипИнф", null);

    // A null value is appended as the text null, so such a name only resolves if a file with that
    // name exists.
    if(typeOfFile == null){
      typeOfFile = MNSUtils.getParameter(fileXML, "КНД", null);
    }

    // объединяем имя файла
    String fileName = new StringBuffer()
                        .append(typeOfFile)
                        .append("_")
                        .append(version)
                        .append(".xsl")
                        .toString();

    retValue = new File(xslPath, fileName);
    // Names resolving outside xslPath are treated as missing.
    if(!retValue.exists() || !isInside(xslPath, retValue)){
      retValue = new File(xslPath, "default.xsl");
      if(!retValue.exists()){
        throw new Exception("Для просмотра формы, не найден файл " + retValue.getName());
      }
      JOptionPane.showMessageDialog(
        acc.getParentComponent(),
        "Для формы версии "
        + version
        + " не найден шаблон для просмотра.\nБудет использован шаблон по умолчанию!",
        "Внимание",
        JOptionPane.WARNING_MESSAGE);
    }

    // retValue always exists here, since a missing default throws above.
    xslSaxon = retValue;

    return retValue;
  }

  private static boolean isInside(File dir, File file) throws IOException
  {
    String base = dir.getCanonicalPath();
    if(!base.endsWith(File.separator)) base = base + File.separator;
    return file.getCanonicalPath().startsWith(base);
  }
}
