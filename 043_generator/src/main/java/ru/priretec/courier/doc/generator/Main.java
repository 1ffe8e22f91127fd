package ru.priretec.courier.doc.generator;

import com.priretec.courier.startup.BugReportInit;
import com.priretec.courier.startup.CourierAdminInit;
import com.priretec.courier.startup.EMailInit;
import com.priretec.courier.startup.HelpInit;
import com.priretec.courier.startup.SMLInit;
import com.priretec.crypto.jca.registry.CryptoInit;
import com.priretec.ui.MsgBox;
import com.priretec.ui.SwingInit;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.auth.ELoginCancelled;
import com.priretec.util.startup.MsgInit;
import com.priretec.util.startup.StintGroup;

import java.awt.Frame;

/**
 * Entry point of the generator application. Crypto is set up before login; the rest of the
 * environment, including the main window, is set up after it.
 */
public class Main extends com.priretec.courier.app.Main
{
	/**
	 * Application main frame title.
	 */
	public static final String TITLE = "Генератор документов КОМИТА КУРЬЕР JE";

	/**
	 * Generator splash screen pattern image location.
	 */
	private static final String GENERATOR_SPLASH_IMAGE = "com/priretec/courier/image/ccje_admin_splash.jpg";
	/**
	 * Generator splash screen pattern colors.
	 */
	private static final String GENERATOR_SPLASH_COLORS = "#000000,#808080,#FFFF00,#808080";
	/**
	 * Generator icon image location.
	 */
	private static final String GENERATOR_ICON_IMAGE = "com/priretec/courier/image/ccje_admin.gif";

	/**
	 * Generator splash screen pattern image property key.
	 */
	private static final String GENARATOR_SPLASH_KEY = "GenaratorSplashImage";
	/**
	 * Generator icon image property key.
	 */
	private static final String GENARATOR_ICON_KEY = "GenaratorIconImage";
	/**
	 * Generator splash screen pattern colors property key.
	 */
	private static final String GENARATOR_SPLASH_COLORS_KEY = "GenaratorSplashImage.Colors";

	/**
	 * Constructor for Main.
	 * 
	 * @param prop
	 *          ConfigProp
	 * @param splashImage
	 *          String
	 * @param defSplashImage
	 *          String
	 * @param iconImage
	 *          String
	 * @param colors
	 *          String
	 */
	Main( ConfigProp prop, String splashImage, String defSplashImage, String iconImage, String colors )
	{
		super( prop, splashImage, defSplashImage, iconImage, colors, TITLE );
	}

	/**
	 * @see com.priretec.courier.app.Main#createPreAuthSequence()
	 */
	protected StintGroup createPreAuthSequence()
	{
		// Stints here belong to the pre-login sequence; everything else is in
		// createAfterAuthSequence.
		StintGroup result = new StintGroup();
		// криптографические порадигмы JCA
		result.addStint( new CryptoInit( prop ) );
		return result;
	}

	/**
	 * @see com.priretec.courier.app.Main#createAfterAuthSequence()
	 */
	protected StintGroup createAfterAuthSequence()
	{
		// Stints are added in sequence, with the main frame builder last, after the Swing and help
		// setup.
		StintGroup result = new StintGroup();
		// Внешние SML-файлы
		result.addStint( new SMLInit( prop ) );
		// сообщения об ошибках
		result.addStint( new MsgInit( prop ) );
		// E-mail
		result.addStint( new EMailInit( prop ) );
		// Отчет об ошибке
		result.addStint( new BugReportInit( prop ) );
		// Courier Admin инициализация
		result.addStint( new CourierAdminInit( prop ) );
		// определение особенных свойств для Swing
		result.addStint( new SwingInit( prop ) );
		// контекстная поддержка
		result.addStint( new HelpInit( prop ) );
		// строим главное окно
		String iconImageName = prop.getProperty( "AdminIconImage", "com/priretec/courier/image/ccje_admin.gif" );
		result.addStint( new MainFrameBuilder( TITLE, iconImageName, prop ) );
		return result;
	}

	/**
	 * @see com.priretec.courier.app.Main#getLoginContextName()
	 */
	protected String getLoginContextName()
	{
		// JAAS login context name. Under the standard JAAS configuration format it has to match an
		// entry name in the file from getLoginModuleFilePath.
		return "CourierDocGenerator";
	}

	/**
	 * @see com.priretec.courier.app.Main#getLoginModuleFilePath()
	 */
	protected String getLoginModuleFilePath()
	{
		return "ru/priretec/courier/doc/generator/auth/login.config";
	}

	public static void main( String[] args )
	{
		initLogger();

		ClassLoader loader = Main.class.getClassLoader();
		// Makes the loader that loaded Main the context class loader, so lookups through the
		// thread's context loader see the application's classes and resources.
		Thread.currentThread().setContextClassLoader( loader );

		Main main = null;
		try
		{
			ConfigProp prop = ConfigFactory.loadConfig();
			ConfigFactory.setDefaultConfig( prop );

			UITools.setDefaultKeyBindings();

			/*
			 * Determine image resource location for splash screen pattern.
			 */
			String image = prop.getProperty( GENARATOR_SPLASH_KEY, GENERATOR_SPLASH_IMAGE );

			/*
			 * Determine icon resource location.
			 */
			String iconImage = prop.getProperty( GENARATOR_ICON_KEY, GENERATOR_ICON_IMAGE );

			/*
			 * Determine image resource colors for splash screen pattern.
			 */
			String colors = prop.getProperty( GENARATOR_SPLASH_COLORS_KEY, GENERATOR_SPLASH_COLORS );

			/*
			 * Main client setup.
			 */
			main = new Main( prop, image, GENERATOR_SPLASH_IMAGE, iconImage, colors );
			main.setupJAAS( loader );
			main.initLoginInfo( args );
		}
		catch ( Throwable e )
		{
			/*
			 * Could come from config loading, setupJAAS or initLoginInfo.
			 */
			MsgBox.showErrorMessage( new Frame(), "Ошибка при загрузке приложения:", e );
			// Exiting here guarantees main is non-null in the block below.
			System.exit( 1 );
		}

		try
		{
			main.init();
			main.startup();
		}
		/*
		 * 	ELoginCancelled thrown if user press 'Cancel' on login panel. We do not
		 * indicated about this error, and silently terminate the application.
		 */
		catch ( ELoginCancelled ex )
		{
			// Login cancelled: exit with status 0 and no message.
			System.exit( 0 );
			return;
		}
		/*
		 * 	All other exceptions are considers as Main properties initialization 
		 * errors and requares user to deal with them.
		 */
		catch ( Throwable e )
		{
			// Errors from init or startup are shown with the splash as parent.
			MsgBox.showErrorMessage( main.splash, "Ошибка при загрузке приложения:", e );
			System.exit( 1 );
			return;
		}
		finally
		{
			// System.exit never returns normally, so dispose runs only after init and startup
			// complete without throwing.
			main.dispose();
		}
	}

}
