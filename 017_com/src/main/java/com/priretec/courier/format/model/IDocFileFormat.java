package com.priretec.courier.format.model;

import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocReadHandler;

import java.io.OutputStream;
import java.util.List;

/**
 * Интерфейс формата записи документов в файл
 */
public interface IDocFileFormat {
    /**
     * Чтение документов из источника
     * @param source Источник
     * @param handler Обработчик
     * @throws Exception
     */
    public abstract void read(DocumentSource source, IDocReadHandler handler)
        throws Exception;

    /**
     * Запись документов в выходной поток
     * @param os Выходной поток
     * @param docs Список документов
     * @param creator Составитель
     * @throws Exception
     */
    public abstract void write(OutputStream os, List docs, Org creator)
        throws Exception;
}
