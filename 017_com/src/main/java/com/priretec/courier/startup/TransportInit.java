/*
 * Loads the list of transport types from the configuration in one stage. A load failure is
 * reported with error and does not stop the rest of startup.
 */
package com.priretec.courier.startup;

import com.priretec.courier.pd.transport.TransportType;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

class TransportInit
    extends AbstractStint
{
    private ConfigProp prop;

    public TransportInit( ConfigProp _prop ) { prop = _prop; }

    private static final int TOTAL_STAGES = 1;

    public int totalStages() { return TOTAL_STAGES; }

    public void execute() throws Exception
    {
        nextStage( "Инициализация транспортной подсистемы...", 0 );
        try
        {
            TransportType.loadTypeList( prop );
        }
        catch( Exception ex )
        {
            error( "Ошибка при чтении списка типов транспортов:", ex );
        }
    }
}
