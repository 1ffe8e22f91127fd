/*
 * Lets the user edit the archive groupings of the current org. It takes the shared grouping map,
 * keyed by org system name, and makes sure the org has a list. It then opens GroupingListSetupDlg
 * on that list, restoring and saving the dialog layout under "GroupingListSetupDlg". Only on OK
 * are the groupings written to the main config and listeners notified. Any Throwable is shown as
 * an error.
 */
package com.priretec.courier.app;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.grouping.GroupingListSetupDlg;
import com.priretec.courier.grouping.GroupingMenuManager;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Настройка группировок в архиве
 */
public class SetupArchGroupingHandler extends Handler {

    /**
     * Конструктор
     * @param acc - интерфейс действий
     */
    public SetupArchGroupingHandler(IActionAccess acc) {
        super(acc);
    }

    /**
     * Выполнение настройки группировок
     */
    public void execute() {
        IMainActionAccess macc = (IMainActionAccess)acc;
        try {
            Map gMap = GroupingMenuManager.getGroupingMap();
            String orgName = LocalOrg.getCurrentOrg().getSystemName();
            List gSetList = (List)gMap.get(orgName);
            // The new empty list is put into the map before the dialog opens. The dialog therefore
            // edits the object the map holds, and the org keeps its entry even if the dialog is
            // cancelled.
            if (gSetList == null) {
                gSetList = new ArrayList();
                gMap.put(orgName, gSetList);
            }
            Window owner = UITools.getComponentOwner(acc.getParentComponent());
            // Any owner that is not a Frame is cast to Dialog; another window type throws here and
            // is reported below.
            GroupingListSetupDlg dlg = 
                owner instanceof Frame ?
                    new GroupingListSetupDlg((Frame)owner, gSetList) :
                    new GroupingListSetupDlg((Dialog)owner, gSetList);
            dlg.restoreState(acc.getStateHolder(), "GroupingListSetupDlg");
            dlg.setVisible(true);
            dlg.saveState(acc.getStateHolder(), "GroupingListSetupDlg");
            // Status RET_OK saves the groupings to the main config and notifies listeners. Any other
            // status saves nothing.
            if (dlg.getReturnStatus() == GroupingListSetupDlg.RET_OK) {
                GroupingMenuManager.saveGroupings(macc.getMainConfig());
                macc.fireGroupingsChanged();
            }
        } catch (Throwable ex) {
            MsgBox.showErrorMessage(
                acc.getParentComponent(),
                "Ошибка при настройке группировок в архиве:",
                ex
            );
        }
    }

}
