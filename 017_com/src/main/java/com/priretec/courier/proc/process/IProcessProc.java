package com.priretec.courier.proc.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.plugin.IPluginProc;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.List;

/**
 * Интерфейс реализации процедуры для выполнения над документом.
 */

public interface IProcessProc extends IPluginProc {

    /**
     * Возвращает признак применимости данной процедуры к документам определенного типа
     *
     * @param type тип документа
     * @return признак применимости
     */
    boolean isApplicable(DocType type);

    /**
     * Логика обработки документа
     *
     * @param doc   документ для обработки
     * @throws Exception в случае возникновения ошибки
     */
    void processDoc(Doc doc) throws Exception;

    /**
     * Обработка списка документов
     *
     * @param docList  список документов
     * @param results  результаты обрботки
     * @param indicator индикатор хода обработки
     * @throws Exception
     */
    void processDocList(List docList, List results, IProgressIndicator indicator) throws Exception;
}
