/*
 * Shows a document attachment by rendering it to HTML with an XSL stylesheet and opening the
 * result in an external batch viewer. execute asks a per-organization holder, created by
 * reflection from the organization's module name, for the stylesheet folder and file. Two fixed
 * descriptions switch to packageDescription.xsl in that folder instead. viewInForm checks that
 * both exist, transformXmlFile writes a fresh resultN.html into the stylesheet folder, and
 * execFile launches the viewer on it. If any of these steps fails, the raw attachment goes to one
 * of two batch files instead.
 */
package com.priretec.courier.view.attach;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.process.AttachProcess;
import com.priretec.ui.MsgBox;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import ru.priretec.core.Log;

public class ViewXMLAttachToHTML extends AttachProcess {

    /**
     * Quoted path of a batch file in the working directory, with Windows separators. It opens
     * attachments that are not HTML when rendering fails.
     */
    protected static final String CSTART_RUN =
            "\"" + System.getProperty("user.dir") + "\\Cstart1.bat\"";

    /**
     * Quoted path of the batch file that opens HTML, both for rendered output and for attachments
     * already ending in .html.
     */
    protected static final String ATTR_RUN =
            "\"" + System.getProperty("user.dir") + "\\xml.bat\"";

    /**
     * Holders keyed by organization, which getIViewXMLAttachToHTMLHolder reads before loading a
     * class.
     */
    private final Map<Org, IViewXMLAttachToHTMLHolder> iViewXMLAttachToHTMLHolders = new HashMap<Org, IViewXMLAttachToHTMLHolder>(1);

    @Override
    public void execute() throws Exception {
        // parameter is taken as the attachment's file path.
        File attachFile = new File(parameter);

        IViewXMLAttachToHTMLHolder iViewXMLAttachToHTMLHolder = getIViewXMLAttachToHTMLHolder(Session.getSession().getCurrentOrg());
        File xslPath = iViewXMLAttachToHTMLHolder.getXslPath();
        File xslFile;
        if (description.equals("Описание транспортного контейнера") || description.equals("транспортнаяИнформация")) {
            xslFile = new File(xslPath, "packageDescription.xsl");
        } else {
            xslFile = iViewXMLAttachToHTMLHolder.getXSLFileName(acc);
        }

        // Any failure while checking, transforming or launching falls back to opening the
        // attachment directly. An exception thrown by that fallback leaves execute.
        try {
            viewInForm(xslPath, attachFile, xslFile);
        } catch (Exception ex) {
            Log.error("Ошибка просмотра файла вложения",ex);
            // The extension check ignores case, so report.HTML also goes to the HTML viewer.
            if (attachFile.getName().toLowerCase().endsWith(".html")) {
                execFile(ATTR_RUN, attachFile);
            } else {
                execFile(CSTART_RUN, attachFile);
            }
        }
    }

    protected void viewInForm(File xslPath, File attachFile,
                              File xslFile) throws Exception {
        if (!xslPath.exists()) {
            throw new Exception("Отсутствует путь: " + xslPath);
        }

        if (!xslFile.exists()) {
            throw new Exception("Отсутствует файл: " + xslFile);
        }

        File htmlFile = transformXmlFile(attachFile, xslFile, xslPath);

        try {
            execFile(ATTR_RUN, htmlFile);
        } catch (Exception ex) {
            throw new Exception("Ошибка запуска программы просмотра файла", ex);
        }
    }

    public void execFile(String cmd, File newFile)
            throws IOException, InterruptedException {
        // cmd special characters in the path are escaped with '^'
        String[] cmdToExecute = {
                cmd,
                "\"" + newFile.getAbsolutePath().replaceAll("([|&><^])", "^$1") + "\""};

        // The viewer is started and not waited for. A name like a&b.xml reaches it as a^&b.xml
        // inside quotes.
        Runtime.getRuntime().exec(cmdToExecute);
    }

    public File transformXmlFile(File file, File xslSaxon, File xslPath)
            throws Exception {
        // Picks an unused resultN.html in the stylesheet folder, so each view writes its own
        // output file.
        File resultFile = getResultFile(xslPath);
        TransformerFactory tFactory = TransformerFactory.newInstance();
        Transformer transformer = tFactory.newTransformer(new StreamSource(xslSaxon));
        transformer.transform(createSource(file), new StreamResult(resultFile));
        // The output stays until the JVM exits, so the viewer started afterwards can still open
        // it.
        resultFile.deleteOnExit();
        return resultFile;
    }

    /**
     * Builds a namespace-aware SAX source for the attachment with external general entities,
     * external parameter entities and external DTD loading switched off, so parsing does not fetch
     * content from outside the file.
     */
    private static SAXSource createSource(File file) throws Exception {
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        XMLReader reader = parserFactory.newSAXParser().getXMLReader();
        return new SAXSource(reader, new InputSource(file.toURI().toString()));
    }

    /**
     * Counts up from 1 and returns the first file that does not exist: with result1.html and
     * result2.html present it returns result3.html. The file is not created here.
     */
    public static File getResultFile(File xslPath) {
        int i = 1;
        File resultFile;
        do {
            resultFile = new File(xslPath, "result" + (i++) + ".html");
        } while (resultFile.exists());
        return resultFile;
    }

    /**
     * Returns the holder stored for the organization if there is one. Otherwise it loads the class
     * named package + ViewXMLAttachToHTML + module name, so module X needs a ViewXMLAttachToHTMLX
     * that implements the interface and has a no-argument constructor.
     */
    public IViewXMLAttachToHTMLHolder getIViewXMLAttachToHTMLHolder(LocalOrg currentOrg) throws Exception {
        if (iViewXMLAttachToHTMLHolders.containsKey(currentOrg)) {
            return iViewXMLAttachToHTMLHolders.get(currentOrg);
        }
        final String moduleName = OrgLoaderService.getInstance().getModuleName(currentOrg);
        IViewXMLAttachToHTMLHolder iViewXMLAttachToHTMLHolder = null;
        try {
            // the holder class is named after the organization's module
            iViewXMLAttachToHTMLHolder = (IViewXMLAttachToHTMLHolder) Class.forName(this.getClass().getPackage().getName() + ".ViewXMLAttachToHTML" + moduleName).newInstance();
        } catch (Exception e) {
            String msg = "Ошибка просмотра вложения документа";
            Log.error(msg, e);
            MsgBox.showErrorMessage(msg, e);
            // The error is logged and shown before it is rethrown, so execute ends without viewing
            // anything.
            throw e;
        }
        return iViewXMLAttachToHTMLHolder;
    }

}
