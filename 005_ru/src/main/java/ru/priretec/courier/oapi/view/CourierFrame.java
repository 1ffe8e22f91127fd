package ru.priretec.courier.oapi.view;

import com.priretec.ui.action.IActionAccess;

/**
 * Базовый класс фрейма ядра курьера
 */
public interface CourierFrame extends IViewComponent, IActionAccess, ServiceManager {
}
