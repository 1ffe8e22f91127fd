/*
 * Keeps the server's user list, file ACL and license check in static state shared by all callers.
 * load() must run first: it starts a daemon timer, reads the users and permissions files named in
 * the default config, and schedules periodic user reloads. Each reload rebuilds the list only when
 * FileStateHolder reports that the users file changed. The license is an instance of a fixed
 * class, loaded by reflection; it must match its class fingerprint and must not be past its expiry
 * time.
 */
package com.priretec.net.cscp.server.security;

import com.priretec.crypto.util.FingerPrints;
import com.priretec.license.IllegalLicenseException;
import com.priretec.util.ConfigFactory;
import com.priretec.util.Msg;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CSCPSecurity {

	private static final String LICENSE_CLASS = "com.priretec.net.cscp.server.security.License";
	
	private static CSCPUserList userList;
	private static FileACL acl;
	private static FileStateHolder fileState;
	private static Timer usersReloaderTimer;

	/**
	 * Runs on the daemon timer thread; an IOException is logged and the current user list stays in
	 * use.
	 */
	static class UsersReloaderTimerTask extends TimerTask {

		public void run() {
			try {
				reloadUsers();
			} catch (IOException e) {
				Msg.message(1, "Cannot read file with users and passwords: "+e);
				Msg.logStackTrace(e);
			}
		}
	}

	private static void loadPermissions() throws IOException {
		acl = new FileACL(ConfigFactory.getDefaultConfig().getProperty("cscp.security", "cscp.security"));
	}

	private static void loadUsers() throws IOException {
		String fileName = ConfigFactory.getDefaultConfig().getProperty("cscp.shadow", "cscp.users");
		// The new list is fully built before the field is replaced, so a failed read leaves the
		// previous list in place.
		userList = new CSCPUserList(fileName);
		if (fileState == null) {
			// загружаем файл в первый раз
			fileState = new FileStateHolder(fileName);
		} else {
			// обновление...
			fileState.checkFileChanged();
		}
	}

	public static synchronized void load() throws IOException {
		usersReloaderTimer = new Timer(true);
		loadUsers();
		loadPermissions();

		// The setting is in minutes with a default of 5, giving 300000 ms; the first reload comes
		// one period after load.
		long reloadPeriodMillis = 60000 * ConfigFactory.getDefaultConfig().getProperty("UsersReloadPeriod", 5);
		usersReloaderTimer.scheduleAtFixedRate(new UsersReloaderTimerTask(), reloadPeriodMillis, reloadPeriodMillis);
	}

	public static synchronized void reloadUsers() throws IOException {
		if (fileState.checkFileChanged()) {
			loadUsers();
		}
	}

	/**
	 * Synchronized with reloadUsers so a lookup never runs while the list is being swapped; an
	 * unknown user gives false.
	 */
	public static synchronized boolean logonUser(String userName, String password) {
		CSCPUser user = userList.getUser(userName);
		return user != null && user.validPassword(password);
	}

	/**
	 * A path with no ACL entry gets a default FilePermission instead of null.
	 */
	public static FilePermission getPermission(String userName, File path) {
		FilePermission perm = acl.getFilePermission(userName, path);
		if (perm != null) {
			return perm;
		} else {
			return new FilePermission();
		}
	}

	public static IUserLicense getLicense() throws Exception {
		Class licenseClass = Class.forName(LICENSE_CLASS);
		// The class needs an accessible no-argument constructor; a missing class throws to the
		// caller.
		return (IUserLicense) licenseClass.newInstance();
	}

	public static void checkLicense() throws Exception {
		checkLicense(getLicense());
	}

	private static void checkLicense(IUserLicense iLicense) throws Exception {
		String hash = (new FingerPrints(iLicense.getClass())).toHexString();
		String srcHash = iLicense.getLicenseIdentifier();
		if (!hash.equals(srcHash)) {
			throw new IllegalLicenseException("License is invalid!");
		} else if (iLicense.getExpireTime()!=-1) {
			if (new Date().after(new Date(iLicense.getExpireTime()))) {
				throw new IllegalLicenseException("License is expired!");
			}
		}
	}
}
