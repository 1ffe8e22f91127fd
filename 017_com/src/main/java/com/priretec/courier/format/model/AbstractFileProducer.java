/*
 * Writes one output file for a list of documents. The file name comes from the naming strategy
 * applied to the first document, and the content comes from the file format. After a successful
 * write, the write handler is told, document by document, which file holds each one. Subclasses
 * decide how documents are grouped and call makeFile once per group.
 */
package com.priretec.courier.format.model;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocWriteHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import ru.priretec.clf.Log;

/**
 * Абстрактная реализация создателя файлов
 */
public abstract class AbstractFileProducer implements IFileProducer {
    private static final Log LOGGER = Log.getLogger(AbstractFileProducer.class.getName());

    /**
     * Конструктор
     * @param format Формат для записи файла
     * @param msgFileName Нейминг для файла
     */
    protected AbstractFileProducer(IDocFileFormat format, IDocFileName msgFileName) {
        this.format = format;
        this.naming = msgFileName;
    }

    /**
     * Создание файла в каталоге
     * @param dir Каталог
     * @param sender Отправитель
     * @param receiver Получатель
     * @param docs Список документов
     * @param handler Обработчик события записи актов
     * @throws Exception
     */
    protected void makeFile(File dir, final Org sender, Org receiver, final List docs, final IDocWriteHandler handler) throws Exception {
        // A null or empty list creates no file and notifies no one.
        if (null == docs || docs.isEmpty()) {
            LOGGER.info("Весь список документов заблокирован(пуст)...");
        } else {
            LOGGER.info("Создаем пустой файл...");
            boolean mustDelete = false;
            // Only the first document is used to name the file.
            final File file = this.naming.createFileName(dir, (Doc)docs.get(0));
            LOGGER.info("Файл: " + file);
            OutputStream os = new FileOutputStream(file);
            try {
                LOGGER.info("Формируем содержимое файла и пишем...");
                format.write(os, docs, receiver);
                LOGGER.info("Готово");
            } catch (Exception e) {
                // On a format failure the stream is closed, the partial file deleted and the
                // exception rethrown, so the handler is never notified for a failed file.
                mustDelete = true;
                throw e;
            } finally {
                os.close();
                if (mustDelete) {
                    LOGGER.info("Удаляем при ошибке");
                    if (file.exists()) {
                        file.delete();
                    }
                    LOGGER.info("Удалено");
                }
            }
            final String fname = file.getName();
            LOGGER.info("Оповещаем слушателя " + handler.getClass().getName() + " о записи документов в файл...");
            // Every document in the list is reported with the same bare file name, not the full
            // path.
            for (final Iterator iter = docs.iterator(); iter.hasNext();) {
                handler.docWrited((Doc)iter.next(), sender, receiver, fname);
            }
            LOGGER.info("Готово");
        }
        LOGGER.info("Выполнено!");
    }

    private IDocFileFormat format;
    private IDocFileName naming;
}
