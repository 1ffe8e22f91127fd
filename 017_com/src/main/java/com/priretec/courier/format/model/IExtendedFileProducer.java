package com.priretec.courier.format.model;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocListWriteHandler;

import java.io.File;
import java.util.List;

/**
 * Adds a makeFiles overload whose handler is notified with a list of documents and the file name,
 * rather than one document at a time.
 */
public interface IExtendedFileProducer extends IFileProducer
{
    /**
     * Создать набор файлов для указанного адресата с указанным корреспондентом
     * по заданной организации.
     * @param dir директория, куда будет записан файл
     * @param from организация-отправитель
     * @param to адресат
     * @param docs список документов для записи
     * @param handler слушатель события записи документа в файл
     */
    public void makeFiles(File dir, Org from, Org to, List<Doc> docs, IDocListWriteHandler handler)
        throws Exception;
}
