/*
 * Builds the list of actions offered for an error report and supplies the system text that both
 * actions put into the failure file.
 */
package com.priretec.courier.bugreport;

import com.priretec.courier.app.About;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.bugreport.IReportAccess;
import com.priretec.ui.bugreport.IReportActionFactory;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ReportActionFactory implements IReportActionFactory {    
    public ActionList createActionList(IReportAccess acc) {
        ActionList list = new ActionList();
        // The document action is included only if the BugReport type exists; the e-mail action is
        // always added after it.
        if ( GenerateReportDoc.isAvailable() )
            list.addAction( new GenerateReportDoc( acc ) );
        list.addAction( new ReportByEMail( acc ) );
        return list;
    }
    
    /**
     * Writes the About lines, then the current organization and user when present, one per line; a
     * missing organization or user just leaves out its line.
     */
    static String getModelSystemInfo() {
        StringWriter info = new StringWriter();
        PrintWriter out = new PrintWriter( info );
        try {
            String[] arr = About.getMessageToShow();
            for ( int i=0; i < arr.length; i++ )
                out.println( arr[i] );
            LocalOrg org = LocalOrg.getCurrentOrg();
            if ( org != null ) {
                out.print( "Текущая организация: " );
                out.println( org.getName() + " (" + org.getSystemName() + ')' );
            }
            User user = User.getCurrentUser();
            if ( user != null ) {
                out.print( "Текущий пользователь: " );
                out.println( user.getName() + " (" + user.getLoginName() + ')' );
            }
        } finally {
            // Closing the PrintWriter flushes its text into the StringWriter before toString reads
            // it.
            out.close();
        }
        return info.toString();
    }
}
