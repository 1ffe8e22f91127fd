package com.priretec.courier.view.attach;

import com.priretec.courier.util.MNSUtils;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.core.Log;

public class ViewAttachUU extends ViewAttachXML
{

  private static final String ELEM_FILE = "Файл";
  private static final String ATTR_FORMVERS = "ВерсФорм";

  /**получаем имя шаблона для просмотра Форм. Определяем КНД и версию формы
   * и считаем, что шаблон имеет имя вида КНД_ВерсФорм.xsl
   *@param  xslPath       путь к папке со всеми файлами шаблонов
   *@param  fileXML       Файл для просмотра
   *@exception  Exception  генерим ошибку
   *@return    File      поитной путь к нужному файлу xsl или null если нет шаблона
   */
  protected File getNeedXSLFileName(File xslPath, File fileXML) throws Exception
  {
      String knd = MNSUtils.getParameter(fileXML, "КНД", null);
      String version = getFormVersion(fileXML);

      if(version == null || version.equals("")) return null;

      // проверим, что текущий шаблон saxon
      if((knd != null) && !knd.equals(""))
      {
          xslSaxon = new File(xslPath, knd + '_' + version + ".xsl.saxon");
          File xsl = new File(xslPath, knd + '_' + version + ".xsl");
          if(!isInside(xslPath, xslSaxon) || !isInside(xslPath, xsl))
          {
              xslSaxon = null;
              return null;
          }
          if(xsl.exists())
          {
              return xsl;
          }else{
              return null;
          }
      }else{
          return null;
      }
  }

  private static boolean isInside(File dir, File file) throws IOException
  {
      String base = dir.getCanonicalPath();
      if(!base.endsWith(File.separator)) base = base + File.separator;
      return file.getCanonicalPath().startsWith(base);
  }

  private String getFormVersion(File file)
  {
      try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // внешние сущности не подгружаем
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setXIncludeAware(false);
      dbf.setExpandEntityReferences(false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      Document doc = db.parse(file);
      doc.getDocumentElement().normalize();

          NodeList fileNodes = doc.getElementsByTagName(ELEM_FILE);
          Element fileEl = (Element) fileNodes.item(0);
          return fileEl.getAttribute(ATTR_FORMVERS);
      } catch (Exception e) {
          String msg = "Ошибка разбора документа"+"\n" + e.getLocalizedMessage();
          JOptionPane.showMessageDialog(null, msg);
          Log.error(msg, e);
          return null;
      }
  }
}
