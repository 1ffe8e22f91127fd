/*
 * Holds one OKVED classifier entry (code, name, owner code, type, leaf flag) read from qref_okved,
 * and implements the ExtData lookups over it. Static helpers check whether a code exists or fetch
 * one by code. search clones the current element as a filter, builds a WHERE clause from its
 * non-blank fields and an optional parent element, and keeps rows that pass the access pattern.
 * loadTree follows owner codes upward to collect the ancestors, and createSeachModel produces the
 * filter for rows owned by an element. Every database call locks the shared DBMS connection first
 * and releases it in finally.
 */
package com.priretec.courier.ext.okdp;

import com.priretec.courier.ext.tools.query.QueryBuilderFactory;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Объект - код ОКВЕД.
 */
public class OkvedElement extends ExtData implements Cloneable
{
	/**
	 * Тип кода - подраздел, раздел
	 */
	public static final int TYPE_PART	= 1;
	/**
	 * The five type codes are consecutive, which the range checks type >= TYPE_PART && type <=
	 * TYPE_FORM rely on.
	 */
	public static final int TYPE_SUBPART= 2;
	public static final int TYPE_GROUP	= 3;
	public static final int TYPE_CLASS	= 4;
	public static final int TYPE_FORM	= 5;
	/**
	 * Entries are indexed by type minus TYPE_PART, so their order must match the constants 1 to 5.
	 */
	private static final String[]	typeName = { "TYPE_PART", "TYPE_SUBPART", "TYPE_GROUP", "TYPE_CLASS", "TYPE_FORM" };
	
	/**
	 * Получить наименование типа данных 
	 */
	@Override
	public String getTypeName(int type)
	{
		// For example, type 3 gives index 2, "TYPE_GROUP"; any value outside 1..5, including 0,
		// gives null.
		return type >= TYPE_PART && type <= TYPE_FORM ? typeName[type - TYPE_PART] : null;
	}
	
	/**
	 * Получить тип данных по наименованию
	 */
	@Override
	public int getType(String type)
	{
		// The match ignores case, so "type_class" returns 4; a null or unknown name matches
		// nothing and yields 0, which is outside the valid type range.
		for ( int i = 0; i < typeName.length; i++ )
			if ( typeName[i].equalsIgnoreCase(type) )
				return TYPE_PART + i;
		return 0;
	}

	/**
	 * Проверить существование кода раздела или подраздела
	 * @param db Соединение с БД
	 * @param code код раздела или подраздела
	 * @return true, если код существует
	 */
	public static boolean isPresentCode(DBMS db, String code)
	{
		// code must not be null, since it is read before the try block. A one-character code is
		// compared exactly; a longer one uses LIKE with a leading single-character wildcard, so
		// "01" becomes "_01" and matches any three-character kod ending in 01.
		String sql = "select count(code) from Okved where " + (code.length() == 1 ? "kod=?" : "kod like ?");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean find = false;
		try
		{
			// The lock is taken before preparing, and finally releases it even when preparing or
			// executing fails.
			db.lockConnection();
			stmt = db.prepareStatement(sql);
			stmt.setString(1, code.length() == 1 ? code : "_" + code);
			rs = stmt.executeQuery();
			// count() yields one row, so find is true only when at least one row matches; any
			// exception leaves it false.
			find = rs.next() && rs.getInt(1) > 0;
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			// rs or stmt is still null if an earlier step failed; the exception from close is
			// swallowed so the connection release below still runs.
			try
			{
				rs.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
			}
			db.releaseConnection();
		}
		return find;
	}

