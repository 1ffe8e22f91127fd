/*
 * Finds encrypted incoming packets and decrypts them for each local organization of the current
 * user. getFilesFromRouteDir walks the route directory once and builds a map from each exchange
 * directory to the files found in it. receiveFiles then makes each local organization the current
 * one in turn, and processCorrespondents looks up that organization's exchange directory for every
 * thick-client correspondent in the map. IncomeDocDecrypter handles each directory, and its errors
 * and progress go to the single dpListener. Document links are rebuilt after every organization is
 * done, and the previous current organization is put back even if a step fails.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.link.Link;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.task.TaskFailed;
import com.priretec.util.EDBException;
import com.priretec.util.Msg;
import com.priretec.util.SkipDirsFilter;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DecryptTask extends CourierCoreTask {

    public static final String ERROR_TITLE = "Ошибки расшифровывания";


    /**
     * External organizations to scan; the no-argument constructor fills it from
     * ExternalOrg.getThickExternalOrgList, while the other constructor takes any list.
     */
    private List externalOrgList;

    /**
     * Only one listener is held at a time; it starts as DefaultDecryptProcessListener and is never
     * left null by the methods here.
     */
    private transient IDecryptProcessListener dpListener;

    private SkipDirsFilter skipDirsFilter;

    public DecryptTask(List externalOrgList) {
        super("Расшифровка входящих документов");
        addDecryptProcessListener(new DefaultDecryptProcessListener());

        this.externalOrgList = externalOrgList;
        skipDirsFilter = new SkipDirsFilter();
    }

    public DecryptTask() throws EDBException {
        this(ExternalOrg.getThickExternalOrgList());
    }

    /**
     * Replaces the current listener rather than adding a second one.
     */
    public void addDecryptProcessListener(IDecryptProcessListener iListener) {
        dpListener = iListener;
    }

    /**
     * Falls back to the default listener only when the argument is the listener now held; any
     * other argument is ignored.
     */
    public void removeDecryptProcessListener(IDecryptProcessListener iListener) {
        if (dpListener == iListener) {
            dpListener = new DefaultDecryptProcessListener();
        }
    }

    public void run() {
        try {
            run(LocalOrg.getLocalOrgsByUser(User.getCurrentUser()));
        } catch (TaskFailed ex) {
            // A TaskFailed is rethrown as is so it is not wrapped a second time.
            throw ex;
        } catch (Exception ex) {
            throw new TaskFailed(ex);
        }
    }

    public void run(Collection orgs) {
        try {
            receiveFiles(orgs);
            indicator.setProcessedInfo("Восстановление связей документов");

            // Runs after all files are received, whether or not any were found.
            Link.restoreLinks(Folder.getDBMS());
        } catch (EUserCancelled ex) {
            // Cancellation propagates unwrapped, so the caller can tell it apart from a failure.
            throw ex;
        } catch (Exception ex) {
            throw new TaskFailed(ex);
        }
    }

    private void receiveFiles(Collection orgs) throws Exception {
        indicator.setProcessedInfo("Поиск зашифрованных файлов...");

        // Scanning happens once, before the organizations are looped over; every local
        // organization then uses the same snapshot.
        Map filesByExhangeDir = getFilesFromRouteDir();
        // The count is the number of exchange directories that hold files, not the number of
        // distinct correspondents; one correspondent with two non-empty exchange directories gives
        // 2.
        int size = filesByExhangeDir.size();
        if (size > 0) {
            String info = new StringBuffer("Получены документы от ")
                    .append(size)
                    .append(" организации(й)")
                    .toString();
            indicator.setProcessedInfo(info);

            // The current organization is global state changed inside the loop, so it is saved
            // here and restored in finally.
            LocalOrg currentOrg = LocalOrg.getCurrentOrg();
            try {
                Iterator orgIter = orgs.iterator();
                while (orgIter.hasNext()) {
                    LocalOrg lorg = (LocalOrg) orgIter.next();
                    LocalOrg.setCurrentOrg(lorg);

                    processCorrespondents(lorg, filesByExhangeDir);
                }
            } finally {
                LocalOrg.setCurrentOrg(currentOrg);
            }
        } else {
            indicator.setProcessedInfo("Нет докуметов для расшифровки!");
        }
    }

    private void processCorrespondents(LocalOrg lorg, Map filesByExhangeDir) {
        Iterator extIter = externalOrgList.iterator();
        while (extIter.hasNext()) {
            ExternalOrg org = (ExternalOrg) extIter.next();
            if (org.isUsesThickClient()) {
                // Map keys are File objects, and File.equals compares path names, so this path
                // must match the one built in getFilesFromRouteDir exactly for the lookup to
                // succeed.
                File indir = Session.getRouteDirForExchange(org, lorg);

                Object files = filesByExhangeDir.get(indir);
                // A null result means no files are waiting from this correspondent for this local
                // organization, so it is skipped.
                if (files != null) {
                    processCorrespondent(org, lorg, indir, (File[]) files);
                }
            }
        } //while
    }

    private Map getFilesFromRouteDir() {
        Map result = new HashMap();

        File routeDir = Session.getRouteDir();
        FileFilter skipFilesFilter = new SkipFilesFilter();

        File routeDirFiles, exchangeDirs[];
        ExternalOrg org;
        Iterator it = externalOrgList.iterator();
        while (it.hasNext()) {
            org = (ExternalOrg) it.next();
            // Each correspondent has its own subdirectory named after its system name; a missing
            // directory makes listFiles return null and is skipped.
            routeDirFiles = new File(routeDir, org.getSystemName());
            exchangeDirs = routeDirFiles.listFiles(skipFilesFilter);
            if (exchangeDirs != null) {
                processExchangeDirs(exchangeDirs, result);
            }
        }

        return result;
    }

    private void processExchangeDirs(File[] exchangeDirs, Map result) {
        File exchangeDir, files[];
        for (int j = 0; j < exchangeDirs.length; j++) {
            exchangeDir = exchangeDirs[j];
            files = exchangeDir.listFiles(skipDirsFilter);
            // Only directories with at least one accepted file are put in the map, so the size
            // check in receiveFiles counts non-empty directories only.
            if (files != null && files.length != 0) {
                result.put(exchangeDir, files);
            }
        }
    }

    private void processCorrespondent(ExternalOrg org, LocalOrg lorg,
            File inDir, File[] list) {
        indicator.setProcessedInfo(new StringBuffer("Расшифровка документов для ")
                .append(lorg)
                .append(" от ")
                .append(org)
                .toString());

        // Checked before each directory, so a cancel takes effect between correspondents as well
        // as inside processFiles.
        indicator.checkCancelled();

        // Progress size is reset per directory to that directory's file count.
        indicator.setSize(list.length);
        try {
            IncomeDocDecrypter decrypter
                    = new IncomeDocDecrypter(org, lorg, dpListener);
            try {
                decrypter.processFiles(indicator, list);
            } finally {
                // Errors the decrypter collected are reported even when processFiles throws.
                fireTaskErrors(decrypter.getErrors());
            }
        } catch (EUserCancelled ex) {
            throw ex;
        } catch (Exception ex) {
            // Any other failure is reported for this directory only, and the loop in
            // processCorrespondents goes on to the next correspondent.
            dpListener.directoryProcessError(org, lorg, inDir, ex);
        }
    }

    /**
     * These callbacks only log per-file events at debug level and turn decrypt, import and
     * directory failures into task errors.
     */
    private class DefaultDecryptProcessListener
            implements IDecryptProcessListener {

        public void newDocFromFile(Org from, LocalOrg to, String fileName, Doc doc) {
            Msg.message(Msg.DEBUG,
                    new StringBuffer("Расшифрован документ ")
                    .append(doc)
                    .append("из файла ")
                    .append(fileName).toString());
        }

        public void fileProcessStarted(Org from, LocalOrg to, File file) {
            Msg.message(Msg.DEBUG,
                    new StringBuffer("Начинаем обработку файла ")
                    .append(file.getName()).toString());
        }

        public void fileProcessFinished(Org from, LocalOrg to, File file) {
            Msg.message(Msg.DEBUG,
                    new StringBuffer("Закончили обработку файла ")
                    .append(file.getName()).toString());
        }

        public void badDocFromFile(Org from, LocalOrg to, String fileName, Doc doc, List causeErrors) {
            Msg.message(Msg.DEBUG,
                    new StringBuffer("Ошибочный документ ")
                    .append(doc)
                    .append("из файла ")
                    .append(fileName).toString());
        }

        public void fileDecryptError(ExternalOrg from, LocalOrg to, File file, Exception ex) {
            String msg = new StringBuffer("Ошибка расшифровывания пакета ")
                    .append(file.getName())
                    .append(": ")
                    .append(ex.getMessage()).toString();
            fireTaskError(msg, ex);
        }

        public void fileProcessError(ExternalOrg from, LocalOrg to, File file, Exception ex) {
            String msg = new StringBuffer("Ошибка импорта расшифрованного пакета ")
                    .append(file.getName())
                    .append(": ")
                    .append(ex.getMessage()).toString();
            fireTaskError(msg, ex);
        }

        public void directoryProcessError(ExternalOrg from, LocalOrg to, File dir, Exception ex) {
            String msg = new StringBuffer("Ошибка обработки каталога ")
                    .append(dir)
                    .append(": ")
                    .append(ex.getMessage()).toString();
            fireTaskError(msg, ex);
        }
    }

    /**
     * Accepts only non-hidden directories, which are treated as exchange directories.
     */
    class SkipFilesFilter implements FileFilter {

        public boolean accept(File file) {
            return (!file.isHidden()) && file.isDirectory();
        }
    }
}
