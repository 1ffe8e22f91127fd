package ru.priretec.backup;

import com.priretec.courier.app.Session;
import com.priretec.ui.AbstractAppAbout;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

public class About extends AbstractAppAbout {

    public static final String TITLE = "КОМИТА КУРЬЕР JE. Модуль резервного копирования и восстановления";
    public static final String ICON_IMAGE = "ru/priretec/backup/image/ccje_rc.gif";
    
    private static final String COPYRIGHT_START_YEAR = " 2003-";

    protected Class<About> getURLClass() {
        return About.class;
    }
    
    protected String getClassName() {
        return "About.class";
    }

    protected String[] getMessage() {
        String message[] = new String[] {
            TITLE,
            getVersion(),
            getBuildNumberString(),
            getDatabaseVersion(),
            " ",
            Session.getLicenseManager().getLicenseInfo(),
            " ",
            "Copyright ©" + COPYRIGHT_START_YEAR + new SimpleDateFormat("yyyy").format(new Date()) + " " +
            "ООО Пример.\n" +
            "<html><a href=\"http://www.vendor.example\">http://www.vendor.example</a></html>"
        };       
        return message;
    }

    protected String getIconName() {
        return ICON_IMAGE;
    }
    
    public static void showAbout(Component parent) {
        About about = new About();
        about.show(parent);
    }
}
