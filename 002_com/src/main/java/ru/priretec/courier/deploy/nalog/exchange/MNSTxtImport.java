/*
 * Imports files the user picks as pairs of linked documents. For each file, a dialog collects the
 * kno, theme and description. createText builds a main document that carries a generated XML
 * description and a text file. createText_desc builds a second document that carries the picked
 * file itself. The two are linked, given recipients, and the source file is deleted. init must run
 * before importDoc because it fills docType and the mask map that file selection and type lookup
 * rely on. docExchangeID is shared state: it is set once per file and stamped on every attachment
 * created for that file.
 */
package ru.priretec.courier.deploy.nalog.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.exchange.IImport;
import com.priretec.courier.exchange.ImportFailedException;
import com.priretec.courier.format.legacy.exchange.oldformat.imports.ImportFreeFormatDocuments;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.FileUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBException;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.util.HashUtils;

/**
 * Импорт неформализованных документов
 */
public class MNSTxtImport implements IImport {
    /**
     * Progress indicator from the current importDoc call; getFile and showImportDialog use it to
     * find their parent component.
     */
    public IProgressIndicator ip;
    /**
     * Starting directory for the file chooser. It begins as user.dir plus "\Import" and is
     * replaced by the saved last-used directory when that directory still exists.
     */
    public String importPath;
    public File[] flist = null;
    private static final String PROP_PATH_KEY = "Path";
    private String docType;
    /**
     * Keyed by the "mask" attribute of each attach-type element. Each value is [name, attach type,
     * doctype], and getFile, getAttType and getDocType read these by index.
     */
    private Map<String, String[]> maskMap = null;
    private static String DESC_ATTACH_TYPE = "MNSNotSignописание";
    private static final String TEXT_ATTACH_TYPE = "MNSобращение";
    private static final String UNKNOWN_ATTACHE_TYPE = "MNSНеизвестный формат";
    private ImportFreeFormatDocuments freeFormatDocuments;
    /**
     * Packet id for the file being imported, regenerated per file in importDoc before any
     * attachment is created.
     */
    private String docExchangeID;

    public void init(Element xnode) throws Exception {
        docType = xnode.getAttribute("doctype");
        // Set here as a default; getImportPath may override it at import time.
        importPath = System.getProperty("user.dir") + "\\Import";
        // An existing entry is overwritten when two attach-type elements share the same mask.
        setMaskMap(xnode);
        freeFormatDocuments = new ImportFreeFormatDocuments();
        // freeFormatDocuments is always created but only initialised in old format; importDoc
        // hands the whole import to it in that case.
        if (ExchangeUtil.isOldFormat())
            freeFormatDocuments.init(xnode);
    }

    /**
     * Builds a new map on each call. Attributes missing from an element come back from
     * getAttribute as empty strings, so later lookups fall back to defaults.
     */
    private void setMaskMap(Element xnode) {
        NodeList xlist = xnode.getElementsByTagName("attach-type");
        maskMap = new HashMap<>();
        for (int i = 0; i < xlist.getLength(); i++) {
            Element xf = (Element) xlist.item(i);
            String[] paramArray = new String[3];
            paramArray[0] = xf.getAttribute("name");
            paramArray[1] = xf.getAttribute("type");
            paramArray[2] = xf.getAttribute("doctype");
            String mask = xf.getAttribute("mask");
            maskMap.put(mask, paramArray);
        }
    }

