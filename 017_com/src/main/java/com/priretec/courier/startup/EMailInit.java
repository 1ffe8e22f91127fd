/*
 * Configures email transport from the startup configuration in one stage. Its progress text comes
 * from the message bundle, not a fixed string.
 */
package com.priretec.courier.startup;

import com.priretec.courier.Messages;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

import ru.priretec.notify.transport.EMailConfig;

public class EMailInit
    extends AbstractStint
{
    private ConfigProp prop;

    public EMailInit( ConfigProp prop ) { this.prop = prop; }

    private static final int TOTAL_STAGES = 1;

    public int totalStages() { return TOTAL_STAGES; }

    public void execute() throws Exception
    {
        nextStage( Messages.getString("EMail.Init"), 0 );
        EMailConfig.configure( prop );
    }
}
