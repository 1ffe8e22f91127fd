/*
 * Startup step that checks that the current user's profile exists and halts the whole program if
 * it does not. The path is the configured profile directory plus the session user's login name.
 */
package com.priretec.courier.startup;

import com.priretec.courier.app.Session;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.AbstractStint;

import java.io.File;
import java.io.FileNotFoundException;

public class CheckUserProfile extends AbstractStint 
{
    
    private static final int TOTAL_STAGES = 1;
    private ConfigProp prop;

    public CheckUserProfile(ConfigProp prop)
    {
        this.prop = prop;
    }
    
    @Override
    public int totalStages() 
    {
        return TOTAL_STAGES;
    }

    @Override
    public void execute() throws Exception 
    {
        nextStage("Проверка профиля пользователя", 0);	//$NON-NLS-1$
    	
        // When ProfileDir is unset, the relative path "Profiles" is used, resolved against the
        // working directory; for login "user1" this gives Profiles/user1.
        String dirName = prop.getProperty("ProfileDir", "Profiles");   //$NON-NLS-1$  //$NON-NLS-2$
    	File file = new File(dirName, Session.getSession().getCurrentUser().getLoginName());
    	
        // Only existence is checked: a plain file with that name also passes.
        if (!file.exists()) 
        {
            error("Каталог пользователя: " + file + " не найден.", new FileNotFoundException(file.getAbsolutePath()));   //$NON-NLS-1$  //$NON-NLS-2$
            String msg = "Ошибка настройки системы. \n" +       //$NON-NLS-1$
                    "Продолжение загрузки невозможно. \n" +     //$NON-NLS-1$
                    "\n" +                                      //$NON-NLS-1$
                    "Обратитесь к администратору."; //$NON-NLS-1$
    		error(msg);
    		// This ends the JVM with status 101 after both errors are reported, so no later
    		// startup step runs.
    		System.exit(101);
    	}
    }

}
