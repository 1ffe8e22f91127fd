/*
 * Builds and shows a modal dialog that reports a document package's status. It covers the creator
 * and packet id, dates, the head document, linked documents, protocol documents, and each one's
 * attachments and signatures. init resets the per-run state, and greatePanels fills one scrollable
 * GridBagLayout panel by calling the panel builders in a fixed order. The builders share two
 * mutable GridBagConstraints and two button maps. ButtonAction uses those maps to turn clicks into
 * opening an attachment or showing a certificate. The dialog is modal, so execute returns only
 * after close hides it.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.PFRAttach;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.link.LinkFactory;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.CFile;
import com.priretec.util.ConfigProp;
import com.priretec.util.Executor;
import com.priretec.util.Msg;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import ru.priretec.pens.PensUtil;

/**
 * Отображение состояния.
 *
 */
public class ProcessDocInfo extends DocListProcess {


    /**
     * Replaced with a new empty map on each init.
     */
    public Map x509CertsProperty;

    /**
     * Modal dialog created in init; close hides and disposes it.
     */
    public JDialog dlg;

    /**
     * Constraints for a label cell that leaves the rest of the row free (gridwidth RELATIVE, no
     * horizontal weight).
     */
    public GridBagConstraints constraintsRelative;


    /**
     * Constraints that end a row (gridwidth REMAINDER). Callers switch its fill to HORIZONTAL
     * before adding a whole section and back to NONE afterwards, because every later add in the
     * same dialog reuses this object.
     */
    public GridBagConstraints constraintsRemainder;

    /**
     * Cleared by init and by close.
     */
    public boolean cycle;

    /**
     * The document passed to the latest execute call.
     */
    public Doc currentDoc;


    /**
     * Maps each attachment button to the data File it opens; ButtonAction finds the file by the
     * clicked button. Rebuilt on every init.
     */
    public Map attachButtonMap;

    /**
     * Maps each signature button to the SignKeyInfo whose certificate it shows; rebuilt on every
     * init.
     */
    private Map showSignInfoButtonMap;

    /**
     * Set while building the linked-document section when a ZUPLDSV or REESTRDSV document is
     * linked. It must be set before the protocol section is built, which hides VEDUPLPROTOCOL for
     * such packages.
     */
    public boolean isDSV;

    public boolean isReestrDSV;


    /**
     * Конструктор <code>ProcessDocInfo</code>.
     */
    public ProcessDocInfo() {
        super();
    }

    /**
     * Вызов обработки.
     */
    public boolean execute(Doc doc) throws Exception {
        // Always reports success. Old-format documents get only an information message instead of
        // the dialog.
        return init(doc);
    }

    private boolean init(Doc doc) throws Exception {

        // Per-run state is reset here because one instance may be executed more than once.
        currentDoc = doc;

        x509CertsProperty = new HashMap();
        //Для старых документов просмотр состояния не поддерживается
        if (checkOnOldDoc(doc)) {
            JOptionPane.showMessageDialog(super.getMultiDocActionAccess().getParentComponent(), "Для старых документов просмотр состояния не поддерживается");
            return true;
        }

        isDSV = false;
        isReestrDSV  = false;

        // The maps must be fresh before greatePanels, which fills them while creating buttons.
        attachButtonMap = new HashMap();
        showSignInfoButtonMap = new HashMap();

        cycle = false;

        Window owner;
        // With no parent component, the currently active window becomes the owner so the modal
        // dialog still sits above the application.
        if (super.getMultiDocActionAccess().getParentComponent() == null) {
            owner = UITools.getActiveWindow();
        } else {
            owner = UITools.getComponentOwner(super.getMultiDocActionAccess().getParentComponent());
        }

        // JDialog needs a Frame or a Dialog owner, and the two cases use different constructors.
        if (owner instanceof Frame) {

            this.dlg = new JDialog((Frame) owner, getTitle(), true);

        } else {

            this.dlg = new JDialog((Dialog) owner, getTitle(), true);
        }

        //размеры экрана
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Both constraint objects anchor NORTHWEST so label/value pairs line up at the top left of
        // each grid row.
        constraintsRelative = new GridBagConstraints();
        constraintsRelative.anchor = GridBagConstraints.NORTHWEST;
        constraintsRelative.fill = GridBagConstraints.NONE;
        constraintsRelative.weightx = 0.0D;
        constraintsRelative.gridwidth = GridBagConstraints.RELATIVE;

        constraintsRemainder = new GridBagConstraints();
        constraintsRemainder.anchor = GridBagConstraints.NORTHWEST;
        constraintsRemainder.fill = GridBagConstraints.NONE;
        constraintsRemainder.weightx = 1.0D;
        constraintsRemainder.gridwidth = GridBagConstraints.REMAINDER;


        JPanel panel = new JPanel(new GridBagLayout());

        // All content is built before the dialog is sized and shown.
        greatePanels(panel, doc);

        final JScrollPane scrollPanel = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        this.dlg.getContentPane().add(scrollPanel);

        final int width = 700;
        final int heigh = 400;

        this.dlg.setSize(width, heigh);
        // Centers the 700x400 dialog on screen; on a 1920x1080 screen it is placed at x = 960 -
        // 350 = 610 and y = 540 - 200 = 340.
        this.dlg.setLocation((screenSize.width / 2) - (width / 2), (screenSize.height / 2) - (heigh / 2));
        this.dlg.repaint();

        this.dlg.addWindowListener(new WindowsListener());
        // For a modal dialog, setVisible(true) blocks until the window is hidden, which close does
        // on windowClosing.
        this.dlg.setVisible(true);

        while (cycle) {
        }

        return true;
    }


