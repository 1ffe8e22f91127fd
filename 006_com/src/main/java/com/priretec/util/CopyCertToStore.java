/*
 * Copies certificates from each entry in a fixed certificate folder into one file-based
 * certificate store, run as a menu action under a progress dialog. execute lists the folder,
 * builds a CopyCertWorker with that listing and the target store file, and hands it to the dialog.
 * The worker opens the target store once. For each entry it reads the first certificate through
 * getCertificateByFile and adds it if there is one. The target store is closed in a finally block,
 * so it is released even when a file fails.
 */
package com.priretec.util;

import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class CopyCertToStore extends Handler
{
    public CopyCertToStore(IActionAccess acc)
    {
        super(acc);
    }

    @Override
    public void execute()
    {

        Window owner = UITools.getComponentOwner(acc.getParentComponent());
        final ProgressDialog dlg = new ProgressDialog(owner, "Копирование сертификатов", "Копирование сертификатов");
        // listFiles returns null when the folder is missing or is not a directory; the worker
        // checks for that instead of failing here.
        CopyCertWorker worker = new CopyCertWorker(new File(
                "C:\\COMITA\\ClientJE_PFR\\Nalog\\certs").listFiles(), new File("C:\\COMITA\\ClientJE_PFR\\Nalog\\cert.sst"));
        dlg.runWork(worker);
    }

    class CopyCertWorker implements IPIRunnable
    {

        private final File[] certFiles;
        private final File storeFile;

        public CopyCertWorker(File[] certFiles, File storeFile)
        {
            this.certFiles = certFiles;
            this.storeFile = storeFile;
        }

        @Override
        public void run(IProgressIndicator pi) throws Throwable
        {
            // A null array means the folder could not be listed, so the work fails before the
            // target store is opened.
            if (certFiles == null)
            {
                throw new FileNotFoundException("Не найдена папка сертификатов");
            }
            // The progress range equals the number of entries; with 3 files the progress moves 1,
            // 2, 3 even if a file yields no certificate.
            pi.setSize(certFiles.length);
            int i = 0;
            MSCertificateStore store = MSCertificateStore.openFileStore(null, storeFile, false, false);
            try
            {
                for (File file : certFiles)
                {
                    MSCertificate cert = getCertificateByFile(file);
                    // Files whose store holds no certificate are skipped but still counted in the
                    // progress.
                    if (cert != null)
                    {
                        store.addCertificate(cert);
                    }
                    i++;
                    pi.setProgress(i);
                }
            } finally
            {
                store.close();
            }

        }
    }

    /**
     * Opens the file itself as a certificate store and returns only its first certificate, or null
     * when the list is null or empty; any further certificates in that file are ignored. The store
     * is closed before returning.
     */
    protected MSCertificate getCertificateByFile(File certFile)
    {
        MSCertificateStore store = MSCertificateStore.openFileStore(null, certFile, false, true);
        try
        {
            List<MSCertificate> listCertificate = store.getCertificateList();
            return (listCertificate == null || listCertificate.isEmpty())
                    ? null : listCertificate.get(0);
        } finally
        {
            store.close();
        }
    }
}
