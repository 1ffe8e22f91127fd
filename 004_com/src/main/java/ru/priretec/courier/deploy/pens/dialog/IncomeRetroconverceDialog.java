/*
 * Shows a modal dialog for an incoming letter with a retroconversion category, then builds, signs
 * and queues an answer letter back to the sending organisation. The constructor lays out the
 * components and opens the dialog, and the dialog blocks until a button disposes it; the caller
 * then reads getResult. Accepting and rejecting follow the same steps: choose a signing key,
 * create an answer of the incoming document's type, fill it from the "New" fill group, link it,
 * address it to the sender, sign it and move it to "ToSend". Accepting also copies linked
 * TEXTENCLOSURE documents. Documents created along the way are collected in newDocs, so a failure
 * can delete them.
 */
package ru.priretec.courier.deploy.pens.dialog;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.fill.FillGroupManager;
import com.priretec.courier.util.AddSignToDoc;
import com.priretec.util.ConfigFactory;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.PfrDocType;

public class IncomeRetroconverceDialog extends JDialog implements ActionListener {
    /**
     * Documents saved during the current button action. deleteDocs() removes them after a failure
     * and empties the list, so a retry starts from nothing.
     */
    private List<Doc> newDocs = new ArrayList<Doc>();
    private JButton acceptRetroconverceButton;
    private JButton cancelButton;
    private JScrollPane infoScrollPane;
    private JTextArea infoTextArea;
    private JPanel mainPanel;
    private JButton rejectRetroconverceButton;
    private Doc doc;
    /**
     * Holds the cancel message until accept or reject finishes without an exception, which sets it
     * to an empty string. Closing by cancel or the window frame leaves the message in place.
     */
    private String result = "Операция отменена пользователем";
    
    /**
     * Does not return until the dialog is closed, because initComponents ends with
     * setVisible(true) on an application-modal dialog, and that call blocks.
     */
    public IncomeRetroconverceDialog(Window owner, Doc doc) {
        super(owner, "Внимание", Dialog.ModalityType.APPLICATION_MODAL);
        this.doc = doc;
        initComponents();
    }
    
