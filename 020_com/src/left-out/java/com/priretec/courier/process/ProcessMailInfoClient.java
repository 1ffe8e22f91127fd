/*
 * Builds the Swing info view for a mail document and its attachments and receipts, and lets the
 * user export the mail's signed files to disk. greatePanels stacks titled sections onto the
 * caller's panel, sharing the inherited constraintsRemainder and resetting its fill to 0 after
 * each stretched section. Whether the document belongs to the current organisation decides how
 * each signature is shown. getProtokolsList gathers receipts from direct links and one level into
 * protocol documents. ButtonExportAction reads currentDoc when clicked, so the view must have a
 * current document set before the button is used.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.link.LinkFactory;
import com.priretec.ui.MsgBox;
import com.priretec.util.ConfigProp;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import ru.priretec.pens.PensUtil;

/**
 * Информация об объекте Корреспонденция Фнс для представителя Частнопрактикующих лиц
 */
public class ProcessMailInfoClient extends ProcessDocInfo {

    public JButton buttonExportPacket;

    public void greatePanels(JPanel panel, Doc doc) throws Exception {
        // A document is internal when its organisation equals the current organisation; this one
        // flag picks the date panel and the signature style for the main document and for every
        // attachment.
        boolean internal = doc.getOrg().equals(LocalOrg.getCurrentOrg());
        JPanel infoPanel = new JPanel(new GridBagLayout());

        createInfoDocPanel(doc, infoPanel);

        if (!internal) {
            addExternalDatePanel(doc, infoPanel);
        } else {
            addInternalDatePanel(doc, infoPanel);
        }

        // Кнопка выгрузки пакета
        addExportButtonPanel(infoPanel);

        JPanel docPanel = new JPanel(new GridBagLayout());
        constraintsRemainder.fill = 0;
        panel.add(infoPanel, constraintsRemainder);

        // Основной документ
        docPanel = new JPanel(new GridBagLayout());
        docPanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.LOWERED), "Письмо:"));
        createHeadDocPanel(doc, docPanel);
        if (internal) {
            setDocSign(doc, docPanel, "");
        } else {
            setDocSignBySignBlock(doc, docPanel, "");
        }
        // Fill 2 stretches the section horizontally; it is put back to 0 right after so later
        // sections do not inherit it.
        constraintsRemainder.fill = 2;
        panel.add(docPanel, constraintsRemainder);
        constraintsRemainder.fill = 0;

        // Присоединенные документы
        List lincDocs = getLinkDoc(doc, ProcessDocInfoProperty.getLinkHeadDocList());
        // The attachments section is added only when at least one linked head document exists, so
        // a mail without attachments has no empty "Приложения" frame.
        if (lincDocs != null && !lincDocs.isEmpty()) {
            docPanel = new JPanel(new GridBagLayout());
            docPanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.LOWERED), "Приложения:"));
            Iterator iterator = lincDocs.iterator();
            while (iterator.hasNext()) {
                Doc linkDoc = (Doc) iterator.next();
                createLincDocPanel(linkDoc, docPanel, false);
                if (internal) {
                    setDocSign(linkDoc, docPanel, "");
                } else {
                    setDocSignBySignBlock(linkDoc, docPanel, "");
                }
            }
            constraintsRemainder.fill = 2;
            panel.add(docPanel, constraintsRemainder);
            constraintsRemainder.fill = 0;
        }
        // Квитанции
        Map protocols = getProtokolsList(doc);

        docPanel = new JPanel(new GridBagLayout());
        docPanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.LOWERED), "Квитанции:"));

        // Квитанция об ошибке в документе
        if (protocols.containsValue(ProcessDocInfoProperty.ERRORDOC)) {
            createProtokolDocPanel(protocols, ProcessDocInfoProperty.ERRORDOC, docPanel);
        }

        createProtokolDocPanel(protocols, ProcessDocInfoProperty.MAILANSWER, docPanel);

        constraintsRemainder.fill = 2;
        constraintsRemainder.fill = 2;
        panel.add(docPanel, constraintsRemainder);
        constraintsRemainder.fill = 0;

    }

    /**
     * The button is added to the info panel with the shared remainder constraints, so it takes a
     * row of its own.
     */
    public void addExportButtonPanel(JPanel infoPanel) {
        buttonExportPacket = new JButton("Выгрузить пакет");
        buttonExportPacket.addActionListener(new ButtonExportAction());
        infoPanel.add(buttonExportPacket,constraintsRemainder);
    }

    public class ButtonExportAction implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            // The listener acts only when the event comes from this view's export button.
            if (buttonExportPacket.equals(event.getSource())) {

                File path = null;
                try {

                    try {
                        path = PensUtil.getExportPath(new Doc(DocType.getDocTypeBySystemName("OPISSVED")), "exportAll", "");
                    }catch (Exception ex) {
                        // If no export path can be resolved, the handler returns without showing a
                        // message.
                        return;
                    }

                    path.mkdirs();
                    // Five values are offered to the folder-name pattern: org system name, owner
                    // org system name, register date, current time and document database id. The
                    // default pattern uses only the first and third, giving a name such as the org
                    // name, a space, then the register date as year.month.day hour.minute.second.
                    Object[] args = new Object[5];
                    args[0] = currentDoc.getOrg().getSystemName();
                    args[1] = currentDoc.getOrgOwned().getSystemName();
                    args[2] = currentDoc.getRegisterDate();
                    args[3] = new Date(System.currentTimeMillis());
                    args[4] = new Integer(currentDoc.getDBID());
                    ConfigProp cp = ConfigProp.getDefaultConfig();
                    String pattern = cp.getProperty("Export.NOTFORMpath", "{0} {2,date,yyyy.MM.dd HH.mm.ss}");
                    File exportDir = new File(path, MessageFormat.format(pattern, args));
                    exportDir.mkdirs();

                    // exportFileSign reports failure as a non-empty string; turning it into an
                    // exception routes it to the single error dialog below.
                    String result = PensUtil.exportFileSign(currentDoc, exportDir);

                    if (result !=  null && !result.equals("")) {
                        throw new Exception(result);
                    }

                    // Linked documents go into the same folder as the main document, and the first
                    // failed export stops the remaining ones.
                    List lincDocs = getLinkDoc(currentDoc, ProcessDocInfoProperty.getLinkHeadDocList());
                    Iterator iterator = lincDocs.iterator();
                    while (iterator.hasNext()) {
                        result = PensUtil.exportFileSign((Doc) iterator.next(), exportDir);

                        if (result !=  null && !result.equals("") ) {
                            throw new Exception(result);
                        }
                    }

                } catch (Exception e) {
                    MsgBox.showErrorMessage("Ошибка экспорта пакета", e);
                }

            }

        }

    }

    /**
     * Панель с основным документом
     */
    public void createHeadDocPanel(Doc doc, JPanel docPanel) throws Exception {

        DocState headDocState = doc.getState();
        setDocName(doc, docPanel);

        setDocAttach(doc, docPanel);

        // Статус
        Label headDocStateName = new Label(headDocState.getName());
        headDocStateName.setFont(new Font("Dialog", Font.BOLD, 12));
        docPanel.add(new Label("Статус: "), constraintsRelative);
        docPanel.add(headDocStateName, constraintsRemainder);
        // Only the two state ids 4 and 6 get the red colour and the extra reason row.
        if (headDocState.getDBID() == 4 || headDocState.getDBID() == 6) {
            headDocStateName.setForeground(new Color(193, 4, 53));
            addStateReason(docPanel, doc);
        }

        // Категория письма
        Label headCategory = new Label(doc.getField("TEXTCATEGORY").getValue());
        headCategory.setFont(new Font("Dialog", Font.BOLD, 12));
        docPanel.add(new Label("Категория письма: "), constraintsRelative);
        docPanel.add(headCategory, constraintsRemainder);

        // Тема письма
        Label headTheme = new Label(doc.getField("TEXTSUBJECT").getValue());
        headTheme.setFont(new Font("Dialog", Font.BOLD, 12));
        docPanel.add(new Label("Тема письма: "), constraintsRelative);
        docPanel.add(headTheme, constraintsRemainder);


        // Содержит ли сообщение отвентное письмо

        Label headAnswer = new Label();
        headAnswer.setText("НЕТ");
        // The flag turns to "ДА" when any linked TEXT document has a subject longer than three
        // characters that starts with "RE:"; for example a subject "RE: notice" sets it, while
        // "Notice" leaves "НЕТ".
        for (int i = 0; i < doc.getContent().getLinks().size(); i++) {
            Doc linkDoc = doc.getContent().getLinks().getLink(i).getLinkDoc();
            if (linkDoc.getType().getSystemName().equals("TEXT")) {
                if (linkDoc.getContent().getField("TEXTSUBJECT").getValue().length() > 3) {
                    if (linkDoc.getContent().getField("TEXTSUBJECT").getValue().substring(0,3).equals("RE:")) {
                        headAnswer.setText("ДА");
                    }
                }
            }
        }

        headAnswer.setFont(new Font("Dialog", Font.BOLD, 12));
        docPanel.add(new Label("Есть ответное письмо: "), constraintsRelative);
        docPanel.add(headAnswer, constraintsRemainder);
    }

    /**
     * Получение квитанций
     */
    public Map getProtokolsList(Doc doc) throws Exception {
        Map protocols = new HashMap();
        List linkDocsList = LinkFactory.getInstance().getLinks(doc);

        Iterator iterator = linkDocsList.iterator();
        while (iterator.hasNext()) {
            Link link = (Link) iterator.next();
            if (link == null) {
                continue;
            }
            Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null) {
                continue;
            }
            // Each linked document is refreshed before its type is read, so its type and later
            // displayed data come from the refreshed state.
            refreshDoc(linkDoc);
            if (ProcessDocInfoProperty.ANSWERDOC.equalsIgnoreCase(linkDoc.getType().getSystemName()) ||
                    ProcessDocInfoProperty.ERRORDOC.equalsIgnoreCase(linkDoc.getType().getSystemName())) {
                protocols.put(linkDoc, linkDoc.getType().getSystemName());
            }

            // For a protocol document, its own links are scanned as well, and the protocol itself
            // is added to the map after them.
            if (ProcessDocInfoProperty.PROTOCOL.equalsIgnoreCase(linkDoc.getType().getSystemName())) {
                List linkDocsProtocolList = LinkFactory.getInstance().getLinks(linkDoc);
                Iterator iteratorProtocol = linkDocsProtocolList.iterator();
                while (iteratorProtocol.hasNext()) {
                    Link linkProtocol = (Link) iteratorProtocol.next();
                    if (linkProtocol == null) {
                        continue;
                    }

                    // The nested link's type is checked through getLinkDocType before the linked
                    // document is fetched and refreshed, so other nested links are never loaded.
                    if (ProcessDocInfoProperty.PROTOCOLANSWER.equalsIgnoreCase(linkProtocol.getLinkDocType().getSystemName())
                            || ProcessDocInfoProperty.VEDUPLPROTOCOL.equalsIgnoreCase(linkProtocol.getLinkDocType().getSystemName())) {

                        Doc linkDocProtocol = linkProtocol.getLinkDoc();
                        if (linkDocProtocol == null) {
                            continue;
                        }
                        refreshDoc(linkDocProtocol);

                        protocols.put(linkDocProtocol, linkDocProtocol.getType().getSystemName());
                    }
                }

                protocols.put(linkDoc, linkDoc.getType().getSystemName());

            }

            if (ProcessDocInfoProperty.MAILANSWER.equalsIgnoreCase(linkDoc.getType().getSystemName())) {
                protocols.put(linkDoc, linkDoc.getType().getSystemName());
            }
        }
        return protocols;
    }

    public String getTitle() {
        return "Состояние письма";
    }
}
