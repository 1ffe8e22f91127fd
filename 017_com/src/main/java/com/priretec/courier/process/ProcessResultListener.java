/*
 * Two overloads let a producer deliver ProcessResult objects singly or batched in one list.
 */
package com.priretec.courier.process;

import java.util.List;

/**
 * Интерфейс получателя результатов процессов
 */
public interface ProcessResultListener
{
    public void registerProcessResult(ProcessResult pr);

    public void registerProcessResult(List<ProcessResult> prList);
}
