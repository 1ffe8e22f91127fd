package ru.priretec.courier.oapi.view;

import ru.priretec.courier.oapi.action.OAPIAction;

/**
 * Интерфейс компонента
 */
public interface IViewComponent {

    /**
     * вернуть идентификатор компонента
     */
    String getComponentId();

    /**
     * вернуть действие печати 
     */
    OAPIAction getPrintAction();

}
