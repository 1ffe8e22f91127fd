/*
 * Runs archiving as a task under a progress indicator. Archiver.doArchive processes the given
 * organisations between beginPackedAction and endPackedAction of the multi-document context.
 * endPackedAction sits in finally, so it runs even when archiving fails. Any Exception is logged
 * and shown in an error dialog rather than passed on.
 */
package com.priretec.courier.arch;

import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.Msg;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * Код для перемещения документов в архив.
 */
public class ArchiveWorker implements IPIRunnable {
    private IMultiDocActionAccess acc;
    private List orgs;

    /**
     * orgs must hold LocalOrg objects, because Archiver casts each element.
     */
    public ArchiveWorker(IMultiDocActionAccess acc, List orgs) {
        this.acc = acc;
        this.orgs = orgs;
    }

    public void run(IProgressIndicator pi) {
      acc.beginPackedAction();
        try {
            Archiver archiver = new Archiver();
            archiver.doArchive(pi, orgs);
        } catch (Exception ex) {
            Msg.logStackTrace(ex);
            String[] msg = {"Произошла ошибка в процессе архивирования.",
                           "Обратитесь к системному администратору."};
            JOptionPane.showMessageDialog(pi.getParentComponent(), msg,
                          "Ошибка", JOptionPane.ERROR_MESSAGE);
        }
        finally{
          acc.endPackedAction();
        }
    }
}
