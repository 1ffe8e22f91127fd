/*
 * Reads and updates user records through the factory inherited from Provider, selecting queries by
 * tags such as ByLoginName or ByUserGroup. Most lookups pass straight to that factory, while the
 * password methods combine hashing with a PasswordChangeLog history: setNewPassword asks
 * isPasswordUnique before it overwrites the stored hash and markant. getNumOfOwnedDocs runs its
 * own prepared statement while it holds the DBMS connection lock.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.doc.ENotUniquePassword;
import com.priretec.courier.doc.PasswordChangeLog;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.doc.security.UserPassword;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserProvider extends Provider {

    public List<User> getUserList(DBMS dbms) throws EDBException {
        return getFactory().getDBMSObjectList(dbms, User.class);
    }

    public List<User> getUserListWithDeleted (DBMS dbms) throws EDBException {
        return getFactory().getDBMSObjectList(dbms, User.class, "WithDeleted");
    }

    public User getUser (DBMS dbms, int id) throws SQLException {
        return getFactory().getDBMSObject(dbms, User.class, id);
    }

    public User getUserBySystemName (DBMS dbms, String login) throws SQLException {
        return getFactory().getDBMSObject(dbms, User.class, "ByLoginName", login);
    }

    /**
     * Any found row, deleted or not, counts as taken; only EDBObjectNotFound maps to false, while
     * other SQLExceptions still propagate to the caller.
     */
    public boolean isLoginNameExists (DBMS dbms, String login) throws SQLException {
        boolean result = false;
        try {
            getFactory().getDBMSObject(dbms, User.class, "ByLoginNameWithDeleted", login);
            result = true;
        } catch (EDBObjectNotFound ignore) {
        }
        return result;
    }

    /**
     * True when no other user returned by getUserList is an unlocked admin, so an empty list gives
     * true; the given user's own admin or lock state is never checked.
     */
    public boolean isLastAdmin (DBMS dbms, User user) throws Exception {
        List<User> ulist = getUserList(dbms);
        for (User u : ulist) {
            if (!u.equals(user) && u.isAdmin() && !u.isLocked()) {
                return false;
            }
        }
        return true;
    }

    public boolean isPasswordUnique(DBMS dbms, User user, char[] passw)  throws Exception
	{
		boolean result = true;
		// A user with DBID 0 has no stored history, so any password is accepted. For a stored user
		// the current markant and hash are added to the log first, so repeating the current
		// password also counts as not unique.
		if (user.getDBID() != 0) {
			PasswordChangeLog passwordLog = new PasswordChangeLog(dbms, user);			
			passwordLog.putInList(user.getMarkant(), user.getPasswordHash());	
			result = passwordLog.isPasswordUnique(user.getLoginName(), passw);
		}
		return result;
	}

    public List<User> getUserList(DBMS dbms, UserGroup userGroup) throws EDBException
    {
        return getFactory().getDBMSObjectList(dbms, User.class, "ByUserGroup", userGroup);
    }

    public int getNumOfOwnedDocs(DBMS dbms, User user) throws SQLException
    {
        int result = 0;
        // The lock is held while the statement is used; the nested finally blocks close the result
        // set, then the statement, and then release the lock, even when the query throws.
        dbms.lockConnection();
        try {
            PreparedStatement stmt = dbms.getStatement("User.getNumOfOwnedDocs");

            try {
                stmt.setInt(1, user.getDBID());
                ResultSet rs = stmt.executeQuery();

                try {
                    // A query that returns no row counts as zero owned documents.
                    result = rs.next() ? rs.getInt(1) : 0;
                } finally {
                    rs.close();
                }

            } finally {
                stmt.close();
            }

        } finally {
            dbms.releaseConnection();
        }

        return result;
    }

	public void setNewPassword(DBMS dbms, User user, char[] passw, String markant) throws Exception
	{
		// Reuse is only checked for users with a nonzero day limit or an expiry date; other users
		// may set any earlier password again.
		if (user.getDayLimit() != 0 || user.getExpirePasswordDay() != null) {
			boolean check = isPasswordUnique(dbms, user, passw);
			if (!check)
                throw new ENotUniquePassword();
		}
			
			// The old values must be read before the setters below overwrite them, because they
			// are what goes into the history.
			String oldMarkant = user.getMarkant();
			String oldPasswordHash = user.getPasswordHash();
			String passwordHash = UserPassword.hashPassword(user.getLoginName(), markant, passw);
			user.setPasswordHash(passwordHash);
			user.setMarkant(markant);
			
			// An unsaved user only gets the new hash and markant in memory; nothing is logged or
			// saved. The old password goes into the stored history, as User.save writes it.
			if (user.getDBID() != 0) {
				PasswordChangeLog passwordLog = new PasswordChangeLog(dbms, user);
				passwordLog.putInList(oldMarkant, oldPasswordHash); 

                // The user row is written before the history entry.
                getFactory().save(dbms, user);
                passwordLog.save();
			} 
	}
	
	/**
	 * Hashes with the markant returned by UserPassword.getMarkant.
	 */
	public void setNewPassword(DBMS dbms, User user, char[] passw)  throws Exception {
		setNewPassword(dbms, user, passw, UserPassword.getMarkant());
	}

	/**
	 * The key supplies both the query tag and the query argument, and the matches are copied into
	 * a new ArrayList that the caller may change.
	 */
	public  List<User> getUsersOwned(DBMS dbms, AbstractKey<?> key) throws EDBException
	{
		List<User> result = new ArrayList<User>();
		result.addAll(getFactory().getDBMSObjectList(dbms, User.class, key.getQueryTag(), key));
		return result;
	}
}
