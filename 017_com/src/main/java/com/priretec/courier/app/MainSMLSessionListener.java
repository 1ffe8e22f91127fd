/*
 * Handles events from the session-saving service for the main window. When a session saver is
 * created, it asks the user whether to restore the session. Yes reopens each document listed in
 * the event in its own edit window. No releases them through SMLManager. A fatal service error
 * informs the user, stops the scheduled services and ends the process with status 1.
 */
package com.priretec.courier.app;

import com.priretec.courier.Messages;
import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.event.SMLSessionErrorEvent;
import com.priretec.courier.sml.event.SMLSessionListener;
import com.priretec.courier.sml.event.SMLSessionSaverEvent;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.Msg;

import java.awt.Window;
import java.util.Collection;

import javax.swing.JOptionPane;

/**
 * Слушатель событий сессии для главного окна программы
 */
public class MainSMLSessionListener implements SMLSessionListener {

    /**
     * Интерфейс доступа к действиям
     */
    private final IActionAccess iActionAccess;

    /**
     * Конструктор
     * @param actionAccess интерфейс
     */
    public MainSMLSessionListener(IActionAccess actionAccess) {
        this.iActionAccess = actionAccess;
    }

    /**
     * Создался новый журнал сессий
     * @param evt событие
     */
    public void sessionSaverCreated(SMLSessionSaverEvent evt) {
        Msg.message(Msg.DEBUG, ">>> MainSMLSessionListener.sessionSaverCreated ");
        // Closing the dialog without choosing matches neither case, so nothing is done and the
        // documents are left as they are.
        switch (JOptionPane.showConfirmDialog(iActionAccess.getParentComponent(),
                                              Messages.getString("MainSMLSessionListener.sessionSaverAsk"),
                                              Messages.getString("Confirmation"),
                                              JOptionPane.YES_NO_OPTION
                )) {
        case JOptionPane.YES_OPTION:
            doTheSession(evt.getDocIDs(), true);
            break;
        case JOptionPane.NO_OPTION:
            doTheSession(evt.getDocIDs(), false);
            break;
        }
    }

    /**
     * Selects the documents whose IDs are in docIDs and walks through them. The restore flag
     * decides for each one whether it is opened for editing or released.
     */
    private void doTheSession(Collection docIDs, boolean restore) {
        DefaultSelectCriteria criteria = new DefaultSelectCriteria();
        criteria.addSelectCondition(new LockedDocsSelectCondition(docIDs));
        try {
            DocIterator docIDIterator = criteria.getDocIDIterator(false);
            while (docIDIterator.hasNext()) {
                Doc doc = docIDIterator.next();
                // The second argument is true only when the user declined the restore.
                doc.setLocked(true, !restore);
                if (restore) {
                    // This try covers one document, so a failure opening one edit window is logged
                    // and the loop goes on to the next document.
                    try {
                        Window owner = UITools.getComponentOwner(iActionAccess.getParentComponent());
                        DocEditController controller = DocEditController.createDocEditFrameController(doc, owner);
                        controller.restoreState(iActionAccess.getStateHolder(),
                                                "DocEditFrame"
                                                );
                        controller.setVisible(true);
                    } catch (Exception e) {
                        Msg.logStackTrace(e);
                        Msg.message(Msg.DEBUG, "MainSMLSessionListener.restoreSession restore" );
                        Msg.message(Msg.DEBUG, e.getLocalizedMessage());
                    }
                } else {
                    // This call sits inside the loop, so it runs once for each document found.
                    SMLManager.getInstance().releaseCrashedUserDocs();
                }
            }
         } catch (Exception e) {
            Msg.logStackTrace(e);
            Msg.message(Msg.DEBUG, "MainSMLSessionListener.restoreSession: " );
            Msg.message(Msg.DEBUG, e.getLocalizedMessage());
        }
    }

    /**
     * Возникла серьезная ошибка со службой сохранения сессий
     * @param e событие
     */
    public void sessionErrorOccure(SMLSessionErrorEvent e) {
        Msg.message(Msg.DEBUG, ">>> MainSMLSessionListener.sessionErrorOccure " );
        JOptionPane.showMessageDialog(iActionAccess.getParentComponent(),
                                      Messages.getString("MainSMLSessionListener.sessionFailed"),
                                      Messages.getString("Notification"),
                                      JOptionPane.INFORMATION_MESSAGE
                                      );
        // Services are stopped before System.exit, which does not return; the exit code 1 marks an
        // abnormal end.
        SystemScheduler.getInstance().stopServices();
        System.exit(1);
    }

}
