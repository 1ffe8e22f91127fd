/*
 * Offers to move documents into the archive when the user leaves the main window and the archiving
 * period has run out. On exit it reads the user's last archive date from ModelArchInfo, then loads
 * ArchiverConfig.xml. It resolves each configured folder name for every local organisation of the
 * current user into a FolderInfo. If no date is stored, or the period has passed, it asks the
 * user, records today's date and, on "yes", runs ArchiverExt inside a ProgressDialog. Every path
 * of isPermitToExit returns true, so errors never block the exit.
 */
package com.priretec.courier.action.backup;

import com.priretec.courier.action.backup.jxb.ArchFolders;
import com.priretec.courier.action.backup.jxb.Folder;
import com.priretec.courier.action.event.ICourierExitListener;
import com.priretec.courier.app.IMainFrame;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.util.ConfigFactory;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;
import com.priretec.util.ServiceConfigUtil;
import com.priretec.util.xml.XMLPersistence;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

/**
 * Перемещение документов в архив при выходе из главного окна если таймаут
 * истёк.
 */
public class DocArhiver implements ICourierExitListener {

    private static final String ATTR_QUERY_GET_DATE_BACKUP =
            "SELECT LastDate FROM ModelArchInfo WHERE UserNameID=?";
    /**
     * Used after ATTR_QUERY_DELETE_DATE_BACKUP within one transaction, so each user keeps a single
     * row.
     */
    private static final String ATTR_QUERY_SET_DATE_BACKUP =
            "INSERT INTO ModelArchInfo (LastDate, UserNameID) VALUES (?,?)";
    private static final String ATTR_QUERY_DELETE_DATE_BACKUP =
            "DELETE FROM ModelArchInfo WHERE UserNameID=?";
    /**
     * Days between runs, used when the configured period is zero or negative.
     */
    private static final int ATTR_DEFAULT_PERIOD = 45;
    /**
     * Filled by readConfig; getPeriodRunArch and getFolders dereference it, so readConfig must run
     * first.
     */
    private ArchFolders archFolders = null;
    /**
     * getFolders appends to this list; the worker receives the same reference.
     */
    final List<FolderInfo> folderInfo = new ArrayList<FolderInfo>(0);
    /**
     * Computed once at class load; with no GlobalConfigDir property it is
     * "Config/ArchiverConfig.xml".
     */
    private static final String ATTR_FILENAME_CONF = ConfigFactory.getDefaultConfig()
            .getProperty("GlobalConfigDir", "Config") + "/ArchiverConfig.xml";

    public boolean isPermitToExit(IMainFrame mainFrame) {
        if (!ServiceConfigUtil.isStartPermitExit(getClass())) {
            return true;
        }

        // A failed date lookup is only logged, with no dialog, and the exit goes ahead without
        // archiving.
        Date lastRunBackup = null;
        try {
            lastRunBackup = getLastRunBackUp();
        } catch (SQLException ex) {
            Log.error("Ошибка при получении даты последнего архивирования!\n"
                    + "Возможно система архивирования не настроена!", ex);
            return true;
        }
        try {
            readConfig();
        } catch (Exception ex) {
            String msg = "Ошибка при чтении файла конфигурации " + ATTR_FILENAME_CONF;
            Log.error(msg, ex);
            JOptionPane.showMessageDialog(mainFrame.getParentComponent(), msg, "Ошибка", JOptionPane.ERROR_MESSAGE);
            return true;
        }

        // Due date is the last run plus the period in days. Example: last run 1 March, period 45,
        // gives 15 April, and exiting after that instant prompts. With no stored date the prompt
        // appears regardless, because the null check comes first.
        int perArch = getPeriodRunArch();
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        if (lastRunBackup != null) {
            calendar.setTime(lastRunBackup);
        } else {
            calendar.setTime(currentDate);
        }
        calendar.add(Calendar.DAY_OF_MONTH, perArch);

        if ((lastRunBackup == null)
                || (calendar.getTime().getTime() < currentDate.getTime())) {
            int option = JOptionPane.showConfirmDialog(
                    mainFrame.getParentComponent(),
                    "Выполнить архивирование документов?",
                    "Внимание",
                    JOptionPane.YES_NO_OPTION);
            // The date is stored before the answer is checked, so answering "no" also starts a new
            // period. If storing fails, archiving is skipped.
            try {
                setLastArch(currentDate);
            } catch (SQLException ex) {
                String msg = "Ошибка при установке даты последнего архивирования!";
                Log.error(msg, ex);
                JOptionPane.showMessageDialog(mainFrame.getParentComponent(), msg, "Ошибка", JOptionPane.ERROR_MESSAGE);
                return true;
            }
            if (option != JOptionPane.YES_OPTION) {
                return true;
            }
            runArch(mainFrame);
        }

        return true;
    }

    /**
     * The cast requires the main frame to be a java.awt.Window.
     */
    protected void runArch(IMainFrame mainFrame) {
        ProgressDialog pDlg = new ProgressDialog((Window) mainFrame,
                "Архивация документов",
                "Операция");
        pDlg.runWork(new ArchiveWorkerExt(folderInfo));
    }

    /**
     * The stream is closed even when parsing fails. Folders are resolved only after a successful
     * load.
     */
    protected void readConfig() throws Exception {
        FileInputStream fis = new FileInputStream(new File(ATTR_FILENAME_CONF));
        try {
            archFolders = XMLPersistence.load(ArchFolders.class, fis);
        } finally {
            fis.close();
        }
        getFolders(this.folderInfo);
    }

