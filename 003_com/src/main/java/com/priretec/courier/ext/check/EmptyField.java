package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.courier.proc.check.ECheckFailed;

import org.w3c.dom.Element;

/**
 * Проверка заполненности одного поля
 */
public class EmptyField extends AbstractBeforeCheck {

    /**
     * The single checked field lives in this content set.
     */
    private ContentFieldInfo valueFields = new ContentFieldInfo();
    private FieldInfo field;


    /**
     * Конструктор
     */
    public EmptyField() {
        super("Заполненость поля");
    }


    /**
     * Инициализация
     */
    @Override
    public void init(Element xnode) {
        super.init(xnode);
        // The field has to be added to valueFields before addContent so that the registered
        // content already includes it.
        valueFields.add(field = new FieldInfo(fieldName));
        addContent(valueFields);
    }

    /**
     * Вернуть количество строк в таблице данных для проверки
     */
    @Override
    public int getRowCount() {
        // The row count comes from the field's content, not from the document.
        return valueFields.getRowCount();
    }

    /**
     * Проверить содержимое строки
     * @param dc Содержимое данные для проверки
     * @param row Номер строки
     * @throws ECheckFailed Ошибка проверки содержимого строки
     */
    @Override
    public void checkRow(DocContent dc, int row) throws ECheckFailed {

        // The row arguments are not used. Only the field's current string value is checked, and an
        // empty string fails.
        String value = field.getStringValue();
        if(value.length() == 0) {
            msg.fail(errorDesc, field);
        }
    }

}
