package com.priretec.util.matrix;

/**
 * Объединяет свойства {@link IRowArray} и {@link IColumnArray}.
 */
public interface IMatrix extends IRowArray, IColumnArray {
}
