/*
 * Entry point of the upgrade installer. main loads the configuration and builds an UpgradeStint
 * from it. With no stages and no skipped upgrades it returns at once. With only skipped upgrades
 * it shows them and asks for a restart. Otherwise it prepares the splash window and JAAS login,
 * then runs the pre-auth stint group (crypto) and the after-auth group, to which upgradeStint is
 * added last. The outcome is reported by exit code (0 when login is cancelled, 1 on errors, 51 on
 * a planned restart) or by a ShouldRestartException thrown out of main.
 */
package com.priretec.courier.update;

import com.priretec.courier.startup.BugReportInit;
import com.priretec.courier.startup.EMailInit;
import com.priretec.crypto.jca.registry.CryptoInit;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.auth.ELoginCancelled;
import com.priretec.util.launch.ShouldRestartException;
import com.priretec.util.startup.MsgInit;
import com.priretec.util.startup.StintGroup;

import java.awt.Frame;

public class Main extends com.priretec.courier.app.Main {

    private UpgradeStint upgradeStint;

    Main(ConfigProp prop, String splashImage, String defSplashImage, String splashIconImage, String colors, UpgradeStint upgradeStint, String title)
            throws Exception {
        super(prop, splashImage, defSplashImage, splashIconImage, colors, title);
        this.upgradeStint = upgradeStint;
    }

    /**
     * MsgBoxInit is added first so MsgBox gets the session state holder before the message, mail
     * and bug-report stints. upgradeStint is added after all of them.
     */
    protected StintGroup createAfterAuthSequence() {
        StintGroup result = new StintGroup();
        result.addStint(new MsgBoxInit());
        result.addStint(new MsgInit(prop));
        result.addStint(new EMailInit(prop));
        result.addStint(new BugReportInit(prop));
        result.addStint(upgradeStint);
        return result;
    }//createAfterAuthSequence()

    /**
     * Only crypto initialisation is set up before login.
     */
    protected StintGroup createPreAuthSequence() {
        StintGroup result = new StintGroup();
        result.addStint(new CryptoInit(prop));
        return result;
    }//createPreAuthSequence()

    /**
     * Name of the JAAS login configuration entry. It has to match an entry in the file given by
     * getLoginModuleFilePath.
     */
    protected String getLoginContextName() {
        return "CourierUpdate";
    }

    protected String getLoginModuleFilePath() {
        return "com/priretec/courier/update/auth/login.config";
    }

    /**
     * Used after a planned restart to choose which of the two restart messages to show.
     */
    private boolean isMoreUpgrades() {
        return upgradeStint.isMoreUpgrades();
    }

    /**
     * @param args аргументы командной строки
     */
    public static void main(String[] args) {
        initLogger();

        Main main = null;
        try {
            //initialize configuration
            ConfigProp prop = ConfigFactory.loadConfig();

            ConfigFactory.setDefaultConfig(prop);
            UpgradeStint upgradeStint = new UpgradeStint(prop);
            // With nothing to install and nothing skipped, main returns without showing a window
            // or asking for a login.
            if (upgradeStint.totalStages() == 0
                    && !upgradeStint.isSkippedUpgrades()) {
                return;
            }
            // Skipped upgrades with no new ones need no login. They are only shown, and the
            // ShouldRestartException is let through by the first catch below instead of being
            // reported as an error.
            if (upgradeStint.isSkippedUpgrades() && upgradeStint.newUpgrades.isEmpty()) {
                upgradeStint.showSkippedUpgrades();
                throw new ShouldRestartException("Should restart program after skipped");
            }
            UITools.setDefaultKeyBindings();
            // Each image and colour setting first looks for an Update.-prefixed key, then the
            // general key, then a built-in default.
            String image = prop.getProperty("Update.SplashImage", prop
                    .getProperty("SplashImage", "com/priretec/courier/image/startup.jpg"));
            String iconImage = prop.getProperty("Update.IconImage", prop
                    .getProperty("IconImage", "com/priretec/courier/image/ccje.gif"));
            String colors = prop.getProperty("Update.SplashImage.Colors", prop
                    .getProperty("SplashImage.Colors", "#000000,#808080,#FFFF00,#808080"));
            String title = "\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435 "
                    + prop.getProperty("Title", "\u041a\u041e\u041c\u0418\u0422\u0410 \u041a\u0423\u0420\u042c\u0415\u0420 JE");
            upgradeStint.setTitle(title);

            main = new Main(prop, image,
                    "com/priretec/courier/image/startup.jpg", iconImage, colors, upgradeStint, title);
            // JAAS is set up with this class's loader before the login info is read from the
            // command-line arguments.
            main.setupJAAS(Main.class.getClassLoader());
            main.initLoginInfo(args);
        } catch (ShouldRestartException ex) {
            throw ex; //after skipped upgrades restart program
        } catch (Throwable e) {
            // A failure can happen before main is constructed, so a new Frame is used as the
            // dialog parent and the process exits with 1.
            MsgBox.showErrorMessage(new Frame(),
                    "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f:", e);
            System.exit(1);
        }//catch

        // Reached only when setup succeeded, so main is non-null in this block and in its
        // handlers.
        try {
            main.init();
            main.startup();
            main.information("<html>\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0430 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0439 \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u0430!"
                    + "<p>\u041f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0430 \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u0441\u044f \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438.</html>");
            // A completed installation is also reported as ShouldRestartException, which the
            // handler below passes on to the caller.
            throw new ShouldRestartException("Should restart program after upgrade");//после обновления рестарт
        } catch (ELoginCancelled ex) {
            System.exit(0);
        } catch (UpdateException ex) {
            MsgBox.showErrorMessage(main.splash, "\u041e\u0448\u0438\u0431\u043a\u0430 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u044f \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f:", ex);
            System.exit(1);
        } catch (ShouldRestartException ex) {
            // This catch must stay before the Throwable catch so a restart request is not shown as
            // an error.
            throw ex;
        } catch (PlannedRestartException ex) { //штатное завершение через планируемый рестарт
            // Exit code 51 marks a planned restart. The message depends on whether upgrades remain
            // for the next run.
            if (main.isMoreUpgrades()) {
                main.information("\u0414\u043b\u044f \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0435\u043d\u0438\u044f \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0439 \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0443!");
            } else {
                main.information("\u0414\u043b\u044f \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u0438\u044f \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0438 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0439 \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e \u043f\u0435\u0440\u0435\u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0443!");
            }
            System.exit(51);
        } catch (Throwable e) {
            MsgBox.showErrorMessage(main.splash,
                    "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0435 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f:", e);
            System.exit(1);
        } finally {
            // Runs as a ShouldRestartException leaves main.
            main.dispose();
        }
    }//main(..)

}
