/*
 * Exports the documents selected in the access object. With no selection it only shows a warning.
 * Otherwise it builds a file chooser and a progress dialog and hands both to a unique-file-name
 * helper. An export task then runs under the dialog inside a packed action, followed by a message
 * with the number of documents exported. The stored export folder is read once as the task's
 * directory, and the same key seeds the chooser.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.action.multiaction.AdvancedUniqueFileName;
import com.priretec.courier.action.multiaction.ExportDocsTask;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.format.model.IDocFormatedFileName;
import com.priretec.courier.process.LogProcessListener;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.MultiAction;
import com.priretec.ui.waitpls.ProgressDialog;

import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class DefaultExportAction extends DefaultFileExchangeAction {
	private static final long serialVersionUID = 7031018311061074106L;

	public DefaultExportAction(IActionAccess acc, MultiAction parent) {
		super(acc, parent, "Экспорт в файл", "Экспортировать документы");
	}

	@Override
	protected void doAction(ProcessResultCollector resultCollector) throws Exception {
		List<Doc> selectedDocs = acc.getSelectedDocs();
		// A null list and an empty list are treated alike.
		if (selectedDocs == null || selectedDocs.size() == 0) {
			String[] msg = new String[] { "Не выделен ни один документ!" };
			JOptionPane.showMessageDialog(acc.getParentComponent(), msg, "Предупреждение", JOptionPane.WARNING_MESSAGE);
		} else {
			processDocs(selectedDocs, resultCollector);
		}
	}

	private void processDocs(List<Doc> selectedDocs, ProcessResultCollector resultCollector) throws Exception {
		// Read from the ExportPath state key, defaulting to the JVM working directory.
		File dir = getCurrentPath(getPathKey());
		// The ExportFile key preselects a previously stored file, but only if it still exists as a
		// regular file.
		JFileChooser chooser = getFileChooser("Выберите файл для экспорта", getPathKey(), "ExportFile");
		Window owner = UITools.getComponentOwner(acc.getParentComponent());
		ProgressDialog dlg = new ProgressDialog(owner, "Экспорт документов", "Запись в файл: ");
		// The first argument is true only for more than one document, e.g. three documents give
		// true and one gives false.
		IDocFormatedFileName fileName = new AdvancedUniqueFileName(selectedDocs.size() > 1, chooser, dlg);
		ExportDocsTask exportDocsTask = new ExportDocsTask(dir, selectedDocs, fileName);
		exportDocsTask.addProcessListener(resultCollector);
		exportDocsTask.addProcessListener(new LogProcessListener("com.priretec.courier.action.multiaction.ExportDocsTask"));
		// The finally block keeps endPackedAction paired with beginPackedAction even if the export
		// task throws.
		acc.beginPackedAction();
		try {
			dlg.runWork(exportDocsTask);
		} finally {
			acc.endPackedAction();
		}
		String msg = new StringBuffer("Экспортировано документов: ").append(exportDocsTask.getDocsExported()).toString();
		JOptionPane.showMessageDialog(acc.getParentComponent(), msg, "Экспорт завершён", JOptionPane.INFORMATION_MESSAGE);
	}

	@Override
	protected String getPathKey() {
		return "ExportPath";
	}

	@Override
	protected String getFormatClassNameKey() {
		return "ExportFormatClassName";
	}

}
