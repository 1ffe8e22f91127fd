/*
 * Event that, when applied, saves the quick-reference list to its configuration file.
 */
package com.priretec.courier.admin.event;

import com.priretec.courier.admin.IAdminActionAccess;
import com.priretec.courier.util.ConfigHelper;
import com.priretec.qref.QuickReferens;
import com.priretec.ui.MsgBox;

import java.io.File;

public class DictTableChangeEvent extends DataStructureChangeEvent
{
    private static final long serialVersionUID = 4813909686294984594L;

    public DictTableChangeEvent(Object source)
    {
        super(source);
    }

    @Override
    public void applyChanges(IAdminActionAccess acc) throws Exception
    {
        try
        {
            // The file comes from ConfigHelper under the given key, with quickref.xml as the
            // default name.
            File configFile =
                ConfigHelper.
                    getInstance().
                        getConfigFile("QuickReferens.ConfigFileName",
                                "quickref.xml");

            QuickReferens.saveQRefList(configFile);
        }
        catch (Throwable ex)
        {
            // Any failure, even an Error, is shown to the user with the admin window as parent and
            // is not rethrown.
            MsgBox.
                showErrorMessage(acc.getParentComponent(),
                    "Ошибка при сохранении настроек справочников:", ex);
        }
    }
}
