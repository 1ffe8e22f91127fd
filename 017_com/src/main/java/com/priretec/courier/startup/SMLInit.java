/*
 * Startup stint that gets the SMLManager instance during startup. The configuration passed in is
 * ignored.
 */
package com.priretec.courier.startup;

import com.priretec.courier.sml.SMLManager;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

public class SMLInit
    extends AbstractStint
{
    public SMLInit( ConfigProp prop ) {}

    private static final int TOTAL_STAGES = 1;

    public int totalStages() { return TOTAL_STAGES; }

    public void execute() throws Exception
    {
        nextStage( "Инициализация Сервера блокировок...", 0 );
        // The returned instance is not kept. The call is made only for its effect during this
        // stage.
        SMLManager.getInstance();
    }
}
