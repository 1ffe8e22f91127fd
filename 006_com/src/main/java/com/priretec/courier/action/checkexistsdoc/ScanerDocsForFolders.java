/*
 * Checks configured folders for documents that are still waiting and reports them when the main
 * window opens and when the user asks to exit. readConfig fills the shared config field from an
 * XML file through JAXB. scanFolders then counts matching documents for every local organization
 * and every configured folder, and resultScan turns those counts into text from header, body and
 * footer templates. The callers must read the config before scanning; while config is null both
 * steps return empty output, so no dialog appears.
 */
package com.priretec.courier.action.checkexistsdoc;

import com.priretec.courier.action.checkexistsdoc.config.jaxb.BodyType;
import com.priretec.courier.action.checkexistsdoc.config.jaxb.ConfigType;
import com.priretec.courier.action.checkexistsdoc.config.jaxb.FolderType;
import com.priretec.courier.action.checkexistsdoc.config.jaxb.FooterType;
import com.priretec.courier.action.checkexistsdoc.config.jaxb.HeaderType;
import com.priretec.courier.action.event.ICourierExitListener;
import com.priretec.courier.action.event.ICourierOpenedListener;
import com.priretec.courier.action.handlers.CommonDocSelectionChangeListiner;
import com.priretec.courier.app.IMainFrame;
import com.priretec.courier.app.Session;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.app.event.FolderSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.ui.MsgBox;
import com.priretec.util.ConfigFactory;
import com.priretec.util.EDBException;
import com.priretec.util.ServiceConfigUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import ru.priretec.core.Log;

public class ScanerDocsForFolders implements ICourierOpenedListener, ICourierExitListener {
    /**
     * Null until a config file is read; it is replaced only when unmarshalling succeeds.
     */
    private ConfigType config;

    public ConfigType getConfig() {
        return config;
    }

    public void readConfigFile(File confFile) throws JAXBException {
        JAXBContext context = JAXBContext.newInstance("com.priretec.courier.action.checkexistsdoc.config.jaxb");
        Unmarshaller u_m = context.createUnmarshaller();

        // The cast assumes the root element is a JAXBElement wrapping ConfigType; any other root
        // fails here with ClassCastException rather than JAXBException.
        @SuppressWarnings("unchecked")
        JAXBElement<ConfigType> jaxbElement = (JAXBElement<ConfigType>) (u_m.unmarshal(confFile));
        config = jaxbElement.getValue();
    }

    public void readConfig() throws JAXBException {
        File confFile = new File(ConfigFactory.getDefaultConfig().getProperty(
                "ScanExistsDoc.xmlConfig", ""));
        // A missing file leaves config untouched, so a config read earlier stays in effect.
        if (!confFile.exists()) return;
        readConfigFile(confFile);
    }

    /**
     * Both filters must pass. A null or empty array disables its filter. States are compared as
     * DBIDs parsed with Integer.parseInt, and the loop has no break, so every entry is parsed for
     * every document. With docStates {"1"," 2"}, the " 2" entry throws NumberFormatException even
     * when "1" matches.
     */
    public static boolean isDocToScan(Doc doc, String[] docTypes, String[] docStates) {
        if (doc == null) return false;
        boolean isDocType = false;
        boolean isDocState = false;
        if (docTypes == null || docTypes.length == 0) { isDocType = true; }
        else for (String type : docTypes) { if (doc.getType().getSystemName().equals(type)) isDocType = true; }
        if (docStates == null || docStates.length == 0) { isDocState = true; }
        else for (String state : docStates) { if (doc.getState().getDBID() == Integer.parseInt(state)) isDocState = true; }
        return isDocState && isDocType;
    }

