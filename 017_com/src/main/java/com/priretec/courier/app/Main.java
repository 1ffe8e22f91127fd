/*
 * Starts the desktop application and runs its login-gated startup. `main` picks a config file from
 * system properties, makes it the default config and builds the application with splash, icon,
 * colours and title from that config. It then sets up JAAS, reads an optional login from the
 * arguments, and calls `init` and `startup`. Startup is a `JAASAppStartup` holding two stint
 * groups and a login context. `requestNewPassword` lets the current user set a new password, give
 * it an expiry date and record the change.
 */
package com.priretec.courier.app;

import com.priretec.courier.auth.DialogCallbackHandler;
import com.priretec.courier.auth.NewPasswordCallback;
import com.priretec.courier.doc.ENotUniquePassword;
import com.priretec.courier.doc.User;
import com.priretec.courier.process.history.EventType;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.startup.BugReportInit;
import com.priretec.courier.startup.CourierNonGUIInit;
import com.priretec.courier.startup.CryptoValidate;
import com.priretec.courier.startup.EMailInit;
import com.priretec.courier.startup.HelpInit;
import com.priretec.courier.startup.SMLInit;
import com.priretec.crypto.jca.ext.IPasswordRecovery;
import com.priretec.crypto.jca.registry.CryptoInit;
import com.priretec.crypto.jca.registry.CryptoInitForUser;
import com.priretec.ui.AbstractAppMain;
import com.priretec.ui.LoginInfo;
import com.priretec.ui.MsgBox;
import com.priretec.ui.SetPasswordDlg;
import com.priretec.ui.SwingInit;
import com.priretec.ui.UITools;
import com.priretec.util.CodepagePrintStream;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;
import com.priretec.util.auth.ELoginCancelled;
import com.priretec.util.startup.IStint;
import com.priretec.util.startup.JAASAppStartup;
import com.priretec.util.startup.JAASCallbackAdapter;
import com.priretec.util.startup.MsgInit;
import com.priretec.util.startup.MsgLevelInit;
import com.priretec.util.startup.StintGroup;
import com.priretec.util.startup.XMLInit;

import java.awt.Frame;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Properties;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.swing.JOptionPane;

public class Main extends AbstractAppMain
{
    /**
     * Изображение для SplashScreen
     */
    protected static final String SPLASH_IMAGE = "com/priretec/courier/image/startup.jpg";

    /**
     * Цвета для SplashScreen
     */
    protected static final String SPLASH_COLORS = "#000000,#808080,#FFFF00,#808080";

    /**
     * Изображение иконки для приложения
     */
    protected static final String ICON_IMAGE = "com/priretec/courier/image/ccje.gif";

    /**
     * Used only when neither system property names a config file.
     */
    private static final String DEF_CFG_NAME = "courier.cfg";

    /**
     * Checked before `DEF_KEY`, so it wins when both properties are set.
     */
    private static final String APP_KEY = "courierCfg";
    private static final String DEF_KEY = "mainCfg";

    /**
     * Set only by `initLoginInfo` from the command-line arguments; while it is null,
     * `getLoginInfo` defers to the base class.
     */
    private LoginInfo loginInfo;

    /**
     * Uses the built-in splash image, icon and colours, so only the title varies.
     */
    protected Main(ConfigProp prop, String title)
    {
        this(prop, SPLASH_IMAGE, ICON_IMAGE, SPLASH_COLORS, title);
    }

    protected Main(ConfigProp prop, String splash, String appIconImg, String colors, String title)
    {
        super(prop, splash, appIconImg, colors, title);
    }

    protected Main(ConfigProp prop, String splash, String defSplash, String appIconImg, String colors, String title)
    {
        super(prop, splash, defSplash, appIconImg, colors, title);
    }

    /**
     * Создание последовательности запуска приложения.
     */
    protected IStint createStartupSequence() throws Exception
    {
        // Both groups are built before the login context and handed to `JAASAppStartup` together
        // with it.
        StintGroup pre = createPreAuthSequence();
        StintGroup after = createAfterAuthSequence();

        // The entry name comes from `getLoginContextName`, so a subclass can select another login
        // configuration entry without changing this method.
        LoginContext jaas = new LoginContext(getLoginContextName(), new JAASCallbackAdapter(this) {
            // An expired password (CourierLoginModule) is renewed by the courier's dialog handler
            // before the login goes on; it goes on only if the password was set.
            public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
                // Only an array holding exactly one callback, a `NewPasswordCallback`, goes to the
                // dialog handler; a `NewPasswordCallback` mixed with other callbacks is passed to
                // the adapter.
                if (callbacks.length == 1 && callbacks[0] instanceof NewPasswordCallback) {
                    // The splash is the dialog parent, and no login info is passed to the handler.
                    new DialogCallbackHandler(splash, prop, Main.this, (LoginInfo) null).handle(callbacks);
                } else {
                    super.handle(callbacks);
                }
            }
        });

