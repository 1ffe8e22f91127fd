/*
 * Menu action that turns an error report into a BugReport document. It fills the Desc and
 * StackTrace fields from the report access object. It also writes a failure file with system and
 * user information, attaches it as a text file and opens the document editor. isAvailable tells
 * callers whether the BugReport type exists, so the action is offered only when it can work.
 */
package com.priretec.courier.bugreport;

import com.priretec.courier.action.docedit.DocEditDlg;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.bugreport.IReportAccess;
import com.priretec.util.DBMS;
import com.priretec.util.Debug;
import com.priretec.util.Utility;

import java.awt.event.ActionEvent;
import java.io.File;

public class GenerateReportDoc extends IconAction {
    private static final String BUG_REPORT_DOCTYPE = "BugReport";
    
    /**
     * Any exception from DocType.getType counts as unavailable, not only an unknown type.
     */
    public static boolean isAvailable() {
        try {
            DocType.getType( BUG_REPORT_DOCTYPE );
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
    
    private IReportAccess acc;
    
    public GenerateReportDoc( IReportAccess _acc ) {
        super( "Создать отчёт", "Сформировать отчёт об ошибке" );
        acc = _acc;
    }

    public void actionPerformed(ActionEvent evt) {
        try {
            Doc doc = DocumentFactory.getInstance().createDocument( DocType.getType(BUG_REPORT_DOCTYPE) );
            doc.getField( "Desc" ).setValue( acc.getDescription() );
            doc.getField( "StackTrace" ).setValue( Utility.getErrorDescription( acc.getCause() ) );
            String modelInfo = ReportActionFactory.getModelSystemInfo();
            // The failure file combines the description, the system text from ReportActionFactory
            // and the system database connection.
            String fileName = Debug.makeFailureFile( acc.getDescription(), modelInfo, DBMS.getSystemDBMS() );
            File failureFile = new File( fileName );
            try {
                DocAttach docAttach = DocAttach.createDocAttach( "BinaryFile", "Текстовый файл" );
                docAttach.setDataFile( failureFile );
                docAttach.setParamFromText( "FileName", failureFile.getName() );
                doc.getContent().addAttach( docAttach );
                DocEditDlg.showDoc( acc, doc, "DocEditFrame", true );
            } finally {
                // The failure file is deleted after showDoc returns, and also if an exception
                // happens earlier.
                failureFile.delete();
            }
        } catch (EUnknownDocType ex) {
        } catch (Exception ex) {
            // Other failures are shown over the report's parent component; an unknown document
            // type is dropped silently by the handler above.
            MsgBox.showErrorMessage( acc.getParentComponent(), "Ошибка при создании отчёта", ex );
        }
        
    }
    
}
