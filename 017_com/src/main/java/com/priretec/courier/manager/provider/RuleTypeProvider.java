/*
 * Answers rule-related database questions for processing rules: whether a title, route, document
 * type or folder is referenced by any rule, which rules belong to a title or folder, and whether a
 * rule duplicates another. It also loads rules matching a filter, grouped by title. Each query
 * borrows the connection with lockConnection and returns it in a finally block, so a failing
 * statement never leaves the connection held. The five filter attributes shared through IRuleInfo
 * (document type, folder before/after, state before/after) are always bound as pairs of parameters
 * by putParametersCheck, which both isDuplicate and loadRule rely on for their parameter
 * positions.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.rule.IRuleInfo;
import com.priretec.courier.rule.RouteType;
import com.priretec.courier.rule.RuleTitle;
import com.priretec.courier.rule.RuleType;
import com.priretec.util.DBMS;
import com.priretec.util.DescriptorDB;
import com.priretec.util.EDBException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Провайдер для правил обработки документов
 *
 */
public class RuleTypeProvider extends Provider {
   /**
    * Проверить, используется ли заголовок в правилах
    */
   public boolean isUsageTitle(DBMS dbms, RuleTitle rule) throws SQLException {
      // Uses the named statement "RuleType.usageTitle"; the other three checks differ only in the
      // suffix passed.
      return usage(dbms, rule, "Title");
   }
   
   /**
    * Проверить, используется ли маршрут в правилах
    */
   public boolean isUsageRoute(DBMS dbms, RouteType route) throws SQLException {
      return usage(dbms, route, "Route");
   }
   
   /**
    * Проверить, используется ли тип документа в правилах
    */
   public boolean isUsageDocType(DBMS dbms, DocType type) throws SQLException {
      return usage(dbms, type, "DocType");
   }

   /**
    * Проверить, используется ли папка в правилах
    */
   public boolean isUsageFolder(DBMS dbms, Folder folder) throws SQLException {
      return usage(dbms, folder, "Folder");
   }

   /**
    * Returns false without touching the database when obj is null or its DBID is 0, so an object
    * that has no DBID is reported as unused. Otherwise the answer is whether the statement returns
    * at least one row; the row contents are never read.
    */
   private boolean usage(DBMS dbms, DescriptorDB obj, String queryPrefix) throws SQLException {
      boolean rc = false;
      if(obj != null && obj.getDBID() != 0) {
         dbms.lockConnection();
         try {
            // The statement name is built from the suffix, e.g. "Route" gives
            // "RuleType.usageRoute".
            PreparedStatement stmt = dbms.getStatement("RuleType.usage" + queryPrefix);
            try {
               stmt.setInt(1, obj.getDBID());
               ResultSet rs = stmt.executeQuery();
               try {
                  rc = rs.next();
               }
               finally {
                  rs.close();
               }
            } finally {
               stmt.close();
            }
         } finally {
            dbms.releaseConnection();
         }
      }
      return rc;
   }
   
   /**
    * Получить список правил для заголовка
    */
   public List<RuleType> getRuleListByRule(DBMS dbms, RuleTitle rule) throws EDBException {
      return getRuleList(dbms, rule, "ByTitle");
   }

   /**
    * Получить список правил для папки
    */
   public List<RuleType> getRuleListByFolder(DBMS dbms, Folder folder) throws EDBException {
      return getRuleList(dbms, folder, "ByFolder");
   }

   /**
    * A null owner yields an empty list without a query. Otherwise the factory runs the named
    * RuleType list query with the owner's DBID as its only parameter.
    */
   private List<RuleType> getRuleList(DBMS dbms, DescriptorDB owner, String sqlName) throws EDBException {
      return owner != null ? getFactory().getDBMSObjectList(dbms, RuleType.class, sqlName, new Object[]{new Integer(owner.getDBID())}) : new ArrayList<RuleType>(0);
   }

   /**
    * Получить правило обработки документов по ид
    */
   public RuleType getRule(DBMS dbms, int id) throws Exception {
      return getFactory().getDBMSObject(dbms, RuleType.class, id);
   }

   /**
    * Возвращает <code>true</code> если правило является дубликатом 
    */
   public boolean isDuplicate(DBMS dbms, RuleType rule) throws Exception {
      // Parameter layout: 1 is the rule's own DBID, 2 is the title, and 3 to 12 are the five
      // filter attributes, two positions each. The result is true as soon as the query returns any
      // row.
      boolean rc = false;
      dbms.lockConnection();
      try {
         PreparedStatement stmt = dbms.getStatement("RuleType.checkDuplicate");
         try {
            stmt.setInt(1, rule.getDBID());
            // Calls the String overload, so a null or empty title is bound as SQL NULL.
            putParameter(stmt, 2, rule.getTitle());
            putParametersCheck(rule, stmt, 3);
            ResultSet rs = stmt.executeQuery();
            try {
               rc = rs.next();
            } finally {
               rs.close();
            }
         } finally {
            stmt.close();
         }
      } finally {
         dbms.releaseConnection();
      }
      return rc;
   }
   
