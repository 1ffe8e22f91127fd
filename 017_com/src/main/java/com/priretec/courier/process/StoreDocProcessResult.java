package com.priretec.courier.process;

import java.util.List;

/**
 * Result of storing documents; only the failures are exposed, as a raw List.
 */
public interface StoreDocProcessResult {

    /**
     * Возвращает список неудачных результатов обработки.
     * @return список неудачных результатов обработки.
     */
    List getFailedResults();
}
