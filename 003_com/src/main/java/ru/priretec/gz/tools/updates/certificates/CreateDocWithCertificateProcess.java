/*
 * Lets a user pick certificates from the current user's personal Windows store and records them in
 * the edited document. invoke loads each certificate from the "My" system store and shows a
 * chooser dialog; on OK it empties the "ECP" table. Each chosen certificate is then added to an
 * in-memory store and written as a table row. The store is saved to a temporary SST file, and that
 * file replaces all attachments of the document. The access and content passed to invoke are kept
 * in fields so the helpers can reach the parent component, the state holder and the attachments,
 * and any exception is logged and shown in an error box.
 */
package ru.priretec.gz.tools.updates.certificates;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.updates.beans.Certificate;

public class CreateDocWithCertificateProcess extends AbstractEditProc {

  private static final Log LOG = Log.getLogger(CreateDocWithCertificateProcess.class.getName());

  /**
   * Set at the start of each invoke; getSelectedCertificates reads the parent window and the
   * dialog state holder from it.
   */
  private IEditActionAccess editActionAccess;
  
  private DocContent docContent;

  public CreateDocWithCertificateProcess() {
    super("CreateDocWithCertificateProcess");
  }

  @Override
  public void invoke(IEditActionAccess access, DocContent content, String value) {
    editActionAccess = access;
    docContent = content;
    try {
      // The same moment is handed to the chooser dialog as its reference date.
      Date date = new Date();
      IDocTable table = content.getTable("ECP");
      List<Certificate> certificateList = loadAvailableCertificates();
      List<Certificate> selectedCertificateList = getSelectedCertificates(certificateList, date, table);
      // Null means the dialog was cancelled and the table kept its rows; an empty list after OK
      // leaves the table empty and the existing attachments untouched.
      if (selectedCertificateList != null && selectedCertificateList.size() > 0) {
        File file = File.createTempFile("temp-sst", ".sst");
        MSCertificateStore memoryStorage = MSCertificateStore.openMemoryStore(null);
        try {
          // Rows start at 0 because the table was cleared before the list came back, so three
          // chosen certificates land in rows 0, 1 and 2 in the order the dialog returned them.
          int rowIndex = 0;
          for (Certificate certificate : selectedCertificateList) {
            memoryStorage.addCertificate(certificate.getMsCertificate());
            addCertificateToTable(table, rowIndex++, certificate);
          }
          memoryStorage.saveToSST(file, true);
        } finally {
          memoryStorage.close();
        }
        // Runs only after saveToSST has returned; if saving throws, the finally still closes the
        // store and no attachment is made.
        addAttachment(file);
      }
    } catch (Exception e) {
      LOG.severe(e.getMessage(), e);
      MsgBox.showErrorMessage(access.getParentComponent(), e.getMessage(), e);
    }
  }

  private void addAttachment(File file) throws Exception {
    DocAttachContent docAttaches = docContent.getAttaches();
    // Existing attachments are removed first, so afterwards the new certificate file is the only
    // one added by this method.
    docAttaches.clear();
    AttachType attachType = AttachBuilder.getInstance().findAttachType("BinaryFile", "Двоичный файл");
    DocAttach docAttach = attachType.createAttach(attachType.createData());
    docAttach.setDataFile(file);
    // The stored file name is fixed and does not depend on the random temp file name.
    docAttach.getData().setTextParam(AttachParams.FileName, "certificates.sst");
    docAttach.getData().setTextParam(AttachParams.Comment, "");
    docAttaches.addAttach(docAttach);
  }

  private void addCertificateToTable(IDocTable table, int rowIndex, Certificate certificate) {
    table.addRow(rowIndex);
    ITableRow tableRow = table.getRow(rowIndex);
    tableRow.setValue(certificate.getSubjectCN(), "T_Fio_V");
    tableRow.setValue(certificate.getSubjectO(), "T_Client_V");
    tableRow.setValue(certificate.getIssuerO(), "UDC");
    tableRow.setValue(certificate.getNotBefore(), "DateBegin");
    tableRow.setValue(certificate.getNotAfter(), "DateEnd");
    tableRow.setValue(certificate.getAlias(), "PublicKey");
  }

  private void clearTable(IDocTable table) {
    // Rows are removed from the last index down, so removing one never shifts the indices still to
    // be visited.
    for (int rowIndex = table.getRowCount() - 1; rowIndex >= 0; rowIndex--) {
      table.removeRow(rowIndex);
    }
  }

  private List<Certificate> loadAvailableCertificates() {
    List<Certificate> certificateList = new ArrayList<Certificate>();
    MSCertificateStore storage = MSCertificateStore.openSystemStore(null, "My");
    try {
      List<MSCertificate> list = storage.getCertificateList();
      for (MSCertificate msCertificate : list) {
        String alias = msCertificate.getID();
        LOG.finest("found alias='" + alias + "' MSCertificate='" + msCertificate + "'");
        // The certificate ID becomes the alias, which addCertificateToTable writes into the
        // PublicKey column.
        Certificate certificate = new Certificate(alias, msCertificate, "");
        certificateList.add(certificate);
      }
    } finally {
      storage.close();
    }
    return certificateList;
  }

  private List<Certificate> getSelectedCertificates(List<Certificate> certificateList,
                                                    Date date, IDocTable table) throws Exception {
    Window window = SwingUtilities.windowForComponent(editActionAccess.getParentComponent());
    Properties stateHolder = editActionAccess.getStateHolder();
    CertificateChooserDialog dialog = (window instanceof Frame ?
                                        new CertificateChooserDialog((Frame) window, certificateList, date) :
                                        new CertificateChooserDialog((Dialog) window, certificateList, date));
    List<Certificate> selectedCertificateList = null;
    try {
      dialog.pack();
      dialog.setLocationRelativeTo(null);
      // State is restored and later saved under the same key, the dialog's class name, so what
      // saveState writes is what the next restoreState reads.
      dialog.restoreState(stateHolder, CertificateChooserDialog.class.getName());
      dialog.setVisible(true);
      if (dialog.getReturnStatus() == OKCancelDlg.RET_OK) {
        // The table is emptied only on OK; cancel returns null and leaves its rows in place.
        clearTable(table);
        selectedCertificateList = dialog.getCertificates();
      }
      // Reached on both OK and cancel; if anything above throws, the state is not saved but
      // dispose still runs.
      dialog.saveState(stateHolder, CertificateChooserDialog.class.getName());
      dialog.setVisible(false);
    } finally {
      dialog.dispose();
    }
    return selectedCertificateList;
  }
}
