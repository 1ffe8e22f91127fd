/*
 * Builds the startup sequence for running without a user interface. It adds dictionaries, document
 * subsystems and transport, then the document processes that load processing groups and the import
 * and export systems.
 */
package com.priretec.courier.startup;

import com.priretec.courier.dictview.CourierDictionaryInit;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.StintGroup;

/**
 * Инициализация без интерфейса "пользователя"
 */
public class CourierNonGUIInit
    extends StintGroup
{
    public CourierNonGUIInit( ConfigProp prop )
    {
        // словари
        addStint( new CourierDictionaryInit(prop) );
        // документы
        addStint( new DocSubSysInit(prop) );
        // транспорт
        addStint( new TransportInit(prop) );
        // процессы
        addStint( new DocProcessInit(prop) );
    }
}
