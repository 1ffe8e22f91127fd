/*
 * Exports the selected documents to files as the default entry of the export menu. doAction stops
 * with a warning when nothing is selected. Otherwise processDocs prepares a file chooser and a
 * naming helper from stored preferences and runs an ExportDocsTask under a progress dialog, with
 * errors flowing into the shared result collector. It then reports how many documents were
 * exported.
 */
package com.priretec.courier.app;

import com.priretec.courier.action.multiaction.AdvancedUniqueFileName;
import com.priretec.courier.action.multiaction.ExportDocsTask;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.format.model.IDocFormatedFileName;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.MultiAction;
import com.priretec.ui.waitpls.ProgressDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class DefaultExportAction extends DefaultFileExchangeAction
{
    public DefaultExportAction(final IActionAccess acc, final MultiAction parent)
    {
        super(acc, parent, "Экспорт в файл", "Экспортировать документы");
    }

    protected void doAction(final ProcessResultCollector resultCollector) throws Exception
    {
        List selectedDocs = acc.getSelectedDocs();
        // Null and empty selections are treated alike.
        if (selectedDocs == null || selectedDocs.size() == 0)
        {
            String[] msg = new String[]{"Не выделен ни один документ!"};
            JOptionPane.showMessageDialog(acc.getParentComponent(), msg, "Предупреждение", JOptionPane.WARNING_MESSAGE);
            return;
        }

      processDocs(selectedDocs, resultCollector);
    }

    private void processDocs(final List selectedDocs, final ProcessResultCollector resultCollector) throws Exception
    {
        final File dir = getCurrentPath("ExportPath");

        final JFileChooser chooser =
            getFileChooser("Выберите файл для экспорта", "ExportPath", "ExportFile");

        // The first argument is true only when more than one document is selected.
        IDocFormatedFileName fileName =
            new AdvancedUniqueFileName( selectedDocs.size() > 1, chooser, acc.getParentComponent());

        final ExportDocsTask exportDocsTask = new ExportDocsTask(dir, selectedDocs, fileName);
        // The collector listens to the task's process events, and actionPerformed shows its
        // results after this method returns.
        exportDocsTask.addProcessListener( resultCollector );

        String title = "Экспорт документов";
        String message = "Запись в файл: ";
        Window owner = UITools.getComponentOwner( acc.getParentComponent() );
        ProgressDialog dlg = owner instanceof Frame ?
                             new ProgressDialog((Frame) owner, "Экспорт документов", "Запись в файл: ") :
                             new ProgressDialog((Dialog) owner, "Экспорт документов", "Запись в файл: ");

        // Packed-action mode brackets the work, and the finally block ends it even if the task
        // throws. That exception then skips the summary and reaches actionPerformed.
        acc.beginPackedAction();
        try
        {
            dlg.runWork( exportDocsTask );
        }
        finally
        {
            acc.endPackedAction();
        }
        // The count comes from the task after it has run.
        String msg = new StringBuffer("Экспортировано документов: ")
            .append(exportDocsTask.getDocsExported() ).toString();

        JOptionPane.showMessageDialog(acc.getParentComponent(), msg, "Экспорт завершён", JOptionPane.INFORMATION_MESSAGE);
    }
}