	/**
	 * Создать код ОКВЕД по его коду
	 * @param db Соединение с БД
	 * @param code код искомого кода ОКВЕД
	 * @param pattern маска доступа
	 * @return найденный код или null в случае ошибки
	 */
	public static OkvedElement createByCode(DBMS db, String code, String pattern)
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		OkvedElement data = null;
		// A code containing a LIKE wildcard (_ or %) switches to the pattern fragment; otherwise
		// an exact match is used.
		String sql = code.indexOf('_') < 0 && code.indexOf('%') < 0 ? selCode : selCodeLike;
		sql = sqlColumn + " where " + sql + sqlOrder;
		try
		{
			db.lockConnection();
			stmt = db.prepareStatement(sql);
			stmt.setString(1, code);
			rs = stmt.executeQuery();
			// Only the first row in code order is used, so a code such as "01%" yields the lowest
			// matching code.
			if ( rs.next() )
				if ( (data = new OkvedElement(rs)) != null && pattern != null )
				{
					data.setPattern(pattern);
					if ( !data.isAvailableCode() )
						data = null;
				}
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			try
			{
				rs.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
			}
			db.releaseConnection();
		}
		return data;
	}

	/**
	 * Базовый SQL запрос
	 */
	private static String sqlColumn = "select code, name, owner, type, leaf from qref_okved";
	/**
	 * Сортировка для базового SQL запроса
	 */
	private static String sqlOrder = " order by code";

	/**
	 * Фрагмент SQL запроса - по владельцу
	 */
	private static String selOwner = "owner=?";
	/**
	 * Фрагмент SQL запроса - по коду с учетом шаблона
	 */
	private static String selCodeLike = "code like ?";
	/**
	 * Фрагмент SQL запроса - по коду
	 */
	private static String selCode = "code=?";

	public OkvedElement ()
	{
	}
	
	/**
	 * Column positions follow the order in sqlColumn; leaf becomes true when the fifth column is
	 * 0.
	 */
	public OkvedElement(ResultSet rs) throws SQLException
	{
		code = rs.getString(1);
		name = rs.getString(2);
		owner = rs.getString(3);
		type = rs.getInt(4);
		leaf = rs.getInt(5) == 0;
	}
	
	@Override
	public String toString()
	{
		return "code='" + code + "' owner='" + owner + "' type=" + type + " leaf=" + leaf; 
	}

	@Override
	protected ExtData createSeachModel()
	{
		// With likeCode off and owner set to this code, search turns the model into an owner=?
		// filter. TYPE_FORM and any unknown type return null.
		OkvedElement model = new OkvedElement();
		model.setLikeCode(false);
		model.setOwner(code);
		model.setCode(code);
		model.setPattern(getPattern());
		switch ( model.type = type )
		{
			case TYPE_PART:
			case TYPE_SUBPART:
			case TYPE_GROUP:
			case TYPE_CLASS:
				break;
			default :
				model = null;
		}
		return model;
	}

	/**
	 * Выполнить поиск в БД
	 * @param db Соединение с БД 
	 * @param parentModel модель заполнения - родительский код ОКВЕД
	 * @return список найденных кодов ОКВЕД
	 */
	@Override
	public List<ExtData> search(DBMS db, ExtData parentModel)
	{
		OkvedElement model;
		try
		{
			// Working on a clone keeps the blank-to-null changes below from touching this element.
			model = (OkvedElement) this.clone();
		}
		catch ( CloneNotSupportedException excClone )
		{
			return null;
		}
		// Empty strings count as absent, so a cleared field adds no condition.
		if ( model.code != null && model.code.length() == 0 )
			model.code = null;
		if ( model.name != null && model.name.length() == 0 )
			model.name = null;
		if ( model.owner != null && model.owner.length() == 0 )
			model.owner = null;
		List<ExtData> list = new ArrayList<ExtData>();
		StringBuffer sql = new StringBuffer(sqlColumn);
		// likeCode picks how the fields are used: off makes owner an exact owner filter, on makes
		// code a LIKE pattern.
		boolean isOwner = model.owner != null && !model.isLikeCode();
		boolean isCode = model.code != null && model.isLikeCode();
		boolean isName = model.name != null;
		OkvedElement parent = null;
		boolean isCodeParent = false, isOwnerParent = false;
		try
		{
			if ( parentModel != null )
				parent = (OkvedElement) ((OkvedElement)parentModel).clone();
		}
		catch ( CloneNotSupportedException excClone )
		{
		}
		if ( parent != null )
			if ( parent.type >= TYPE_PART && parent.type <= TYPE_FORM )
			{
				isOwnerParent = parent.code != null && !parent.isLikeCode();
				// A parent already in like mode contributes its code unchanged as a LIKE pattern.
				isCodeParent = parent.code != null && parent.isLikeCode();
				// An exact parent code becomes a prefix pattern sized by the parent's type: code
				// "0123456789" of TYPE_GROUP gives "012345%". The code must be at least as long as
				// the prefix, or substring throws StringIndexOutOfBoundsException.
				if ( isOwnerParent )
				{
					isOwnerParent = false;
					isCodeParent = true;
					switch ( parentModel.type )
					{
						case TYPE_PART:
							parent.code = parent.code.substring(0, 2) + "%";
							break;
						case TYPE_SUBPART:
							parent.code = parent.code.substring(0, 4) + "%";
							break;
						case TYPE_GROUP:
							parent.code = parent.code.substring(0, 6) + "%";
							break;
						case TYPE_CLASS:
							parent.code = parent.code.substring(0, 8) + "%";
							break;
						default :
							isCodeParent = false;
					}
				}
			}
		// Conditions are appended in a fixed order (owner, code, name, parent code) and joined by
		// and; the binding below follows the same order.
		StringBuffer where = new StringBuffer();
		if ( isOwner )
		{
			where.append(selOwner);
			logger.finest("SQL query add owner code " + model.code);
		}
		if ( isCode )
		{
			if ( where.length() > 0 )
				where.append(" and ");
			where.append(selCodeLike);
			logger.finest("SQL query add code " + model.code);
		}
		if ( isName )
		{
			if ( where.length() > 0 )
				where.append(" and ");
			// The name condition comes from the query builder rather than a fixed fragment;
			// exactly one value is bound for it.
			String selName = new QueryBuilderFactory().getQueryBuilder().getConditionLike("name");
			where.append(selName);
			logger.finest("SQL query add name " + model.name);
		}
		if ( isCodeParent )
		{
			if ( where.length() > 0 )
				where.append(" and ");
			where.append(selCodeLike);
			logger.finest("SQL query add parent code " + parent.code);
		}
		// With no conditions, every row is returned in code order.
		if ( where.length() > 0 )
			sql.append(" where ").append(where);
		sql.append(sqlOrder);
		logger.finest("SQL query - " + sql);
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			db.lockConnection();
			stmt = db.prepareStatement(sql.toString());
			// i advances only for active conditions, so each value lands on the placeholder its
			// fragment added.
			int i = 0;
			if ( isOwner )
				stmt.setString(++i, model.owner);
			if ( isCode )
				stmt.setString(++i, model.code);
			if ( isName )
				stmt.setString(++i, model.name);
			if ( isCodeParent )
				stmt.setString(++i, parent.code);
			rs = stmt.executeQuery();
			while ( rs.next() )
			{
				OkvedElement element = new OkvedElement(rs);
				// A row whose code equals the owner filter is skipped, so an owner is never listed
				// among its own rows.
				if ( element.code.equals(model.owner) )
					continue;
				element.setPattern(model.getPattern());
				if ( element.isAvailableCode() )
					list.add(element);
			}
		}
		catch (SQLException exc)
		{
			// A database error returns null, while a query with no rows returns an empty list.
			exc.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				rs.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
			}
			db.releaseConnection();
		}
		return list;
	}

	/**
	 * Загрузить цепочку объектов в виде дерева
	 * @param db Соединение с БД
	 * @return список из цепочки объектов
	 */
	@Override
	public List<ExtData> loadTree(DBMS db)
	{
		// Walks up from this element's owner with one exact lookup per level, reusing a single
		// prepared statement.
		String sql = sqlColumn + " where code=?" + sqlOrder;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ExtData> load = new ArrayList<ExtData>();
		String ownerCode = owner;
		try
		{
			db.lockConnection();
			stmt = db.prepareStatement(sql);
			while ( !isEmpty(ownerCode) )
			{
				stmt.setString(1, ownerCode);
				rs = stmt.executeQuery();
				if ( rs.next() )
				{
					OkvedElement element = new OkvedElement(rs);
					// Inserting at index 0 puts the topmost ancestor first and the direct owner
					// last; this element itself is not added.
					load.add(0, element);
					ownerCode = element.getOwner();
				}
				else
					ownerCode = null;
				// Each result set is closed before the next executeQuery on the same statement.
				rs.close();
			}
		}
		catch (Exception exc)
		{
			// On error, the ancestors found so far are still returned.
			exc.printStackTrace();
		}
		finally
		{
			try
			{
				rs.close();
			}
			catch (Exception e)
			{
			}
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
			}
			db.releaseConnection();
		}
		return load;
	}

	/**
	 * Проверка строки на пустоту
	 */
	private boolean isEmpty(String text)
	{
		// Whitespace-only text also counts as empty, which ends the owner walk.
		return text == null || text.trim().length() == 0;
	}

	/**
	 * Сравнение объектов по составу данных и типу
	 * @param o сравниваемый объект
	 * @return true, если совпадает состав и содержимое данных и тип
	 */
	@Override
	public boolean equals(Object o)
	{
		return super.equals(o);
	}

}