    /**
     * Returns the number of files imported. On cancel it returns the count reached so far, and
     * documents saved for earlier files stay saved.
     */
    public int importDoc(IProgressIndicator pi) throws Exception {
        ip = pi;
        ShowMessage show_messag = new ShowMessage(pi);

        // Licence gate on the number of unlocked users. The message reports the licence count
        // minus one as the limit.
        if (!HashUtils.getInstance().checkHash(getUsersSize())) {
            show_messag.showYes("Превышено число пользователей, больше " + Integer.toString(HashUtils.getInstance().getLicensCount() - 1));
            return 0;
        }

        int count = 0;
        ip.setProcessedInfo("Импорт неформализованных файлов");
        getImportPath();

        // Old-format exchange skips file selection, dialogs and everything below.
        if (ExchangeUtil.isOldFormat())
            return freeFormatDocuments.importDoc(pi, importPath);

        flist = getFile();
        // A null selection from the chooser is treated as nothing to import.
        if (flist == null)
            return 0;
        ip.setSize(flist.length);

        // Starts empty with use-for-all off, so the dialog is shown for at least the first file.
        MNSFreeTypeDescHolder holder = new MNSFreeTypeDescHolder();

        List<ProcessResult> procResults = new ArrayList<>();

        for (File file : flist) {
            // Once the user ticks use-for-all, the same holder, and so the same kno, theme and
            // description, is reused for all remaining files without asking.
            if (!holder.isUseForAll())
                holder = showImportDialog(holder, holder.isUseForAll(), file.getName());

            // A null holder, or one with kno, theme and description all null, means the dialog was
            // dismissed. The whole loop stops here.
            if (holder == null || (holder.getKno() == null && holder.getTheme() == null && holder.getDescription() == null)) {
                JOptionPane.showMessageDialog(pi.getParentComponent(), "Операция отменена пользователем", "Отмена действия", JOptionPane.INFORMATION_MESSAGE);
                return count;
            }

            // Must come before createText and createText_desc, because createAttaches reads this
            // field for PACKET_ID. Both documents of one file therefore share one packet id.
            docExchangeID = MNSUUIDFactory.getID();

            Doc new_doc = createText(holder);
            // Clears the read-only flag first, so the access check and the delete later can act on
            // the file.
            File currentFile = FileUtil.unSetReadOnlyFile(file);

            if (FileUtil.checkAccessRights(currentFile)) {
                // The description document is saved before linking so both sides exist in storage.
                // The main document is saved again after the link.
                Doc doc_descr = createText_desc(currentFile);
                DocumentFactory.getInstance().saveDocument(doc_descr);
                MNSUtils.createLink(new_doc, doc_descr);
                DocumentFactory.getInstance().saveDocument(new_doc);

                // главная организация или единственная внешняя организация МНС - адреса по умолчанию
                if (ExchangeUtil.isMainOrg() || (ExchangeUtil.getMNSExtOrg().size() == 1)) {
                    Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(new_doc);
                } else {
                    // With several external organisations, the recipient is chosen by matching the
                    // dialog's kno against an organisation's system name. If nothing matches, no
                    // destinations are set here.
                    ArrayList<DocDestination> newDocDestList = new ArrayList<>(1);
                    ExternalOrg extOrg = ExchangeUtil.getExternalOrgBySystemName(holder.getKno());
                    if (extOrg != null)
                        newDocDestList.add(new DocDestination(extOrg));
                    if (!newDocDestList.isEmpty())
                        Session.getCoreManager().getDocDestinationManager().setDestinations(new_doc, newDocDestList);
                }

                // Установим адрес для описания
                ArrayList<DocDestination> newDocDestList = new ArrayList<>(1);
                // Copies each recipient of the main document into a fresh DocDestination for the
                // description document, so both go to the same organisations.
                for (DocDestination docDest : Session.getCoreManager().getDocDestinationManager().getDestinations(new_doc)) {
                    DocDestination newDocDest = new DocDestination(docDest.getTargetOrg());
                    newDocDestList.add(newDocDest);
                }
                Session.getCoreManager().getDocDestinationManager().setDestinations(doc_descr, newDocDestList);
                try {
                    setExtendedDocAttributes(new_doc);
                } catch (Exception e) {
                    // Only the main document is removed here; the error is rethrown and ends the
                    // whole import.
                    DocumentFactory.getInstance().deleteDocument(new_doc, false);
                    throw new Exception("Ошибка при установке ExtendedDocAttributes: ", e);
                }
                // The source file goes only after both documents are stored. createAttaches set
                // removeSource to false, so this line is what removes it.
                currentFile.delete();
                // Posts the value before the increment, so the first imported file reports
                // progress 0. count holds files fully imported.
                ip.setProgress(count++);

                List<File> filesToAddList = new ArrayList<>(flist.length);
                // The size check is given every selected file, not only the current one.
                filesToAddList.addAll(Arrays.asList(flist));
                if (MNSUtils.isMaxSizeAttachesToSend(new_doc, filesToAddList)) {
                    // The document stays saved; it is only recorded so the caller learns about it
                    // through ImportFailedException. The message text comes from config, with a
                    // built-in default.
                    procResults.add(new ProcessResult(new_doc, Session.getSession().getConfig().getProperty("smtp.maxsize.attaches.message", "Превышен максимальный размер вложений для отправки сообщения")));
                }
            } else
                show_messag.showYes("Ошибка открытия файла:\" " + currentFile.getName() + "\" (Файл имеет атрибут только для чтения)");
        }

        // Remembers the directory of the first selected file for next time, but only if something
        // was imported.
        if (count > 0)
            setImportPath(flist[0].getParent());

        // Thrown after the loop so every file is processed first; the exception carries the
        // imported count and the oversize results.
        if (!procResults.isEmpty())
            throw new ImportFailedException("Ошибки импорта", count, procResults);

        return count;
    }

