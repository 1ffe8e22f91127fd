package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.UserGroup;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;
import com.priretec.util.db.IResultSetIterator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Провайдер для группы пользователей.
 */
public class UserGroupProvider extends Provider {

    /**
     * Получить список групп пользователей.
     * @param dbms Коннектор к БД.
     * @return Список групп.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public List<UserGroup> getUserGroupList(DBMS dbms) throws EDBException {
        return getFactory().getDBMSObjectList( dbms, UserGroup.class );
    }

    /**
     * Получить группу пользователей по идентификатору.
     * @param dbms Коннектор к БД.
     * @param id Идентификатор группы.
     * @return Группа пользователей.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public UserGroup getUserGroup(DBMS dbms, int id) throws SQLException {
        return getFactory().getDBMSObject( dbms, UserGroup.class, id);
    }

    /**
     * Получить группу пользователей по имени.
     * @param dbms Коннектор к БД.
     * @param name Имя группы.
     * @return Группа пользователей.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public UserGroup getUserGroupByName(DBMS dbms, String name) throws SQLException {
        return getFactory().getDBMSObject( dbms, UserGroup.class, "ByName", new Object[] {name} );
    }

    /**
     * This matches getUserGroupByName but uses the "ByNameWithDeleted" query.
     */
    public UserGroup getUserGroupByNameWithDeleted(DBMS dbms, String name) throws SQLException {
       return getFactory().getDBMSObject( dbms, UserGroup.class, "ByNameWithDeleted", new Object[] {name} );
    }

    /**
     * Получить количество пользователей, входящих в группу.
     * @param dbms Коннектор к БД.
     * @param group Группа пользователей.
     * @return Количество пользователей.
     * @throws SQLException Если возникла ошибка при работе с БД.
     */
    public int getNumOfUserBelong(DBMS dbms, UserGroup group) throws SQLException { 
        // The count stays 0 if the query returns no row.
        int result = 0;
        try {
            ResultSetIterator resultSetIterator = new ResultSetIterator(group);
            dbms.executeQueryStatement("UserGroup.getNumOfUserBelong", resultSetIterator);
            result = resultSetIterator.result;
        } catch (Exception e) {
            throw new SQLException(e);
        }
        return result;  
    }
    
    /**
     * This is an inner class, so each instance holds its provider. The group goes in through the
     * constructor, and the count comes back in the result field.
     */
    class ResultSetIterator implements IResultSetIterator {
        final UserGroup group;
        int result;
        
        public ResultSetIterator(UserGroup group) {
            super();
            this.group = group;
        }

        public void processResultSet(ResultSet rs) throws Exception {
            // Only the first column of the first row is read; any further rows are ignored.
            if(rs.next()) {
                result = rs.getInt(1);
            }
        }

        public void setArguments(PreparedStatement stmt) throws SQLException {
            // The query's single parameter is the group's database id.
            stmt.setInt(1, group.getDBID());
        }
        
    }
}
