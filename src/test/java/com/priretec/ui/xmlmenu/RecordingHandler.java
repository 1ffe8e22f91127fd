package com.priretec.ui.xmlmenu;

import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.util.ArrayList;
import java.util.List;

/** Test handler named by class in the test menu.xml: records the access it ran with. */
public class RecordingHandler extends Handler {
    public static final List<IActionAccess> RUNS = new ArrayList<>();

    public RecordingHandler(IActionAccess acc) {
        super(acc);
    }

    @Override
    public void execute() {
        RUNS.add(acc);
    }
}