    /**
     * The document type comes from the doctype attribute read in init. Any failure is wrapped in
     * one exception with a fixed message.
     */
    public Doc createText(MNSFreeTypeDescHolder holder) throws Exception {
        try {
            DocType _docType = Session.getCoreManager().getDocTypeManager().getType(docType);
            LocalOrg org = Session.getSession().getCurrentOrg();

            Doc doc = new Doc(_docType);
            doc.setOrg(org);
            doc.setName(doc.getType().getName());

            // The "New" fill group runs before the three fields are set, so the dialog values
            // overwrite whatever it filled in.
            if (FillGroupManager.getInstance().isFillGroupExist(_docType, "New")) {
                FillGroupManager.getInstance().getFillGroup(_docType, "New").processDoc(doc.getContent());
            }

            // The description is stored in PRICH and also written as the text file body below.
            doc.getContent().getField("kno").setValue(holder.getKno());
            doc.getContent().getField("PRICH").setValue(holder.getDescription());
            doc.getContent().getField("TEXTSUBJECT").setValue(holder.getTheme());

            // Saved before attachments are added; createAttaches saves the document again after
            // each one.
            DocumentFactory.getInstance().saveDocument(doc);
            String strDir = System.getProperty("user.dir");

            // The XML description is attached before the text file. setExtendedDocAttributes
            // depends on this order, because it skips names starting with "TR".
            File exchFileDescr = createMNStxtDescr(strDir + "\\TMP", holder);
            createAttaches(exchFileDescr, DESC_ATTACH_TYPE, doc);

            File exchFile = createTextFile(strDir + "\\TMP", holder);
            createAttaches(exchFile, TEXT_ATTACH_TYPE, doc);

            return doc;
        } catch (Exception e) {
            throw new Exception("Ошибка фомирования документа:", e);
        }
    }

    /**
     * Chooses type and attachment type from the file extension through the mask map. An extension
     * with no entry gets "MNS_TEXTENCLOSURE" and the unknown-format attachment type.
     */
    public Doc createText_desc(File file) throws Exception {
        try {
            String docTypeName = getDocType(file);
            if (docTypeName.equals(""))
                docTypeName = "MNS_TEXTENCLOSURE";

            DocType _docType = Session.getCoreManager().getDocTypeManager().getType(docTypeName);
            LocalOrg org = Session.getSession().getCurrentOrg();

            Doc doc_desc = DocumentFactory.getInstance().createDocument(_docType);
            doc_desc.setOrg(org);
            doc_desc.setName(doc_desc.getType().getName());
            DocumentFactory.getInstance().saveDocument(doc_desc);

            // getAttType is called twice; the lookup has no side effects, so both calls return the
            // same value.
            String docAttType = (getAttType(file).equals("")) ? UNKNOWN_ATTACHE_TYPE : getAttType(file);
            createAttaches(file, docAttType, doc_desc);

            return doc_desc;
        } catch (Exception e) {
            throw new Exception("Ошибка фомирования документа:", e);
        }
    }

    /**
     * Per-user settings file under the configured ProfileDir, in a subfolder named after the login
     * name.
     */
    public File getDefaultPathFileName() {
        String profilePath = Session.getSession().getConfig().getProperty("ProfileDir");
        String userName = Session.getSession().getCurrentUser().getLoginName();
        File userProfilePath = new File(profilePath, userName);
        return new File(userProfilePath, "defualtPath_freeformat.cfg");
    }

    /**
     * Despite its name this returns nothing. It only sets importPath when the saved path is
     * non-empty and still exists.
     */
    public void getImportPath() {
        File fileName = getDefaultPathFileName();
        if (!fileName.exists()) {
            try {
                // First run creates an empty file. importPath keeps its default, and setImportPath
                // writes the real value later.
                fileName.createNewFile();
            } catch (Exception e) {
                Log.error("Ошибка создания файла", e);
            }
        } else
            try {
                String path = new ConfigProp(fileName.getPath()).getProperty(PROP_PATH_KEY);
                if (path == null || path.length() == 0) return;

                if (!new File(path).exists()) return;

                importPath = path;
            } catch (IOException ex) {
                Log.error("Не возможно установить директорий импорта по умолчанию", ex);
            }
    }

