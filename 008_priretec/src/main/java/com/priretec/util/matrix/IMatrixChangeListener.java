package com.priretec.util.matrix;

import java.util.EventListener;

/**
 * Приемник событий интерфейса {@link IRowArray} и {@link IColumnArray}.
 */
public interface IMatrixChangeListener extends EventListener {
    /**
     * Вызывается при каждом изменении элемента {@link IRowArray}/{@link IColumnArray}
     * @param e объект события
     */
    public void matrixChanged(MatrixChangeEvent e);
}
