package com.priretec.util.startup;

import com.priretec.util.ConfigProp;
import com.priretec.util.Messages;
import com.priretec.util.Msg;

/**
 * Sets the message level (key Msg.Level) without touching the log file settings.
 */
public class MsgLevelInit extends AbstractStint {
    private static final int TOTAL_STAGES = 1;
    private ConfigProp prop;

    public MsgLevelInit(ConfigProp _prop) {
        prop = _prop;
    }

    public int totalStages() {
        return TOTAL_STAGES;
    }

    public void execute() throws Exception {
        nextStage(Messages.getString("MsgLevelInit.configuringMessageLevel"), 0); //$NON-NLS-1$
        // Without the key the current level stays.
        Msg.setMsgLevel(prop.getProperty("Msg.Level", Msg.getMsgLevel())); //$NON-NLS-1$
    }
}
