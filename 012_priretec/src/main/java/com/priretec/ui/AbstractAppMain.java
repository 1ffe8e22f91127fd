package com.priretec.ui;

import com.priretec.ui.waitpls.SplashFrame;
import com.priretec.util.CodepagePrintStream;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;
import com.priretec.util.jar.PackageInfo;
import com.priretec.util.startup.IStint;
import com.priretec.util.startup.IStintListener;
import com.priretec.util.tm.ITouchReaderProvider;

import java.awt.Dimension;
import java.awt.Image;
import java.io.UnsupportedEncodingException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;

import javax.help.HelpBroker;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * The constructor shows the splash, init() builds the startup sequence and sets the indicator
 * maximum to its stage count, and startup() runs the sequence, with each stage reported through
 * nextStage.
 */
public abstract class AbstractAppMain implements IStintListener {
	public static final String JAVA_SECURITY_AUTH_LOGIN_CONFIG = "java.security.auth.login.config";
	/** Заставка приложения */
	protected SplashFrame splash;
	/** Послеовательность инициализации приложения */
	private IStint startupSequence;
	/** Файл свойств приложения */
	protected ConfigProp prop;
	/** Кэш имени ользователя по умолчанию */
	private String cachedUserName = "";
	protected LoginInfo defaultLoginInfo;

	/**
	 * The splash image is its own default.
	 */
	protected AbstractAppMain(ConfigProp prop, String imageFileName,
	      String iconImageFileName, String colors, String title) {
		this(prop, imageFileName, imageFileName, iconImageFileName, colors, title);
	}

	/**
	 * updateVersion calls the abstract getThisClassURLConnection from this constructor, before
	 * subclass fields are initialized. Overrides must not depend on those fields.
	 */
	protected AbstractAppMain(ConfigProp prop,
	      String imageFileName, String defImageFileName, 
	      String iconImageFileName, 
	      String colors, String title) {
		this.prop = prop;
		// Инициализация версий
		updateVersion(prop);
		// 1. инициализируем сплэш
		Image image = UITools.loadImage(imageFileName);
		if( image == null ){
			Msg.error("Изображение <{0}> не найдено! Будет использовано значение по-умолчанию <{1}>.",
					new Object[] { imageFileName, defImageFileName });
			image = UITools.loadImage(defImageFileName);
		}
		splash = new SplashFrame(image, 1);
		splash.setTitle(title);
		ImageIcon imageIcon = UITools.loadImageIcon(iconImageFileName);
		splash.setIconImage(imageIcon.getImage());
		// Вычисляем цвета индикаторов
		splash.setColors(colors);
		// отображаем заставку
		splash.setVisible(true);
	}

	/** Из файла манифеста jar-файла берёт значения версии (номеров сборки)
	 *  и размешает иё в ячейках переданного объекта настроечных свойств.
	 *  @param props Объект настройки для размешения значений. */
	private void updateVersion(ConfigProp props) {
		PackageInfo pInfo = new PackageInfo(getThisClassURLConnection());
		// Версия
		String versionStr = pInfo.getManifestAttributeValue("Application-Version");
		props.put("Application-Version", versionStr);
		// Номер сборки
		String buildStr = pInfo.getManifestAttributeValue("Application-Build");
		props.put("Application-Build", buildStr);
	}
	
	protected abstract URLConnection getThisClassURLConnection();
	
	/**
	 * Создается набор задач, который необходимо выполнить для инициализаци
	 * приложения {@link #init};
	 */
	protected abstract IStint createStartupSequence() throws Exception;

	/** Определяем путь к файлу login.config */
	protected abstract String getLoginModuleFilePath();

	/**
	 * Инициализация приложения
	 * 
	 * @throws Exception
	 */
	protected void init() throws Exception {
		// 1. создается набор действий, которые необходимо выполнить для
		// инициализации приложения
		startupSequence = createStartupSequence();
		// The listener is registered before startup() runs the sequence, so nextStage sees every
		// stage. init() must therefore precede startup().
		startupSequence.addStintListener(this);
		splash.setMaxValue(startupSequence.totalStages());
		// 2. Регистрируем все новые Look&Feels
		registerLAFs();
	}

