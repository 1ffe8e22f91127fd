/*
 * Represents a program user that is stored through DBMSObject, and covers login checks against a
 * salted password hash, password changes, and per-user work-time and notification settings kept in
 * config files. registerUser looks the login up, compares hashes, rejects locked users, stores the
 * user in the shared static currentUser and only then checks password expiry. The work timetable
 * and notifier are transient caches, rebuilt whenever their config file's modification time
 * differs from the time recorded at load or save. save writes the database row first, then the
 * password log, then both config files. Config file paths pass through keywordResolver, so
 * "UserLoginName" in a path becomes this user's login.
 */
package com.priretec.courier.doc;

import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.security.UserPassword;
import com.priretec.ui.timetable.TimeTable;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.ISystemNamed;
import com.priretec.util.KeywordSubst;
import com.priretec.util.Msg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import ru.priretec.notify.Notifier;

public class User extends DBMSObject implements Comparable, ISystemNamed {
	/**
	 * Shared across the process and set only by a successful registerUser; stays null until then.
	 */
	private static User currentUser;
	private String loginName = "";
	private UserGroup group;
	private String name;
	private boolean admin;
	private boolean locked;
	private String markant;
	private String password;
	private int passwordLength;
	private int dayLimit;
	private Date expirePasswordDay;
	private transient PasswordChangeLog passwordLog;
	private CryptoKey preferredCryptoKey;
	/**
	 * Expands keywords in the config file paths using the inner KeywordsMap, so paths can depend
	 * on this user's login name.
	 */
	private transient KeywordSubst keywordResolver =
		new KeywordSubst(new KeywordsMap());
	private transient TimeTable workTimeTable;
	/**
	 * Modification time of the work-time file when workTimeTable was last loaded or saved; a
	 * mismatch forces a reload.
	 */
	private transient long workTimeConfigTime;
	private transient Notifier notifier;
	/**
	 * Same role as workTimeConfigTime, for the notify config file and the notifier cache.
	 */
	private transient long notifyConfigTime;

	static {
		registerQueryPrefix(User.class, "User", true);
	}

	public static User getCurrentUser() {
		return currentUser;
	}

	/**
	 * Returns false for an unknown login, a wrong password or a locked account. An expired
	 * password throws EPasswordDateExpire after currentUser is already set, so the caller sees the
	 * user as current even on that exception.
	 */
	public static boolean registerUser(String login, char[] passw)
		throws Exception {
		try {
			User user =
				(User) getDBMSObject(User.class, "ByLoginName",
					new Object[] { login });
			String markant = user.markant;
			// A null salt is hashed as an empty string, so users stored without a salt can still
			// log in.
			if (markant == null) {
				markant = "";
			}
			String passwHash = user.password;
			if (!passwHash.equals(UserPassword.hashPassword(
				login, markant, passw))) {
				return false;
			}
			if (user.isLocked()) {
				return false;
			}
			currentUser = user;
			user.checkForPasswordExpire();

			return true;
		} catch (EDBObjectNotFound ex) {
			return false;
		}
	}

	public static Vector getUserList() throws EDBException {
		return getDBMSObjectList(User.class);
	}

	public static Vector getUserListWithDeleted() throws EDBException {
		return getDBMSObjectList(User.class, "WithDeleted", null);
	}

	public static User getUser(int id) throws SQLException {
		return (User) getDBMSObject(User.class, id);
	}

	public static User getUserBySystemName(String sname) throws SQLException {
		return (User) getDBMSObject(User.class, "ByLoginName",
			new Object[] { sname });
	}

	/**
	 * Also searches deleted users, so a login name that is still held by a deleted record counts
	 * as taken.
	 */
	public static boolean isLoginNameExists(String sname) throws SQLException {
		try {
			getDBMSObject(User.class, "ByLoginNameWithDeleted",
				new Object[] { sname });
			return true;
		} catch (EDBObjectNotFound ex) {
			return false;
		}
	}

	public String toString() {
		return getName();
	}

	/**
	 * Ordering uses the display name, so two users with the same name compare as equal.
	 */
	public int compareTo(Object o) {
		return (toString().compareTo(o.toString()));
	}

	public String getSystemName() {
		return loginName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String _loginName) {
		loginName = _loginName;
	}

	public UserGroup getUserGroup() {
		return (group);
	}

	public void setUserGroup(UserGroup ug) {
		group = ug;
	}

	public String getName() {
		return (name != null ? name : "Новый пользователь");
	}

	public void setName(String s) {
		name = s;
	}

	public boolean isAdmin() {
		return (admin);
	}

	public void setAdmin(boolean a) {
		admin = a;
	}

	public boolean isLocked() {
		return locked;
	}

	public String getMarkant() {
		return markant;
	}

