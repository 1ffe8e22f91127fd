/*
 * Switches logging of named actions on or off for one repository. It reads the repository's
 * current enabled and disabled action lists and moves each action whose requested flag differs
 * from its state into the other list. It then writes the whole map back.
 */
package com.priretec.courier.ext.admin.ccwe.impl;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.priretec.ccee.logger.Action;
import ru.priretec.ccee.logger.LogActionMap;
import ru.priretec.ccee.logicnew.LogicException;
import ru.priretec.ccee.logicnew.ejb.AdminUCFacade;

class LogManager
{
    private AdminUCFacade adminUCFacade;

    public LogManager(AdminUCFacade adminUCFacade)
    {
        this.adminUCFacade = adminUCFacade;
    }

    public void execute(LogSetup logSetup) throws RemoteException, LogicException
    {
        // When nothing is requested, it returns before the repository id check and makes no remote
        // call.
        if(logSetup.getLogSetupProperties().isEmpty())
            return;

        if(logSetup.getRepositoryId() == null)
        {
            throw new LogicException("Не указана организация.");
        }

        LogActionMap actionMap = adminUCFacade.obtainLogActionMap(logSetup.getRepositoryId());
        // The lists are copied into ArrayLists because validate removes and adds elements, which
        // the fixed-size lists from Arrays.asList do not allow.
        List enabledLogActions = new ArrayList(Arrays.asList(actionMap.getEnabledLogActions()));
        List disabledLogActions = new ArrayList(Arrays.asList(actionMap.getDisabledLogActions()));

        validate(logSetup.getLogSetupProperties(), enabledLogActions, disabledLogActions, true);
        // This second pass scans the disabled list after the first pass has appended newly
        // disabled actions to it. Their flag is false, which matches switcher false, so they are
        // not moved back.
        validate(logSetup.getLogSetupProperties(), disabledLogActions, enabledLogActions, false);

        actionMap.enableLog((Action[])enabledLogActions.toArray(new Action[enabledLogActions.size()]));
        actionMap.disableLog((Action[])disabledLogActions.toArray(new Action[disabledLogActions.size()]));

        adminUCFacade.setLogActions(new LogActionMap[]{actionMap});
    }

    /**
     * Example: enabled [A,B], disabled [C], requests {A:false, C:true}. The first pass moves A,
     * giving [B] and [C,A]. The second pass moves C, giving [B,C] and [A]. Unknown names and null
     * flags are ignored.
     */
    private void validate(Map logSetupProperties, List actions, List trash, boolean switcher)
    {
        Iterator it = actions.iterator();
        while(it.hasNext())
        {
            Action action = (Action)it.next();
            String name = action.getName();
            Boolean flag = (Boolean)logSetupProperties.get(name);
            if(flag != null && flag.booleanValue() != switcher)
            {
                trash.add(action);
                it.remove();
            }
        }
    }
}