	/**
	 * Регистрация Look&Feels
	 */
	private void registerLAFs() {
		try {
			// The look and feel is registered only if its class loads. The system property can
			// name a different class, and any failure leaves the installed list unchanged.
			String lafClassName = System.getProperty("PlasticXPLookAndFeel",
			      "com.jgoodies.looks.plastic.PlasticXPLookAndFeel");
			Class.forName(lafClassName);
			UIManager.installLookAndFeel("JGoodies Plastic XP", lafClassName);
		} catch (Exception ignore) {
		}
	}

	/**
	 * Подготовка к авторизации в базе данных 
	 * - устанавливает системное свойство java.security.auth.login.config
	 * - путь к файлу login.config, необходимому для работы модулей JAAS
	 * @param loader
	 */
	protected void setupJAAS(ClassLoader loader) {
		// A value that is already set, for example from the command line, is kept. The property is
		// set only when the resource is found.
		if (System.getProperty(JAVA_SECURITY_AUTH_LOGIN_CONFIG) == null) {
			URL loginCfg = loader.getResource(getLoginModuleFilePath());
			if (loginCfg != null) {
				System.setProperty(JAVA_SECURITY_AUTH_LOGIN_CONFIG, loginCfg
				      .toString());
			}
		}
	}

	/**
	 * Инициализация приложения.
	 * 
	 * @see #init()
	 * @throws Exception
	 */
	protected void startup() throws Exception {
		startupSequence.execute();
	}

	public void nextStage(String desc, int n) {
		splash.setMessage(desc, n);
	}

	protected void showMessage(String msg, String title, int type) {
		Object message = null;
		// msg must not be null. Text over 1000 characters goes into a 450x300 scroll pane instead
		// of a plain dialog.
		if (msg.length() > 1000) {
			JScrollPane scrollPane = new JScrollPane(new JLabel(msg));
			scrollPane.setPreferredSize(new Dimension(450, 300));
			message = scrollPane;
		} else {
			message = msg;
		}
		Msg.logMessage(msg);
		// After dispose() splash is null, and JOptionPane then uses its default frame as the
		// parent.
		JOptionPane.showMessageDialog(splash, message, title, type);
	}

	public void information(String msg) {
		showMessage(msg, "Информация", JOptionPane.INFORMATION_MESSAGE);
	}

	public void warning(String msg) {
		showMessage(msg, "Предупреждение", JOptionPane.WARNING_MESSAGE);
	}

	public void error(String msg) {
		showMessage(msg, "Ошибка", JOptionPane.ERROR_MESSAGE);
	}

	public void error(String msg, Throwable ex) {
		showMessage(msg, "Ошибка", JOptionPane.ERROR_MESSAGE);
		Msg.logStackTrace(ex);
	}

	/**
	 * Если приложение поддерживает работу с Touch Memory, переопределить этот
	 * метод таким образом, чтобы он возвращал соответствующий объект (потомок
	 * {@link com.priretec.util.tm.ITouchReaderProvider}).
	 * 
	 * @return
	 */
	protected ITouchReaderProvider openTouchReader() {
		return null;
	}

	/**
	 * 
	 * @return данные аутентификации, введённые пользователем, или null, если
	 *          он отказался от ввода
	 */
	public PasswordAuthentication requestAuthentication() {
		// A successful entry remembers the login in cachedUserName. A cancel returns null and
		// leaves it unchanged.
		LoginInfo loginInfo = getLoginInfo(defaultLoginInfo);
		PasswordAuthentication result = null;
		if (loginInfo != null) {
			cachedUserName = loginInfo.getLogin();
			char[] password = loginInfo.getPassword();
			result = new PasswordAuthentication(cachedUserName, password);
		}
		return result;
	}

