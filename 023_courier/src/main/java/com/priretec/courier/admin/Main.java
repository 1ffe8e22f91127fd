/*
 * Starts the administrator client: main loads the configuration and builds a Main with splash,
 * icon, colour and title settings, each of which the configuration may override. It then prepares
 * JAAS login and runs init and startup. createAfterAuthSequence lists, in a fixed order, the
 * initialisation steps of the administrator client, ending with the frame builder.
 */
package com.priretec.courier.admin;

import com.priretec.courier.startup.BugReportInit;
import com.priretec.courier.startup.CourierAdminInit;
import com.priretec.courier.startup.EMailInit;
import com.priretec.ui.MsgBox;
import com.priretec.ui.SwingInit;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.auth.ELoginCancelled;
import com.priretec.util.startup.MsgInit;
import com.priretec.util.startup.StintGroup;

import java.awt.Frame;

public class Main extends com.priretec.courier.app.Main {

    public static final String TITLE = "Администратор системы КОМИТА КУРЬЕР JE";

    protected final static String SPLASH_ADMIN_IMAGE =
        "com/priretec/courier/image/ccje_admin_splash.jpg";
    /**
     * Comma-separated list of four colour values, used when the AdminSplashImage.Colors property
     * is absent.
     */
    protected static final String SPLASH_ADMIN_COLORS =
        "#000000,#808080,#FFFF00,#808080";
    protected final static String ADMIN_ICON_IMAGE =
        "com/priretec/courier/image/ccje_admin.gif";

    Main(ConfigProp prop, String splashImage, String defSplashImage,
            String iconImage, String colors, String title) {
        super(prop, splashImage, defSplashImage, iconImage, colors, title);
    }

    /**
     * MainFrameBuilder comes last, after help initialisation, and receives the ADMIN_ICON_IMAGE
     * constant rather than the configured AdminIconImage value.
     */
    protected StintGroup createAfterAuthSequence() {
        StintGroup afterAuthSequence = new StintGroup();
        afterAuthSequence.addStint(new MsgInit(prop));
        afterAuthSequence.addStint(new EMailInit(prop));
        afterAuthSequence.addStint(new BugReportInit(prop));
        afterAuthSequence.addStint(new CourierAdminInit(prop));
        afterAuthSequence.addStint(new SwingInit(prop));
        afterAuthSequence.addStint(new AdminHelpInit(prop));
        afterAuthSequence.addStint(new MainFrameBuilder(ADMIN_ICON_IMAGE, prop));
        return afterAuthSequence;
    }

    /**
     * Login context name; getLoginModuleFilePath below gives the resource path of the
     * administrator client's login configuration.
     */
    protected String getLoginContextName() {
        return "CourierAdmin";
    }

    protected String getLoginModuleFilePath() {
        return "com/priretec/courier/admin/auth/login.config";
    }

    public static void main(String[] args) {

        initLogger();

        Main main = null;
        try {
            // The loaded configuration becomes the default before any setting is read; each
            // setting below falls back to a constant when its key is missing.
            ConfigProp prop = ConfigFactory.loadConfig();
            ConfigFactory.setDefaultConfig(prop);
            UITools.setDefaultKeyBindings();
            String image =
                prop.getProperty("AdminSplashImage", SPLASH_ADMIN_IMAGE);
            String iconImage =
                prop.getProperty("AdminIconImage", ADMIN_ICON_IMAGE);
            String colors = prop.getProperty("AdminSplashImage.Colors",
                    SPLASH_ADMIN_COLORS);
            String title = prop.getProperty("AdminTitle", TITLE);
            // The built-in splash image is passed alongside the configured one.
            main = new Main(prop, image, SPLASH_ADMIN_IMAGE,
                    iconImage, colors, title);
            main.setupJAAS(Main.class.getClassLoader());
            main.initLoginInfo(args);
        } catch (Throwable e) {
            MsgBox.showErrorMessage(new Frame(), "Ошибка при загрузке приложения:", e);
            System.exit(1);
        }

        try {
            main.init();
            main.startup();
        } catch (ELoginCancelled e) {
            System.exit(0); // normal exit
        } catch (Throwable e) {
            MsgBox.showErrorMessage(main.splash, "Ошибка при загрузке приложения:", e);
            System.exit(1); // abnormal exit
        } finally {
            // System.exit does not return, so this dispose runs only when init and startup
            // complete without throwing.
            main.dispose();
        }
    }
}
