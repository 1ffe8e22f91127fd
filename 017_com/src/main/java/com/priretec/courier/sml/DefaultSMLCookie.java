/*
 * Keeps a per-user settings file holding the SML session identifier, and holds a file lock on it
 * for as long as the session lasts. getInstance builds one shared instance on first call; the
 * constructor builds the file path, checks the file can be locked (creating it if missing), loads
 * it into ConfigProp and then locks it. logon stores the server's new session id and saves. save
 * briefly drops the lock to write the file, then locks it again. clear writes an empty property
 * set, then releases the lock and closes the file.
 */
package com.priretec.courier.sml;

import com.priretec.courier.doc.User;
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
 * Класс для создания и хранения настроечного файла SML менеджера.
 */
public class DefaultSMLCookie implements SMLCookieSettings
{
	private String					cookieFileNm;
	private ConfigProp				prop;

	/**
	 * Created by the first getInstance call and reused after that; a construction failure leaves
	 * it null, so the next call tries again.
	 */
	private static DefaultSMLCookie	instance;
	private RandomAccessFile		raf;
	private FileChannel				fch;
	private FileLock				lock;

	/**
	 * Set only by logon and never reset by clear; DefaultSMLManager.uregisterUser reads it through
	 * isLogon.
	 */
	private boolean					logon	= false;

	public static DefaultSMLCookie getInstance() throws Exception
	{
		if (null == instance) instance = new DefaultSMLCookie();
		return instance;
	}
	
	private DefaultSMLCookie() throws Exception
	{
		initCookieFileName();
		initConfigProp();
	}

	private void initConfigProp() throws Exception
	{
		try
		{
			File file = new File(this.cookieFileNm);
			// tryLock returns null when another process holds the lock. An overlapping lock inside
			// this JVM throws, which canUseCookieFile turns into false. Either way construction
			// fails with SMLCookieFileLockedException.
			if(!canUseCookieFile(file)) throw new SMLCookieFileLockedException();
			prop = new ConfigProp(file);
			lockCookieFile(file);
		}
		catch (IOException e)
		{
			Msg.logStackTrace(e);
			Msg.message(Msg.DEBUG, e.toString());
			throw e;
		}
	}
	
	private void initCookieFileName()
	{
		ConfigProp defaultConfig = ConfigProp.getDefaultConfig();
		// With ProfileDir "/profiles" and login name "user1", the path is
		// "/profiles/user1/smlcookie.cfg".
		StringBuffer cookieFilePath = new StringBuffer(defaultConfig.getProperty("ProfileDir"))
				.append(File.separator).append(User.getCurrentUser().getLoginName())
				.append(File.separator).append("smlcookie.cfg");
		
		cookieFileNm = cookieFilePath.toString(); 
	}

	private void lockCookieFile(File file) throws IOException
	{
		raf = new RandomAccessFile(file, "rwd");
		lock = raf.getChannel().tryLock();
	}

	private void setSessionUniqId(String sessionUniqId)
	{
		prop.put("sessionUniqId", sessionUniqId);
	}

	public String getSessionUniqId()
	{
		// Returns "" when no id has been stored yet, which is what DefaultSMLManager.registerUser
		// sends on a first registration.
		return prop.getProperty("sessionUniqId", "");
	}

	/**
	 * Очищает настроечный файл.
	 */
	public void clear()
	{
		prop = new ConfigProp();
		this.save();
		try
		{
			lock.release();
		}
		catch (IOException e)
		{
			Msg.printStackTrace(Msg.ALERT, e);
		}
		finally
		{
			try
			{
				if (null != fch) fch.close();
				if (null != raf) raf.close();
			}
			catch (IOException e)
			{
				Msg.printStackTrace(Msg.ALERT, e);
			}
		}
	}
	
	public void logon(String newSessionId)
	{
		logon = true;
		setSessionUniqId(newSessionId);
		save();
	}

	private boolean canUseCookieFile(File file)
	{
		boolean result;
		try
		{
			raf = new RandomAccessFile(file, "rwd");
			fch = raf.getChannel();
			lock = fch.tryLock();
			// On success, fch keeps the channel, which clear closes later.
			result = null != lock;
		}
		catch (FileNotFoundException ex)
		{
			result = false;
			try
			{
				// A missing file counts as usable only if it can be created here.
				result = file.createNewFile();
			}
			catch (IOException e)
			{
				Msg.message(Msg.DEBUG, new StringBuffer(e.getLocalizedMessage()).append(": ").append(file.getAbsolutePath()).toString());
				Msg.printStackTrace(Msg.ALERT, e);
			}
		}
		catch (Exception e)
		{
			result = false;
		}
		finally
		{
			try
			{
				if (null != raf) raf.close();
			}
			catch (IOException e)
			{
				Msg.printStackTrace(Msg.ALERT, e);
			}
		}
		return result;
	}
	
	/**
	 * Сохраняет информацию о текущей сессии в настроечный файл. Сохранение
	 * происходит посредством снятия блокировки файла, записи информации и
	 * последующим удержанием блокировки файла (до завершения сессии).
	 */
	public void save()
	{
		try
		{
			// The lock is dropped before ConfigProp writes the file, and only if it is still
			// valid.
			if (lock.isValid()) lock.release();
			prop.save(cookieFileNm, new Date().toString());
			// After canUseCookieFile closed raf, the channel is closed, so the file is reopened
			// before the lock is taken again.
			if (!raf.getChannel().isOpen()) raf = new RandomAccessFile(cookieFileNm, "rwd");
			lock = raf.getChannel().tryLock();
		}
		catch (IOException e)
		{
			Msg.printStackTrace(Msg.ALERT, e);
			Msg.logStackTrace(e);
		}
	}
	
	public boolean isLogon()
	{
		return logon;
	}

}
