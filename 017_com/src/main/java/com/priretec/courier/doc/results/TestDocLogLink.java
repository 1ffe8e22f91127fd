package com.priretec.courier.doc.results;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.util.Msg;

/**
 * Используется как пример настройки Post- и Pre-выполнения операций 
 * инициализации документа для работы с журналом результатов 
 * (в т.ч. для работы с документом во внешней ИС через механизм Обмена Документами).
 */
public class TestDocLogLink extends AbstractEditProc {

    public TestDocLogLink() {
        super("");
    }

    /**
     * Builds a fixed sample change fact and registers it. Any exception from registration is only
     * logged, so the edit action never fails because of it.
     */
    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        DocChangeFact docChangeFact = createDocChangeFact(dc);
        try {
            DocLog.registerNewState(docChangeFact);
        } catch (Exception e) {
            Msg.logStackTrace(e);
        }
    }

    /**
     * Every call creates a new fact with the same fixed values. All attribute values are passed as
     * strings, including the boolean, integer and date ones.
     */
    private DocChangeFact createDocChangeFact(DocContent dc) {

        DocChangeFact result = new DocChangeFact();

        /** Установка соответствующего результату текущего состояния  документа.  */
        result.setDoc(dc.getOwnedDoc());

        /** Установка значения состояния взаимодействия документа с внешней ИС */
        result.setExtState(3);

        /** Установка комментария о изменении состояния. */
        result.setChangeComment("Пример комментария");

        /** Установка атрибутов состояния */
        ExternalDocAttribute tmp = new ExternalDocAttribute();

        tmp.setName("TextAttribute");
        tmp.setValue("Значение текстового атрибута");
        result.addExternalDocAttribute(tmp);

        // Each attribute gets its own object. Reusing tmp without a new instance would overwrite
        // the already added attribute if addExternalDocAttribute keeps the reference.
        tmp = new ExternalDocAttribute();
        tmp.setName("BooleanAttribute");
        tmp.setValue("true");
        result.addExternalDocAttribute(tmp);

        tmp = new ExternalDocAttribute();
        tmp.setName("IntegerAttribute");
        tmp.setValue("73082");
        result.addExternalDocAttribute(tmp);

        tmp = new ExternalDocAttribute();
        tmp.setName("DateAttribute");
        tmp.setValue("2004-10-15 09:53:05.0");
        result.addExternalDocAttribute(tmp);

        return result;
    }
}