        return new JAASAppStartup(pre, after, jaas);
    }

    /**
     * Получение имени точки входа JAAS для подключения.
     */
    protected String getLoginContextName()
    {
        // Must match an entry name in the JAAS login configuration.
        return "Courier";
    }

    /**
     * Создание последовательности запуска приложения, выполняемой после
     * успешной аутентификации пользователя.
     */
    protected StintGroup createAfterAuthSequence()
    {
        // Stints are added in this order: the user crypto setup comes first and the main frame
        // builder last, after Swing, help and crypto validation.
        StintGroup result = new StintGroup();

        // инициализация крипто-пакета для польз-ля
        result.addStint(new CryptoInitForUser(prop));

        // инициализация сообщений
        result.addStint(new MsgInit(prop));
        // инициализация почтовой системы
        result.addStint(new EMailInit(prop));
        // отправка баг-репортов
        result.addStint(new BugReportInit(prop));
        // non-GUI парметры
        result.addStint(new CourierNonGUIInit( prop ));
        // инициализация Swing
        result.addStint(new SwingInit(prop));
        // инициализация помощи
        result.addStint(new HelpInit(prop));
        // проверка версии крипто-пакета
        result.addStint(new CryptoValidate( prop ));
        // инициализация OAPI
        result.addStint(new OAPIInit( prop ));

        // main frame builder
        result.addStint(new MainFrameBuilder(ICON_IMAGE, prop));

        return result;
    }

    protected StintGroup createPreAuthSequence()
    {
        // XML, message level, crypto and SML setup are all added here, in the group that is not
        // tied to a user.
        StintGroup result = new StintGroup();
        // инициализация парсера XML
        result.addStint(new XMLInit(prop));
        // инициализация уровня сообщений
        result.addStint(new MsgLevelInit(prop));
        // инициализация криптографического интерфейса
        result.addStint(new CryptoInit(prop));
        // инициализация SML
        result.addStint(new SMLInit(prop));

        return result;
    }

    /**
     * Запрашивает у пользователя новый пароль и сохраняет его;
     * при неуникальном пароле запрос повторяется.
     */
    public void requestNewPassword()
    {
        User user = User.getCurrentUser();
        // The dialog is given the user's password length.
        SetPasswordDlg pwDlg = new SetPasswordDlg(splash, user.getPasswordLength());
        pwDlg.setVisible(true);

        // Any return status other than RET_OK leaves the password unchanged.
        if( pwDlg.getReturnStatus() == SetPasswordDlg.RET_OK )
        {
            try
            {
                user.setNewPassword(pwDlg.getPassword());
                Calendar calendar = Calendar.getInstance();
                // The expiry is now plus the user's day limit; with a limit of 30 at noon on March
                // 1, it becomes noon on March 31.
                calendar.add(Calendar.DAY_OF_YEAR, user.getDayLimit());
                user.setExpirePasswordDay(calendar.getTime());
                // Saved only after both the password and its expiry are set.
                user.save();
                // `Session` is resolved from this package; the record ties the change to the
                // current session and the user's login name.
                int sessionID = Session.getSessionID();
                EventsHistory.addSystemHistoryRecord(sessionID, EventType.USERPASSWORDCHANGE, user.getLoginName());
                information("Пароль установлен");
            }
            catch(ENotUniquePassword ex)
            {
                error(ex.getMessage());
                // The user sees the reason, and the dialog reopens by recursion. This repeats
                // until a unique password is saved or the dialog returns something other than
                // `RET_OK`.
                requestNewPassword();
            }
            catch(Exception ex)
            {
                // Other failures are reported once with no retry.
                error("Ошибка! Пароль не установлен.", ex);
            }
        }

    }

    /**
     * Путь к файлу login.config в ресурсах приложения
     */
    protected String getLoginModuleFilePath()
    {
        // Classpath resource path of the JAAS login configuration.
        return "com/priretec/courier/auth/login.config";
    }

    /**
     * Returns null when the class file resource is not found or cannot be opened.
     */
    protected URLConnection getThisClassURLConnection()
    {
        URLConnection result = null;
        // A bare name is resolved against `Main`'s package, so this finds the class file's own
        // resource.
        URL url = Main.class.getResource("Main.class");
        if( url != null )
        {
            try
            {
                result = url.openConnection();
            }
            catch(IOException ex)
            {
                Msg.error("Ошибка получения URLConnection", ex);
            }
        }
        return result;
    }

    public static void main(String[] args)
    {
        // Startup errors are logged to a file before any config is read, so failures in the steps
        // below can still be recorded.
        Msg.setLogFile("startup_error.log", "Cp866");
        try
        {
            // The `console.encoding` property overrides the Cp866 default. If the encoding is
            // unsupported, only an alert is logged, and the original `System.out` stays in place.
            System.setOut(new CodepagePrintStream(System.out, System.getProperty("console.encoding", "Cp866")));
        }
        catch(UnsupportedEncodingException ex)
        {
            Msg.message(Msg.ALERT, "Unable to setup console codepage: " + ex);
            Msg.printStackTrace(Msg.ALERT, ex);
        }

        ClassLoader cl = Main.class.getClassLoader();
        // The loader that loaded `Main` also becomes the context loader, so code that looks
        // classes up through the context loader sees the application's classes.
        Thread.currentThread().setContextClassLoader(cl);

        // Names `com.priretec.ui.AWTExceptionHandler` as the AWT exception handler.
        System.setProperty("sun.awt.exception.handler", "com.priretec.ui.AWTExceptionHandler");
        Main app = null;
        try
        {
            ConfigProp prop = new ConfigProp(getConfigFileName());

            // Made the default so later code can reach the same config without it being passed in.
            ConfigProp.setDefaultConfig(prop);

            UITools.setDefaultKeyBindings();

            // Each setting falls back to the built-in constant when the config lacks it.
            String image = prop.getProperty("SplashImage", SPLASH_IMAGE);
            String iconImage = prop.getProperty("IconImage", ICON_IMAGE);
            String colors = prop.getProperty("SplashImage.Colors", SPLASH_COLORS);

            String title = prop.getProperty("Title", "КОМИТА КУРЬЕР JE");

            app = new Main(prop, image, iconImage, colors, title);

            app.setupJAAS(cl);

            // Arguments are read after `setupJAAS`; any login they supply is kept for
            // `getLoginInfo`.
            app.initLoginInfo(args);

        }
        catch(Throwable e)
        {
            // A fresh `Frame` is the parent because `app` may still be null here.
            MsgBox.showErrorMessage(new Frame(),
                "Ошибка при загрузке приложения:", e);

            // Exiting here ensures `app` is non-null in the block below.
            System.exit(1);
        }
        try
        {
            app.init();

            app.startup();
        }
        catch(ELoginCancelled ce)
        {
            // A cancelled login ends the process with status 0 rather than as an error.
            System.exit(0);
        }
        catch(LoginException e)
        {
            String msg = "Ошибка подключения к базе данных!\n\nОбратитесь к Администратору.";
            // The user sees a fixed database connection message; the exception detail only reaches
            // the log.
            JOptionPane.showMessageDialog(app.splash, msg, "Ошибка", JOptionPane.ERROR_MESSAGE);
            Msg.logStackTrace(e);
            System.exit(1);
        }
        catch(Throwable e)
        {
            MsgBox.showErrorMessage(app.splash,
                "Ошибка при загрузке приложения:", e);

            System.exit(1);
        }
        finally
        {
            // `System.exit` in the catch blocks does not return, so `dispose` runs only when
            // `init` and `startup` finish without an exception.
            app.dispose();
        }
    }

    protected LoginInfo getLoginInfo(LoginInfo defaultLoginInfo)
    {
        // A login from the command line takes precedence over whatever the base class derives from
        // `defaultLoginInfo`.
        LoginInfo result = loginInfo;

        if( result == null )
        {
            result = super.getLoginInfo(defaultLoginInfo);
        }

        return result;
    }

    protected void initLoginInfo(String[] args)
    {
        // With no arguments, `loginInfo` stays null. With `user1`, the name is `user1` and the
        // password is `DUMMY_PASSWORD`. With `user1 pw`, the password is the characters of `pw`.
        // Any further arguments are ignored.
        if( args.length > 0 )
        {
            String name = args[0];
            char[] pswd;
            if( args.length > 1 )
                pswd = args[1].toCharArray();
            else
                pswd = IPasswordRecovery.DUMMY_PASSWORD;

            loginInfo = new LoginInfo(name, pswd);
        }
    }

    protected static String getConfigFileName()
    {
        String result;
        // `containsKey` is used, so a property that is set but empty is still chosen. For example,
        // `-DcourierCfg=a.cfg -DmainCfg=b.cfg` yields `a.cfg`, and with neither property set the
        // result is `courier.cfg`.
        Properties props = System.getProperties();
        if( props.containsKey(APP_KEY) )
            result = System.getProperty(APP_KEY);
        else
            if( props.containsKey(DEF_KEY) )
                result = System.getProperty(DEF_KEY);
            else
                result = DEF_CFG_NAME;

        return result;
    }
}
