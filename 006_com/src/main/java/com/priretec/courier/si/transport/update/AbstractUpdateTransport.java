/*
 * Handles the client side of program updates over a pluggable transport, where subclasses supply
 * download, connect and the server directory. connect(...) must run first: it stores the local
 * org, loads the installed module names, opens the base transport, sets up any proxy and then
 * calls the subclass connect. exchange then downloads updateinfo.xml, builds an ordered chain of
 * updates per installed module from its current version, asks the user, downloads the archives and
 * unpacks them into the upgrade directory. disconnect always runs at the end of exchange, even on
 * error or cancel.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.model.ModuleInfo;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.DUNTransport;
import com.priretec.courier.si.transport.ProxyAccessContext;
import com.priretec.courier.stdproc.update.UpdateUtils;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.util.ConfigFactory;
import com.priretec.util.EDBException;
import com.priretec.util.StreamPump;
import com.priretec.util.xml.XMLPersistence;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import ru.priretec.courier.util.update.UpdateTransportProperty;
import ru.priretec.courier.util.update.jxb.UpdateInfo;
import ru.priretec.courier.util.update.jxb.UpdateModule;
import ru.priretec.courier.zip.ZipEntryRus;
import ru.priretec.courier.zip.ZipInRus;

/**
 * Абстрактный класс для транспорта для обновления
 */
public abstract class AbstractUpdateTransport<T extends ProxyAccessContext> extends DUNTransport<T> {
    /**
     * Static, so it is shared by every transport in the JVM; connectProxy sets it, and it keeps
     * its last value when a later context has no proxy.
     */
    public static Proxy proxy = null;
    /**
     * Configuration keys read by getStandartLogin and getStandartPasword; the two values below are
     * returned when a key is absent.
     */
    private final static String ATTR_UPRGADE_USER_NAME_PROP = "Upgrade.userName";
    private final static String ATTR_UPRGADE_PASSWORD_PROP = "Upgrade.password";
    private final static String ATTR_UPRGADE_USER_NAME_DEFAULT = "UPDATE_USER";
    private final static String ATTR_UPRGADE_PASSWORD_DEFAULT = "UPDATE_USER";

    /**
     * Name of the update index file that getUpdateFilesInfo downloads from the server's source
     * directory.
     */
    public final static String ATTR_UPDATE_INFO_FILE_NAME = "updateinfo.xml";

    /**
     * Filled only by connect(...), so getInfoUpdate, and through it exchange, needs a prior
     * connect or it fails on null.
     */
    private List<String> moduleNames;

    /**
     * Закачать файл с сервера
     *
     * @param sourceDir   Каталог
     * @param fileName    Файл
     * @param receiveDir  Локальный каталог
     * @param deleteFiles Удалять ли файл на сервере
     * @throws Exception Если нет такого файла на сервере
     */
    public abstract void download(String sourceDir, String fileName, File receiveDir, boolean deleteFiles) throws Exception;

    /**
     * Установить соединение
     */
    public abstract void connect(String transportPassword) throws Exception;

    /**
     * Получить имя директории на сервере
     */
    public abstract String getSourceDir();

    /**
     * Пользовательская фильтрация обновлений
     */
    public void getUserUpdate(List<UpdateInfo> updateInfoList) throws Exception {
    }

    /**
     * Получить контекст соединения по умолчанию
     */
    public abstract T getDefaultContext();


