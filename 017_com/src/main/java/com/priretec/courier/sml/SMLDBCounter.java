/*
 * Reads or resets a named database counter while holding the SML counter lock of the same name, so
 * the DBCounter call runs between lockCounter and unLockCounter. Any failure, whether from
 * locking, the counter call or unlocking, reaches the caller as a new SQLException with the
 * original as its cause.
 */
package com.priretec.courier.sml;

import com.priretec.util.DBCounter;
import com.priretec.util.DBMS;
import com.priretec.util.IDBCounter;

import java.sql.SQLException;

public class SMLDBCounter implements IDBCounter {

    public SMLDBCounter() {
        super();
    }

    /* (non-Javadoc)
     * @see com.priretec.util.IDBCounter#getNextValue(com.priretec.util.DBMS, java.lang.String)
     */
    public int getNextValue(final DBMS db, String name) throws SQLException {
        int val = -1;
        String Id = name;

        try {
            SMLManager.getInstance().lockCounter(Id);
            try {
                val = DBCounter.nextValue(db, name);
            } finally {
                // Unlocking in finally releases the counter even when DBCounter throws; if
                // lockCounter itself fails, neither the counter call nor the unlock runs.
                SMLManager.getInstance().unLockCounter(Id);
            }
        } catch (Exception ex) {
            // Wrapping is needed because this method declares only SQLException, while the lock
            // calls throw Exception.
            SQLException exc = new SQLException("Ошибка SML"); //$NON-NLS-1$
            exc.initCause(ex);
            throw exc;
        }
        return val;
    }

    /* (non-Javadoc)
     * @see com.priretec.util.IDBCounter#resetCounterValue(com.priretec.util.DBMS, java.lang.String, java.lang.String)
     */
    public int resetCounterValue(final DBMS db, String name, String tablename)
            throws SQLException {
        int val = -1;
        String Id = name;

        try {
            SMLManager.getInstance().lockCounter(Id);
            try {
                val = DBCounter.resetCounter(db, name, tablename);
            } finally {
                SMLManager.getInstance().unLockCounter(Id);
            }
        } catch (Exception ex) {
            SQLException exc = new SQLException("Ошибка SML"); //$NON-NLS-1$
            exc.initCause(ex);
            throw exc;
        }
        return val;
    }

}
