package ru.priretec.courier.oapi.view;

/**
 * Фрейм поиска документов
 */
public interface SearchFrame extends CourierFrame {
}
