package ru.priretec.courier.oapi.view;

import com.priretec.ui.action.IActionAccess;

/**
 * Диалог редактирования документа
 */
public interface DocEditDlg extends IEditorViewComponent, IActionAccess {
}
