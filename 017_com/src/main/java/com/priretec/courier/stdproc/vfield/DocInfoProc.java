package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocInfo;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;

import java.util.ArrayList;

/**
 * Процедура возвращает информацию о документе
 * в формате, заданном параметром format.
 */
public class DocInfoProc extends AbstractVFieldProc {

    /** Имя параметра формата вывода информации. */
    public static final String ATTR_FORMAT = "format";

    /** Класс предоставляет информацию по документу. */
    private DocInfo infoResolver;

    /**
     * Конструктор.
     */
    public DocInfoProc() {
        super("Информация о документе");
        // Each procedure instance owns its DocInfo, so a format set in init affects only this
        // instance.
        infoResolver = new DocInfo();
    }

    /**
     * Вернуть значение поля.
     *
     * @param doc документ
     * @param dc содержимое документа
     * @return информация о документе или пустая строка, если документ не задан
     */
    public String getFieldValue(Doc doc, DocContent dc) {
        if (doc == null) {
            return "";
        }
        // The document content is not used; the text depends only on the document and the
        // configured format.
        return infoResolver.getText(doc);
    }

    /**
     * Инициализация процедуры параметрами.
     */
    public void init(ArrayList params) {
        super.init(params);

        // выяснить формат вывода информации
        Object obj = Parameter.getParameterFor(params, ATTR_FORMAT);
        // A missing format parameter sets an empty format, so a format from an earlier init is not
        // kept.
        infoResolver.setFormat(obj != null ? obj.toString() : "");
    }
}
