package com.priretec.courier.format.model;

import com.priretec.courier.format.DBExchangeFormat;

/**
 * интерфейс для формирования имени файла данного формата
 */
public interface IDocFormatedFileName extends IDocFileName
{
    /**
     * Вернуть формат, которому соответствует генерируемое имя файла
     */
    public DBExchangeFormat getFileFormat();
}