    /** Выполняет сканирование папок, находит в них документы
     *  Возвращает HashMap: key название организации, - value ключ - папка, value - количество документов, которые мы найдём
     */
    public HashMap<String, HashMap<String, Integer>> scanFolders() throws EDBException, EScanerFolderForDocConfiguration {
        HashMap<String, HashMap<String, Integer>> result = new HashMap<String, HashMap<String, Integer>>();
        if (config == null) return result;

        // Every local organization is checked against every configured folder. The folder is
        // looked up by name under that organization's root. A folder missing in any organization
        // aborts the whole scan and discards the counts gathered so far.
        for (LocalOrg org : Session.getCoreManager().getOrgManager().getLocalOrgList()) {
            for (FolderType confFolder : config.getFolders().getFolder()) {
                Folder folderScan = org.getRootFolder().getSubFolder(confFolder.getName());
                if (folderScan == null)
                    throw new EScanerFolderForDocConfiguration("Ошибка конфигурации. Не найдена папка '" + confFolder.getName() + "'");
                // A null or whitespace-only setting leaves the array empty, which means no filter.
                // split drops trailing empties, so "INV;ACT;" gives {"INV","ACT"}.
                String[] docTypes = new String[0];
                if (confFolder.getDoctypes() != null && !confFolder.getDoctypes().matches("\\s*"))
                    docTypes = confFolder.getDoctypes().split(";");
                String[] state = new String[0];
                if (confFolder.getState() != null && !confFolder.getState().matches("\\s*"))
                    state = confFolder.getState().split(";");

                int countDoc = 0;
                // A bad state surfaces only when the folder holds at least one non-null document,
                // because parsing happens per document inside isDocToScan.
                try {
                    for (Doc doc : Session.getCoreManager().getFolderManager().getDocuments(folderScan)) {
                        if (isDocToScan(doc, docTypes, state))
                            countDoc++;
                    }
                } catch (NumberFormatException e) {
                    throw new EScanerFolderForDocConfiguration("Ошибка конфигурации. Неверное состояние для папки '" + confFolder.getName() + "'");
                }
                // Only non-zero counts are stored, so an organization with no matches has no
                // entry. For example, org "X" with 3 matches in "In" gives {"X": {"In": 3}}. Two
                // configured folders with the same name overwrite each other.
                if (countDoc > 0) {
                    if (!result.containsKey(org.getName())) result.put(org.getName(), new HashMap<String, Integer>());
                    HashMap<String, Integer> orgScanFolder = result.get(org.getName());
                    orgScanFolder.put(confFolder.getName(), countDoc);
                }
            }
        }
        return result;
    }

    /** Формируем отчёт по сканированию
     */
    public String resultScan(HashMap<String, HashMap<String, Integer>> results) {
        StringBuilder result = new StringBuilder();
        // Returns an empty string when there is no config, and callers take that to mean nothing
        // to report.
        if (config == null) return result.toString();

        // Заголовок
        StringBuilder header = new StringBuilder();
        for (HeaderType lineHeader : config.getMessage().getHeader())
            header.append(lineHeader.getContent()).append("\n");
        // The placeholders ${org}, ${folder} and ${doc_count} become MessageFormat arguments 0, 1
        // and 2, and every template line gets its own newline. MessageFormat gives apostrophes and
        // braces special meaning, so template text needs them quoted.
        String formHeader = header.toString()
                .replace("${org}", "{0}").replace("${folder}", "{1}").replace("${doc_count}", "{2}");
        // Строка
        StringBuilder line = new StringBuilder();
        for (BodyType lineLine : config.getMessage().getBody())
            line.append(lineLine.getContent()).append("\n");
        String formLine = line.toString()
                .replace("${org}", "{0}").replace("${folder}", "{1}").replace("${doc_count}", "{2}");
        // Конец сообщения
        StringBuilder footer = new StringBuilder();
        for (FooterType lineFooter : config.getMessage().getFooter())
            footer.append(lineFooter.getContent()).append("\n");
        String formFooter = footer.toString()
                .replace("${org}", "{0}").replace("${folder}", "{1}").replace("${doc_count}", "{2}");

        // Each organization gets a header with folder and count left blank, then one body block
        // per folder, then a footer. Iteration follows HashMap order, so organization and folder
        // order is unspecified. Empty results give "".
        for (Map.Entry<String, HashMap<String, Integer>> entryOrg : results.entrySet()) {
            result.append(MessageFormat.format(formHeader, entryOrg.getKey(), "", ""));
            for (Map.Entry<String, Integer> entryFolder : entryOrg.getValue().entrySet())
                result.append(MessageFormat.format(formLine, entryOrg.getKey(), entryFolder.getKey(), entryFolder.getValue()));
            result.append(MessageFormat.format(formFooter, entryOrg.getKey(), "", ""));
        }
        return result.toString();
    }

