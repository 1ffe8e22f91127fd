/*
 * Startup step that installs a new ReportActionFactory into MsgBox through its static setter.
 * Because the setter is static, the factory applies to MsgBox as a whole, not to a single dialog.
 */
package com.priretec.courier.startup;

import com.priretec.courier.bugreport.ReportActionFactory;
import com.priretec.ui.MsgBox;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

public class BugReportInit extends AbstractStint{
    private static final int TOTAL_STAGES = 1;
    private ConfigProp prop;

    public BugReportInit(ConfigProp _prop)
    {
        prop = _prop;

    }
    
    @Override
    public int totalStages()
    {
        return TOTAL_STAGES;
    }
    
    @Override
    public void execute() throws Exception
    {
        nextStage("Инициализация отчётности об ошибках...", 0);	//$NON-NLS-1$
        
        // Nothing is caught here, so a failure propagates out of execute to the caller.
        MsgBox.setReportActionFactory(new ReportActionFactory());
    }
}
