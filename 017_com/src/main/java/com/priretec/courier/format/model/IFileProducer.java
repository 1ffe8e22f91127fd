package com.priretec.courier.format.model;

import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocWriteHandler;

import java.io.File;
import java.util.List;

/**
 * Итерфейс формирования файлов
 */
public interface IFileProducer {
    /**
     * Формирование группы файлов
     * @param mdir Каталог
     * @param sender Отправитель
     * @param receiver Получатель
     * @param docs Список актов
     * @param handler Обработчик события записи нескольких актов в один файл
     * @throws Exception
     */
    public void makeFiles(File mdir, Org sender, Org receiver, List docs, IDocWriteHandler handler) throws Exception;
}