	public void setMarkant(String markant) {
		this.markant = markant;
	}

	public String getPasswordHash() {
		return password;
	}

	public void setPasswordHash(String passwordHash) {
		password = passwordHash;
	}

	public void setLocked(boolean _locked) {
		locked = _locked;
	}

	public int getPasswordLength() {
		return passwordLength;
	}

	public void setPasswordLength(int _passwordLength) {
		passwordLength = _passwordLength;
	}

	public int getDayLimit() {
		return dayLimit;
	}

	public void setDayLimit(int _dayLimit) {
		dayLimit = _dayLimit;
	}

	public Date getExpirePasswordDay() {
		return expirePasswordDay;
	}

	public void setExpirePasswordDay(Date _expirePasswordDay) {
		expirePasswordDay = _expirePasswordDay;
	}

	/**
	 * A null date means the password never expires. The check throws only when the current time is
	 * strictly after the stored date.
	 */
	private void checkForPasswordExpire() throws EPasswordDateExpire {
		if (expirePasswordDay == null) {
			return;
		}

		if (new Date().after(expirePasswordDay)) {
			throw new EPasswordDateExpire();
		}
	}

	public void setNewPassword(char[] passw, String _markant)
		throws Exception {
		// && binds tighter than ||. With dayLimit 0 and no expiry date the history check is
		// skipped, and any password is accepted. Otherwise the new password must pass
		// isPasswordUnique, or ENotUniquePassword is thrown.
		if (dayLimit == 0 && expirePasswordDay == null
			|| isPasswordUnique(passw)) {
			markant = _markant;
			password = UserPassword.hashPassword(loginName, markant, passw);
		} else {
			throw new ENotUniquePassword();
		}
	}

	public void setNewPassword(char[] passw) throws Exception {
		setNewPassword(passw, UserPassword.getMarkant());
	}

	/**
	 * Stores the hash of an empty char array under the given salt.
	 */
	public void setBlankPassword(String _markant) throws Exception {
		markant = _markant;
		password = UserPassword.hashPassword(loginName, markant,
			"".toCharArray());
	}

