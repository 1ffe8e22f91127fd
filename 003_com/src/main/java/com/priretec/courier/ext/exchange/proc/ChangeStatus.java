package com.priretec.courier.ext.exchange.proc;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.ext.exchange.IImportDB;
import com.priretec.courier.ext.exchange.ImportField;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.util.Msg;

import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Устанавливает статус {@link DocState} документу по данным полученным из двух парраметров
 * параметр  fieldName  - имя поля,  state - статус
 * Если значение поля не пустое, то документу устанавливается статус
 * Данная функция полезена, когда необходимо по значению одного поля в импортируемой таблице
 * устанвоить статус
 */
public class ChangeStatus implements IImportDB {
    /** состояние в которое переводим  */
    DocState state;
    /** имя поля проверяемое на пустоту */
    String fieldName;

/** Получает состояние из настроек и имя поля текущей таблицы, значение которого проверяем */
    public void init(Element xnode) {
        // The state attribute must hold an integer id. A parse or lookup failure is only logged,
        // and state then stays null, so execute never changes the state.
        String name = xnode.getAttribute("state");
        try {
            int i = Integer.parseInt(name);
            state = Session.getCoreManager().getStateManager().getDocStateByID(i);
        } catch (Exception e) {
            Msg.error("Ошибка получения нового статуса документа " + name+'.', e);
        }
        fieldName = xnode.getAttribute("field");
    }

    /** Проверяем на пустоту значение поля и переводим документ в новы ыстатус */
    public Object execute(ImportField field, List values) {
        // The field is read from the first content row of the document, not from the imported
        // values.
        FieldInfo fi = new FieldInfo(fieldName);
        ContentFieldInfo cfi = new ContentFieldInfo(field.getDoc().getContent());
        cfi.add(fi);
        cfi.setRow(0);
        /** если поле не пустое, то и переводим документ в новый статус */
        if (state != null && fi.getStringValue().trim().length() > 0)
            try {
                // The state is set only when that field value is non-blank.
                field.getDoc().setState(state);
            } catch (SQLException e) {
                Msg.error("Ошибка установки статуса документа", e);
            }
        // Always returns null. SQL errors on the state change are logged, not rethrown.
        return null;
    }

}
