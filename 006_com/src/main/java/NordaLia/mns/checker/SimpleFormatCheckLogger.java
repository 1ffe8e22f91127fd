/*
 * Collects XML parse messages as format errors in a list that the caller reads once parsing ends.
 * Errors, fatal errors and system errors are stored, and only the last two are marked critical.
 * Warnings are discarded.
 */
package NordaLia.mns.checker;

import com.priretec.mns.formatchecker.MNSFormatError;
import com.priretec.mns.formatchecker.intf.IMNSFormatError;
import com.priretec.mns.xmlchecker.MNSXMLCheckerLoggerIntf;

import java.util.ArrayList;
import java.util.List;

public class SimpleFormatCheckLogger implements MNSXMLCheckerLoggerIntf {
    protected List<IMNSFormatError> errors = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so later log calls show up in it.
     */
    public List<IMNSFormatError> getErrors() {
        return errors;
    }

    public void logError(int row, int col, String msg) {
        MNSFormatError err = new MNSFormatError("", "ERROR", msg, row, col);
        errors.add(err);
    }

    /**
     * Warnings are dropped on purpose, so they never affect isDocumentCorrect.
     */
    public void logWarning(int row, int col, String msg) {
    }

    public void logFatalError(int row, int col, String msg) {
        MNSFormatError err = new MNSFormatError("", "FATAL", msg, row, col);
        err.setCritical(true);
        errors.add(err);
    }

    public void logSystemError( String msg) {
        MNSFormatError err = new MNSFormatError("", "SYSTEMERROR", msg, 0, 0);
        err.setCritical(true);
        errors.add(err);
    }

    /**
     * Holds true only while nothing has been logged.
     */
    public boolean isDocumentCorrect() {
        return (errors.size() == 0);
    }


}
