/*
 * Event that saves the dictionary registry to its configuration file and then rebuilds the
 * dictionary menu.
 */
package com.priretec.courier.admin.event;

import com.priretec.courier.admin.IAdminActionAccess;
import com.priretec.courier.util.ConfigHelper;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.ui.MsgBox;

import java.io.File;

public class DictionaryChangeEvent extends DataStructureChangeEvent
{
    private static final long serialVersionUID = -4557708963796488247L;

    public DictionaryChangeEvent(Object source)
    {
        super(source);
    }

    @Override
    public void applyChanges(IAdminActionAccess acc) throws Exception
    {
        try
        {
            // Resolved the same way as the quick-reference file, here from the DictRegistry key
            // with dictreg.xml as the default.
            File configFile =
                ConfigHelper.
                    getInstance().
                        getConfigFile("DictRegistry.ConfigFileName",
                            "dictreg.xml");

            DictRegistry.save(configFile);
        }
        catch (Throwable ex)
        {
            MsgBox.
                showErrorMessage(acc.getParentComponent(),
                    "Ошибка при сохранении настроек связанных справочников:", ex);
        }
        
        // This runs after the try block, so the menu is rebuilt even when saving failed and was
        // only reported.
        acc.setupDictionaryMenu();
    }
}
