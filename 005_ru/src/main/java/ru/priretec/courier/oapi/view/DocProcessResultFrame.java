package ru.priretec.courier.oapi.view;

import com.priretec.ui.action.IActionAccess;

/**
 * Фрейм результатов обработки документа
 */
public interface DocProcessResultFrame extends IEditorViewComponent, IActionAccess {
}