	/**
	 * Освобождение ресурсов, связанных с использованием приложения. Переопределить
	 * этот метод в приложении, реализовав в нем освобождение всех необходимых
	 * ресурсов (например, закрывая соединение с БД и пр.) Однако, не забыть в
	 * сабклассе переопределении этого метода вызвать метод предка.
	 */
	protected void dispose() {
		// dispose may run before init, so startupSequence can be null. splash is cleared here, so
		// dispose must not be called twice.
		if (startupSequence != null) {
			startupSequence.removeStintListener(this);
		}
		splash.dispose();
		splash = null;
	}

	/**
	 * возвращает потомков объекта HelpBroker для показа помощи
	 * 
	 * @return
	 */
	protected HelpBroker getHepBroker() {
		return null;
	}

	/** Отображает стандартное приглашение на аутентификацию. 
	 *  Такое приглашение всплывает в разных ситуациях.
	 *  Здесь инкапсулируется его отображение, чтобы его можно было реализовать
	 *  в одном единственом месте для разных приложений.
	 *  
	 *  @param defaultLoginInfo 	Объект с данными регистрации, отображаемыми по-умолчанию.
	 *  @return Если пользователь ввёл рабочий логин и пароль, вернёт объект 
	 *  с этими данными. Если он отказался от ввода, вернёт null. */
	protected LoginInfo getLoginInfo() {
		return getLoginInfo(defaultLoginInfo);
	}

	protected LoginInfo getLoginInfo(LoginInfo defaultLoginInfo) {
		LoginInfo loginInfo = null;
		ITouchReaderProvider tmreader = this.openTouchReader();
		LoginPromptDlg dlg = new LoginPromptDlg(splash, tmreader, "com.priretec.ui.LoginpromptDlg.1",
			    getHepBroker());
		// The touch reader is closed in finally, so it is released even if showing the dialog
		// throws.
		try {
			if (defaultLoginInfo != null) {
				dlg.setDefaultLoginInfo(defaultLoginInfo);
			}
			dlg.setVisible(true);
		} finally {
			if (tmreader != null) {
				tmreader.close();
			}
		}
		loginInfo = dlg.getLoginInfo();
		return loginInfo;
	}
	
	/**
	 * The first argument is the login and the second the password, both trimmed. A login alone
	 * gets an empty password. With no arguments defaultLoginInfo is left as it was.
	 */
	protected void initLoginInfo(String[] commandLineArgs) {
		if( commandLineArgs.length > 0 ) {
			String login = commandLineArgs[0].trim();
			char password[];
			if( commandLineArgs.length > 1 ) {
				password = commandLineArgs[1].trim().toCharArray();
			} else {
				password = "".toCharArray();
			}
			defaultLoginInfo = new LoginInfo(login, password);
		}		
	}
	
	/**
	 * The handler property holds a class name as a string, so it must match AWTExceptionHandler's
	 * package and name.
	 */
	protected static void initLogger() {
		// Обработчик исключений, возникших в диспетчере AWT.
		System.setProperty("sun.awt.exception.handler", "com.priretec.ui.AWTExceptionHandler");
		// Устанавливаем файл протокола
		Msg.setLogFileAndLevel("startup_error.log", "Cp866", 2);
		// Устанавливаем кодировку консоли
		try {
			// Uses Cp866 unless console.encoding is set. An unsupported encoding leaves System.out
			// unchanged.
			System.setOut(new CodepagePrintStream(System.out, System.getProperty(
		          "console.encoding", "Cp866")));
		} catch (UnsupportedEncodingException ex) {
			System.out.println("Unable to setup console codepage: ");
			ex.printStackTrace();
		}
		// Определяем обработчик необработанных исключений
		Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable thr) {
				Msg.error("error in EDT: " + t, thr, new Object[0]);
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(handler);		
	}
}
