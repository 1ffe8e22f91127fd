package com.priretec.util.startup;

import com.priretec.util.ConfigProp;
import com.priretec.util.Messages;
import com.priretec.util.Msg;

/**
 * This, of course, initialize logging.
 * <p>
 * <b>For this reason, there is no logging while this class is working.</b>
 */
public class MsgInit extends AbstractStint {
    /**
     * This must match the single nextStage call in execute().
     */
    private static final int TOTAL_STAGES = 1;
    private ConfigProp prop;

    public MsgInit(ConfigProp _prop) {
        prop = _prop;
    }

    public int totalStages() {
        return TOTAL_STAGES;
    }

    public void execute() throws Exception {
        // The stage is reported through the listener, since logging is not yet set up.
        nextStage(Messages.getString("MsgInit.configuringLogging"), 0); //$NON-NLS-1$
        Msg.init(prop);
    }
}