    private void initComponents() {
        setLocation(300, 200);
        
        mainPanel = new JPanel();
        infoScrollPane = new JScrollPane();
        infoTextArea = new JTextArea();
        acceptRetroconverceButton = new JButton();
        rejectRetroconverceButton = new JButton();
        cancelButton = new JButton();
        
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        // Nests a titled border with an empty title inside the titled border, so the panel gets a
        // double frame under one caption.
        mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder(""),
                "Информация")));
        mainPanel.setLayout(new GridBagLayout());

        infoTextArea.setRows(5);
        infoTextArea.setEditable(false);
        infoTextArea.setFont(new Font("Arial", Font. PLAIN, 12));
        infoTextArea.setText("Поступил документ \"Письмо\" с категорией \"Ретроконверсия\".\n" +
                "Выберите одно из предложенных действий:");
        infoScrollPane.setViewportView(infoTextArea);
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        // The read-only text sits in row 0 and spans the three button columns of row 1, filling
        // its cell both ways.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        
        mainPanel.add(infoScrollPane, gridBagConstraints);

        acceptRetroconverceButton.setText("<html><center>Подтвердить<br>ретроконверсию<center></html>");
        acceptRetroconverceButton.addActionListener(this);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        
        gridBagConstraints.insets = new Insets(5, 0, 0, 5);
        
        mainPanel.add(acceptRetroconverceButton, gridBagConstraints);

        rejectRetroconverceButton.setText("<html><center>Отвергнуть<br>ретроконверсию<center></html>");
        rejectRetroconverceButton.addActionListener(this);
        
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        
        gridBagConstraints.insets = new Insets(5, 5, 0, 5);
        
        mainPanel.add(rejectRetroconverceButton, gridBagConstraints);

        cancelButton.setText("Отмена");
        cancelButton.addActionListener(this);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        
        mainPanel.add(cancelButton, gridBagConstraints);
        
        GroupLayout layout = new GroupLayout(getContentPane());
        
        getContentPane().setLayout(layout);

        // The panel's preferred width is 400 with container gaps on both sides, and it can grow
        // without limit. Vertically its preferred height is 200, with a gap above only.
        layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .addContainerGap()));

        layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, 
                layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)));
        
        pack();
        
        // Blocks here while the dialog is open, so everything in the constructor after
        // initComponents runs only after close.
        setVisible(true);
    }

    /**
     * Dispatches on the event source. If an action throws, its message appears in a message box
     * and the dialog stays open with result unchanged, so the user can try again or cancel.
     */
    public void actionPerformed(ActionEvent e) {
        if(e.getSource().equals(acceptRetroconverceButton)) {
            try {
                acceptRetroconverce();
                
                result = "";
                
                setVisible(false);
                dispose();
            } catch(Exception ex) {
                JOptionPane.showMessageDialog(getParent(), ex.getMessage());
            }
        } else if(e.getSource().equals(rejectRetroconverceButton)) {
            try {
                rejectRetroconverce();
                
                result = "";
                
                setVisible(false);
                dispose();
            } catch(Exception ex) {
                JOptionPane.showMessageDialog(getParent(), ex.getMessage());
            }
        } else if(e.getSource().equals(cancelButton)) {
            // Cancel does not touch result, so getResult still returns the cancel message.
            setVisible(false);
            dispose();
        }
    }
    
    private void rejectRetroconverce() throws Exception {
        try {
            // If this returns early, the caller still treats rejection as success: actionPerformed
            // sets result to "" and closes the dialog, and no document is created.
            boolean catRetroParam = ConfigFactory.getDefaultConfig().getProperty("CatRetro", true);
            
            // With "CatRetro" enabled no rejection answer is sent
            if(catRetroParam)
                return;
            
            // The key is chosen before any document exists, so an exception here leaves nothing to
            // delete.
            SignKey signKey = PensUtil.getChooseKeyDialogResult(Session.getSession().getCurrentOrg(), "руководитель", "Письмо");

            Doc answerDoc = DocumentFactory.getInstance().createDocument(doc.getType());

            // The fill group runs before the explicit field assignments below, so those
            // assignments override anything it set in those fields.
            FillGroupManager.getInstance().getFillGroup(doc.getType(),
                    "New").processDoc(answerDoc.getContent());

            // Prefixes the incoming subject, e.g. "Letter" becomes "RE:Letter".
            answerDoc.getContent().getField("TEXTSUBJECT").setValue("RE:" +
                    doc.getContent().getField("TEXTSUBJECT").getValue());

            answerDoc.getContent().getField("PRICH").setValue("Ретроконверсия отвергнута");
            
            // The loop overwrites AnswerID on each match, so the last non-null attachment whose
            // base type is not PFRNotSign supplies PACKET_ID. For example, with attachments
            // [PFRNotSign, A, B], B's value wins. If none qualify, the field keeps whatever the
            // fill group left.
            if(answerDoc.getContent().getFields().have("AnswerID")) {
                for(DocAttach docAttach : doc.getContent().getAttachList()) {
                    if(docAttach == null)
                        continue;
                    
                    if(docAttach.getAttachType().getBaseSystemName().equals("PFRNotSign"))
                        continue;
                    
                    answerDoc.getField("AnswerID").setValue(docAttach.getData().getTextParam("PACKET_ID"));
                }
            }
            
            CommonUtils.createLink(answerDoc, doc);

            PensUtil.createTextDocAttach(answerDoc.getContent());
            DocumentFactory.getInstance().saveDocument(answerDoc);
            newDocs.add(answerDoc);
            
            List<DocDestination> dests = new ArrayList<DocDestination>();
            // The incoming document's organisation is cast to ExternalOrg. A ClassCastException is
            // caught below, the saved answer is deleted, and the message is shown.
            dests.add(new DocDestination((ExternalOrg) doc.getOrg()));
            
            Session.getCoreManager().getDocDestinationManager().setDestinations(answerDoc, dests);
            
            // A false return deletes the answer and throws. actionPerformed then shows this
            // message and keeps the dialog open.
            if(!AddSignToDoc.addSignToDoc(answerDoc, signKey, getParent(), true, false)) {
                DocumentFactory.getInstance().deleteDocument(answerDoc, false);
                throw new Exception("Операция отменена пользователем, либо не выбран ключ подписи документа");
            }
            
            // The answer reaches "ToSend" only after signing succeeds.
            PensUtil.move2Folder(answerDoc, "ToSend");
        } catch(Exception e) {
            // Deletes every document recorded in newDocs and rethrows, so actionPerformed reports
            // the failure.
            deleteDocs();
            throw e;
        }
    }
    
    private void acceptRetroconverce() throws Exception {
        try {
            SignKey signKey = PensUtil.getChooseKeyDialogResult(Session.getSession().getCurrentOrg(), "руководитель", "Письмо");

            Doc answerDoc = DocumentFactory.getInstance().createDocument(doc.getType());

            FillGroupManager.getInstance().getFillGroup(doc.getType(),
                    "New").processDoc(answerDoc.getContent());

            // Only the accept answer sets the category. The reject answer keeps the fill group's
            // value.
            answerDoc.getContent().getField("TEXTCATEGORY").setValue("Ретроконверсия");
            answerDoc.getContent().getField("TEXTSUBJECT").setValue("RE:" +
                    doc.getContent().getField("TEXTSUBJECT").getValue());

            answerDoc.getContent().getField("PRICH").setValue("Ретроконверсия подтверждена");
            
            if(answerDoc.getContent().getFields().have("AnswerID")) {
                for(DocAttach docAttach : doc.getContent().getAttachList()) {
                    if(docAttach == null)
                        continue;
                    
                    if(docAttach.getAttachType().getBaseSystemName().equals("PFRNotSign"))
                        continue;
                    
                    answerDoc.getField("AnswerID").setValue(docAttach.getData().getTextParam("PACKET_ID"));
                }
            }
            
            List<Doc> copyDocs = new ArrayList<Doc>();
            
            // Only linked documents whose type system name is TEXTENCLOSURE are copied. Other
            // links are ignored.
            List<Link> mainDocLink = Session.getCoreManager().getLinkManager().getLinks(doc);
            
            // Copy every linked enclosure into a new enclosure document for the answer
            for(Object mainDocLinkObject : mainDocLink) {
                Link link = (Link) mainDocLinkObject;
                
                if(link.getLinkDoc().getType().getSystemName().equals("TEXTENCLOSURE")) {
                    // Each copy is saved empty first, then saved again after each attachment copy
                    // is added to it.
                    Doc newLinkDoc = DocumentFactory.getInstance().createDocument(PfrDocType.fromSystemName("TEXTENCLOSURE"));
                    DocumentFactory.getInstance().saveDocument(newLinkDoc);
                    
                    List<DocDestination> dests = new ArrayList<DocDestination>();
                    dests.add(new DocDestination((ExternalOrg) doc.getOrg()));

                    Session.getCoreManager().getDocDestinationManager().setDestinations(newLinkDoc, dests);
            
                    // copyDocs gets each enclosure copy even when it has no attachments. newDocs
                    // gets it only inside the attachment loop.
                    copyDocs.add(newLinkDoc);

                    for(Object attachObject : link.getLinkDoc().getContent().getAttaches()) {
                        DocAttach da = (DocAttach) attachObject;

                        newLinkDoc.getContent().getAttaches().setAttach(da.copy());
                        DocumentFactory.getInstance().saveDocument(newLinkDoc);
                        newDocs.add(newLinkDoc);
                    }
                }
            }
            
            // Links the answer to the incoming letter and to each enclosure copy, saving the
            // incoming document's links after each copy is linked.
            CommonUtils.createLink(answerDoc, doc);
            
            for(Doc copyDoc : copyDocs) {
                CommonUtils.createLink(answerDoc, copyDoc);
                
                doc.getContent().getLinks().save();
            }

            PensUtil.createTextDocAttach(answerDoc.getContent());
            DocumentFactory.getInstance().saveDocument(answerDoc);
            
            newDocs.add(answerDoc);
            
            List<DocDestination> dests = new ArrayList<DocDestination>();
            dests.add(new DocDestination((ExternalOrg) doc.getOrg()));
            
            Session.getCoreManager().getDocDestinationManager().setDestinations(answerDoc, dests);
            
            // On a failed signature, deletes the enclosure copies and the answer, then throws. The
            // catch below then also runs deleteDocs() on newDocs.
            if(!AddSignToDoc.addSignToDoc(answerDoc, signKey, getParent(), true, false)) {
                deleteDocs(answerDoc, copyDocs);
                throw new Exception("Операция отменена пользователем, либо не выбран ключ подписи документа");
            }
            
            // The answer and its enclosure copies move to "ToSend" only after the answer is
            // signed.
            PensUtil.move2Folder(answerDoc, "ToSend");
            
            for(Doc copyDoc : copyDocs) {
                PensUtil.move2Folder(copyDoc, "ToSend");
            }
        } catch(Exception e) {
            deleteDocs();
            throw e;
        }
    }
    
    /**
     * Deletes the given linked documents first, then the answer. It does not change newDocs.
     */
    private void deleteDocs(Doc answerDoc, List<Doc> linkAnswerDocs) throws Exception {
        for(Doc linkDoc : linkAnswerDocs) {
            DocumentFactory.getInstance().deleteDocument(linkDoc, false);
        }

        DocumentFactory.getInstance().deleteDocument(answerDoc, false);
    }
    
    private void deleteDocs() throws Exception {
        for(Doc doc : newDocs) {
            DocumentFactory.getInstance().deleteDocument(doc, false);
        }
        
        // Clears the list after deletion, so later failures do not try to delete these documents
        // again.
        newDocs.removeAll(newDocs);
    }
    
    /**
     * Empty string after a completed accept or reject, otherwise the cancel message.
     */
    public String getResult() {
        return result;
    }

}