    public void windowOpened(IMainFrame mainFrame) {
        // Nothing happens, and no listeners are registered, unless the service config enables this
        // check on window open.
        if (!ServiceConfigUtil.isStartOpenWindow(this.getClass())) return;

        Session.getListenerManager().add(DocSelectionListener.class, new CommonDocSelectionChangeListiner());
        Session.getListenerManager().add(FolderSelectionListener.class, new CommonDocSelectionChangeListiner());

        try {
            readConfig();
            String resultText = resultScan(scanFolders());
            // Nothing was found, so no dialog is shown.
            if ("".equals(resultText)) return;
            JTextArea resultArea = new JTextArea(resultText);
            resultArea.setEditable(false);
            JScrollPane resultScrollPane = new JScrollPane();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // The dialog is sized to half the screen width and 30% of its height, for example
            // 960x324 on a 1920x1080 screen.
            resultScrollPane.setPreferredSize(new Dimension((int) (screenSize.getWidth() * 0.5), (int) (screenSize.getHeight() * 0.3)));
            resultScrollPane.setViewportView(resultArea);
            Object[] options = {"ОК"};
            JOptionPane.showOptionDialog((Component) mainFrame, resultScrollPane, "Внимание!",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                    null, options, options[0]);
        } catch (JAXBException e) {
            String msg = "Ошибка конфигурации";
            Log.error(msg, e);
            MsgBox.showErrorMessage(msg, e);
        } catch (EDBException e) {
            String msg = "Ошибка сканирования документов";
            Log.error(msg, e);
            MsgBox.showErrorMessage(msg, e);
        } catch (EScanerFolderForDocConfiguration e) {
            String msg = "Ошибка конфигурации";
            Log.error(msg, e);
            MsgBox.showErrorMessage(msg, e);
        }
    }

    public boolean isPermitToExit(IMainFrame mainFrame) {
        // When the check is disabled, exit is always allowed.
        if (!ServiceConfigUtil.isStartPermitExit(this.getClass())) return true;

        try {
            readConfig();
            String resultText = resultScan(scanFolders());
            if ("".equals(resultText)) return true;
            JTextArea resultArea = new JTextArea(resultText);
            resultArea.setEditable(false);
            JScrollPane resultScrollPane = new JScrollPane();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            resultScrollPane.setPreferredSize(new Dimension((int) (screenSize.getWidth() * 0.5), (int) (screenSize.getHeight() * 0.3)));
            resultScrollPane.setViewportView(resultArea);
            Object[] options = {"Выйти из системы", "Отмена"};
            // Cancel is the initial choice. Only index 0 ("exit") allows exit; closing the dialog
            // returns CLOSED_OPTION (-1), which also blocks it.
            int paneResult = JOptionPane.showOptionDialog((Component) mainFrame, resultScrollPane, "Внимание!",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                    null, options, options[1]);
            return paneResult == 0;
        } catch (JAXBException e) {
            String msg = "Ошибка конфигурации";
            Log.error(msg, e);
            MsgBox.showErrorMessage(msg, e);
        } catch (EDBException e) {
            String msg = "Ошибка сканирования документов";
            Log.error(msg, e);
            MsgBox.showErrorMessage(msg, e);
        } catch (EScanerFolderForDocConfiguration e) {
            String msg = "Ошибка конфигурации";
            Log.error(msg, e);
            MsgBox.showErrorMessage(msg, e);
        }
        // Reached only after an exception has been reported, so any config or database error
        // blocks exit.
        return false;
    }

}
