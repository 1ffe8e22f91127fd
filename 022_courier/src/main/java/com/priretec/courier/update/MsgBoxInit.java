/*
 * A one-stage startup stint that points MsgBox at the current session's state holder. totalStages
 * returns 1 to match its single nextStage call.
 */
package com.priretec.courier.update;

import com.priretec.courier.app.Session;
import com.priretec.ui.MsgBox;
import com.priretec.util.startup.AbstractStint;

public class MsgBoxInit extends AbstractStint {

    private static final int TOTAL_STAGES = 1;

    public void execute() throws Exception {
        // Stage index 0 is the only stage, in line with TOTAL_STAGES.
        nextStage("\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0430 \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u043e\u0432 \u0441\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u044f...", 0);
        MsgBox.setStateHolder(Session.getSession().getStateHolder());
    }//execute()

    public int totalStages() {
        return TOTAL_STAGES;
    }

}
