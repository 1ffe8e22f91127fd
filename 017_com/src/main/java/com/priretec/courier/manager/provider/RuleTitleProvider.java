/*
 * Loads rule titles through the factory. The full list comes back sorted by RuleTitle's natural
 * ordering. A lookup of a single title by id or by name wraps any SQLException in EUnknownRule,
 * keeping the original exception as the cause.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.rule.EUnknownRule;
import com.priretec.courier.rule.RuleTitle;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class RuleTitleProvider extends Provider {
    public RuleTitleProvider() {
    }

    @SuppressWarnings({"unchecked"})
    public List<RuleTitle> getRuleTitleList(DBMS dbms) throws EDBException {
        List<RuleTitle> result = getFactory().getDBMSObjectList(dbms, RuleTitle.class);
        // Sorts the list returned by the factory in place. That list must therefore be modifiable,
        // and RuleTitle must be Comparable.
        Collections.sort(result);
        return result;
    }
    
    public RuleTitle getRuleTitle(DBMS dbms, int id) throws EUnknownRule {
        try {
            return getFactory().getDBMSObject(dbms, RuleTitle.class, id);
        } catch (SQLException ex) {
            // The message includes the requested id, and ex is passed through as the cause.
            throw new EUnknownRule("Неверный ID операции ("+id+')', ex);
        }
    }
    
    public RuleTitle getRuleTitleByName(DBMS dbms, String name) throws EUnknownRule {
        try {
            return getFactory().getDBMSObject(dbms, RuleTitle.class, "ByName", new Object[]{name});
        } catch (SQLException ex) {
            throw new EUnknownRule("Неправильное название операции \""+name+'"', ex);
        }
    }
}