	/**
	 * Holds the connection lock for the whole query. The nested finally blocks close the result
	 * set, recycle the statement, then release the lock, even on error. Returns 0 when the query
	 * yields no row.
	 */
	public int getNumOfOwnedDocs() throws SQLException {
		db.lockConnection();
		try {
			PreparedStatement stmt =
				db.getStatement("User.getNumOfOwnedDocs");
			try {
				stmt.setInt(1, dbID);
				ResultSet rs = stmt.executeQuery();
				try {
					if (!rs.next()) {
						return 0;
					}
					return rs.getInt(1);
				} finally {
					rs.close();
				}
			} finally {
				db.recycle(stmt);
			}
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Users equal to this one are skipped. Returns true when no other user is both admin and
	 * unlocked, including when this user is not an admin at all.
	 */
	public boolean isLastAdmin() throws Exception {
		Vector ulist = getUserList();
		for (Enumeration e = ulist.elements(); e.hasMoreElements();) {
			User u = (User) e.nextElement();
			if (u.equals(this)) {
				continue;
			} else if (u.isAdmin() && !u.isLocked()) {
				return false;
			}
		}
		return true;
	}

	public boolean isPasswordUnique(char[] passw) throws Exception {
		boolean result = true;
		// An unsaved user (dbID 0) has no history, so any password counts as unique.
		if (getDBID() != 0) {
			if (passwordLog == null) {
				passwordLog = new PasswordChangeLog(db, this);
			}

			// Puts the current salt and hash into the log before the check, so reusing the current
			// password also fails. The lazily created log is persisted by save.
			passwordLog.putInList(markant, password);
			result = passwordLog.isPasswordUnique(loginName, passw);
		}
		return result;
	}

	private File getWorkTimeConfigFile() {
		String workTimeConfig =
			ConfigProp.getDefaultConfig()
				.getProperty("WorkTimeConfig", "config/worktime.cfg");
		return new File(keywordResolver.resolve(workTimeConfig));
	}

	public TimeTable getWorkTimeTable() {
		File timeTableCfgFile = getWorkTimeConfigFile();
		if (workTimeTable == null
			|| workTimeConfigTime != timeTableCfgFile.lastModified()) {
			ConfigProp prop = ConfigProp.getDefaultConfig();
			int timeResolution = prop.getProperty("WorkTimeResolution", 30);
			try {
				// Builds a throwaway table only to test the resolution. On
				// IllegalArgumentException it alerts and falls back to 30.
				new TimeTable(timeResolution);
			} catch (IllegalArgumentException ex) {
				Msg.message(Msg.ALERT, "Неверное значение в WorkTimeResolution ("
					+ timeResolution
					+ ")");
				timeResolution = 30;
			}
			try {
				ConfigProp timeTableCfg =
					new ConfigProp(timeTableCfgFile);
				String state = timeTableCfg.getProperty("TimeTable");
				workTimeTable =
					new TimeTable(timeResolution, state);
				workTimeConfigTime = timeTableCfgFile.lastModified();
			} catch (FileNotFoundException ignore) {
			} catch (IOException ex) {
				Msg.message(Msg.ALERT, "Ошибка чтения конфигурации рабочего времени из "
					+ timeTableCfgFile);
				Msg.logStackTrace(ex);
			}
			if (workTimeTable == null) {
				// If the file is missing, lastModified gives 0, which equals the initial
				// workTimeConfigTime of 0, so this default stays cached until the file appears.
				workTimeTable = new TimeTable(timeResolution);
			}
		}
		// Returns a copy, so callers cannot change the cached table. Use setWorkTimeTable plus
		// save instead.
		return (new TimeTable(workTimeTable));
	}

	public void setWorkTimeTable(TimeTable _workTimeTable) {
		// Keeps its own copy. The table reaches the config file only on save.
		workTimeTable = new TimeTable(_workTimeTable);
	}

	public boolean isWorkingTime() {
		return getWorkTimeTable().isCurrentTimeSelected();
	}

	private File getNotifyConfigFile() {
		String notifyConfig =
			ConfigProp.getDefaultConfig()
				.getProperty("NotifyConfig", "Config/notify.cfg");
		return new File(keywordResolver.resolve(notifyConfig));
	}

	public Notifier getNotifier() {
		File notifyCfgFile = getNotifyConfigFile();
		// Same reload-on-change rule as the work timetable, but the cached notifier itself is
		// returned, not a copy.
		if (notifier == null
			|| notifyConfigTime != notifyCfgFile.lastModified()) {
			try {
				notifier = new Notifier(new ConfigProp(notifyCfgFile));
				notifyConfigTime = notifyCfgFile.lastModified();
			} catch (FileNotFoundException ignore) {
			} catch (IOException ex) {
				Msg.message(Msg.ALERT, "Ошибка чтения конфигурации оповещения из "
					+ notifyCfgFile);
				Msg.logStackTrace(ex);
			}
			if (notifier == null) {
				notifier = new Notifier();
			}
		}
		return notifier;
	}

	public void setNotifier(Notifier _notifier) {
		notifier = _notifier;
	}

	public void sendNotifyMessage(String message) throws Exception {
		getNotifier().sendNotifyMessage(message);
	}

	public CryptoKey getPreferredCryptoKey() {
		return preferredCryptoKey;
	}

	public void setPreferredCryptoKey(CryptoKey key) {
		preferredCryptoKey = key;
	}

	/**
	 * If super.save throws, nothing else is written. Config write failures after that are only
	 * alerted and logged, not rethrown.
	 */
	public void save() throws SQLException {
		super.save();
		if (passwordLog != null) {
			passwordLog.save();
		}
		if (workTimeTable != null) {
			File timeTableCfgFile = getWorkTimeConfigFile();
			ConfigProp timeTableCfg = new ConfigProp();
			timeTableCfg.setProperty("TimeTable", workTimeTable.toString());
			try {
				timeTableCfg.save(timeTableCfgFile.getPath(),
					"Work TimeTable");
				// Records the new file time, so the next getWorkTimeTable does not reload what was
				// just written.
				workTimeConfigTime = timeTableCfgFile.lastModified();
			} catch (IOException ex) {
				Msg.message(Msg.ALERT, "Ошибка сохранения конфигурации рабочего времени в "
					+ timeTableCfgFile);
				Msg.logStackTrace(ex);
			}
		}
		if (notifier != null) {
			File notifyCfgFile = getNotifyConfigFile();
			ConfigProp notifyCfg = new ConfigProp();
			// The notifier writes its settings into the empty property set that is then saved to
			// the file.
			notifier.save(notifyCfg);
			try {
				notifyCfg.save(notifyCfgFile.getPath(),
					"Notify configuration");
				notifyConfigTime = notifyCfgFile.lastModified();
			} catch (IOException ex) {
				Msg.message(Msg.ALERT, "Ошибка сохранения конфигурации оповещения в "
					+ notifyCfgFile);
				Msg.logStackTrace(ex);
			}
		}
	}

	// ----- class KeywordsMap -----
	class KeywordsMap extends HashMap {
		/**
		 * Only "UserLoginName" is computed, live from the enclosing user. Other keys use the map's
		 * own entries.
		 */
		public Object get(Object key) {
			if ("UserLoginName".equals(key)) {
				return getLoginName();
			} else {
				return super.get(key);
			}
		}
	}
}