    /**
     * Each attachment is tagged with its file name and the current docExchangeID, then the
     * document is saved straight away.
     */
    private void createAttaches(File attachFile, String docAttName, Doc doc) throws Exception {
        try {
            DocAttach newDoc_docAttach = MNSUtils.getDocAttach(docAttName, true);
            newDoc_docAttach.setDataFile(attachFile);
            newDoc_docAttach.setRemoveSource(false);
            newDoc_docAttach.getData().setTextParam(AttachParams.FileName, attachFile.getName());
            newDoc_docAttach.getData().setTextParam("PACKET_ID", docExchangeID);

            doc.getContent().getAttaches().addAttach(newDoc_docAttach);

            DocumentFactory.getInstance().saveDocument(doc);
        } catch (Exception e) {
            throw new Exception("Ошибка формирования вложений:", e);
        }
    }

    /**
     * Writes a new ConfigProp with only the Path key, replacing the whole file content.
     */
    public void setImportPath(String parent) {
        File fileName = getDefaultPathFileName();
        try {
            ConfigProp conf = new ConfigProp();
            conf.setProperty(PROP_PATH_KEY, parent);
            conf.save(fileName.getPath(), "Файл с последним выбранным каталогом для неформализованного документа");
        } catch (IOException ex) {
            Log.error("Не возможно установить директорий импорта по умолчанию", ex);
        }
    }

    /**
     * Counts users who are not locked; locked users do not count toward the licence limit checked
     * in importDoc.
     */
    public int getUsersSize() throws EDBException {
        int count = 0;
        List<User> users = Session.getCoreManager().getUserManager().getUserList();
        for (User user : users) {
            if (!user.isLocked())
                count++;
        }
        return count;
    }

    /**
     * Builds two parallel arrays, masks and display names. Their order follows HashMap iteration,
     * not the order in the configuration.
     */
    public File[] getFile() throws InvocationTargetException, InterruptedException {
        SelectFiles selectfiles = new SelectFiles(ip.getParentComponent());
        String[] filemask = new String[maskMap.keySet().size()];
        String[] filetype = new String[filemask.length];
        int i = 0;

        for (String mask : maskMap.keySet()) {
            String[] arrayOfDescr = maskMap.get(mask);
            String name = arrayOfDescr[0];
            filemask[i] = mask;
            filetype[i] = name;
            i++;
        }

        selectfiles.init(importPath, filemask, filetype);
        // The chooser runs on the Swing event thread, and this call blocks until it finishes.
        // selectfiles.flist is read only afterwards.
        SwingUtilities.invokeAndWait(selectfiles);
        return selectfiles.flist;
    }

    /**
     * Fixed name in the TMP folder, so each call replaces the previous file. It is opened in
     * append mode, but the delete just before means it starts empty.
     */
    private File createTextFile(String dir, MNSFreeTypeDescHolder holder) throws IOException {
        File result = new File(dir, "обращение.txt");

        if (result.exists()) {
            result.delete();
        }

        // Written in windows-1251 to match the encoding declared for the XML description.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(result, true), "windows-1251"));
        try {
            writer.write(holder.getDescription());
        } finally {
            writer.close();
        }
        return result;
    }

