/*
 * Exchanges documents by moving files on the file system between local route directories and two
 * shared directories. Sending moves each file from the local route directory into a subdirectory
 * of outgoneBaseDir named after the recipient. Receiving scans incomeDir for files matched to the
 * sender by name, skips those another process still locks, and moves the rest into the local
 * receive route directory. connect must run first: it copies both directories from the context and
 * creates the filters that sendFiles and getFiles use. The per-organisation filter is one shared
 * object, retargeted on every getFiles call.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.AbstractTransport;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.TransportAdapter;
import com.priretec.util.CFile;
import com.priretec.util.Msg;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Collection;

/**
 * Протокол передачи документов через файловую систему
 */
public class FileBankLegacyTransport extends AbstractTransport {

    /**
     * Prefix for the IOException message when a directory cannot be listed.
     */
    private static final String NO_DIR = "Нет доступа к каталогу ";

    private File incomeDir;
    private File outgoneBaseDir;
    private TransportAdapter.OnlyFilesFilter onlyFilesFilter;
    /**
     * Reused for all receives; getFiles resets its correspondent name before each listing.
     */
    private OnlyFilesForOrgFilter onlyFilesForOrgFilter;



    /**
     * Возвращает даные по умолчанию
     */
    public AccessContext getDefaultContext() {
        AccessContext ac = new FileBankLegacyAccessContext();
        ac.setDefaults();
        return ac;
    }


    /**
     * Заполняет параметры обмена из контекста
     */
    public void connect(TransportNetwork _network, LocalOrg _org, Collection abonents, AccessContext _context, String password) throws Exception {
        super.connect(_network, _org, abonents, _context, password);

        // The context must be a FileBankLegacyAccessContext, otherwise the cast throws
        // ClassCastException.
        incomeDir = ((FileBankLegacyAccessContext)_context).incomeDir;
        outgoneBaseDir = ((FileBankLegacyAccessContext)_context).outgoneBaseDir;
        onlyFilesFilter = new TransportAdapter.OnlyFilesFilter();
        onlyFilesForOrgFilter = new OnlyFilesForOrgFilter();
    }


    private File getOutgoneDir(Org to) {
        // The subdirectory is named after the recipient's system name; the mkdirs result is
        // ignored.
        File dir = new File(outgoneBaseDir, to.getSystemName());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }


    /**
     * Перемещает файлы в каталог для отправки
     */
    public void sendFiles(Org to) throws Exception {
        File senddir = TransportAdapter.getLocalRouteDir(getLocalOrg(), to);
        // listFiles returns null when the path is not a readable directory, turned into an
        // IOException below.
        File[] flist = senddir.listFiles(onlyFilesFilter);
        if (flist == null) {
            throw new IOException(NO_DIR + senddir);
        }
        // The outgoing directory is created even when there is nothing to send.
        File exDir = getOutgoneDir(to);
        if (flist.length > 0) {
            setReceiveProgressInfo(to);
            // Progress is set up only when there are files; setProgress then receives 0-based
            // indexes.
            setProgressSize(flist.length);
        }
        for (int i = 0; i < flist.length; ++i) {
            CFile.moveFile(flist[i], new File(exDir, flist[i].getName()));
            setProgress(i);
            // The sent and delivered events fire right after the move with the original File
            // object, not the new location.
            fireFileSended(flist[i], getLocalOrg(), to);
            fireFileDelivered(flist[i], getLocalOrg(), to);
        }
    }


    /**
     * Забирает файлы обмена из каталога для приёма
     */
    public void receiveFiles(Org from) throws Exception {
        String systemName = from.getSystemName();
        File[] flist;
        // Throws IOException if incomeDir cannot be listed.
        flist = getFiles(systemName);

        if (Msg.isDebugLevel()) Msg.message(Msg.DEBUG, new StringBuffer("receiveFiles for correspondent= ").append(systemName)
                                                                          .append(", flist.length= ").append(flist.length).toString());

        if (flist.length > 0) {
            setReceiveProgressInfo(from);
            setProgressSize(flist.length);
            File receiveDir = TransportAdapter.getLocalRouteDir(from, getLocalOrg());
            for (int i = 0; i < flist.length; ++i) {

                File remoteFile = flist[i];
                setProgress(i);

                // A locked or unopenable file stays in incomeDir for a later call; progress still
                // advances past it.
                if (fileIsStillOpen(remoteFile)) {
                    // файл ещё не закрыт, игнорируем его
                    continue;
                }

                String fileName = remoteFile.getName();
                // The file keeps its name in the local receive route directory, which the event
                // below receives.
                File file = new File(receiveDir, fileName);

                CFile.moveFile(remoteFile, file);

                fireFileReceived(file, from, getLocalOrg());
            }
        }
    }


    private File[] getFiles(String orgSystemName) throws IOException {
        if (Msg.isDebugLevel()) Msg.message(Msg.DEBUG, new StringBuffer("find files in ").append(incomeDir).toString());

        // Must precede listFiles, since the filter reads the name during listing.
        onlyFilesForOrgFilter.setCorrespondentSystemName(orgSystemName);
        // Accepts entries that pass OnlyFilesFilter and whose name, reduced by
        // CFile.getNameWithoutExt, equals the system name ignoring case.
        File[] flist = incomeDir.listFiles(onlyFilesForOrgFilter);
        if (flist == null) {
            throw new IOException(NO_DIR + incomeDir);
        }
        return flist;
    }


    /**
     * Проверка доступа к файлу
     */
    private static boolean fileIsStillOpen(File file) {
        if (Msg.isDebugLevel()) Msg.message(Msg.DEBUG, "check file is still open ");

        // Stays false only when an exclusive lock was obtained and released.
        boolean result = false;
        try {
            // The file is opened read-write, so a read-only or inaccessible file also counts as
            // still open and is never received. tryLock() does not wait; a lock held by another
            // process or an IOException marks the file as open.
            FileChannel channel = new RandomAccessFile(file, "rw").getChannel();
            try {
                FileLock lock = channel.tryLock();
                // tryLock returns null when another program holds an overlapping lock.
                if (lock == null) {
                    result = true;
                } else {
                    // The lock is released at once; it only probes whether the file is free.
                    lock.release();
                }
            } finally {
                // Closing the channel also closes the RandomAccessFile that opened it.
                channel.close();
            }
        } catch (IOException ex) {
            // Any IOException, including failure to open the file for writing, counts as still
            // open.
            result = true;
        }
        if (Msg.isDebugLevel()) Msg.message(Msg.DEBUG,
                                            new StringBuffer("file ").append(file).append(" is still open - ").append(result).toString());
        return result;
    }



    /**
     * An inner class whose one instance is shared by the enclosing transport.
     */
    class OnlyFilesForOrgFilter extends TransportAdapter.OnlyFilesFilter {
        private String orgSystemName;

        public boolean accept(File file) {
            // Both the base file check and the name match must hold; orgSystemName must be set
            // first or the comparison throws NullPointerException.
            boolean result = super.accept(file);
            result &= orgSystemName.equalsIgnoreCase(CFile.getNameWithoutExt(file.getName()));
            return result;
        }


        public void setCorrespondentSystemName(String orgSystemName) {
            this.orgSystemName = orgSystemName;
        }
    }
}
