/*
 * Stores attachment content as files under a configured attachment directory, mapping each store's
 * file-scheme anchor to a path below it. Every lookup goes through resolveInAttachDir, which
 * refuses any path whose canonical form leaves that directory. A relative configured directory is
 * resolved against the session home directory. createData builds the directory tree and the empty
 * target file that later writes fill. Anchors of other schemes map to no file, so writes return 0
 * and reads throw.
 */
package com.priretec.courier.doc.attach.store;

import com.priretec.courier.app.Session;
import com.priretec.courier.manager.provider.Provider;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.sql.SQLException;

class AttachFileRepositoryImpl extends Provider
        implements IAttachReposiorySpi {

    private final RepositoryTools repositoryTools;

    public AttachFileRepositoryImpl(final RepositoryTools repositoryTools) {
        super();
        this.repositoryTools = repositoryTools;
    }

    @Override
    public long writeDataToReposiory(final DBMS dbms, final AttachStore attachStore, final InputStream inputStream, final int length) throws SQLException, IOException {
        long result = 0;
        // A null file means the anchor is not a file-repository URI; nothing is written and 0 is
        // returned.
        final File file = getFileFromRepository(attachStore);
        if (file != null) {
            try (final FileOutputStream os = new FileOutputStream(file)) {
                result = repositoryTools.pump(inputStream, os);
            }
            // A short copy is only logged, and the byte count actually written is returned.
            if (result != length)
                Msg.logMessage(String.format("Ошибка записи данных %s: записано %d из %d", attachStore.getAnchor(), result, length));
        }
        return result;
    }

    @Override
    public long readDataFromReposiory(final DBMS dbms, final AttachStore attachStore, final OutputStream os) throws SQLException, IOException {
        long result = 0;
        final File file = getFileFromRepository(attachStore);
        if (repositoryTools.haveFile(file)) {
            try (FileInputStream inputStream = new FileInputStream(file)) {
                // The expected length comes from the store record and is passed on with the
                // stream.
                final int length = attachStore.getFileLength();
                result = repositoryTools.readDataFromRepository(attachStore, os, inputStream, length);
            }
        } else
            throw new FileNotFoundException(file != null ? file.getAbsolutePath() : String.valueOf(attachStore.getAnchor()));
        return result;
    }

    @Override
    public void deleteDataFromRepository(final AttachStore attachStore) throws IOException {
        final File file = getFileFromRepository(attachStore);
        if (repositoryTools.haveFile(file))
            file.delete();
    }

    @Override
    public boolean haveData(final DBMS dbms, final AttachStore attachStore) throws SQLException, IOException {
        final File file = getFileFromRepository(attachStore);
        return repositoryTools.haveFile(file);
    }

    File getFileFromRepository(AttachStore attachStore) throws IOException {
        final URI uriData = repositoryTools.getUrlAnchor(attachStore);
        File result;
        if (repositoryTools.isFileRepository(uriData)) {
            // The URI path, with its escapes decoded, is treated as relative to the attachment
            // directory even when it starts with a slash.
            final String filePath = uriData.getPath();
            result = resolveInAttachDir(getAttachDir(), filePath);
        } else
            result = null;
        return result;
    }

    @Override
    public boolean createData(final DBMS dbms, final AttachStore attachStore) throws SQLException, IOException {
        // Unlike reads, this does not check the scheme; any anchor's path is placed under the
        // attachment directory.
        final URI uriData = repositoryTools.getUrlAnchor(attachStore);
        final String fileName = uriData.getPath();
        final File attachDir = getAttachDir();
        if (!attachDir.exists()) {
            Msg.logMessage("Отсутствует катоалог вложений. Создаем структуру каталогов " + attachDir.getPath());
            if (!attachDir.mkdirs())
                throw new FileNotFoundException(attachDir.getPath());
        }
        final File file = resolveInAttachDir(attachDir, fileName);
        final String pathName = file.getParent();
        File path = new File(pathName);
        boolean existsPath = path.exists();
        if (!existsPath) {
            existsPath = path.mkdirs();
        }
        // The parent directory must exist after this step; otherwise creation fails with its path
        // as the message.
        if (!existsPath)
            throw new FileNotFoundException(path.getPath());

        boolean result;
        try {
            // An existing file yields false and is not truncated, so the caller can tell a fresh
            // file from a reused one.
            result = file.exists() ? false : file.createNewFile();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            throw ex;
        }
        return result;
    }

    private File resolveInAttachDir(final File attachDir, final String filePath) throws IOException {
        final File result = new File(attachDir, filePath);
        final String basePath = attachDir.getCanonicalPath();
        // The appended separator stops a sibling such as "/data/attach2" from passing as inside
        // "/data/attach", and the directory itself is also rejected. Example: base "/data/attach"
        // with path "/../etc/x" resolves to "/data/etc/x", which fails the check and throws
        // FileNotFoundException.
        final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!result.getCanonicalPath().startsWith(prefix))
            throw new FileNotFoundException(filePath);
        return result;
    }

    private File getAttachDir() {
        final String fileName = ConfigRepository.getInstance().getAttachDir();
        File result = new File(fileName);
        // A relative setting is taken from the session home directory, not from the process
        // working directory.
        if (!result.isAbsolute())
            result = new File(Session.getSession().getHomeDir(), fileName);
        return result;
    }

    @Override
    public long getDataLength(final DBMS dbms, final AttachStore attachStore) {
        return attachStore.getFileLength();
    }
}
