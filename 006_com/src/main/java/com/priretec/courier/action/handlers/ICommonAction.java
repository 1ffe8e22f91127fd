/*
 * Implementations receive the action access and a progress indicator to report through while
 * running.
 */
package com.priretec.courier.action.handlers;

import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IProgressIndicator;

/**
 * Интерфейс для обработки задачи
*/

public interface ICommonAction {
    void execute(IActionAccess acc, IProgressIndicator indicator);
}
