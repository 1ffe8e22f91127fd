package ru.priretec.backup.task.restore;

import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;

import ru.priretec.backup.task.backup.SystemEventsBackUpTask;
import ru.priretec.backup.utils.SystemEventsHolder;

/**
 * класс выполнения задачи восстановления событий
 */
public class SystemEventsRestoreTask extends SystemEventsBackUpTask {
    private static final String EVENTS_RESTORED = "    Восстановлено событий: ";

    /**
     * реальный процесс восстановления данных
     * @param ip раздача событий обработки
     * @param dest каталог распаковки
     */
    protected boolean realExecute(IProgressIndicator ip, File dest) throws Exception {
        countDeleted = 0;
        EventsRestoreWorker<SystemEventsHolder> worker = new EventsRestoreWorker<SystemEventsHolder>(db, getSource());
        countSaved = worker.execute(ip);
        return true;
    }

    /**
     * обновить нефиксированные параметры задачи
     */
    protected void refreshFields() {
    }

    protected String getSavedDescription() {
        return EVENTS_RESTORED;
    }

    protected String getNoDataDescription() {
        return "    Нет событий для восстановления!";
    }

}
