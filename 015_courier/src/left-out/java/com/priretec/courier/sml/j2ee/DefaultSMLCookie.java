package com.priretec.courier.sml.j2ee;

import com.priretec.courier.app.Session;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Date;

/**
 * класс преднозначен для сохранения в локальной файловой системе идентификатора
 * сессии работы системы полученной при регистрации, для дальнейшего определения
 * пользавотеля который вошел в систему второй раз подряд
 * 
 * 
 */
public class DefaultSMLCookie implements SMLCookieSettings {
	private String cookieFileNm;

	private static DefaultSMLCookie instance;

	/**
	 * Creates the single instance on first call; init must run before other methods use prop, fch
	 * and lock.
	 */
	public static DefaultSMLCookie getInstance() {
		if (null == instance) {
			instance = new DefaultSMLCookie();
		}
		return instance;
	}

	private ConfigProp prop;

	private FileChannel fch;

	private FileLock lock;

	private boolean logon = false;

	/**
	 * конструктор по умолчанию
	 */
	public DefaultSMLCookie() {
		// Each instance registers its own hook, so the cookie file is unlocked at JVM exit.
		ShutdownHook shutdownHook = new ShutdownHook();
		Runtime.getRuntime().addShutdownHook(shutdownHook);
	}

	@Override
	public void init(ConfigProp props) throws Exception {
		cookieFileNm = initCookieFileName(props);
		File file = new File(cookieFileNm);
		// Fails when the file cannot be opened or another program holds its lock, so two clients
		// cannot share one user's profile.
		if (!canUseCookieFile(file)) {
			throw new SMLCookieFileLockedException();
		}
	}

	/**
	 * @param props
	 *            свойства инициализированной конфигурации
	 * @return путь к файлу cookie, созданый в каталоге профилей
	 */
	private String initCookieFileName(ConfigProp props) {
		// Example: ProfileDir unset and login user1 give <working
		// dir>/Profiles/user1/smlcookie.cfg. Requires a current user in Session.
		File configDir = ConfigProp.getProperty(props, "ProfileDir", //$NON-NLS-1$
				new File("Profiles")); //$NON-NLS-1$
		StringBuffer cookieFilePath = new StringBuffer(Session.getSession()
				.getCurrentUser().getLoginName()).append(File.separator)
				.append("smlcookie.cfg");
		return new File(configDir, cookieFilePath.toString()).getAbsolutePath();
	}

	@Override
	public String getSessionUniqId() {
		String property = prop.getProperty("sessionUniqId", ""); //$NON-NLS-1$
		return property;
	}

	@Override
	public void logout() {
		logon = false;
	}

	@Override
	public void logon(String newSessionId) {
		// The flag is set before saving, so a failed save still keeps the file at exit.
		logon = true;
		save(newSessionId);
	}

	/**
	 * метод пытается создать/обновить в локальной файловой системе пользователя
	 * системы новый файл с идентификатором уникального сессионого
	 * взаимодействия. Данный метод использует средства java.nio для блокировки
	 * файла в файловой системе на момент работы программы (при условии что
	 * файла создан и имеет в себе информацию о предыдущих сеансах работы)
	 * 
	 * @param file
	 *            -данные файла
	 * @return <tt>true</tt> -если все прошло успешно, <tt>false</tt> в
	 *         других случаях
	 */
	private boolean canUseCookieFile(File file) {
		boolean result = true;
		try {
			try {
				prop = new ConfigProp(file);
				// "rwd" writes each content change straight to storage; tryLock returns null while
				// another program holds the lock.
				fch = new RandomAccessFile(file, "rwd").getChannel(); //$NON-NLS-1$
				lock = fch.tryLock();
				if (lock == null) {
					fch.close();
					result = false;
				}
			} catch (FileNotFoundException ex) {
				// createNewFile returns false if the file already exists, so the retry runs only
				// after this call created it.
				result = file.createNewFile();
				if (result) {
					result = canUseCookieFile(file);
				}
			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	/**
	 * сохраняю полученной идентификатор сессии
	 * 
	 * @param newSessionId
	 *            идентификатор сессии полученный при регистрации в системе
	 */
	private void save(String newSessionId) {
		try {
			// prop.save writes by file name, not through fch, so the lock is dropped for the write
			// and taken again after.
			lock.release();
			prop.put("sessionUniqId", newSessionId); //$NON-NLS-1$
			prop.save(cookieFileNm, new Date().toString());
			lock = fch.tryLock();
		} catch (IOException e) {
			Msg.error("Ошибка сохранения файла cookie", e); //$NON-NLS-1$
		}
	}

	@Override
	public boolean isLogon() {
		return logon;
	}

	/**
	 * снимает блокировку и удаляет файл cookie, если пользователь не в системе
	 */
	protected void unlockFile() {
		// While logged on the file is kept so the next start can send the saved session id; after
		// logout it is removed.
		if (!isLogon() && lock != null) {
			try {
				lock.release();
				fch.close();
				new File(cookieFileNm).delete();
			} catch (IOException e) {
				Msg.error("Ошибка удаления файла cookie", e); //$NON-NLS-1$
			}
		}
	}

	class ShutdownHook extends Thread {
		/**
		 * переопределяем выполнение перед закрытием JVM с попыткой разблокировки
		 * заблокирванного файла содержимого куки для разрешения очередному
		 * пользователю войти в систему
		 */
		@Override
		public void run() {
			unlockFile();
		}
	}

}
