package com.priretec.courier.format.model;

import com.priretec.courier.doc.Org;
import com.priretec.courier.format.handler.IDocReadHandler;

import java.io.File;

/**
 * Интерфейс для "чтения" файлов по определенному формату
 */
public interface IFileReader
{
    /**
     * Вычитать документы из файла, уведомляя слушателя о вычитывании каждого из них
     * @param file файл, для которого производится вычитывание
     * @param fileName фактическое имя файла
     * @param handler слушатель для отслеживания вычитывания
     * @throws Exception если произошла ошибка
     */
    public void readFile(File file, String fileName, IDocReadHandler handler)
        throws Exception;
    
    /**
     * выставить организацию-создателя файла
     * @param org организация-создатель
     */
    public void setFileCreator(Org org);
}
