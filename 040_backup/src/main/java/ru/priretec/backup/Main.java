/*
 * Starts the backup module. main sets up error logging, the console code page, the class loader
 * and the AWT exception handler. It then loads the configuration, points the operation log at a
 * Log folder under the backup directory, builds a Main with the splash settings and runs JAAS
 * setup, init and startup. createStartupSequence sets up crypto before authentication under the
 * "CourierBackUP" login entry, and runs the message, Swing, document, query, dictionary and main
 * window stints after it. Any startup failure shows an error box and exits with status 1, while a
 * cancelled login exits with 0.
 */
package ru.priretec.backup;

import com.priretec.courier.dictview.CourierDictionaryInit;
import com.priretec.courier.startup.DocSubSysInit;
import com.priretec.crypto.jca.registry.CryptoInit;
import com.priretec.ui.AbstractAppMain;
import com.priretec.ui.MsgBox;
import com.priretec.ui.SwingInit;
import com.priretec.ui.UITools;
import com.priretec.util.CodepagePrintStream;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;
import com.priretec.util.auth.ELoginCancelled;
import com.priretec.util.startup.IStint;
import com.priretec.util.startup.JAASCallbackAdapter;
import com.priretec.util.startup.JAASAppStartup;
import com.priretec.util.startup.MsgInit;
import com.priretec.util.startup.StintGroup;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

import javax.security.auth.login.LoginContext;

import ru.priretec.backup.task.AbstractFileTask;
import ru.priretec.backup.utils.Log;
import ru.priretec.backup.utils.QueryInit;

public class Main extends AbstractAppMain {
  
  protected Main(ConfigProp _prop, String splashImage, String defSplashImage, 
              String splashIconImage, String splashColors, String title) {
    super(_prop, splashImage, defSplashImage, splashIconImage, splashColors, title);
  }
  
  /**
   * The after-authentication stints are added in this order, with MainFrameBuilder last, so the
   * window is built after the other initializers in the group.
   */
  protected IStint createStartupSequence() throws Exception {
    StintGroup preAuthSequence = new StintGroup();
    preAuthSequence.addStint(new CryptoInit(prop));      
    StintGroup afterAuthSequence = new StintGroup();
    afterAuthSequence.addStint(new MsgInit(prop));
    afterAuthSequence.addStint(new SwingInit(prop));
    afterAuthSequence.addStint(new DocSubSysInit(prop));
    afterAuthSequence.addStint(new QueryInit(prop));
    afterAuthSequence.addStint(new CourierDictionaryInit(prop));
    afterAuthSequence.addStint(new MainFrameBuilder(About.TITLE, About.ICON_IMAGE, prop));
    
    // "CourierBackUP" names the entry looked up in the JAAS login configuration, and
    // JAASCallbackAdapter hands login callbacks to this Main.
    LoginContext jaasContext = new LoginContext(
      "CourierBackUP", 
      new JAASCallbackAdapter(this)
    );
    return new JAASAppStartup(preAuthSequence, afterAuthSequence, jaasContext);
  }  

  protected static final String SPLASH_IMAGE = "ru/priretec/backup/image/ccje_reservecopy_splash.jpg";
  protected static final String SPLASH_COLORS = "#000000,#808080,#FFFF00,#808080";

  protected String getLoginModuleFilePath() {
    return "ru/priretec/backup/auth/login.config";
  }
  
  /**
   * Returns null when Main.class is not found as a resource or the connection cannot be opened; an
   * IOException is logged rather than thrown.
   */
  protected URLConnection getThisClassURLConnection() {
    URLConnection result = null;
    URL url = getClass().getResource("Main.class");
    if(url != null){
      try {
        result = url.openConnection();
      } catch (IOException ex) {
        Msg.error("Ошибка получения URLConnection", ex);
      }
    }
    return result;
  }
  
  public static void main(String[] args) {
    
    Msg.setLogFileAndLevel("backup_error.log", "Cp866", 2);
    
    try {
      // Console output is re-wrapped in the code page from the console.encoding system property,
      // defaulting to Cp866; if that encoding is unsupported, the original System.out stays in
      // place.
      System.setOut(new CodepagePrintStream(System.out, System.getProperty("console.encoding", "Cp866")));
    } catch (UnsupportedEncodingException e) {
      Msg.error("Unable to setup console codepage", e);
    }
    
    ClassLoader loader = Main.class.getClassLoader();
    // The same loader is later passed to setupJAAS, so login modules and the context class loader
    // resolve classes from one place.
    Thread.currentThread().setContextClassLoader(loader);
    System.setProperty("sun.awt.exception.handler", "com.priretec.ui.AWTExceptionHandler");

    Main main = null;
    try {
      ConfigProp prop = ConfigFactory.loadConfig();
      ConfigFactory.setDefaultConfig(prop);
      UITools.setDefaultKeyBindings();
      
      // The backup root comes from configuration and falls back to the task default. The log path
      // is built beneath it.
      String mainDirName = prop.getProperty(AbstractFileTask.MAIN_BACKUP_DIR_KEY, AbstractFileTask.DEFAILT_BACKUP_DIR);
      StringBuffer logDirName = new StringBuffer(mainDirName);
      logDirName.append(File.separator).append("Log");
      // The last two segments are MessageFormat date patterns. For a root of D:\Backup the string
      // is D:\Backup\Log\{0,date,yyyy-MM}\{0,date,dd}.log, which yields a month folder and a day
      // file once formatted with a date.
      logDirName.append(File.separator).append("{0,date,yyyy-MM}");
      logDirName.append(File.separator).append("{0,date,dd}.log");
      
      Log.setLogFile(logDirName.toString(), "Cp866");
      
      String image = prop.getProperty("BackUpSplashImage", SPLASH_IMAGE);
      String iconImage = prop.getProperty("BackUpIconImage", About.ICON_IMAGE);
      String colors = prop.getProperty("BackUpSplashImage.Colors", SPLASH_COLORS);
      
      // The configured splash image is passed together with SPLASH_IMAGE, the built-in one, as its
      // default.
      main = new Main(prop, image, SPLASH_IMAGE, iconImage, colors, About.TITLE);

      main.setupJAAS(loader);
      main.initLoginInfo(args);
    } 
    catch(Throwable e) {
      // A new Frame serves as the dialog parent because no splash window exists yet at this point.
      MsgBox.showErrorMessage(new Frame(), "Ошибка при загрузке приложения:", e);
      System.exit(1);
    }

    // main is non-null here, because every failure above ends in System.exit.
    try {
      main.init();
      main.startup();
    }
    catch(ELoginCancelled ex) {
      System.exit(0);
    }
    catch(Throwable e) {
      MsgBox.showErrorMessage(main.splash, "Ошибка при загрузке приложения:", e);
      System.exit(1);
    }
    finally {
      // System.exit in the catch blocks never returns, so dispose runs only when startup completes
      // normally.
      main.dispose();
    }
  }
}
