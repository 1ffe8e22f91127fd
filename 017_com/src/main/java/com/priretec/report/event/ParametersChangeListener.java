/*
 * One callback, parametersContentChanged, receiving events whose source is the parameters panel.
 */
package com.priretec.report.event;

import java.util.EventListener;

/**
 * Получатель событий ParametersChangeEvent.
 */
public interface ParametersChangeListener extends EventListener
{
    void parametersContentChanged( ParametersChangeEvent ev );
}
