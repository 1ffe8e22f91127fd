package ru.priretec.courier.oapi.view;

/**
 * Интерфейс окна редактирования данных
 */
public interface IEditorViewComponent extends IViewComponent {

    /**
     * вернуть признак актульности окна 
     * (изменились ли данные в окне с момента его последнего открытия)
     * @return признак актульности 
     */
    boolean isContentActual();
}
