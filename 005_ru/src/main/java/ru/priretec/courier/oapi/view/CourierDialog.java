package ru.priretec.courier.oapi.view;

import com.priretec.ui.action.IActionAccess;

/**
 * Базовый класс диалога ядра курьера
 */
public interface CourierDialog extends IViewComponent, IActionAccess, ServiceManager {
}
