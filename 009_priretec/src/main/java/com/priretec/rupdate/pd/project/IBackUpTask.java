package com.priretec.rupdate.pd.project;

/**
 * Является ли задача откатываемой из-за того, что делает бэкап?
 * 
 */
public interface IBackUpTask {

    /**
     * Откатить изменения.
     * @throws UpdateException ошибка при восстановлении данных
     */
    void rollback() throws UpdateException;

    /**
     * Почистить после работы - например, удалить резервную копию.
     * @throws UpdateException ошибка при восстановлении данных
     */
    void cleanup() throws UpdateException;

}