    /**
     * If the user's organisations cannot be read, the method returns and leaves the list
     * unchanged. Otherwise it produces one entry per configured folder and organisation, looked up
     * as "<org system name>/<folder name>". A pair whose lookup throws SQLException is skipped.
     */
    protected void getFolders(List<FolderInfo> folders){
        List<LocalOrg> localOrgs;
        try{
            localOrgs = Session.getCoreManager()
                .getOrgManager().getLocalOrgsByUser(Session.getSession()
                .getCurrentUser());
        }catch(EDBException e){
            return;
        }        
        for (Folder folder : archFolders.getFolders().getFolder()) {
            for (LocalOrg localOrg : localOrgs) {
                com.priretec.courier.doc.Folder folderDB;
                try {
                    folderDB = Session.getCoreManager().getFolderManager().getFolderByName(localOrg.getSystemName()
                        + "/" + folder.getName());
                } catch (SQLException ex) {
                    continue;
                }

                List<Integer> listStates = new ArrayList<Integer>(0);
                int idState;
                String states = folder.getState();
                // States are comma-separated integers. Unparsable tokens are dropped, so "3,x,5"
                // gives [3, 5] and " 5" is dropped because of the space. A null or empty value
                // gives an empty list, which isGoodStateAndDocType treats as any state.
                if (states != null && (states.length() > 0)) {
                    StringTokenizer st = new StringTokenizer(states, ",");
                    while (st.hasMoreTokens()) {
                        String state = st.nextToken();
                        try {
                            idState = Integer.parseInt(state);
                        } catch (NumberFormatException ex) {
                            continue;
                        }
                        listStates.add(idState);
                    }
                }
                folders.add(new FolderInfo(folderDB, listStates, folder.getDocType()));
            }
        }

    }

    /**
     * Deletes then inserts the user's row inside one transaction. closeTransaction runs in
     * finally, and commit is reached only if both statements succeed.
     */
    protected static void setLastArch(Date currentDate) throws SQLException {

        DBMS systemDBMS = DBMS.getSystemDBMS();
        systemDBMS.openTransaction();
        try {
            runSQL(systemDBMS, ATTR_QUERY_DELETE_DATE_BACKUP,
                    Session.getSession().getCurrentUser().getDBID());
            runSQL(systemDBMS, ATTR_QUERY_SET_DATE_BACKUP,
                    currentDate, Session.getSession().getCurrentUser().getDBID());

            systemDBMS.commitTransaction();
        } finally {
            systemDBMS.closeTransaction();
        }
    }

    /**
     * Binds parameters by runtime type with 1-based indexes and returns the affected row count.
     * java.sql.Date is tested before java.util.Date because it is a subclass. A plain
     * java.util.Date is converted through its millisecond value.
     */
    protected static int runSQL(DBMS systemDBMS, String sql, Object... params) throws SQLException {
        PreparedStatement stmt = systemDBMS.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                Object param = params[i];
                if (param instanceof Integer) {
                    stmt.setInt(i + 1, (Integer) param);
                } else if (param instanceof String) {
                    stmt.setString(i + 1, (String) param);
                } else if (param instanceof java.sql.Date) {
                    stmt.setDate(i + 1, (java.sql.Date) param);
                } else if (param instanceof java.util.Date) {
                    stmt.setDate(i + 1, new java.sql.Date(((java.util.Date) param).getTime()));
                } else {
                    stmt.setObject(i + 1, param);
                }
            }
            return stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    protected int getPeriodRunArch() {
        if (archFolders.getPeriodRunArch() <= 0) {
            return ATTR_DEFAULT_PERIOD;
        } else {
            return archFolders.getPeriodRunArch();
        }
    }

    /**
     *
     * @return дату последнего архивирования (date). Null если архив ещё не
     * сохр.
     */
    protected static Date getLastRunBackUp() throws SQLException {
        Date date = null;
        DBMS systemDBMS = DBMS.getSystemDBMS();
        // The connection is locked for the whole query and released in finally, even on failure.
        systemDBMS.lockConnection();
        try {
            PreparedStatement stmt = systemDBMS.prepareStatement(
                    ATTR_QUERY_GET_DATE_BACKUP);
            try {
                stmt.setInt(1, Session.getSession().getCurrentUser().getDBID());
                ResultSet rs = stmt.executeQuery();
                try {
                    // Only the first row is read; with no row the result stays null.
                    if (rs.next()) {
                        date = rs.getDate(1);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            systemDBMS.releaseConnection();
        }
        return date;
    }

    /**
     * Runs under the progress dialog and fetches the user's organisations again before archiving.
     * Any exception is logged and shown to the user, not rethrown.
     */
    private class ArchiveWorkerExt implements IPIRunnable {

        private final List<FolderInfo> folderInfo;

        public ArchiveWorkerExt(List<FolderInfo> namesFolder) {
            folderInfo = namesFolder;
        }

        public void run(IProgressIndicator pi) {
            try {
                List<LocalOrg> orgs = Session.getCoreManager()
                        .getOrgManager().getLocalOrgsByUser(
                        Session.getSession().getCurrentUser());
                ArchiverExt archiver = new ArchiverExt(this.folderInfo);
                archiver.doArchive(pi, orgs);
            } catch (Exception ex) {
                String msg = "Произошла ошибка в процессе архивирования.\n"
                        + "Обратитесь к системному администратору.";
                Log.error(msg, ex);
                JOptionPane.showMessageDialog(pi.getParentComponent(), msg, "Ошибка",
                        JOptionPane.ERROR_MESSAGE);

            }
        }
    }
}
