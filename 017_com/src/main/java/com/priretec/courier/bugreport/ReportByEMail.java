/*
 * Sends an error report by e-mail. It builds an EMailBugReport from the description and cause and
 * attaches a newly written failure file. It then addresses the report to the first target in the
 * send book and lets the user review it in a dialog. When a state holder is present, the dialog's
 * state is restored from it and saved back under the key EMailBugReportDlg. Any failure is shown
 * with a hint to check the e-mail settings.
 */
package com.priretec.courier.bugreport;

import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.bugreport.IReportAccess;
import com.priretec.util.DBMS;
import com.priretec.util.Debug;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.JOptionPane;

import ru.priretec.bugreport.EMailBugReport;
import ru.priretec.bugreport.EMailBugReportDlg;
import ru.priretec.bugreport.EMailSendBook;

public class ReportByEMail extends IconAction {
    private IReportAccess acc;
    
    public ReportByEMail( IReportAccess _acc ) {
        super( "Отправить по EMail", "Отправить отчёт по EMail" );
        acc = _acc;
    }

    public void actionPerformed(ActionEvent evt) {
        Component parent = acc.getParentComponent();
        // Stays null until the file is made, so the finally block deletes only a file that was
        // actually created.
        File failureFile = null;
        try {
            EMailBugReport report = new EMailBugReport( acc.getDescription(), acc.getCause() );
            String modelInfo = ReportActionFactory.getModelSystemInfo();
            String fileName = Debug.makeFailureFile( acc.getDescription(), modelInfo, DBMS.getSystemDBMS() );
            failureFile = new File( fileName );
            report.setDebugFile( failureFile );
            EMailSendBook book = EMailSendBook.getEMailSendBook();
            report.setTarget( book.getFirstTarget() );
            Window wparent = UITools.getComponentOwner( parent );
            EMailBugReportDlg dlg;
            // The dialog needs a Frame or Dialog owner; any owner that is not a Frame is cast to
            // Dialog.
            if ( wparent instanceof Frame )
                dlg = new EMailBugReportDlg( (Frame)wparent, report );
            else
                dlg = new EMailBugReportDlg( (Dialog)wparent, report );

            // State is restored before the dialog is shown and saved after it closes, so settings
            // changed in the dialog stay in the holder.
            Properties state = acc.getStateHolder();
            if ( state != null )
                dlg.restoreState( state, "EMailBugReportDlg" );
            
            dlg.setVisible( true );
            if ( state != null )
                dlg.saveState( state, "EMailBugReportDlg" );
            
            // 1 - диалог закрыт подтверждением отправки
            if ( dlg.getReturnStatus() == EMailBugReportDlg.RET_OK ) {
                // Sent only when the dialog returns status RET_OK. Any other status skips sending and
                // only deletes the file.
                report.send();
                JOptionPane.showMessageDialog( parent, "Отчёт об ошибке успешно отправлен", "Информация", JOptionPane.INFORMATION_MESSAGE );
            }
        } catch (Exception ex) {
            // The original exception stays attached as the cause of the wrapper.
            Exception exceptionWrapper = new Exception( "Письмо отправить не удалось. Проверьте настройки EMail.", ex );
            MsgBox.showErrorMessage( parent, "Ошибка при создании отчёта", exceptionWrapper );
        } finally {
            // The file is deleted after confirm, cancel and a failed sending alike.
            if ( failureFile != null )
                failureFile.delete();
        }
        
    }
    
}
