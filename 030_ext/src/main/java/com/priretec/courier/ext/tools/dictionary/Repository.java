package com.priretec.courier.ext.tools.dictionary;

import com.priretec.courier.ext.tools.ContentFieldInfo;

/**
 * Source of variable and procedure values for tunings, plus the document field structure they
 * fill.
 */
interface Repository {
    /** значения процедуры */
	Object getProcedureValue(String name);
    /** значения переменной */
    Object getVariableValue(String name);
    /** очистка всех параметров */
    void clear();
    /** задание структуры информации по полям документа*/
    void setContent(ContentFieldInfo rec);
    /** получение структуры информации по полям документа*/
    ContentFieldInfo getContent();
}
