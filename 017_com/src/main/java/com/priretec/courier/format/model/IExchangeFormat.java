package com.priretec.courier.format.model;

/**
 * Groups the reader, producer and document format of one exchange format.
 */
public interface IExchangeFormat
{
    /**
     * Вернуть ридер для вычитывания файлов
     */
    public IFileReader getReader();

    /**
     * Вернуть продюсер для записи файлов
     */
    public IFileProducer getProducer();

    
    /**
     * Вернуть формат записи документов из файла
     */
    public IDocFileFormat getFileFormat();
}
