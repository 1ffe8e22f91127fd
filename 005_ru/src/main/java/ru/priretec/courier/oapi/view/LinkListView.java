package ru.priretec.courier.oapi.view;

/**
 * Фрейм списка связей
 */
public interface LinkListView extends CourierFrame {
}
