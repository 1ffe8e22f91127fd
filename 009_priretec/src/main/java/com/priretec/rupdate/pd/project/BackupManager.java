package com.priretec.rupdate.pd.project;

import java.util.LinkedList;
import java.util.List;

/**
 * Менеджер резервного копирования для упакета обновления.
 * Если в файле конфигугации задан каталог для резервных копий,
 * то каждая задача перед изменением файловой системы
 * кладёт туда свой бэкап и регистрирует его в BackupManager.
 * На правильном завершении процесса активируется регистратор,
 * который уничтожает все бэкапы,
 * а при неудачном - можно указать вариант отката на старые файлы.
 * 
 */
public class BackupManager {

    /**
     * Lazily creates one shared instance on the first call, so every caller registers into the
     * same task list.
     */
    private static BackupManager INSTANCE = null;
    public static BackupManager getInstance() {
        if (BackupManager.INSTANCE == null) {
            BackupManager.INSTANCE = new BackupManager();
        }
        return BackupManager.INSTANCE;
    }
    
    private List<IBackUpTask> backUpTasks = new LinkedList<IBackUpTask>();
    
    /**
     * Зарегистрировать задачу.
     * @param backUp задача, умеющая создавать бэкап и делать
     * откат с использованием файла бэкапа.
     */
    public void register(IBackUpTask backUp) {
        backUpTasks.add(backUp); // добавить в конец списка
    }
    
    /**
     * Откатить сделанные изменения.
     * @throws UpdateException ошибка при восстановлении данных
     */
    public void rollback() throws UpdateException {
        // Walks from the newest registration back to the oldest, so later changes are undone
        // before the earlier ones they may depend on. If one rollback throws, older tasks are not
        // rolled back and the list is not cleared.
        for (int i = backUpTasks.size() - 1;  i >= 0; i--) {
            IBackUpTask backUp = backUpTasks.get(i);
            backUp.rollback();
        }
        // remove all backUps
        backUpTasks.clear();
    }
    
    /**
     * Уничтожить бэкапы после выполнения всех задач
     * @throws UpdateException
     */
    public void cleanup() throws UpdateException {
        // Runs in registration order. An exception from one task stops the loop and leaves the
        // list uncleared.
        for (IBackUpTask backUpTask : backUpTasks) {
            backUpTask.cleanup();
        }
        backUpTasks.clear();
    }

}