    /**
     * Установить Proxy
     */
    public void connectProxy(final T accessContext) {
        /** Если безпрокси соединение */
        if (!accessContext.isUseProxy())
            return;
        // Sets the JVM-wide default authenticator, so it affects every later HTTP or proxy request
        // in the process, not just this transport.
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // Calls toCharArray on the proxy password each time credentials are requested, so
                // a null password here throws.
                return new PasswordAuthentication(accessContext.getProxyUser(), accessContext.getProxyPassword().toCharArray());
            }
        });
        // Builds the proxy from the context's type, host and port; the subclass is expected to
        // read the static field when it opens its connection.
        proxy = new Proxy(accessContext.getProxyType(), new InetSocketAddress(accessContext.getProxyServerAddress(), accessContext.getProxyServerPort()));
    }

    /**
     * Получить разворачиваемые файлы
     */
    public void getUpdateFilesInfo(String sourceDir, List<UpdateInfo> realUpdateInfoList) throws Exception {
        // Relative path, so the index lands in TMP under the process working directory.
        File targetDirFileInfo = new File("TMP");
        if (!targetDirFileInfo.exists())
            targetDirFileInfo.mkdirs();
        // Any download failure is rethrown with only its text, dropping the original exception as
        // cause.
        try {
            download(sourceDir, ATTR_UPDATE_INFO_FILE_NAME, targetDirFileInfo, false);
        } catch (Exception ex) {
            throw new Exception("Ошибка получения файла обновления (updateinfo.xml) :" + ex.toString());
        }
        // Deleted in the finally block even if parsing fails, so a stale index never survives to
        // the next run.
        File updateInfoFile = new File(targetDirFileInfo, ATTR_UPDATE_INFO_FILE_NAME);
        try {
            getInfoUpdate(updateInfoFile, realUpdateInfoList);
        } finally {
            updateInfoFile.delete();
        }
    }

    public void sendFiles(Org externalOrg) throws Exception {
    }

    public void receiveFiles(Org externalOrg) throws Exception {
    }

    /**
     * Resolved against user.dir and created on each call; mkdirs simply returns false when the
     * directory already exists.
     */
    public File getReceiveDir() {
        File dir = new File(System.getProperty("user.dir"), "TMP/UPGRADETMP");
        dir.mkdirs();
        return dir;
    }

    /**
     * Редиректит на родительский метод disconnect
     */
    public void disconnect() throws Exception {
        super.disconnect();
    }

    /**
     * Обрабатываем ошибки, возникающие при открытии Директории для получения файлов
     */
    public void connect(
            TransportNetwork transportNetwork,
            LocalOrg org,
            Collection<ExternalOrg> abonents,
            T accessContext,
            String transportPassword) throws Exception {
        // localOrg is an inherited field; it is set before super.connect so it is available even
        // if the base connect fails.
        localOrg = org;
        moduleNames = getModuleNames();
        try {
            // Ensures a progress indicator exists so later progress calls need no null checks.
            if (getProgressIndicator() == null)
                setProgressIndicator(new NullProgressIndicator());
            super.connect(transportNetwork, org, abonents, accessContext, transportPassword);
            connectProxy(accessContext);
            // Runs after the proxy is configured so the subclass connection can use the static
            // proxy and authenticator.
            connect(transportPassword);
        } catch (Exception ex) {
            CommonUtils.logMessage("Ошибка обновления: \n" + ex.getMessage(), ex, false);
            throw new Exception("Ошибка обновления: \n" + ex.getMessage(), ex);
        }
    }

    /**
     * Appends COMMON to the list from OrgLoaderService so updates published under that module name
     * are matched along with the installed modules.
     */
    public List<String> getModuleNames() throws EDBException {
        List<String> moduleList = OrgLoaderService.getInstance().getModuleNameList();
        moduleList.add("COMMON");
        return moduleList;
    }

    /**
     * Zip directory entries are recognised only by a trailing forward slash.
     */
    public boolean isDirectory(String fileName) {
        return fileName.endsWith("/");
    }

    public String getStandartLogin() {
        return ConfigFactory.getDefaultConfig().getProperty(ATTR_UPRGADE_USER_NAME_PROP, ATTR_UPRGADE_USER_NAME_DEFAULT);
    }

    public String getStandartPasword() {
        return ConfigFactory.getDefaultConfig().getProperty(ATTR_UPRGADE_PASSWORD_PROP, ATTR_UPRGADE_PASSWORD_DEFAULT);
    }

    /**
     * Разархивировать принятые файлы
     */
    public void unZipFilesUpgrade(List<UpdateInfo> updateInfoList, File receiveDir) throws Exception {
        // Each archive is unpacked in list order into the Upgrade.dir directory (default Upgrade,
        // relative to the working directory), then the downloaded archive is deleted.
        for (UpdateInfo updateInfo : updateInfoList) {
            File file = new File(receiveDir, updateInfo.getFile());
            File upgradeDir = new File(ConfigFactory.getDefaultConfig().getProperty("Upgrade.dir", "Upgrade"));
            StreamPump streamPump = new StreamPump();
            ZipInRus zipInRus = new ZipInRus(file);
            ZipEntryRus ze;
            try {
                while ((ze = zipInRus.getNextEntry()) != null) {
                    String fileName = ze.getName();
                    File f = new File(upgradeDir, fileName);
                    // Canonical-path check rejects entries such as ../x that would resolve outside
                    // the upgrade directory; the whole unpack stops with an IOException.
                    if (!isInsideDir(upgradeDir, f))
                        throw new IOException("Недопустимое имя файла в архиве обновления: " + fileName);
                    // Parent directories are created before the entry is handled, so nested
                    // entries work even when the archive has no directory entries.
                    File dir = new File(f.getParent());
                    dir.mkdirs();
                    if (isDirectory(fileName)) {
                        f.mkdirs();
                        continue;
                    }
                    // An existing file is deleted before it is rewritten with the entry's bytes.
                    if (f.exists())
                        f.delete();
                    try {
                        FileOutputStream fos = new FileOutputStream(f);
                        try {
                            streamPump.pump(zipInRus, fos);
                        } finally {
                            fos.close();
                        }
                        // Copies the entry's timestamp onto the extracted file; this runs only
                        // after the output stream has closed.
                        f.setLastModified(ze.getTime().getTime());
                    } finally {
                        // Closes the entry in finally so the next getNextEntry starts cleanly even
                        // if writing failed.
                        zipInRus.closeEntry();
                    }
                }
            } finally {
                zipInRus.close();
            }
            file.delete();
        }
    }

    /**
     * Compares canonical paths so links and .. segments are resolved first. With base
     * /app/Upgrade, /app/Upgrade/a/b passes, /app/UpgradeX fails because a separator is appended
     * before the prefix test, and the base itself passes through the equals test.
     */
    private static boolean isInsideDir(File dir, File f) throws IOException {
        String base = dir.getCanonicalPath();
        String path = f.getCanonicalPath();
        return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * The list, doSend and doReceive parameters are not read; the method always runs one full
     * update-check cycle.
     */
    public void exchange(List list, boolean doSend, boolean doReceive) throws Exception {
        boolean isUpdate = false;
        Window window = UITools.getActiveWindow();
        List<UpdateInfo> updateInfoList = new ArrayList<>(1);
        try {
            getUpdateFilesInfo(getSourceDir(), updateInfoList);
            File receiveDir = getReceiveDir();
            this.getUserUpdate(updateInfoList);
            // An empty list means no chain started from any installed module's current version.
            if (!updateInfoList.isEmpty()) {
                Object[] buttons = {"Скачать", "Отмена"};
                int option = JOptionPane.showOptionDialog(
                        window,
                        "Доступны обновления\nРекомендуется установить обновления!!!",
                        "Внимание",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null,
                        buttons,
                        buttons[0]);
                // showOptionDialog returns the index of the chosen button, and YES_OPTION is 0, so
                // only Скачать (index 0) proceeds. Отмена gives 1 and closing the dialog gives -1,
                // and both skip the download.
                if (option == JOptionPane.YES_OPTION) {
                    /* Получить основные файлы */
                    receiveUpdateFiles(updateInfoList, receiveDir);
                    /* Разворачиваем архивы */
                    unZipFilesUpgrade(updateInfoList, receiveDir);
                    isUpdate = true;
                }
            } else
                JOptionPane.showMessageDialog(
                        UITools.getActiveWindow(),
                        "Обновления системы не требуется.\n",
                        "Обновление системы", JOptionPane.INFORMATION_MESSAGE);
        } catch (ECancelUpdate ex) {
            // ECancelUpdate is reported as a user cancel and is not rethrown, so the caller sees a
            // normal return.
            CommonUtils.logMessage("Получение обновления отменено пользователем!");
            JOptionPane.showMessageDialog(
                    UITools.getActiveWindow(),
                    "Получение обновления отменено пользователем!",
                    "Обновление системы", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception ex) {
            CommonUtils.logMessage("Ошибка обновления: \n" + ex.getMessage(), ex, false);
            throw new Exception("Ошибка обновления: \n" + ex.getMessage(), ex);
        } finally {
            // Disconnect runs on success, cancel and error alike, before the restart message is
            // shown.
            disconnect();
        }
        // The last-update date is stored only when archives were both downloaded and unpacked
        // without error.
        if (isUpdate) {
            JOptionPane.showMessageDialog(
                    UITools.getActiveWindow(),
                    "Получены обновления!\nПерезагрузите программу.\n",
                    "Обновление системы", JOptionPane.INFORMATION_MESSAGE);
            /* Проставить дату последнего получения обновления */
            UpdateTransportProperty.setLastArchDate(UpdateUtils.df.format(new Date()));
        }
    }

    /**
     * Получить файлы обновления
     */
    public void receiveUpdateFiles(List<UpdateInfo> updateInfoList, File receiveDir) throws Exception {
        // isDeleteFile comes from getInfoUpdate, which sets it to false, so downloads from the
        // index never remove server files.
        for (UpdateInfo info : updateInfoList) {
            download(info.getSourceDir(), info.getFile(), receiveDir, info.isDeleteFile());
        }
    }

    /**
     * Получить распределение обновлений
     */
    public void getInfoUpdate(File fileInfoUpdate, List<UpdateInfo> realUpdateInfoList) throws Exception {
        // The stream is closed in finally even if XML loading fails.
        FileInputStream fis = new FileInputStream(fileInfoUpdate);
        UpdateInfo module;
        try {
            module = XMLPersistence.load(UpdateInfo.class, fis);
        } finally {
            fis.close();
        }
        List<UpdateInfo> updateInfoList = new ArrayList<>(1);
        // For each module name, only the first UpdateModule whose name matches case-insensitively
        // is used; its entries get the transport's source dir and are added to the candidate list.
        for (String moduleName : moduleNames) {
            for (UpdateModule updateModule : module.getUpdateModule()) {
                if (updateModule.getName().equalsIgnoreCase(moduleName)) {
                    for (UpdateInfo info : updateModule.getUpdateInfo()) {
                        info.setSourceDir(getSourceDir());
                        info.setDeleteFile(false);
                        updateInfoList.add(info);
                    }
                    break;
                }
            }
        }
        // Modules with no installed version info are skipped.
        for (String moduleName : moduleNames) {
            ModuleInfo moduleInfo = OrgLoaderService.getVersionModuleBySystemName(moduleName);
            if (moduleInfo == null)
                continue;
            String currVersion = moduleInfo.getModVersion();
            UpdateInfo info;
            // Follows the chain from the installed version. For version 1.0 with candidates
            // 1.0→1.1 and 1.1→1.2, it adds both in that order and stops at 1.2 when nothing starts
            // there.
            while ((info = getInfoUpdateByVersion(updateInfoList, currVersion)) != null) {
                realUpdateInfoList.add(info);
                currVersion = info.getNewVersion();
            }
        }
    }

    /**
     * По-имени версии, находит версию, из UpdateInfo ее нужно обновить
     */
    public UpdateInfo getInfoUpdateByVersion(List<UpdateInfo> updateInfoList, String version) {
        // Returns the first entry whose old version equals the given version, or null; the version
        // argument must be non-null.
        for (UpdateInfo updateInfo : updateInfoList) {
            if (version.equals(updateInfo.getOldVersion()))
                return updateInfo;
        }
        return null;

    }

    /**
     * Copies the stream in DEF_BUFSIZE chunks, reporting the cumulative byte count as an int and
     * checking for cancellation after each chunk. A cancel raises ECancelUpdate, which exchange
     * turns into a user-cancel message; neither stream is closed here.
     */
    public void pumpStreams(InputStream is, FileOutputStream os, String fname, IProgressIndicator progressIndicator) throws IOException, ECancelUpdate {

        progressIndicator.setProcessedInfo("Получение обновления: " + fname);
        byte[] buf = new byte[DEF_BUFSIZE];
        int len;
        int progress = 0;
        // The loop ends when read returns 0 or -1.
        while ((len = is.read(buf)) > 0) {
            os.write(buf, 0, len);
            progress += len;
            progressIndicator.setProgress(progress);
            progressIndicator.checkCancelled();
            if (progressIndicator.isCancelled())
                throw new ECancelUpdate();
        }
    }

    /**
     * Buffer size in bytes for pumpStreams.
     */
    public static final int DEF_BUFSIZE = 4096;
}