   /**
    * Binds the five attributes in a fixed order starting at index and returns the next free
    * position; because each attribute takes two slots, starting at 3 returns 13 and starting at 1
    * returns 11. The SQL using it must expect exactly this order and pairing.
    */
   protected int putParametersCheck(IRuleInfo ruleInfo, PreparedStatement stmt, int index) throws SQLException {
      int result = index;
      result = putParameterCheck(stmt, result, ruleInfo.getDocType());
      result = putParameterCheck(stmt, result, ruleInfo.getFolderBefore());
      result = putParameterCheck(stmt, result, ruleInfo.getFolderAfter());
      result = putParameterCheck(stmt, result, ruleInfo.getStateBefore());
      result = putParameterCheck(stmt, result, ruleInfo.getStateAfter());
      return result;
   }

   /**
    * A null object is bound as an INTEGER NULL instead of an ID.
    */
   private void putParameter(PreparedStatement stmt, int index, DescriptorDB dbObject) throws SQLException {
      if(dbObject != null) {
         stmt.setInt(index, dbObject.getDBID());
      } else {
         stmt.setNull(index, java.sql.Types.INTEGER);
      }
   }
   
   /**
    * Both null and an empty string are bound as CHAR NULL, so "" is never sent as a value.
    */
   protected void putParameter(PreparedStatement stmt, int index, String text) throws SQLException {
      if(text != null && text.length() > 0) {
         stmt.setString(index, text);
      } else {
         stmt.setNull(index, java.sql.Types.CHAR);
      }
   }
   
   /**
    * The same value goes into two consecutive positions, either the ID twice or NULL twice, and
    * the index advances by 2 either way, so later parameters keep the same positions whether or
    * not the attribute is set.
    */
   private int putParameterCheck(PreparedStatement stmt, int index, DescriptorDB dbObject) throws SQLException {
      int result = index;
      if(dbObject != null) {
         int id = dbObject.getDBID();
         stmt.setInt(result++, id);
         stmt.setInt(result++, id);
      } else {
         stmt.setNull(result++, java.sql.Types.INTEGER);
         stmt.setNull(result++, java.sql.Types.INTEGER);
      }
      return result;
   }

   /**
    * Загрузить правила
    */
   public Map<Integer, Collection<RuleType>> loadRule(DBMS dbms, IRuleInfo filter) throws SQLException {
      Map<Integer, Collection<RuleType>> result = new HashMap<Integer, Collection<RuleType>>();
      dbms.lockConnection();
      try {
         PreparedStatement stmt = dbms.getStatement("Rule.getListByFilter");
         try {
            // The filter fills positions 1 to 10, so index comes back as 11 and the current
            // session user is bound there.
            int index = putParametersCheck(filter, stmt, 1);
            putParameter(stmt, index, Session.getSession().getCurrentUser());
            ResultSet rs = stmt.executeQuery();
            try {
               while(rs.next()) {
                  // Column 1 is the grouping key of the result map and column 2 is the rule ID.
                  Integer title = new Integer(rs.getInt(1));
                  int ruleId = rs.getInt(2);
                  try {
                     // The rule comes from the session's rule manager, not from getRule here. Any
                     // exception while loading it skips that row, so the map holds only the rules
                     // that loaded.
                     RuleType rule = Session.getCommonManager().getRuleManager().getRule(ruleId);
                     Collection<RuleType> rules = result.get(title);
                     if(rules == null) {
                        // A HashSet per key means a rule returned twice for the same key is kept
                        // once, as judged by RuleType's equals and hashCode.
                        rules = new HashSet<RuleType>();
                        result.put(title, rules);
                     }
                     rules.add(rule);
                  } catch(Exception ignore) {}
               }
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

   /**
    * Copies only the five filter attributes and the description; the title and DBID of target are
    * left untouched.
    */
   public void copy(IRuleInfo target, IRuleInfo source) throws Exception {
      target.setFolderBefore(source.getFolderBefore());
      target.setFolderAfter(source.getFolderAfter());
      target.setDocType(source.getDocType());
      target.setStateBefore(source.getStateBefore());
      target.setStateAfter(source.getStateAfter());
      target.setDescription(source.getDescription());
   }
}
