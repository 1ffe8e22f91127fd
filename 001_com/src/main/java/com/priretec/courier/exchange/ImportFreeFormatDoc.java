/*
 * Turns files the user picks in a chooser into saved documents of the system type
 * STAT_FREEFORMATDOC, one per file, each holding a single attachment of the configured type built
 * from that file. init reads attachType and importPath. The attach type "StatFileОбновление
 * системы" switches on upgrade mode, in which the chooser offers zip files and each file must pass
 * both a name pattern and an archive content check. Each document is then filled by the "New" fill
 * group, saved, given default destinations and registered in the document cache.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.util.SelectFiles;
import com.priretec.courier.util.StatUtils;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

/**
 * Класс для формирования документа произвольного формата
 *
 */
public class ImportFreeFormatDoc implements IImport {

    private static final String DOC_TYPE = "STAT_FREEFORMATDOC";
    protected String importPath;
    protected IProgressIndicator ip;
    public Object[] options = {"Продолжить", "Отменить"};
    protected String attachType;
    private boolean isUpgrade;
    /**
     * Matches names such as "upgr_11111111_001.zip": the prefix, eight digits, an underscore,
     * three digits and the zip suffix.
     */
    protected static String UPDATE_FILE_PATTERN = "upgr_" + "\\d{8}_\\d{3}" + ".zip";

    public ImportFreeFormatDoc() {
    }

    public void init(Element elem) throws Exception {
        attachType = elem.getAttribute("attachType");
        isUpgrade = attachType.equals("StatFileОбновление системы");

        importPath = elem.getAttribute("importPath");
        // A DOM getAttribute returns an empty string for a missing attribute, so an absent
        // importPath falls back to the working directory.
        if (importPath == null || importPath.length() == 0) {
            importPath = ".";
        }
    }

    public int importDoc(IProgressIndicator ip) throws Exception {
        this.ip = ip;
        int impDoc = 0;
        File[] fileList = getFileList(importPath);
        int countFiles = fileList.length;
        ip.setProcessedInfo("Импорт данных");
        ip.setSize(countFiles);
        for (int ind = 0; ind < countFiles; ind++) {
            File file = fileList[ind];
            if (file.isDirectory()) {
                continue;
            }
            String filename = file.getName();

            // In upgrade mode a file that fails either check is skipped after a message and is not
            // counted.
            if (isUpgrade && !filename.matches(UPDATE_FILE_PATTERN)) {
                showMessage(ip, "Формат имени файла: " + filename + " не соответствует шаблону файла обновления(upgr_ГГГГММдд_NNN.zip)");
                continue;
            }

            if (isUpgrade && !checkArch(file)) {
                showMessage(ip, "Неверный состав файлов обновления в файле: " + filename + " \n" +
                        "Архив должен содержать файлы upgrade.xml и upgrade.zip");
                continue;
            }

            DocumentFactory docFactory = DocumentFactory.getInstance();

            DocAttach docAttach = StatUtils.getDocAttach(attachType);
            docAttach.setRemoveSource(true);
            docAttach.setDataFile(file);

            // Upgrade archives keep their own name as the attachment file name. Other files get
            // the suffix ".free", so "report.txt" becomes "report.txt.free".
            if (isUpgrade) {
                docAttach.getData().setTextParam(AttachParams.FileName, filename);
            } else {
                docAttach.getData().setTextParam(AttachParams.FileName, filename + ".free");
            }

            DocType docType = Session.getCoreManager().getDocTypeManager().getDocTypeBySystemName(DOC_TYPE);
            Doc doc = new Doc(docType);
            doc.setOrg(Session.getSession().getCurrentOrg());
            Folder folder = Session.getSession().getCurrentOrg().getDefaultFolder();
            doc.setFolder(folder);
            doc.setName(docAttach.getAttachType().getName());
            doc.getContent().addAttach(docAttach);
            try {
                // A FileNotFoundException from the fill group is ignored, so the document is still
                // saved without that fill step; any other exception ends the whole import.
                FillGroup.getFillGroup(docType, "New").processDoc(doc.getContent());
            } catch (FileNotFoundException e) {
            }
            doc.save();
            doc.getContent().getAttachList().get(0).toString();
            Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(doc);
            doc.setImported(true);
            docFactory.registerDocumentInCache(doc);
            impDoc++;
        } // end for
        // Only documents that were saved are counted; directories and rejected upgrade files are
        // not.
        return impDoc;
    }

    /**
     * Both entries must sit at the archive's top level. They are compared by whole entry name,
     * ignoring case, so "sub/upgrade.xml" does not count. The archive is closed in every case.
     */
    private boolean checkArch(File file) throws IOException {
        ZipFile arch = new ZipFile(file);
        try {
            Enumeration<? extends ZipEntry> files = arch.entries();
            boolean isUpgradeXML = false;
            boolean isUpgradeZIP = false;
            while (files.hasMoreElements()) {
                ZipEntry fileEntry = files.nextElement();
                String entryName = fileEntry.getName();
                if (entryName.equalsIgnoreCase("upgrade.xml")) {
                    isUpgradeXML = true;
                }
                if (entryName.equalsIgnoreCase("upgrade.zip")) {
                    isUpgradeZIP = true;
                }
            }

            return isUpgradeXML && isUpgradeZIP;
        } finally {
            arch.close();
        }
    }

    public File[] getFileList(String importpath) throws Exception {
        SelectFiles selectfiles = new SelectFiles(ip.getParentComponent());
        if (isUpgrade) {
            selectfiles.init(importpath, "zip", "Файл обновления");
        } else {
            selectfiles.init(importpath, "", "");
        }
        // The chooser runs on the Swing event thread, and invokeAndWait blocks until it finishes,
        // so flist is read only after the user has made a choice.
        SwingUtilities.invokeAndWait(selectfiles);

        return selectfiles.flist;
    }

    private void showMessage(IProgressIndicator pi, String msg) {
        JOptionPane.showMessageDialog(pi.getParentComponent(), msg, "Информация", JOptionPane.PLAIN_MESSAGE);
    }
}
