/*
 * Wraps a RuleType and forwards every rule property to it. It adds the list of user groups that
 * own the rule. The groups are read from the database lazily on the first getAccess call, and save
 * writes the rule and its groups in one transaction. If the group read fails, the error is logged
 * and an empty list is used. A flag is also set that stops saveAccess from overwriting the stored
 * groups until a non-empty list is set. clone builds a new instance of the runtime class around a
 * cloned rule and a copied group list.
 */
package com.priretec.courier.admin.rule;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.rule.IRuleInfo;
import com.priretec.courier.rule.Route;
import com.priretec.courier.rule.RuleComparator;
import com.priretec.courier.rule.RuleTitle;
import com.priretec.courier.rule.RuleType;
import com.priretec.util.AccessManager;
import com.priretec.util.DBMS;
import com.priretec.util.ICreationAccess;
import com.priretec.util.Msg;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Администрирование правила маршрута.
 * Обобщенный бин
 *
 */ 
public class RuleAdmin implements IRuleInfo, ICreationAccess {
    /**
     * Every getter and setter reads or writes this object; clone replaces it in the copy.
     */
    protected RuleType rule;
    private RuleComparator comparator = new RuleComparator();
    /**
     * Null means the groups have not been read yet; getAccess fills it on first use.
     */
    private List<UserGroup> accessGroups;
    /**
     * Set only by a failed read in getAccess; setAccess clears it once it is given a non-empty
     * list.
     */
    private boolean accessLoadFailed;

    public RuleAdmin(RuleType rule) {
        this.rule = rule;
    }

    public RuleTitle getTitle() {
        return rule.getTitle();
    }

    public void setTitle(RuleTitle newTitle) {
        rule.setTitle(newTitle);
    }

    public Folder getFolderBefore() {
        return rule.getFolderBefore();
    }

    public void setFolderBefore(Folder newFolder) {
        rule.setFolderBefore(newFolder);
    }

    public Folder getFolderAfter() {
        return rule.getFolderAfter();
    }

    public void setFolderAfter(Folder newFolder) {
        rule.setFolderAfter(newFolder);
    }

    public DocType getDocType() {
        return rule.getDocType();
    }

    public void setDocType(DocType newDocType) {
        rule.setDocType(newDocType);
    }

    public DocState getStateBefore() {
        return rule.getStateBefore();
    }

    public void setStateBefore(DocState newState) {
        rule.setStateBefore(newState);
    }

    public DocState getStateAfter() {
        return rule.getStateAfter();
    }

    public void setStateAfter(DocState newState) {
        rule.setStateAfter(newState);
    }

    public String getDescription() {
        return rule.getDescription();
    }

    public void setDescription(String newDesc) {
        rule.setDescription(newDesc);
    }

    public List<Route> getRoutes() {
        return rule.getRoutes();
    }

    public void setRoutes(List<Route> list) {
        rule.setRoutes(list);
    }

    public String getName() {
        return rule.getName();
    }

	/**
     * Список групп, владеющих правилом 
	 * 
	 * @return список групп
	 */
	@SuppressWarnings("unchecked")
	public List<UserGroup> getAccess() {
		if (accessGroups == null) {
            // A rule with DBID 0 has no stored row, so it gets an empty list without a query.
            if (rule.getDBID() != 0) {
                try {
                    // The result is stored through setAccess inside loadAccess, so the return
                    // value is not needed here.
                    this.loadAccess();
                } catch (Exception e) {
                    Msg.logStackTrace(e);
                    this.accessGroups = new ArrayList(0);
                    this.accessLoadFailed = true;
                }
            } else
                this.accessGroups = new ArrayList(0);
        }

        return this.accessGroups;
	}

	public void setAccess(List<UserGroup> groups) {
		// groups must not be null, because isEmpty is called on it.
		this.accessGroups = groups;
		// After a failed load an unchanged (empty) list is not written back over the stored groups.
		this.accessLoadFailed &= groups.isEmpty();
	}
	
    /**
     * The groups are saved only after the rule save succeeds. The commit happens only if both
     * succeed, and closeTransaction runs on every path.
     */
    public void save() throws Exception {
        DBMS db = Session.getCoreManager().getDBMS();
        db.openTransaction();
        try {
            Session.getCommonManager().save(rule);
            this.saveAccess();
            db.commitTransaction();
        } finally {
            db.closeTransaction();
        }
    }

    public void delete() throws Exception {
        // Removes only the rule and runs outside any transaction opened here; saveAccess is not
        // called.
        Session.getCommonManager().delete(rule);
    }

    public String toString() {
        return rule.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        try {
            // The runtime class needs a public no-argument constructor. RuleByFolder and
            // RuleByType have one, but RuleAdmin does not, so cloning a plain RuleAdmin ends in
            // CloneNotSupportedException from the branch below. The RuleType made by that
            // constructor is replaced on the next line.
            RuleAdmin newInfo = (RuleAdmin) getClass().newInstance();
            newInfo.rule = (RuleType) rule.clone();
            // getAccess may trigger the database read on the original. The list is copied so that
            // later edits to one object's groups do not change the other's.
            newInfo.setAccess(new ArrayList<>(this.getAccess()));
            return newInfo;
        } catch (CloneNotSupportedException exc) {
            throw exc;
        } catch (Exception exc) {
            Msg.logStackTrace(exc);
            throw new CloneNotSupportedException(exc.toString());
        }
    }
    
    /**
	 * Проверка на пересечение правил 
	 * 
	 * @param otheRule второе правило
	 * @return true, если правила пересекаются 
	 */
	public boolean intersection(IRuleInfo otheRule) {
		return comparator.intersection(rule, otheRule);
	}
	

    boolean isDuplicate() throws Exception{
        return Session.getCommonManager().getRuleManager().isDuplicate(rule);
    }

    protected boolean isCloneWrapped() {
        return true;
    }

    @SuppressWarnings("deprecation")
	void saveAccess() throws SQLException {
        // Keeps a failed read from writing its empty placeholder list over the groups stored in
        // the database.
        if (accessLoadFailed)
            return;
        DBMS db = Session.getCoreManager().getDBMS();
        AccessManager.setAccess(db, "RuleType", rule, this.getAccess());
    }

    private List<UserGroup> loadAccess() throws Exception{
        DBMS db = Session.getCoreManager().getDBMS();
        List<UserGroup> list = new ArrayList<UserGroup>();
        // The read runs in its own transaction, which is closed even when a group lookup throws.
        db.openTransaction();
        try {
            PreparedStatement stmt = db.getStatement("RuleType.getAccesByRuleDoc");
            try {
                stmt.setInt(1, rule.getDBID());

                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        int groupId = rs.getInt(1);
                        UserGroup ug = Session.getCoreManager().getUserGroupManager().getUserGroup(groupId);
                        // A single group id that cannot be resolved aborts the whole read;
                        // getAccess then falls back to an empty list and sets the flag.
                        if (ug != null)
                            list.add(ug);
                        else throw new Exception("Не найдена группа " + groupId);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
            db.commitTransaction();
        } finally {
            db.closeTransaction();
        }
        // Storing the list here fills accessGroups, so getAccess does not query again.
        this.setAccess(list);
        return list;
    }}
