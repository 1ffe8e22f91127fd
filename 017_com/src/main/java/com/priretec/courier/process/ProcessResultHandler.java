package com.priretec.courier.process;

import java.util.List;

/**
 * Слушатель результатов выполнения процессом задач
 *
 */
public interface ProcessResultHandler {

    /**
     *  Просмотр и обработка ProcessResult, созданных процессом.
     * <p>
     * @param resultList список ProcessResult
     */
    void handleResults(List resultList);
}