    /**
     * Adds the sections top to bottom: creator/packet/date info, package description, linked
     * documents ("Сведения"), then protocols. Linked documents come before protocols because the
     * linked-document loop sets isDSV, which the protocol section reads.
     */
    public void greatePanels(JPanel panel, Doc doc) throws Exception {

        JPanel infoPanel = new JPanel(new GridBagLayout());
        createInfoDocPanel(doc, infoPanel);
        addInternalDatePanel(doc, infoPanel);


        // GridBagLayout copies the constraints when a component is added, so switching fill just
        // for this add stretches the section to full width without affecting later rows.
        constraintsRemainder.fill = GridBagConstraints.HORIZONTAL;
        panel.add(infoPanel, constraintsRemainder);

        JPanel docPanel = new JPanel(new GridBagLayout());
        DocState headDocState = doc.getState();
        constraintsRemainder.fill = GridBagConstraints.NONE;
        docPanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.LOWERED), "Описание пакета:"));
        createHeadDocPanel(doc, docPanel);
        setDocSign(doc, docPanel, "");
        // For head-document states with ids 4 and 6, the sign-block signatures and the missing
        // "представительПФР" check are skipped. The same test repeats for each linked document.
        if (headDocState.getDBID() != 4 && 6 != headDocState.getDBID()) {
            setDocSignBySignBlock(doc, docPanel, "представительПФР");
        }
        constraintsRemainder.fill = GridBagConstraints.HORIZONTAL;
        panel.add(docPanel, constraintsRemainder);
        constraintsRemainder.fill = GridBagConstraints.NONE;

        // Only linked documents whose type system name is in the configured head-document list are
        // returned, and each one is refreshed.
        List lincDocs = getLinkDoc(doc, ProcessDocInfoProperty.getLinkHeadDocList());
        if (lincDocs != null && !lincDocs.isEmpty()) {
            
            // One shared "Сведения" panel holds every linked document. Adding it to panel again
            // after each document does not duplicate it, because AWT removes a component from its
            // current parent before adding it.
            docPanel = new JPanel(new GridBagLayout());
            
            docPanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.LOWERED), "Сведения:"));
            
            // PACHADV documents are drawn first so they head the "Сведения" panel. Each is taken
            // out of lincDocs so the second loop does not draw it again.
            for (Iterator iterator = lincDocs.iterator(); iterator.hasNext(); ) {
                Doc linkDoc = (Doc) iterator.next();
                
                if (!linkDoc.getType().getSystemName().equals(ProcessDocInfoProperty.PACHADV)) {
                    continue;
                }
                
                createLincDocPanel(linkDoc, docPanel, false);
                setDocSign(linkDoc, docPanel, "");
                if (headDocState.getDBID() != 4 && 6 != headDocState.getDBID()) {
                    setDocSignBySignBlock(linkDoc, docPanel, "представительПФР");
                }
                constraintsRemainder.fill = GridBagConstraints.HORIZONTAL;
                panel.add(docPanel, constraintsRemainder);
                constraintsRemainder.fill = GridBagConstraints.NONE;

                iterator.remove();
            }
            
            for (Iterator iterator = lincDocs.iterator(); iterator.hasNext(); ) {
                Doc linkDoc = (Doc) iterator.next();
                
                // Any linked ZUPLDSV or REESTRDSV document sets isDSV.
                if (linkDoc.getType().getSystemName().equals(ProcessDocInfoProperty.ZUPLDSV) || linkDoc.getType().getSystemName().equals(ProcessDocInfoProperty.REESTRDSV)) {
                    isDSV = true;
                }
                
                createLincDocPanel(linkDoc, docPanel, false);
                setDocSign(linkDoc, docPanel, "");
                if (headDocState.getDBID() != 4 && 6 != headDocState.getDBID()) {
                    setDocSignBySignBlock(linkDoc, docPanel, "представительПФР");
                }
                constraintsRemainder.fill = GridBagConstraints.HORIZONTAL;
                panel.add(docPanel, constraintsRemainder);
                constraintsRemainder.fill = GridBagConstraints.NONE;
            }
        }


        docPanel = new JPanel(new GridBagLayout());
        docPanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.LOWERED), "Протоколы:"));
        // Protocol documents reachable from the head document, mapped to their type system names.
        Map protocols = getProtokolsList(doc);
        // The answer document row is always shown, or marked as missing.
        createProtokolDocPanel(protocols, ProcessDocInfoProperty.ANSWERDOC, docPanel);

        // When an error document exists, only it is listed. Otherwise the protocol, the
        // VEDUPLPROTOCOL (shown unless the package is DSV and the head state id is not 6) and the
        // protocol answer are listed, each marked missing if absent.
        if (protocols.containsValue(ProcessDocInfoProperty.ERRORDOC)) {
            createProtokolDocPanel(protocols, ProcessDocInfoProperty.ERRORDOC, docPanel);
        } else {
            createProtokolDocPanel(protocols, ProcessDocInfoProperty.PROTOCOL, docPanel);
            if(!isDSV || headDocState.getDBID() == 6){
                createProtokolDocPanel(protocols,ProcessDocInfoProperty.VEDUPLPROTOCOL, docPanel);
            }
            createProtokolDocPanel(protocols, ProcessDocInfoProperty.PROTOCOLANSWER, docPanel);
        }

        constraintsRemainder.fill = GridBagConstraints.HORIZONTAL;
        panel.add(docPanel, constraintsRemainder);
    }


    /**
     *
     * @param doc Doc
     * @param infoPanel JPanel
     */
    public void createInfoDocPanel(Doc doc, JPanel infoPanel) {
        // Expects the document to have an organisation and at least one attachment; the packet id
        // is read from the first attachment's PACKET_ID parameter, so an empty attachment list
        // makes get(0) throw.
        Label org = new Label(doc.getOrg().getName());
        org.setFont(new Font("Dialog", Font.BOLD, 12));
        infoPanel.add(new Label("Создатель: "), constraintsRelative);
        infoPanel.add(org, constraintsRemainder);

        Label packetID = new Label((String) ((DocAttach) doc.getContent().getAttachList().get(0)).getParam(AttachParam.getParam(PFRAttach.PACKET_ID)));
        packetID.setFont(new Font("Dialog", Font.BOLD, 12));
        infoPanel.add(new Label("ИД Документооборота: "), constraintsRelative);
        infoPanel.add(packetID, constraintsRemainder);
    }


    /**
     *
     * @param doc Doc
     * @param panel JPanel
     */
    public void addInternalDatePanel(Doc doc, JPanel panel) {
        // Shows the creation and send dates stored as document fields; used for the head document
        // and, with dates enabled, for protocol answers.
        Label headDocCreate = new Label(doc.getField("CreateDate").getValue());
        headDocCreate.setFont(new Font("Dialog", Font.BOLD, 12));
        panel.add(new Label("Дата создания: "), constraintsRelative);
        panel.add(headDocCreate, constraintsRemainder);

        Label dateDocSend = new Label();
        dateDocSend.setFont(new Font("Dialog", Font.BOLD, 12));
        String sendDate = doc.getField("SendDate").getValue();
        // A null or blank send date is replaced with "Документ не отправлялся" in the warning
        // color (193, 4, 53) used throughout this dialog.
        if (sendDate == null || sendDate.trim().length() == 0) {
            sendDate = "Документ не отправлялся";
            dateDocSend.setForeground(new Color(193, 4, 53));
        }
        dateDocSend.setText(sendDate);

        panel.add(new Label("Дата отправки: "), constraintsRelative);
        panel.add(dateDocSend, constraintsRemainder);
    }


    /**
     *
     * @param doc Doc
     * @param panel JPanel
     */
    public void addExternalDatePanel(Doc doc, JPanel panel) {

        // Dates recorded for documents from another organisation: when the correspondent sent the
        // package and when it was received.
        Label sendDateCorresponden = new Label(doc.getField("SendDateCorrespondent").getValue());
        sendDateCorresponden.setFont(new Font("Dialog", Font.BOLD, 12));
        panel.add(new Label("Дата отправки пакета корреспондентом: "), constraintsRelative);
        panel.add(sendDateCorresponden, constraintsRemainder);

        Label registerDate = new Label(doc.getField("RegisterDate").getValue());
        registerDate.setFont(new Font("Dialog", Font.BOLD, 12));
        panel.add(new Label("Дата получения пакета: "), constraintsRelative);
        panel.add(registerDate, constraintsRemainder);
    }


    /**
     *
     * @param doc Doc
     * @return boolean
     */
    public boolean checkOnOldDoc(Doc doc) {
        // Returns true when any attachment's type system name is in the old-document attachment
        // list.
        List attachesDocName = ProcessDocInfoProperty.getOldDocAttachesName(); 
        DocAttach docAttach = getAttachByAttachType(doc, attachesDocName);
        
        return docAttach != null;
    }


    /**
     *
     * @param doc Doc
     * @return Map
     * @throws Exception
     */
    public Map getProtokolsList(Doc doc) throws Exception {
        // Keys are documents and values their type system names, so a document reached twice takes
        // a single entry.
        Map protocols = new HashMap();
        // Only direct links of the head document are scanned here; the inner loop goes one level
        // further, below PROTOCOL documents only.
        List linkDocsList = LinkFactory.getInstance().getLinks(doc);

        for (Iterator iterator = linkDocsList.iterator(); iterator.hasNext(); ) {
            Link link = (Link) iterator.next();

            if (link == null) {
                continue;
            }

            Doc linkDoc = link.getLinkDoc();

            if (linkDoc == null) {
                continue;
            }

            // Each linked document is refreshed before its type and state are read.
            refreshDoc(linkDoc);
            
            if (ProcessDocInfoProperty.ANSWERDOC.equalsIgnoreCase(linkDoc.getType().getSystemName())
                    || ProcessDocInfoProperty.ERRORDOC.equalsIgnoreCase(linkDoc.getType().getSystemName())) {
                protocols.put(linkDoc, linkDoc.getType().getSystemName());
            }

            // A PROTOCOL document brings in its own linked PROTOCOLANSWER and VEDUPLPROTOCOL
            // documents; other link types under it are skipped. The protocol itself is put into
            // the map after its children.
            if (ProcessDocInfoProperty.PROTOCOL.equalsIgnoreCase(linkDoc.getType().getSystemName())) {
                List linkDocsProtocolList = LinkFactory.getInstance().getLinks(linkDoc);
                for (Iterator iteratorProtocol = linkDocsProtocolList.iterator(); iteratorProtocol.hasNext(); ) {
                    Link linkProtocol = (Link) iteratorProtocol.next();

                    if (linkProtocol == null) {
                        continue;
                    } else if (!(ProcessDocInfoProperty.PROTOCOLANSWER.equalsIgnoreCase(linkProtocol.getLinkDocType().getSystemName()))
                      && !(ProcessDocInfoProperty.VEDUPLPROTOCOL.equalsIgnoreCase(linkProtocol.getLinkDocType().getSystemName()))){
                        continue;
                    }

                    Doc linkDocProtocol = linkProtocol.getLinkDoc();

                    if (linkDocProtocol == null) {
                        continue;
                    }
                    refreshDoc(linkDocProtocol);

                    protocols.put(linkDocProtocol, linkDocProtocol.getType().getSystemName());
                }
                protocols.put(linkDoc, linkDoc.getType().getSystemName());
            }
        }

        return protocols;
    }


    /**
     * Метод обеспечивающий перечитывание документа из бд.
     * @param linkDoc Doc
     */
    public void refreshDoc(Doc linkDoc) {
        // Fires content-changed and then state-changed events on the document so later reads see
        // current content and state.
        linkDoc.fireDocContentChanged();
        linkDoc.fireDocStateChanged();
    }


    /**
     *
     * @param protocols Map
     * @param linkSystemNаme String
     * @param docPanel JPanel
     * @throws Exception
     */
    public void createProtokolDocPanel(Map protocols, String linkSystemNаme, JPanel docPanel) throws Exception {
        // If no collected document has this exact system name, the type's display name is shown
        // followed by "Документ отсутствует!" in the warning color.
        if (!protocols.containsValue(linkSystemNаme)) {
            Label label = new Label(DocType.getDocTypeBySystemName(linkSystemNаme).getName().trim());
            label.setFont(new Font("Dialog", Font.BOLD, 14));
            docPanel.add(label, constraintsRemainder);
            label = new Label("Документ отсутствует!");
            label.setFont(new Font("Dialog", Font.BOLD, 14));
            label.setForeground(new Color(193, 4, 53));
            docPanel.add(label, constraintsRemainder);
        } else {
            Set keySet = protocols.keySet();
            
            for (Iterator iterator = keySet.iterator(); iterator.hasNext(); ) {
                Doc doc = (Doc) iterator.next();
                
                // Values are compared with equals, so a document is listed only if its stored
                // system name matches linkSystemNаme exactly.
                if (!protocols.get(doc).equals(linkSystemNаme)) {
                    continue;
                }
                
                createLincDocPanel(doc, docPanel, true);
                // Each protocol type shows its own signature set: answer documents their
                // sign-block signatures, protocols and VEDUPL protocols both sign-block and
                // content signatures, and protocol answers content signatures only.
                if (linkSystemNаme.equalsIgnoreCase(ProcessDocInfoProperty.ANSWERDOC)){
                    setDocSignBySignBlock(doc, docPanel, "");
                }

                if (linkSystemNаme.equalsIgnoreCase(ProcessDocInfoProperty.PROTOCOL)
                        || linkSystemNаme.equalsIgnoreCase(ProcessDocInfoProperty.VEDUPLPROTOCOL)){
                    setDocSignBySignBlock(doc, docPanel, "");
                    // Content signatures of protocols are checked against the configured sign
                    // level, so a missing signature at that level gets an "ОТСУТСТВУЕТ" row.
                    setDocSign(doc, docPanel, getSignLevel());
                }

                if (linkSystemNаme.equalsIgnoreCase(ProcessDocInfoProperty.PROTOCOLANSWER)) {
                    setDocSign(doc, docPanel, "");
                }
            }
        }
    }


    /**
     * Получить уровень подписи.
     * @return String
     */
    public String getSignLevel() {
        // Reads "Sign.DefaultSignLevel" from the default configuration, falling back to
        // getDefaultSignLevel when the property is not set.
        ConfigProp cf = ConfigProp.getDefaultConfig();
        return cf.getProperty("Sign.DefaultSignLevel", getDefaultSignLevel());
    }

    protected static String getDefaultSignLevel() {
        return "руководитель";
    }


    /**
     *
     * @param doc Doc
     * @param docPanel JPanel
     * @throws Exception
     */
    public void createHeadDocPanel(Doc doc, JPanel docPanel) throws Exception {
        // Renders the document type name, its attachments, then its status. State ids 4 and 6 draw
        // the status in the warning color and add the state reason.
        DocState headDocState = doc.getState();
        setDocName(doc, docPanel);
        setDocAttach(doc, docPanel);

        Label headDocStateName = new Label(headDocState.getName());

        headDocStateName.setFont(new Font("Dialog", Font.BOLD, 12));
        docPanel.add(new Label("Статус: "), constraintsRelative);
        docPanel.add(headDocStateName, constraintsRemainder);
        if (headDocState.getDBID() == 4 || headDocState.getDBID() == 6) {
            headDocStateName.setForeground(new Color(193, 4, 53));
            addStateReason(docPanel, doc);
        }
    }


    /**
     *
     * @param docPanel JPanel
     * @param doc Doc
     */
    public void addStateReason(JPanel docPanel, Doc doc) {
        // A null reason adds nothing, not even the "Причина:" label.
        String stateReason = doc.getStateReason();

        if (stateReason == null) {
            return;
        }

        docPanel.add(new Label("Причина: "), constraintsRemainder);

        int len = stateReason.length();
        // Splits the reason into 86-character labels, one per row, because a Label does not wrap.
        // A 200-character reason gives three labels: 0-86, 86-172 and 172-200.
        for (int curent = 0; curent < len; curent += 86) {
            Label labelStateReason;
            if (curent + 86 < len) {
                labelStateReason = new Label(stateReason.substring(curent, curent + 86));
            } else {
                labelStateReason = new Label(stateReason.substring(curent));
            }
            docPanel.add(labelStateReason, constraintsRemainder);
        }
    }


    /**
     *
     * @param doc Doc
     * @return String
     * @throws SQLException
     */
    public String getRegisterDate(Doc doc) throws SQLException {
        // Formats the register date with the shared DATE_FORMAT; the SQLException comes from
        // reading the date.
        return ProcessDocInfoProperty.DATE_FORMAT.format(doc.getRegisterDate());
    }


    /**
     *
     * @param doc Doc
     * @param docPanel JPanel
     * @param addDatePanel boolean
     * @throws Exception
     */
    public void createLincDocPanel(Doc doc, JPanel docPanel, boolean addDatePanel) throws Exception {
        // Like createHeadDocPanel, plus optional date rows when addDatePanel is true.
        DocState docState = doc.getState();
        setDocName(doc, docPanel);
        setDocAttach(doc, docPanel);

        Label docStateName = new Label(docState.getName());
        docStateName.setFont(new Font("Dialog", Font.BOLD, 12));
        docPanel.add(new Label("Статус: "), constraintsRelative);
        docPanel.add(docStateName, constraintsRemainder);
        if (docState.getDBID() == 4 || docState.getDBID() == 6) {
            docStateName.setForeground(new Color(193, 4, 53));
            addStateReason(docPanel, doc);
        }

        // External dates are shown only for documents from an organisation other than the current
        // local one.
        if (addDatePanel && !doc.getOrg().equals(LocalOrg.getCurrentOrg())) {
            addExternalDatePanel(doc, docPanel);
        }

        // Protocol answers also show creation and send dates; both date blocks can appear for one
        // document.
        if (addDatePanel && doc.getType().getSystemName().equals(ProcessDocInfoProperty.PROTOCOLANSWER)) {
            addInternalDatePanel(doc, docPanel);
        }
    }


    /**
     *
     * @param doc Doc
     * @param docPanel JPanel
     * @param signLevelName String
     * @throws Exception
     */
    public void setDocSign(Doc doc, JPanel docPanel, String signLevelName) throws Exception {
        // Lists the signatures stored in the document content.
        addSegnByPanel(docPanel, signLevelName, getSigns(doc));
    }


    /**
     *
     * @param doc Doc
     * @param docPanel JPanel
     * @param signLevelName String
     * @throws Exception
     */
    public void setDocSignBySignBlock(Doc doc, JPanel docPanel, String signLevelName) throws Exception {
        // Lists the signatures found through the document's SignBlock.
        addSegnByPanel(docPanel, signLevelName, getSignsBySignBlock(doc));
    }


    /**
     *
     * @param docPanel JPanel
     * @param signLevelName String
     * @param docSigns List
     * @throws Exception
     */
    public void addSegnByPanel(JPanel docPanel, String signLevelName, List docSigns) throws Exception {
        // Becomes true once any signature's level equals signLevelName. If it stays false and
        // signLevelName is not blank, an "ОТСУТСТВУЕТ" row is added for that level.
        boolean isNotSign = false;
        for (Iterator iterator = docSigns.iterator(); iterator.hasNext(); ) {
            SignKeyInfo signKeyInfo = (SignKeyInfo) iterator.next();
            Label signLabel;
            // A signature without a key is labelled "Неизвестный ключ".
            if (signKeyInfo.getSignKey() == null) {
                signLabel = new Label("Неизвестный ключ");
            } else {
                signLabel = new Label(signKeyInfo.getSignKey().getName());
            }

            signLabel.setFont(new Font("Dialog", Font.BOLD, 12));

            // Valid signatures get the color (13, 134, 50) and invalid ones the warning color.
            if (signKeyInfo.isValid()) {
                signLabel.setForeground(new Color(13, 134, 50));
            } else {
                signLabel.setForeground(new Color(193, 4, 53));
            }

            JPanel signPanel = new JPanel(new GridBagLayout());

            // A signature with a blank level gets a dash separator instead of a "level:" label.
            if (signKeyInfo.getSignLevel().trim().length() == 0) {
                docPanel.add(new Label("----------------------------"), constraintsRelative);
            } else {
                docPanel.add(new Label(signKeyInfo.getSignLevel() + ": "), constraintsRelative);

            }

            JButton buttonSignInfo = new JButton();
            ImageIcon icon = UITools.loadImageIcon("com/priretec/courier/image/small/sign.gif");
            buttonSignInfo.setIcon(icon);

            // isCheckSign returns true for every input in this class, so this branch changes
            // nothing unless a subclass overrides it.
            if (!isCheckSign(signKeyInfo)) {
                buttonSignInfo.setBackground(new Color(193, 4, 53));
            }

            buttonSignInfo.addActionListener(new ButtonAction());
            // The button is registered so ButtonAction can find which signature was clicked.
            showSignInfoButtonMap.put(buttonSignInfo, signKeyInfo);
            signPanel.add(buttonSignInfo, constraintsRelative);
            signPanel.add(signLabel, constraintsRemainder);

            docPanel.add(signPanel, constraintsRemainder);

            // Exact, case-sensitive match. For example, with signLevelName "представительПФР" and
            // only "руководитель" signatures, the flag stays false and the missing row is added.
            if (signKeyInfo.getSignLevel().equals(signLevelName)) {
                isNotSign = true;
            }
        }
        if (!isNotSign && signLevelName.trim().length() != 0) {
            Label headSignPFRNo = new Label("ОТСУТСТВУЕТ");
            headSignPFRNo.setFont(new Font("Dialog", Font.BOLD, 12));
            headSignPFRNo.setForeground(new Color(193, 4, 53));
            docPanel.add(new Label(signLevelName + ": "), constraintsRelative);
            docPanel.add(headSignPFRNo, constraintsRemainder);
        }
    }


    /**
     *
     * @param signKeyInfo SignKeyInfo
     * @return boolean
     * @throws Exception
     */
    public boolean isCheckSign(SignKeyInfo signKeyInfo) throws Exception {
        return true;
    }


    /**
     *
     * @param doc Doc
     * @param docPanel JPanel
     */
    public void setDocAttach(Doc doc, JPanel docPanel) {
        // Adds a "Файл:" button and the FileName parameter for each attachment, in list order.
        List docAttachs = getAttach(doc);

        for (Iterator iterator = docAttachs.iterator(); iterator.hasNext(); ) {
            DocAttach docAttach = (DocAttach) iterator.next();

            Label docAttachName = new Label((String) docAttach.getParams().get(AttachParam.getParam("FileName")));
            docAttachName.setFont(new Font("Dialog", Font.BOLD, 12));

            JPanel buttonPanel = new JPanel(new GridBagLayout());

            JButton buttonDocAttach = new JButton();
            String iconPath = "com/priretec/courier/image/small/clip.gif";
            ImageIcon icon = UITools.loadImageIcon(iconPath);
            buttonDocAttach.setIcon(icon);
            buttonDocAttach.addActionListener(new ButtonAction());

            buttonPanel.add(new Label("Файл: "), constraintsRelative);
            buttonPanel.add(buttonDocAttach, constraintsRemainder);
            docPanel.add(buttonPanel, constraintsRelative);
            docPanel.add(docAttachName, constraintsRemainder);

            // The button maps to the attachment's data file, which ButtonAction copies and opens.
            attachButtonMap.put(buttonDocAttach, docAttach.getDataFile());
        }
    }


    /**
     *
     * @param doc Doc
     * @param docPanel JPanel
     */
    public void setDocName(Doc doc, JPanel docPanel) {
        Label docName = new Label(doc.getType().getName().trim());
        docName.setFont(new Font("Dialog", Font.BOLD, 14));
        docPanel.add(docName, constraintsRemainder);
    }


    /**
     *
     * @param doc Doc
     * @param docLinkSystemName List
     * @return List
     * @throws Exception
     */
    public List getLinkDoc(Doc doc, List docLinkSystemName) throws Exception {
        // Returns linked documents whose type system name is in docLinkSystemName, in link order,
        // each refreshed; null links and links without a document are skipped.
        List lincDocs = new ArrayList();
        List linkDocsList = LinkFactory.getInstance().getLinks(doc);

        for (Iterator iterator = linkDocsList.iterator(); iterator.hasNext(); ) {
            Link link = (Link) iterator.next();

            if (link == null) {
                continue;
            }

            Doc linkDoc = link.getLinkDoc();

            if (linkDoc == null) {
                continue;
            }

            if (!docLinkSystemName.contains(linkDoc.getType().getSystemName())) {
                continue;
            }

            refreshDoc(linkDoc);

            lincDocs.add(linkDoc);
        }

        return lincDocs;
    }


    /**
     * Новый блок подписей.
     * @param doc Doc
     * @return List
     * @throws Exception
     */
    public List getSignsBySignBlock(Doc doc) throws Exception {
        // Builds a SignKeyInfo for each SignInfo in the document's SignBlock. With no SignBlock,
        // or an empty key-to-level map, the list is empty.
        List docSignsList = new ArrayList();

        SignBlock sb = SignBlock.getSignBlock(doc);

        if (sb == null) {
            return docSignsList;
        }

        List signInfos = sb.getSignInfo(doc);

        Map signKeysOrgs = ProcessDocInfoProperty.getSignKeysOrgs();

        if (signKeysOrgs.isEmpty()) {
            return docSignsList;
        }

        for (Iterator it = signInfos.iterator(); it.hasNext(); ) {
            SignInfo sign = (SignInfo) it.next();

            SignKey signKey = sign.getSignKey();

            // The level name comes from the configured map of sign keys to levels, looked up by
            // the key.
            String signLevel = (String) signKeysOrgs.get(signKey);

            docSignsList.add(new SignKeyInfo(signKey, signLevel, sign.isValid(), sign.getCheckResult()));
        }

        return docSignsList;
    }


    /**
     *
     * @param doc Doc
     * @return List
     * @throws Exception
     */
    public List getSigns(Doc doc) throws Exception {

        // Same as getSignsBySignBlock but reads the content signatures, refreshing their signature
        // info first so validity and check results are current.
        List docSignsList = new ArrayList();

        doc.getContent().getSigns().refreshSignInfo();

        List signs = doc.getContent().getSigns().getSigns();

        if (signs == null) {
            return docSignsList;
        }

        Map signKeysOrgs = ProcessDocInfoProperty.getSignKeysOrgs();

        // An empty key-to-level map returns no signatures at all, so none are drawn.
        if (signKeysOrgs.isEmpty()) {
            return docSignsList;
        }

        for (Iterator iterator = signs.iterator(); iterator.hasNext(); ) {
            Sign sign = (Sign) iterator.next();

            SignKey signKey = sign.getSignKey();

            String signLevel = (String) signKeysOrgs.get(signKey);

            docSignsList.add(new SignKeyInfo(signKey, signLevel, sign.isValid(), sign.getCheckResult()));
        }

        return docSignsList;
    }


    /**
     *
     * @param doc Doc
     * @param attachName List
     * @return DocAttach
     */
    public DocAttach getAttachByAttachType(Doc doc, List attachName) {

        // Returns the first attachment whose type system name is in attachName, or null when none
        // matches.
        List attaches = doc.getContent().getAttachList();

        for (Iterator iterator = attaches.iterator(); iterator.hasNext(); ) {
            DocAttach docAttach = (DocAttach) iterator.next();

            if (attachName.contains(docAttach.getAttachType().getSystemName())) {
                return docAttach;
            }
        }

        return null;
    }


    /**
     *
     * @param doc Doc
     * @return List
     */
    public List getAttach(Doc doc) {

        // Returns a new list holding the same attachment objects in order.
        List attaches = doc.getContent().getAttachList();

        List attachesList = new ArrayList();

        for (Iterator iterator = attaches.iterator(); iterator.hasNext(); ) {
            DocAttach docAttach = (DocAttach) iterator.next();
            attachesList.add(docAttach);
        }

        return attachesList;
    }


    /**
     * Получить заголовок окна.
     * @return String
     */
    public String getTitle() {
        return "Состояние пакета";
    }


    /**
     * Handles both attachment buttons and signature buttons, telling them apart by which map holds
     * the event source.
     */
    public class ButtonAction implements ActionListener {

        public void actionPerformed(ActionEvent event) {

            if (attachButtonMap.containsKey(event.getSource())) {
                File file = (File) attachButtonMap.get(event.getSource());

                File new_file = null;
                try {
                    // The attachment is copied to a temporary file whose name ends with the
                    // original file name, so the extension survives for the opener. The copy is
                    // removed when the JVM exits.
                    new_file = File.createTempFile("tmp", file.getName());
                    new_file.deleteOnExit();
                } catch (IOException ex) {
                    Msg.logStackTrace(ex);
                }

                try {
                    CFile.copyFile(file, new_file);
                } catch (IOException ex) {
                    // If the copy fails, nothing is opened.
                    Msg.logStackTrace(ex);
                    return;
                }

                try {
                	Executor ex = new Executor(System.out, System.err);
                    // Runs a batch file from the working directory with the temp file's quoted
                    // absolute path inserted through MessageFormat's {0}. Names containing .DOC,
                    // .XLS, .RTF or .PDF (case-insensitive) use cstart.bat, and all others use
                    // cstart1.bat.
                    String cmd = "\"" + System.getProperty("user.dir") + "\\" + "cstart1.bat\" \"{0}\"";
                    if(new_file.getName().toUpperCase().indexOf(".DOC")>0 || new_file.getName().toUpperCase().indexOf(".XLS")>0
                      || new_file.getName().toUpperCase().indexOf(".RTF")>0 || new_file.getName().toUpperCase().indexOf(".PDF")>0){
                    	cmd = "\"" + System.getProperty("user.dir") + "\\" + "cstart.bat\" \"{0}\"";
                    }
                    ex.exec(MessageFormat.format(cmd, new String[]{new_file.getAbsolutePath()}));
                } catch (Exception ex) {
                    Msg.logStackTrace(ex);
                }
            }

            if (showSignInfoButtonMap.containsKey(event.getSource())) {
                SignKeyInfo signKeyInfo = (SignKeyInfo) showSignInfoButtonMap.get(event.getSource());
                SignKey signKey = signKeyInfo.getSignKey();
                try {
                    // Shows the signer's certificate through PensUtil. Any failure is reported in
                    // an error box rather than thrown out of the event handler.
                    showCert(signKey);
                } catch (Exception e) {
                    MsgBox.showErrorMessage("Ошибка просмотра свойств сертификата", e);
                }
            }
        }
    }

    public void showCert(SignKey signKey) throws Exception {
        // Passes the key straight to PensUtil.showMSCert; its exceptions reach the caller.
        PensUtil.showMSCert(signKey);
    }

    /**
     *
     * @param signKeyInfo SignKeyInfo
     * @return String
     * @throws Exception
     */
    public String getCheckResult(SignKeyInfo signKeyInfo) throws Exception {
        // Returns the check result stored in the SignKeyInfo.
        return signKeyInfo.getCheckResult();
    }


    /**
     * Слушатель событий окна.
     *
     */
    public class WindowsListener implements WindowListener {

        /**
         * Конструктор <code>WindowsListener</code>.
         */
        public WindowsListener() {
        }

        /**
         * Окно свернулось в иконку.
         */
        public void windowIconified(WindowEvent e) {
        }

        /**
         * Окно развернулось из иконки.
         */
        public void windowDeiconified(WindowEvent e) {
        }

        /**
         * Окно стало активным.
         */
        public void windowActivated(WindowEvent e) {
        }

        /**
         * Окно стало неактивным.
         */
        public void windowDeactivated(WindowEvent e) {
        }

        /**
         * Окно открылось.
         */
        public void windowOpened(WindowEvent e) {
        }

        /**
         * Окно закрылось.
         */
        public void windowClosed(WindowEvent e) {
        }

        /**
         * Окно закрывается.
         */
        public void windowClosing(WindowEvent e) {
            // Only closing the window triggers cleanup; the other window events are ignored.
            close();
        }
    }

    public void close() {
        // Hiding the modal dialog ends the blocking setVisible(true) call in init, and dispose
        // releases its native resources.
        this.dlg.setVisible(false);
        this.dlg.dispose();
        cycle = false;
    }
}
