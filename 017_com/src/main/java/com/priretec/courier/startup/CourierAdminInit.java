/*
 * Builds the administrator startup sequence: dictionaries, then document subsystems, then
 * transport. Unlike the non-GUI sequence, it has no document-process stint.
 */
package com.priretec.courier.startup;

import com.priretec.courier.dictview.CourierDictionaryInit;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.StintGroup;

public class CourierAdminInit
    extends StintGroup
{
    public CourierAdminInit( ConfigProp prop )
    {
        // словари
        addStint( new CourierDictionaryInit(prop) );
        // документы
        addStint( new DocSubSysInit(prop) );
        // транспорт
        addStint( new TransportInit(prop) );
    }
}
