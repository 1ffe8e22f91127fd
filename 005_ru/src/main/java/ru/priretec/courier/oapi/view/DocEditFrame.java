package ru.priretec.courier.oapi.view;

import com.priretec.ui.action.IActionAccess;

/**
 * Фрейм редактирования документа
 */
public interface DocEditFrame extends IEditorViewComponent, IActionAccess {
}
