/*
 * Chooses a template named КНД_version.xsl for a tax-form XML file and, when that file exists,
 * renders the XML to HTML directly with a JAXP Transformer instead of embedding a stylesheet
 * reference. getNeedXSLFileName sets xslSaxon as a side effect, and getFile, called afterwards by
 * the inherited viewInForm, reads it to choose between the transform and the parent's copy. So the
 * two calls must run in that order on the same instance. Templates are looked up in
 * user.dir\Nalog\XSL.
 */
package com.priretec.courier.view.attach;

import com.priretec.courier.util.MNSUtils;
import com.priretec.courier.util.VersFormXMLGetter;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;

public class ViewAttachXML extends ViewAttachTo2NDFL
{

    /**
     * Template for the direct transform, set by getNeedXSLFileName and read by getFile.
     */
    protected File xslSaxon = null;

    private String version = null;

    public ViewAttachXML()
    {
        super(System.getProperty("user.dir") + "\\Nalog\\XSL");
    }

    /**получаем имя шаблона для просмотра Форм
     *@param  xslPath       путь к папке со всеми файлами шаблонов
     *@param  fileXML       Файл для просмотра
     *@exception  Exception  генерим ошибку
     *@return    File      поитной путь к нужному файлу xsl или null если нет шаблона
     */
    protected File getNeedXSLFileName(File xslPath, File fileXML) throws Exception
    {
        String knd = MNSUtils.getParameter(fileXML, "КНД", null);

        if ((knd == null) || knd.equals(""))
        {
            // A missing КНД is accepted only when the upper-cased file name contains ДОХОД, in
            // which case 1151078 is assumed; otherwise there is no template.
            if (fileXML.getName().toUpperCase().indexOf("ДОХОД") > -1)
            {
                knd = "1151078";
            }else{
                return null;
            }

        }
        // при knd 1151061 версия определяется по году отчета
        if ("1151061".equals(knd))
        {
            // For 1151061 the version comes from the report year: ОтчетГод 2008 gives 5.01, so the
            // template is 1151061_5.01.xsl. A missing or non-numeric year makes new Integer throw
            // NumberFormatException.
            String repYear = MNSUtils.getParameter(fileXML, "ОтчетГод", null);

            if(new Integer(repYear).intValue() >= 2007)
            {
                version = "5.01";
            }

        }else if(MNSUtils.isXMLFile(fileXML)){

            // External entities are switched off, so reading ВерсФорм does not load files or URLs
            // named in the XML.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // внешние сущности не подгружаем
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser sp = spf.newSAXParser();
            VersFormXMLGetter versFormXMLGetter = new VersFormXMLGetter();
            sp.parse(fileXML, versFormXMLGetter);
            version = versFormXMLGetter.getVersForm();

        }

        if (version == null || version.equals(""))
        {
            return null;
        }

        // проверим, что текущий шаблон saxon
        xslSaxon = new File(xslPath, knd + '_' + version + ".xsl");
        File xsl = new File(xslPath, knd + '_' + version + ".xsl");
        // КНД and version come from file content; a name resolving outside xslPath yields no
        // template.
        if (!isInside(xslPath, xsl))
        {
            xslSaxon = null;
            return null;
        }
        if (xsl.exists())
        {
            return xsl;
        }
        else
            return null;
    }

    private static boolean isInside(File dir, File file) throws IOException
    {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) base = base + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    protected File getFile(File xslPath, File file, File xslFile) throws Exception
    {
        if ((xslSaxon != null) && (xslSaxon.exists()))
            return this.getFileForSaxon(file, xslSaxon);
        else
            return super.getFile(xslPath, file, xslFile);
    }

        /**Преобразовываем файл и показываем сразу в HTML
         *@param  file       файл для преобразования
         *@param  xslSaxon   файл шаблона
         *@exception  Exception  генерим исключение
         *@return    преобразованный файл
         */
        protected File getFileForSaxon(File file, File xslSaxon)
                throws Exception
        {
            // The HTML result file is placed through MNSUtils.getResultFile from the template
            // folder.
            File resultFile = MNSUtils.getResultFile(new File(ATTR_PATH_XSL));

            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer =
                    tFactory.newTransformer(new StreamSource(xslSaxon));
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Namespace awareness lets the stylesheet match namespaced elements; the configured
            // reader is handed to the transformer so the entity restrictions also apply to the
            // input.
            spf.setNamespaceAware(true);
            // внешние сущности не подгружаем
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXSource source = new SAXSource(spf.newSAXParser().getXMLReader(),
                    new InputSource(file.toURI().toString()));
            transformer.transform(source, new StreamResult(
                    resultFile));

            // The result is removed only when the JVM exits.
            resultFile.deleteOnExit();
            return resultFile;
        }
}
