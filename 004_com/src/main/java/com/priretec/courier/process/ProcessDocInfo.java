/*
 * Builds and shows a modal dialog that describes the state of one document package: a header with
 * the creator and packet ID, a tree of the package document, its linked documents, answers and
 * protocols with their signs, and buttons to export the package or close the dialog. The iterator
 * form of execute stores the progress indicator, and execute(Doc) runs init, which builds the tree
 * through greatePanels and then blocks on the dialog. While it builds the tree,
 * addLinkDocPacketTree sets the type flags, and the export action later reads them to choose the
 * folder-name pattern. The GridBag constraint fields and pi must be assigned before the panel and
 * tree builders run, because those builders read them.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.docaction.IDocActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.attach.OpenAttachProcessor;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.legacy.exchange.PFRFileFormatError190R;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.process.treeUtils.DocAttachTreeNode;
import com.priretec.courier.process.treeUtils.DocInfoCellRenderer;
import com.priretec.courier.process.treeUtils.DocInfoParameters;
import com.priretec.courier.process.treeUtils.DocInfoTreeNode;
import com.priretec.courier.process.treeUtils.DocSignTreeNode;
import com.priretec.courier.process.treeUtils.DocStateTreeNode;
import com.priretec.courier.process.treeUtils.RootTreeNode;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.security.KeyStoreException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.DefaultTreeModel;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;

public class ProcessDocInfo extends DocListProcess {

    /**
     * Created anew on each init call and disposed by close().
     */
    public JDialog dlg;

    /**
     * Set to false by close(); nothing in this class sets it true.
     */
    public boolean cycle;

    /**
     * Used for a label cell that is not the last in its row; it takes no extra width.
     */
    public GridBagConstraints constraintsRelative;

    /**
     * Ends the current GridBag row and takes all extra horizontal weight, so the value labels line
     * up after their captions.
     */
    public GridBagConstraints constraintsRemainder;

    /**
     * The document shown by the dialog; the export action and the state-node click handler read it
     * after init returns control to Swing.
     */
    public Doc currentDoc;

    /**
     * Reset to false in init and set by addLinkDocPacketTree from the linked document types; only
     * the export action reads these flags.
     */
    protected boolean isDSV;

    public boolean isRSV;

    public boolean isOpis;

    protected boolean isReestrDSV;

    /**
     * Assigned only by the iterator form of execute; tree building reports progress through it,
     * and the click handlers use its parent component for message boxes.
     */
    public IProgressIndicator pi;

    /**
     * Кнопка экспортировать пакет
     */
    protected JButton buttonExportPacket;
    /**
     * Кнопка Выйти
     */
    protected JButton buttonExitPacket;

    /**
     * The indicator is stored before delegating, so the per-document building steps can report
     * progress through the field.
     */
    @Override
    public List<ProcessResult> execute(final IProgressIndicator pi, final DocIterator docIterator) throws Exception {
        this.pi = pi;
        return super.execute(pi, docIterator);
    }

    @Override
    public boolean execute(final Doc doc) throws Exception {
        return init(doc);
    }

    /**
     * Resets all per-document state first, so flags from an earlier document in the same run
     * cannot leak into this dialog's export pattern.
     */
    private boolean init(final Doc doc) throws Exception {
        currentDoc = doc;
        isDSV = false;
        isReestrDSV = false;
        isRSV = false;
        isOpis = false;

        // For an old document the user gets a message and the method returns true without building
        // any dialog.
        if (checkOnOldDoc(doc)) {
            JOptionPane.showMessageDialog(getRule().getActionAccess().getParentComponent(), "Для старых документов просмотр состояния не поддерживается");
            return true;
        }

        // With no parent component the dialog is owned by the active window; otherwise it is owned
        // by the window that holds the parent.
        Window owner;
        if (getRule().getActionAccess().getParentComponent() == null) {
            owner = UITools.getActiveWindow();
        }
        else {
            owner = UITools.getComponentOwner(getRule().getActionAccess().getParentComponent());
        }

        // JDialog.DEFAULT_MODALITY_TYPE is application-modal, so setVisible(true) at the end
        // blocks until close() hides the dialog.
        dlg = new JDialog(owner, getTitle(), JDialog.DEFAULT_MODALITY_TYPE);
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Both constraint objects must exist before getInfoPanel and getExportButtonPanel run,
        // because those methods pass them to add().
        constraintsRelative = new GridBagConstraints();
        constraintsRelative.anchor = GridBagConstraints.NORTHWEST;
        constraintsRelative.fill = GridBagConstraints.NONE;
        constraintsRelative.weightx = 0.0;
        constraintsRelative.gridwidth = GridBagConstraints.RELATIVE;

        constraintsRemainder = new GridBagConstraints();
        constraintsRemainder.anchor = GridBagConstraints.NORTHWEST;
        constraintsRemainder.fill = GridBagConstraints.NONE;
        constraintsRemainder.weightx = 1.0;
        constraintsRemainder.gridwidth = GridBagConstraints.REMAINDER;

        JPanel infoPanel = getInfoPanel(doc);
        // The export button panel becomes the last full-width row of the header grid.
        infoPanel.add(getExportButtonPanel(), constraintsRemainder);

        // The model starts with a null root and gets the root only after greatePanels has filled
        // it, so the tree is shown with its finished structure.
        final DefaultTreeModel treeModel = new DefaultTreeModel(null);
        final JTree jTree = new JTree(treeModel);
        final DocInfoTreeNode root = new DocInfoTreeNode("Пакеты");
        greatePanels(doc, root);
        treeModel.setRoot(root);
        jTree.addMouseListener(new DocInfoMouseAdapter());
        jTree.setCellRenderer(new DocInfoCellRenderer());

        int v = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
        int h = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;

        JScrollPane scrollPanel = new JScrollPane(jTree, v, h);
        // getRowCount grows as each row expands, so the loop also reaches the children it has just
        // revealed and ends with every level expanded.
        for (int i = 0; i < jTree.getRowCount(); i++) {
            jTree.expandRow(i);
        }

        dlg.getContentPane().add(infoPanel, BorderLayout.NORTH);
        dlg.getContentPane().add(scrollPanel, BorderLayout.CENTER);
        dlg.getContentPane().add(getExitButtonPanel(), BorderLayout.SOUTH);

        // The window is fixed at 700 by 600 and centred; on a 1920 by 1080 screen the top-left
        // corner is at (960 - 350, 540 - 300) = (610, 240).
        final int width = 700;
        final int heigh = 600;
        dlg.setSize(width, heigh);
        dlg.setLocation(screenSize.width / 2 - width / 2, screenSize.height / 2 - heigh / 2);
        dlg.repaint();
        // The listener sends the window close box through close(), so closing it has the same
        // effect as the exit button.
        dlg.addWindowListener(new WindowsListener());
        // Blocks here while the modal dialog is open; true is returned only after the dialog is
        // closed.
        dlg.setVisible(true);
        return true;
    }

    public JPanel getInfoPanel(final Doc doc) throws Exception {
        // The GridBag layout lets createInfoDocPanel lay out caption and value pairs as rows.
        JPanel infoPanel = new JPanel(new GridBagLayout());
        // шапка - информация о пакете: создатель, Ид документооборота
        createInfoDocPanel(doc, infoPanel);
        return infoPanel;
    }

    /**
     * Builds the tree in this order: the package's own information node, the package document, the
     * linked documents, and then the answer and protocol nodes directly under root.
     */
    public void greatePanels(final Doc doc, final RootTreeNode root) throws Exception {
        pi.setProcessedInfo("Отбор документов");
        pi.setSize(1);

        final DocInfoTreeNode root_sved = new DocInfoTreeNode("Сведения");
        // The node caption comes from the document type name; DocInfoParameters is told to hang
        // the package details under the information node.
        final DocInfoParameters docInfoParameters = new DocInfoParameters(root_sved, doc, doc.getType().getName());
        docInfoParameters.addDocInfo(root_sved);
        addOpisPacketTree(root_sved, doc);
        pi.setProgress(1);
        addLinkDocPacketTree(root_sved, doc);
        root.add(root_sved);
        addProtocols(doc, root);

        pi.setProcessedInfo("Построение формы");
    }

    /**
     * Добавить в дерево документы пакета
     */
    public void addOpisPacketTree(final RootTreeNode root_sved, final Doc doc) throws Exception {
        addDocToTree(doc.getState(), root_sved, doc);
    }

    /**
     * Добавить в дерево документы пакета
     */
    public void addLinkDocPacketTree(final RootTreeNode root_sved, final Doc doc) throws Exception {

        final DocState headDocState = doc.getState();
        List<Doc> lincDocs;
        try {
            lincDocs = getLinkDoc(doc, ProcessDocInfoProperty.getLinkHeadDocList());
        }
        catch (Exception e) {
            Msg.logStackTrace(e);
            return;
        }

        // The progress range is the number of linked documents, counting the PACHADV ones as well.
        pi.setSize(lincDocs.size());
        int i = 1;

        if (lincDocs != null && !lincDocs.isEmpty()) {
            for (Doc linkDoc : lincDocs) {
                if (!linkDoc.getType().getSystemName().equals("PACHADV")) {
                    continue;
                }
                addDocToTree(headDocState, root_sved, linkDoc);
            }
            // Removing the PACHADV documents after the first pass keeps the second pass from
            // adding them to the tree a second time.
            lincDocs.removeIf(linkDoc -> linkDoc.getType().getSystemName().equals("PACHADV"));

            // i is still 1 here; with three other linked documents the reported progress runs 1,
            // 1, 2, 3, because the loop below posts i before incrementing it.
            pi.setProgress(i);

            for (Doc linkDoc : lincDocs) {
                if (linkDoc == null) {
                    continue;
                }
                // Each check is independent, so one REESTRDSV document sets both isDSV and
                // isReestrDSV.
                if (linkDoc.getType().getSystemName().equals("ZUPLDSV") || linkDoc.getType().getSystemName().equals("REESTRDSV")) {
                    isDSV = true;
                }
                if (linkDoc.getType().getSystemName().equals("REESTRDSV")) {
                    isReestrDSV = true;
                }
                if (linkDoc.getType().getSystemName().equals("PACHRSV")) {
                    isRSV = true;
                }
                if (linkDoc.getType().getSystemName().equals("PACHOPIS")) {
                    isOpis = true;
                }
                addDocToTree(headDocState, root_sved, linkDoc);
                pi.setProgress(i++);
            }
        }
    }

    /**
     * Добавить линк док в дерево
     */
    public void addDocToTree(final DocState headDocState, final RootTreeNode root_sved, final Doc linkDoc) throws Exception {
        final DocInfoParameters docInfoParameters = new DocInfoParameters(root_sved, linkDoc, linkDoc.getType().getName());
        docInfoParameters.addDoc(false);
        docInfoParameters.addSign("", false);
        // The test uses the head package's state and not the linked document's own state, so every
        // document added for one package follows the same rule.
        if (headDocState.getDBID() != 4 && 3000 != headDocState.getDBID()) {
            docInfoParameters.addSignLegasy("представительПФР", false);
        }
    }

    /**
     * The progress range is reset to 4 for the protocol stage, and the ANSWERDOC row is requested
     * first, so a placeholder appears even when no answer exists.
     */
    public void addProtocols(final Doc doc, final RootTreeNode root) throws Exception {
        pi.setSize(4);
        Map<Doc, String> protocols = getProtokolsList(doc);

        addProtokolDoc(protocols, "ANSWERDOC", root, true);
        // ANSWERDOC_PRIL is requested only when that system name resolves to a known PfrDocType.
        if (PfrDocType.fromSystemName("ANSWERDOC_PRIL") != null) {
            addProtokolDoc(protocols, "ANSWERDOC_PRIL", root, true);
        }
        pi.setProgress(1);

        // An ERRORDOC row is added only when the map holds at least one ERRORDOC, so no
        // placeholder is ever shown for it.
        if (protocols.containsValue("ERRORDOC")) {
            addProtokolDoc(protocols, "ERRORDOC", root, true);
            pi.setProgress(2);
        }

        // The "Протоколы" group node, its contents and the PROTOCOLANSWER row are all built only
        // when at least one PROTOCOL is linked; otherwise the progress stops at 1 or 2.
        if (protocols.containsValue("PROTOCOL")) {
            final DocInfoTreeNode root_protocols = new DocInfoTreeNode("Протоколы");
            if (protocols.containsValue("PROTOCOL")) {
                for (Map.Entry<Doc, String> entryProtocol : protocols.entrySet()) {
                    if (entryProtocol.getValue().equals("PROTOCOL")) {
                        // Each PROTOCOL first gets its information node here, which is why the
                        // call below passes false for addDocInfo.
                        final DocInfoParameters docInfoParameters = new DocInfoParameters(root_protocols, entryProtocol.getKey(), null);
                        docInfoParameters.addDocInfo(root_protocols);
                    }
                }
            }
            addProtokolDoc(protocols, "PROTOCOL", root_protocols, false);
            pi.setProgress(2);

            if (protocols.containsValue("VEDUPLPROTOCOL")) {
                addProtokolDoc(protocols, "VEDUPLPROTOCOL", root_protocols, false);
            }
            root.add(root_protocols);
            pi.setProgress(3);
            // PROTOCOLANSWER goes directly under root, outside the group; if none exists,
            // addProtokolDoc adds a placeholder row for its type.
            addProtokolDoc(protocols, "PROTOCOLANSWER", root, true);
            pi.setProgress(4);

        }

    }

    /**
     * When no map value equals the name, it adds a placeholder node with a null document and an
     * empty sign for a known type. Otherwise every matching entry gets a document node plus signs
     * by type: ANSWERDOC and ANSWERDOC_PRIL get a legacy sign, ERRORDOC gets none, PROTOCOL and
     * VEDUPLPROTOCOL get a legacy sign and a "руководитель" sign, PROTOCOLANSWER gets none, and
     * any other name adds nothing.
     */
    public void addProtokolDoc(Map<Doc, String> protocols, String linkSystemNаme, final RootTreeNode root, boolean addDocInfo) throws Exception {
        if (!protocols.containsValue(linkSystemNаme)) {
            // An unknown system name yields a null type, so the method returns without adding
            // anything.
            if (PfrDocType.fromSystemName(linkSystemNаme) == null) {
                return;
            }
            final DocInfoParameters docInfoParameters = new DocInfoParameters(root, null, PfrDocType.fromSystemName(linkSystemNаme).getName());
            docInfoParameters.addSign("", false);
        }
        else {
            // The map is a HashMap, so several documents of the same type appear in hash order and
            // not in link order.
            for (Map.Entry<Doc, String> entryProtocol : protocols.entrySet()) {
                if (entryProtocol.getValue().equals(linkSystemNаme)) {
                    if (linkSystemNаme.equalsIgnoreCase("ANSWERDOC")
                            || linkSystemNаme.equalsIgnoreCase("ERRORDOC")
                            || linkSystemNаme.equalsIgnoreCase("ANSWERDOC_PRIL")) {
                        final DocInfoParameters docInfoParameters = new DocInfoParameters(root, entryProtocol.getKey(), PfrDocType.fromSystemName(linkSystemNаme).getName());
                        docInfoParameters.addDoc(addDocInfo);
                        if (linkSystemNаme.equalsIgnoreCase("ANSWERDOC")
                                || linkSystemNаme.equalsIgnoreCase("ANSWERDOC_PRIL")) {
                            docInfoParameters.addSignLegasy("", false);
                        }
                    }
                    else if (linkSystemNаme.equalsIgnoreCase("PROTOCOL")
                            || linkSystemNаme.equalsIgnoreCase("VEDUPLPROTOCOL")) {
                        final DocInfoParameters docInfoParameters = new DocInfoParameters(root, entryProtocol.getKey(), PfrDocType.fromSystemName(linkSystemNаme).getName());
                        docInfoParameters.addDoc(addDocInfo);
                        docInfoParameters.addSignLegasy("", false);
                        docInfoParameters.addSign("руководитель", false);
                    }
                    else if (linkSystemNаme.equalsIgnoreCase("PROTOCOLANSWER")) {
                        final DocInfoParameters docInfoParameters = new DocInfoParameters(root, entryProtocol.getKey(), PfrDocType.fromSystemName(linkSystemNаme).getName());
                        docInfoParameters.addDoc(addDocInfo);
                    }
                }
            }
        }

    }

    /**
     * Получить уровень подписи
     */
    public String getSignLevel() {
        return "представительПФР";
    }

    protected static String getDefaultSignLevel() {
        return "руководитель";
    }

    /**
     * Collects the directly linked ERRORDOC, MAILANSWER, PROTOCOLODDS, PROTOCOLBEFOREBASECHECK,
     * ANSWERDOC and PROTOCOL documents, and goes one level deeper under ANSWERDOC for
     * ANSWERDOC_PRIL and under PROTOCOL for PROTOCOLANSWER and VEDUPLPROTOCOL. Each key is a
     * document and its value is that document's system name; a document reached twice keeps one
     * entry.
     */
    public Map<Doc, String> getProtokolsList(final Doc doc) throws Exception {
        Map<Doc, String> protocols = new HashMap<Doc, String>();
        for (final Link link : Session.getCoreManager().getLinkManager().getLinks(doc)) {
            if (link == null) {
                continue;
            }
            final Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null) {
                continue;
            }
            if ("ERRORDOC".equalsIgnoreCase(linkDoc.getType().getSystemName())
                    || "MAILANSWER".equalsIgnoreCase(linkDoc.getType().getSystemName())
                    || "PROTOCOLODDS".equalsIgnoreCase(linkDoc.getType().getSystemName())
                    || "PROTOCOLBEFOREBASECHECK".equalsIgnoreCase(linkDoc.getType().getSystemName())) {
                protocols.put(linkDoc, linkDoc.getType().getSystemName());
            }
            if ("ANSWERDOC".equalsIgnoreCase(linkDoc.getType().getSystemName())) {
                for (final Link linkProtocol : Session.getCoreManager().getLinkManager().getLinks(linkDoc)) {
                    // Skips null links and any link whose target type is not ANSWERDOC_PRIL.
                    if (linkProtocol == null || !"ANSWERDOC_PRIL".equalsIgnoreCase(linkProtocol.getLinkDocType().getSystemName())) {
                        continue;
                    }
                    final Doc linkDocProtocol = linkProtocol.getLinkDoc();
                    if (linkDocProtocol == null) {
                        continue;
                    }
                    protocols.put(linkDocProtocol, linkDocProtocol.getType().getSystemName());
                }
                protocols.put(linkDoc, linkDoc.getType().getSystemName());
            }
            if ("PROTOCOL".equalsIgnoreCase(linkDoc.getType().getSystemName())) {
                for (final Link linkProtocol : Session.getCoreManager().getLinkManager().getLinks(linkDoc)) {
                    // && binds tighter than ||, so a link is skipped when it is null or when its
                    // type is neither PROTOCOLANSWER nor VEDUPLPROTOCOL.
                    if (linkProtocol == null || !"PROTOCOLANSWER".equalsIgnoreCase(linkProtocol.getLinkDocType().getSystemName())
                            && !"VEDUPLPROTOCOL".equalsIgnoreCase(linkProtocol.getLinkDocType().getSystemName())) {
                        continue;
                    }
                    final Doc linkDocProtocol = linkProtocol.getLinkDoc();
                    if (linkDocProtocol == null) {
                        continue;
                    }
                    protocols.put(linkDocProtocol, linkDocProtocol.getType().getSystemName());
                }
                protocols.put(linkDoc, linkDoc.getType().getSystemName());
            }
        }
        return protocols;
    }

    /**
     * Шапка - информация к пакету отчетности: создатель и ИД документооборота
     */
    public void createInfoDocPanel(final Doc doc, final JPanel infoPanel) {
        final Label org = new Label(doc.getOrg().getName());
        org.setFont(new Font("Dialog", Font.BOLD, 12));
        infoPanel.add(new Label("Создатель: "), constraintsRelative);
        infoPanel.add(org, constraintsRemainder);

        // The packet ID is the PACKET_ID text parameter of the first attachment in the document's
        // attachment list.
        final Label packetID = new Label(doc.getContent().getAttachList().get(0).getData().getTextParam("PACKET_ID"));
        packetID.setFont(new Font("Dialog", Font.BOLD, 12));
        infoPanel.add(new Label("ИД Документооборота: "), constraintsRelative);
        infoPanel.add(packetID, constraintsRemainder);

    }

    /**
     * Наименование
     */
    public String getTitle() {
        return "Состояние пакета";
    }

    /**
     * Returns the linked documents whose type system name matches an entry in the list exactly, in
     * link order, skipping null links and links without a document.
     */
    public List<Doc> getLinkDoc(Doc doc, List<String> docLinkSystemName) throws Exception {
        List<Doc> lincDocs = new ArrayList<Doc>();
        for (final Link link : Session.getCoreManager().getLinkManager().getLinks(doc)) {
            if (link == null) {
                continue;
            }
            final Doc linkDoc = link.getLinkDoc();
            if (linkDoc == null) {
                continue;
            }
            if (!docLinkSystemName.contains(linkDoc.getType().getSystemName())) {
                continue;
            }
            lincDocs.add(linkDoc);
        }
        return lincDocs;
    }

    public void showCert(SignKey signKey) throws Exception {

        PensUtil.showMSCert(signKey);

    }

    /**
     * Reacts only to clicks with a count above one, and acts on the selected tree node and not on
     * the point under the mouse.
     */
    public class DocInfoMouseAdapter extends MouseAdapter {

        @Override
        public void mouseClicked(final MouseEvent event) {
            if (event.getSource() != null
                    && ((JTree) event.getSource()).getSelectionPath() != null
                    && ((JTree) event.getSource()).getSelectionPath().getLastPathComponent() != null
                    && event.getClickCount() > 1) {
                final Object obj = ((JTree) event.getSource()).getSelectionPath().getLastPathComponent();
                // For a sign node, missing sign info ends the handling silently, a missing key
                // shows an error, and NullPointerException or KeyStoreException from showCert get
                // their own messages.
                if (obj instanceof DocSignTreeNode) {
                    final DocSignTreeNode docSignTreeNode = (DocSignTreeNode) obj;
                    final SignKeyInfo signKeyInfo = docSignTreeNode.getSignKeyInfo();
                    if (signKeyInfo == null) {
                        return;
                    }
                    final SignKey signKey = signKeyInfo.getSignKey();
                    try {
                        if (signKey == null) {
                            JOptionPane.showMessageDialog(pi.getParentComponent(), "Отсутствует сертификат в хранилище", "Просмотр сертификата", JOptionPane.ERROR_MESSAGE);
                        }
                        else {
                            showCert(signKey);
                        }
                    }
                    catch (NullPointerException npe) {
                        JOptionPane.showMessageDialog(pi.getParentComponent(), "Отсутствуeт сертификат подписи в хранилище сертификатов!", "Просмотр сертификата", JOptionPane.ERROR_MESSAGE);
                    }
                    catch (KeyStoreException kse) {
                        JOptionPane.showMessageDialog(pi.getParentComponent(), "Отсутствуeт хранилище сертификатов!", "Просмотр сертификата", JOptionPane.ERROR_MESSAGE);
                    }
                    catch (Exception e) {
                        MsgBox.showErrorMessage("Ошибка просмотра свойств сертификата", e);
                    }
                }
                // Wraps the current action access with the document looked up by the attachment's
                // doc ID, so the attachment opens in the context of its own document; failures are
                // only logged.
                if (obj instanceof DocAttachTreeNode) {
                    OpenAttachProcessor openProcessor = new OpenAttachProcessor();
                    DocAttachTreeNode docAttachTreeNode = (DocAttachTreeNode) obj;
                    try {
                        ProcessDocInfoActionAccess processDocInfoActionAccess = new ProcessDocInfoActionAccess((IDocActionAccess) getRule().getActionAccess(), CommonUtils.getDocById(docAttachTreeNode.getAttachData().getDocId()));
                        openProcessor.open(processDocInfoActionAccess, docAttachTreeNode.getAttachData());
                    }
                    catch (Exception e) {
                        Msg.logStackTrace(e);
                    }
                }
                // Builds a message only for the two rejection state names; any other state shows
                // nothing, because an empty message is skipped at the end.
                if (obj instanceof DocStateTreeNode) {
                    DocStateTreeNode docStateNode = (DocStateTreeNode) obj;
                    StringBuffer message = new StringBuffer();
                    if (docStateNode.getDocState().getName().equalsIgnoreCase("Отвергнут органом ПФР")) {
                        message.append("Подробности в документе ПротоколПриложение");
                    }
                    if (docStateNode.getDocState().getName().equalsIgnoreCase("Отвергнут системой ЭДО")) {
                        // For the system rejection, each linked ERRORDOC is searched for its
                        // error.xml attachment, and the text read from it is appended; the inner
                        // break stops at the first such file in each ERRORDOC.
                        for (Doc tmp : PensUtil.getLinkDocsFor(currentDoc)) {
                            if ("ERRORDOC".equalsIgnoreCase(tmp.getType().getSystemName())) {
                                for (DocAttach att : tmp.getContent().getAttachList()) {
                                    try {
                                        // An attachment without a FileName parameter or with an
                                        // unreadable file throws here and is skipped without
                                        // interrupting the search.
                                        if (att.getData().getTextParam("FileName").equals("error.xml")) {
                                            message.append(PFRFileFormatError190R.getMessageFromFile(CommonUtils.getAttachDataFile(att)));
                                            break;
                                        }
                                    }
                                    catch (Exception e) {
                                        // Не ошибка
                                    }
                                }
                            }
                        }
                    }
                    if (message.length() != 0) {
                        JOptionPane.showMessageDialog(pi.getParentComponent(), message.toString());
                    }
                }
            }
        }

    }

    /**
     * Проверить, является ли документ старым
     */
    public boolean checkOnOldDoc(Doc doc) {
        List<String> attachesDocName = ProcessDocInfoProperty.getOldDocAttachesName();
        DocAttach docAttach = getAttachByAttachType(doc, attachesDocName);
        return docAttach != null;
    }

    /**
     * Returns the first matching attachment in list order, or null when none match, including when
     * the list is empty.
     */
    public DocAttach getAttachByAttachType(Doc doc, List<String> attachName) {
        for (DocAttach docAttach : doc.getContent().getAttachList()) {
            if (attachName.contains(docAttach.getAttachType().getSystemName())) {
                return docAttach;
            }

        }
        return null;
    }

    /**
     * Only windowClosing does anything; the other events are ignored.
     */
    public class WindowsListener implements WindowListener {

        @Override
        public void windowActivated(final WindowEvent e) {}

        @Override
        public void windowClosed(final WindowEvent e) {}

        @Override
        public void windowClosing(final WindowEvent e) {
            close();
        }

        @Override
        public void windowDeactivated(final WindowEvent e) {}

        @Override
        public void windowDeiconified(final WindowEvent e) {}

        @Override
        public void windowIconified(final WindowEvent e) {}

        @Override
        public void windowOpened(final WindowEvent e) {}
    }

    /**
     * Закрыть панель просмотра состояния документа
     */
    public void close() {
        dlg.setVisible(false);
        dlg.dispose();
        cycle = false;
    }

    /**
     * Выгрузка пакета
     */
    public JPanel getExportButtonPanel() {
        final JPanel panel = new JPanel();
        buttonExportPacket = new JButton("Выгрузить пакет");
        addButtonExportAction(buttonExportPacket);
        panel.add(buttonExportPacket, constraintsRemainder);
        return panel;
    }

    /**
     * Назначить обработчик нажатия кнопки
     */
    public void addButtonExportAction(JButton buttonExportPacket) {
        buttonExportPacket.addActionListener(new ButtonExportAction());
    }

    /**
     * The exit button is stored in its field for the same source comparison used for the export
     * button.
     */
    public JPanel getExitButtonPanel() {
        final JPanel panel = new JPanel();
        buttonExitPacket = new JButton("\u041e\u041a");
        addButtonExportAction(buttonExitPacket);
        panel.add(buttonExitPacket, constraintsRemainder);
        return panel;
    }

    //ActionListener buttonExportPacket
    public class ButtonExportAction implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            if (buttonExportPacket.equals(event.getSource())) {
                try {

                    File path;
                    try {
                        String typeSved = "";
                        // The DocPackage field value, if present, selects the export subfolder
                        // through PensUtil; otherwise an empty string is passed.
                        if (currentDoc.getContent().getField("DocPackage") != null) {
                            typeSved = currentDoc.getContent().getField("DocPackage").getValue();
                        }
                        // If the export path cannot be determined, the handler returns without
                        // exporting anything and shows no message.
                        path = PensUtil.getExportPath(currentDoc, "exportAll", typeSved);
                    }
                    catch (Exception ex) {
                        return;
                    }

                    path.mkdirs();
                    // Создать 1 вложенную папку
                    final Object[] args = new Object[]{
                            currentDoc.getOrg().getSystemName(),
                            currentDoc.getOrgOwned().getSystemName(),
                            currentDoc.getRegisterDate(),
                            new Date(System.currentTimeMillis()),
                            currentDoc.getDBID()
                    };

                    ConfigProp cp = Session.getSession().getConfig();
                    // The default pattern gives the organisation system name, a space and the
                    // registration date written as year-month-day hours-minutes-seconds.
                    String pattern = cp.getProperty("Export.ADVpath", "{0} {2,date,yyyy-MM-dd HH-mm-ss}");  //для Export.ADVpath

                    // Если ДСВ
                    if (isDSV) {
                        // Each later matching check overrides the earlier ones, so a package with
                        // both REESTRDSV and PACHOPIS links uses the Export.SVED_OPISpathe key.
                        pattern = cp.getProperty("Export.DSVpath", "{0} {2,date,yyyy-MM-dd HH-mm-ss}");
                    }

                    // Если реестр ДСВ
                    if (isReestrDSV) {
                        pattern = cp.getProperty("Export.REESTRDSVpath", "{0} {2,date,yyyy-MM-dd HH-mm-ss}");
                    }
                    //Если РСВ
                    if (isRSV) {
                        pattern = cp.getProperty("Export.SVED_RSVpath", "{0} {2,date,yyyy-MM-dd HH-mm-ss}");
                    }
                    //Если ОПИС
                    if (isOpis) {
                        pattern = cp.getProperty("Export.SVED_OPISpathe", "{0} {2,date,yyyy-MM-dd HH-mm-ss}");
                    }

                    // A TEXT document overrides every flag-based pattern, and its default uses
                    // dots instead of dashes.
                    if(currentDoc.getType().getSystemName().equals("TEXT")){     //если Письмо
                        pattern = cp.getProperty("Export.NOTFORMpath", "{0} {2,date,yyyy.MM.dd HH.mm.ss}");
                    }

                    // Создать 2 вложенную папку
                    File exportDir = new File(path, MessageFormat.format(pattern, args));
                    exportDir.mkdirs();
                    // Выгрузка самого документа
                    String result = PensUtil.exportFileSign(currentDoc, exportDir);
                    // linc
                    for (final Doc lincDoc : getLinkDoc(currentDoc, ProcessDocInfoProperty.getAllLinkDocList())) {
                        String linkResult = PensUtil.exportFileSign(lincDoc, exportDir);
                        if (linkResult != null && !linkResult.equals("")) {
                            // Non-empty messages are joined with newlines, so one error box lists
                            // every failure.
                            result = (result == null || result.equals("")) ? linkResult : result + "\n" + linkResult;
                        }
                    }

                    if (result != null && !result.equals("")) {
                        // Throwing the combined text sends it to the catch block below, where it
                        // is shown as the export error.
                        throw new Exception(result);
                    }
                }
                catch (Exception e) {
                    MsgBox.showErrorMessage("Ошибка экспорта пакета", e);
                }
            }
            // Closing here also ends the blocking setVisible call in init.
            if (buttonExitPacket.equals(event.getSource())) {
                close();
            }
        }

    }
}
