/*
 * A CSCP transport that sends into and takes from two fixed server directories read from
 * CSCPCompAccessContext, whatever the organisations involved. Each registered event is appended as
 * one line to a per-user log file on the server. getLoginName records the user name that register
 * later uses to name that log file, so login must happen before any register call.
 */
package com.priretec.courier.si.transport.cscp;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.net.cscp.client.CSCPFile;
import com.priretec.util.Msg;
import com.priretec.util.StringTools;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Протокол сетевого обмена по протоколу CSCP с поддержкой журнала (лога). */
public class CSCPCompTransport extends AbstractCSCPTransport {

    /**
     * Set by getLoginName and used only to build the server log file name.
     */
    private String userName;

    /**
     * One formatter per transport instance; it renders day-month-two-digit-year and 24-hour time.
     */
    private SimpleDateFormat df = new SimpleDateFormat("dd-MM-yy HH:mm:ss");


    public AccessContext getDefaultContext() {
        AccessContext ac = new CSCPCompAccessContext();
        ac.setDefaults();
        return ac;
    }


    protected String getLoginName(String _userName) {
        userName = _userName;
        return super.getLoginName(_userName);
    }


    protected void logout() {
        // A missing login server name is passed to logout as an empty string instead of null.
        String serverName = context.loginServerName;
        if (context.loginServerName == null) {
            serverName = "";
        }
        try {
            // Any logout failure is swallowed, so closing the session never raises an error.
            con.logout(serverName);
        } catch (Exception ex) {
            // пофиг :)
        }
    }


    protected void register(String msg, String fileName) {
        try {
            int mode = 529;
            // For example, serverLogDir "LOGS", sep "/" and user "IVANOV" give "LOGS/IVANOV.LOG".
            String logFile = ((CSCPCompAccessContext)context).serverLogDir + context.sep + userName + ".LOG";
            // The file name is passed through StringTools.padRight with width 13 and a space
            // before " # " and the timestamp, so columns line up; each line ends with CRLF.
            String s = msg + ": " + StringTools.padRight(fileName, 13, ' ') + " # " + df.format(new Date()) + "\r\n";
            CSCPFile out = new CSCPFile(con, logFile, mode);
            try {
                // Bytes are encoded in the Cp866 code page.
                out.write(s.getBytes("Cp866"));
            } finally {
                // Closing in finally releases the remote file even when the write fails.
                out.close();
            }
        } catch (Exception ex) {
            // Errors are logged and shown as an alert but not rethrown, so a failed log write does
            // not propagate to the caller.
            Msg.logStackTrace(ex);
            Msg.message(Msg.ALERT, "Ошибка записи в журнал учёта на сервере.");
        }
    }


    protected String getTargetDir(LocalOrg from, Org to) {
        return ((CSCPCompAccessContext)context).serverIncomeDir;
    }


    protected String getSourceDir(Org from, LocalOrg to) {
        return ((CSCPCompAccessContext)context).serverOutgoneDir;
    }
}
