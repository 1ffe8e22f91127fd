/*
 * Base for update tasks that run in one database transaction. execute takes the "courier.database"
 * DBMS bean, makes it the system DBMS, opens a transaction, calls transactionExecute, commits, and
 * closes the transaction in every case.
 */
package com.priretec.courier.update.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.DBMS;

public abstract class AbstractDBUpdateTask extends Task {

    /**
     * Set by execute, so subclasses can use it only from within transactionExecute.
     */
    protected DBMS db;

    public void execute() throws UpdateException {
        try {
            db = (DBMS) project.getUserBean("courier.database");
            DBMS.setSystemDBMS(db);
            log("Установили системную БД");

            db.openTransaction();
            log("Открыли транзакцию");
            try {
                transactionExecute();
                log("Выполнили действия");
                // Reached only if transactionExecute returns normally; on an exception the
                // transaction is closed without this commit.
                db.commitTransaction();
                log("Зафиксировали все изменения в БД");
            } finally {
                db.closeTransaction();
                log("Закрыли транзакцию");
            }
        } catch (UpdateException ex) {
            throw ex;
        } catch (Exception ex) {
            // Non-UpdateException failures are wrapped so callers see a single exception type.
            throw new UpdateException("Ошибка при попытке выполнить обновление ", ex);
        }
    }

    public abstract void transactionExecute() throws Exception;
}
