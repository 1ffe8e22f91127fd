/*
 * Lets the user pick recipients for a batch of documents in a modal dialog and applies them to
 * each main document. execute expands the input into main documents and returns an error without
 * locking if that list is empty or any input document is locked by another user. Otherwise it
 * locks the documents together with their linked documents and blocks on the dialog. The inner
 * button listener checks the chosen destinations against an optional module-specific
 * ISetDestination, stores them, closes the dialog and releases the locks, and its errors go into
 * the same list that execute returns.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.multiaction.RecipientListPanel;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.sml.SMLManager;
import com.priretec.ui.FilterAblePanel;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.MoveDocUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class CommonSetDestination extends DocListProcess {

    JDialog dlg;
    RecipientListPanel recipientListPanel;
    /**
     * Main documents from MoveDocUtils.getDocAndLinkDocList; the dialog lists and ExitAction
     * updates only these.
     */
    public List<Doc> docList;
    /**
     * Shared by execute and ExitAction: errors recorded while the dialog is open still reach the
     * caller, because execute returns this list only after the modal dialog is disposed.
     */
    private List<ProcessResult> docsProcessResult;
    /**
     * Main documents plus the target of each of their links; this is the set locked in execute and
     * unlocked by ExitAction.
     */
    public List<Doc> docFullList;
    /**
     * When this is null every destination is accepted without a check.
     */
    private ISetDestination setDestination;
    private Component parent;


    @Override
    public List<ProcessResult> execute(IProgressIndicator pi, List<Doc> docList) throws Exception {
        parent = pi.getParentComponent();

        String moduleName = OrgLoaderService.getInstance().getModuleName();
        try {
            // Loads the class named by the runtime class name with the module name appended, e.g.
            // module M gives CommonSetDestinationM in the same package; any failure, including a
            // missing class or a failed cast, leaves the field as it was, null on a fresh
            // instance.
            setDestination = (ISetDestination)Class.forName(this.getClass().getName()+moduleName).newInstance();
        } catch (Exception e) {
            /* для модуля нет своей проверки адресатов */
        }

        docsProcessResult = new ArrayList<ProcessResult>(1);
        docFullList = new ArrayList<Doc>(1);
        this.docList = MoveDocUtils.getDocAndLinkDocList(docList);
        // An empty list yields one error with a null document and takes no locks.
        if (this.docList.isEmpty()) {
           docsProcessResult.add(
              new ProcessResult(null,
                                new ECheckFailed("Операция возможна только для основного документа")
              )
           );
           return docsProcessResult;
        }
        for (Doc doc : this.docList) {
            docFullList.add(doc);
            for (Link link : doc.getContent().getLinks()) {
                docFullList.add(link.getLinkDoc());
            }
        }

        // Here docList is the method parameter, not the expanded field; the first document locked
        // by another user ends the call before any lock is taken.
        for (Doc doc : docList) {
            if (DocumentFactory.getInstance().isDocLockedByDifferentUser(doc)) {
                docsProcessResult.add(
                    new ProcessResult(null,
                                      new ECheckFailed("Один или несколько докумнетов заблокированы другим пользователем")
                    )
                );
                return docsProcessResult;
            }
        }
        // These locks are released only by ExitAction, once either button has closed the dialog.
        SMLManager.getInstance().lockDocumentList(docFullList);

        Window owner = UITools.getComponentOwner(UITools.getActiveWindow());
        // A Frame owner gets a Frame-owned modal dialog; any other owner is cast to Dialog.
        dlg = (owner instanceof java.awt.Frame) ?
              new JDialog((java.awt.Frame)owner, true) :
              new JDialog((java.awt.Dialog)owner, true);

        dlg.setTitle("Выбор адресатов документа");

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;

        /* рабочая панель со списком адресатов документа внутри панели
         * фильтров */
        recipientListPanel = new RecipientListPanel(this.docList, null);
        FilterAblePanel fPane = new FilterAblePanel(recipientListPanel);

        /* панель с кнопками 'OK' и 'Отменить' */
        JPanel panelEnd = new JPanel(new FlowLayout());
        JButton buttonOk = new JButton("Ок");
        JButton buttonNo = new JButton("Отменить");
        // Both buttons share one listener class that tells them apart by action command; with none
        // set, a JButton reports its label, so these labels must match the strings compared in
        // ExitAction.
        buttonOk.addActionListener(new ExitAction());
        buttonNo.addActionListener(new ExitAction());
        panelEnd.add("Center", buttonOk);
        panelEnd.add("South", buttonNo);

        panelEnd.setBorder(new EmptyBorder(10,30,10,30));

        /* заключительная компоновка */
        dlg.getContentPane().add("Center", fPane);
        dlg.getContentPane().add("South", panelEnd);
        dlg.pack();
        int width = 500, heigh = 600;
        // The fixed size overrides pack(); centering example: on a 1920x1080 screen the location
        // is (960-250, 540-300) = (710, 240).
        dlg.setSize(width, heigh);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        dlg.setLocation(screenSize.width/2 - width/2, screenSize.height/2 - heigh/2);
        // Blocks until a button disposes the modal dialog, so the return below sees the results
        // ExitAction added.
        dlg.setVisible(true);

        return docsProcessResult;
    }

    /**
     * Per-document step that does nothing and always succeeds; all work is done by the list
     * execute and ExitAction.
     */
    public boolean execute(Doc doc) throws Exception {
        return true;
    }

    /**
     * Handles both buttons while execute is still blocked in setVisible(true).
     */
    private class ExitAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("Ок")) {

                List<DocDestination> destList;
                try {
                    destList = recipientListPanel.getDestinations();
                } catch (Exception ex) {
                    // If reading the destinations fails, null is passed on to the check loop and
                    // to setDestinations below.
                    destList = null;
                }

                for (Doc doc : docList) {
                    // Reset for each document: a rejected destination shows a message, skips
                    // setDestinations for this document only and keeps the dialog open.
                    boolean hasFail = false;
                    try {
                        if (setDestination != null) {
                            for (DocDestination destination : destList) {
                                if (!setDestination.checkDestination(doc, destination)) {
                                    JOptionPane.showMessageDialog(parent, "Невозможно отправить документ выбранному адресату {" + destination.getTargetOrg().getName() + "}");
                                    hasFail = true;
                                }
                            }
                        }
                        if (!hasFail) {
                            Session.getCoreManager().getDocDestinationManager().setDestinations(doc, destList);
                        }
                    } catch (Exception ex) {
                        // Any exception from checking or storing is recorded against this document
                        // and the loop goes on; hasFail stays false, so the dialog still closes.
                        docsProcessResult.add(
                            new ProcessResult(doc,
                                              new ECheckFailed("Ошибка при назначении адресатов!")
                            )
                        );
                    }
                    // This runs inside the loop, so the first document without a rejection hides
                    // and disposes the dialog while the remaining documents are still processed.
                    if (!hasFail) {
                        dlg.setVisible(false);
                        dlg.dispose();
                    }
                }

            } else if (e.getActionCommand().equals("Отменить")) {
                // Cancel stores nothing and adds no result; disposing lets the blocked execute
                // return.
                dlg.setVisible(false);
                dlg.dispose();
            }
            // An OK press that leaves the dialog open after a rejection keeps the locks.
            if (!dlg.isVisible()) {
                SMLManager.getInstance().unlockDocumentList(docFullList, true);
            }
        }
    }
}