    /**
     * Builds an XML tree with one root element. The category and theme child elements are added
     * only when their values are non-null and non-empty.
     */
    private File createMNStxtDescr(String dir, MNSFreeTypeDescHolder holder) throws IOException, ParserConfigurationException {
        File result = new File(dir, "TR_PISRAS.xml");

        if (result.exists()) {
            result.delete();
        }

        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(result, true), "windows-1251"));

        try {
            DocumentBuilder documentBuilder;
            try {
                documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            } catch (ParserConfigurationException ex) {
                String msg = "Ошибка файла вложения в части формирования XML:";
                MsgBox.showErrorMessage(msg, ex);
                Log.error(msg, ex);
                throw ex;
            }

            Document document = documentBuilder.newDocument();
            Element rootElement = document.createElement("описание");
            document.appendChild(rootElement);

            if (holder.getCategory() != null && !holder.getCategory().equals("")) {
                Element elCatName = document.createElement("категория");
                rootElement.appendChild(elCatName);
                elCatName.appendChild(document.createTextNode(holder.getCategory()));
            }

            if (holder.getTheme() != null && !holder.getTheme().equals("")) {
                Element elFormName = document.createElement("тема");
                rootElement.appendChild(elFormName);
                elFormName.appendChild(document.createTextNode(holder.getTheme()));
            }

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            {
                try {
                    Transformer transformer = transformerFactory.newTransformer();
                    transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
                    transformer.setOutputProperty(OutputKeys.ENCODING, "windows-1251");
                    transformer.setOutputProperty(OutputKeys.INDENT, "yes");

                    document.normalize();
                    DOMSource source = new DOMSource(document);
                    StreamResult stream = new StreamResult(writer);
                    try {
                        transformer.transform(source, stream);
                    } catch (TransformerException e) {
                        String msg = "Ошибка создания XML-файла.:";
                        MsgBox.showErrorMessage(msg, e);
                        Log.error(msg, e);
                    }
                } catch (TransformerConfigurationException e) {
                    String msg = "Ошибка создания заголовков XML-файла:";
                    MsgBox.showErrorMessage(msg, e);
                    Log.error(msg, e);
                }
            }
        } finally {
            // The writer is closed on every path, including when the parser setup throws.
            writer.close();
        }

        return result;
    }

    /**
     * The extension keeps its leading dot and is matched exactly against mask keys. For
     * "report.tar.gz" the key is ".gz". Returns the doctype entry, or "" when the key is absent.
     */
    private String getDocType(File file) {
        String fileName = file.getName();
        int lastPointPosition = fileName.lastIndexOf(".");
        String ext = fileName.substring(lastPointPosition);
        String[] paramArray;

        if (maskMap.get(ext) == null) {
            paramArray = new String[]{"", "", ""};
        } else {
            paramArray = maskMap.get(ext);
        }

        return paramArray[2];
    }

    /**
     * Same lookup as getDocType but returns the attach type entry. For an extension with no entry
     * it gives "", which createText_desc replaces with UNKNOWN_ATTACHE_TYPE.
     */
    private String getAttType(File file) {
        String fileName = file.getName();
        int lastPointPosition = fileName.lastIndexOf(".");
        String ext = fileName.substring(lastPointPosition);
        String[] paramArray;

        if (maskMap.get(ext) == null) {
            paramArray = new String[]{"", "", ""};
        } else {
            paramArray = maskMap.get(ext);
        }

        return paramArray[1];
    }

    private MNSFreeTypeDescHolder showImportDialog(MNSFreeTypeDescHolder holder, boolean showCheckBox, String fileName) {
        Window parent = UITools.getComponentOwner(ip.getParentComponent());
        MNSTxtImportDialog importDiag;
        // The owner window is treated as a JDialog whenever it is not a JFrame.
        if (parent instanceof JFrame) {
            importDiag = new MNSTxtImportDialog((JFrame) parent, holder, showCheckBox, fileName);
        } else {
            importDiag = new MNSTxtImportDialog((JDialog) parent, holder, showCheckBox, fileName);
        }

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        int dx = importDiag.getWidth();
        int dy = importDiag.getHeight();
        importDiag.setSize(dx, dy);
        // Centres the dialog on the screen. For a 1920x1080 screen and a 400x300 dialog, x = 760
        // and y = 390.
        int x = (screenSize.width - dx) / 2;
        int y = (screenSize.height - dy) / 2;
        importDiag.setLocation(x, y);
        importDiag.setVisible(true);

        // The holder is taken from the dialog after it is shown. importDoc treats a null result as
        // cancel.
        holder = importDiag.getDescr();
        return holder;
    }


    /**
     * Stores as FILENAME the first attachment name not starting with "TR". For createText's order,
     * TR_PISRAS.xml then обращение.txt, this gives обращение.txt. If every name starts with "TR",
     * the last one is kept; with no attachments it stays "".
     */
    public void setExtendedDocAttributes(Doc doc) throws Exception {
        String filename = "";
        for (int i = 0; i < doc.getContent().getAttachList().size(); i++) {
            DocAttach da = doc.getContent().getAttachList().get(i);
            filename = da.getData().getTextParam(AttachParams.FileName);
            if (!filename.startsWith("TR"))
                break;
        }
        Map<String, Object> params = new HashMap<>(1);
        params.put("FILENAME", filename);
        // Attributes are keyed by the document's database id, so the document must already be
        // saved, as importDoc ensures.
        DocAttributesManager.getInstance().setParameters(doc.getDBID(), params);
    }
}
