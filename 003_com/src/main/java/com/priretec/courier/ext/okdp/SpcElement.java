/*
 * Holds one specification unit read from QREF_SPECIFICATION_TM (code, name, owner code, type, leaf
 * flag, plus the rsvdp2 column as info) and implements the ExtData lookups over it. Static helpers
 * check for a code or load one by code. search clones the current element as a filter, joins
 * conditions from its non-blank fields and an optional parent into a WHERE clause, and keeps rows
 * allowed by the access pattern. loadTree climbs the owner chain, and createSeachModel builds the
 * filter for rows owned by an element. Each database call holds the shared DBMS connection lock
 * until its finally block releases it.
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
 * Объект - единица спецификации.
 */
public class SpcElement extends ExtData implements Cloneable
{
	/**
	 * Тип кода - подраздел, раздел
	 */
	public static final int TYPE_PART	= 1;
	/**
	 * The type codes run from 1 to 5 without gaps, which the range checks below depend on.
	 */
	public static final int TYPE_SUBPART= 2;
	public static final int TYPE_GROUP	= 3;
	public static final int TYPE_CLASS	= 4;
	public static final int TYPE_FORM	= 5;
	/**
	 * Entries are looked up by type minus TYPE_PART, so their order must follow the constants.
	 */
	private static final String[]	typeName = { "TYPE_PART", "TYPE_SUBPART", "TYPE_GROUP", "TYPE_CLASS", "TYPE_FORM" };
	
	/**
	 * Получить наименование типа данных 
	 */
	@Override
	public String getTypeName(int type)
	{
		// For example, type 5 gives index 4, "TYPE_FORM"; anything outside 1..5 gives null.
		return type >= TYPE_PART && type <= TYPE_FORM ? typeName[type - TYPE_PART] : null;
	}
	
	/**
	 * Получить тип данных по наименованию
	 */
	@Override
	public int getType(String type)
	{
		// The comparison ignores case; a null or unrecognised name returns 0, which no type
		// constant uses.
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
		// code is dereferenced before the try block, so null is not accepted. A single character
		// is matched exactly; longer codes get a "_" prefix for LIKE, so "7" is exact while "12"
		// becomes "_12", matching any three-character kod ending in 12.
		String sql = "select count(code) from SPECIFICATION_TM where " + (code.length() == 1 ? "kod=?" : "kod like ?");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean find = false;
		try
		{
			db.lockConnection();
			stmt = db.prepareStatement(sql);
			stmt.setString(1, code.length() == 1 ? code : "_" + code);
			rs = stmt.executeQuery();
			// count() returns one row, so find turns true only for a positive count; a failure
			// leaves it false.
			find = rs.next() && rs.getInt(1) > 0;
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			// Either object can be null after an early failure; the swallowed exception lets the
			// connection release still happen.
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
	 * Создать единицу спецификации по её коду
	 * @param db Соединение с БД
	 * @param code код искомой единицы спецификации
	 * @param pattern маска доступа
	 * @return найденная единица или null в случае ошибки
	 */
	public static SpcElement createByCode(DBMS db, String code, String pattern)
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		SpcElement data = null;
		// Wildcards _ or % in the code select the LIKE fragment; any other code uses an exact
		// match.
		String sql = code.indexOf('_') < 0 && code.indexOf('%') < 0 ? selCode : selCodeLike;
		sql = sqlColumn + " where " + sql + sqlOrder;
		try
		{
			db.lockConnection();
			stmt = db.prepareStatement(sql);
			stmt.setString(1, code);
			rs = stmt.executeQuery();
			// Only the lowest matching code is read, because the query is ordered by code.
			if ( rs.next() )
				if ( (data = new SpcElement(rs)) != null && pattern != null )
				{
					data.setPattern(pattern);
					if ( !data.isAvailableCode() )
						data = null;
				}
		}
		catch (Exception exc)
		{
			// Failures are printed, and the method returns whatever data held, normally null.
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
	private static String sqlColumn = "select code, name, owner, type, leaf, rsvdp2 from QREF_SPECIFICATION_TM";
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

	public SpcElement ()
	{
	}
	
	/**
	 * Columns are read by position in the order sqlColumn lists them. leaf is true when the fifth
	 * column is 0, and info comes from rsvdp2.
	 */
	public SpcElement(ResultSet rs) throws SQLException
	{
		code = rs.getString(1);
		name = rs.getString(2);
		owner = rs.getString(3);
		type = rs.getInt(4);
		leaf = rs.getInt(5) == 0;
		info = rs.getString(6);
	}
	
	@Override
	public String toString()
	{
		return "code='" + code + "' owner='" + owner + "' type=" + type + " leaf=" + leaf; 
	}

	@Override
	protected ExtData createSeachModel()
	{
		// Turning likeCode off and setting owner to this code makes search filter on owner=?.
		// Types other than the first four yield null.
		SpcElement model = new SpcElement();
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
	 * @param parentModel модель заполнения - родительская единица спецификации
	 * @return список найденных единиц спецификации
	 */
	@Override
	public List<ExtData> search(DBMS db, ExtData parentModel)
	{
		SpcElement model;
		try
		{
			// A clone is used so clearing blank fields below does not alter this element.
			model = (SpcElement) this.clone();
		}
		catch ( CloneNotSupportedException excClone )
		{
			return null;
		}
		// Blank fields become null and add no condition. info is cleared too, but this method adds
		// no condition on it.
		if ( model.code != null && model.code.length() == 0 )
			model.code = null;
		if ( model.name != null && model.name.length() == 0 )
			model.name = null;
		if ( model.info != null && model.info.length() == 0 )
			model.info = null;
		if ( model.owner != null && model.owner.length() == 0 )
			model.owner = null;
		List<ExtData> list = new ArrayList<ExtData>();
		StringBuffer sql = new StringBuffer(sqlColumn);
		// With likeCode off, owner is an exact filter; with it on, code is used as a LIKE pattern.
		boolean isOwner = model.owner != null && !model.isLikeCode();
		boolean isCode = model.code != null && model.isLikeCode();
		boolean isName = model.name != null;
		SpcElement parent = null;
		boolean isCodeParent = false, isOwnerParent = false;
		try
		{
			if ( parentModel != null )
				parent = (SpcElement) ((SpcElement)parentModel).clone();
		}
		catch ( CloneNotSupportedException excClone )
		{
		}
		if ( parent != null )
			if ( parent.type >= TYPE_PART && parent.type <= TYPE_FORM )
			{
				isOwnerParent = parent.code != null && !parent.isLikeCode();
				// A parent in like mode passes its code through unchanged as a LIKE pattern.
				isCodeParent = parent.code != null && parent.isLikeCode();
				// An exact parent code is cut to a type-dependent prefix and then "%" is added:
				// "0123456789" of TYPE_GROUP gives "01234%". Codes shorter than the prefix make
				// substring throw StringIndexOutOfBoundsException.
				if ( isOwnerParent )
				{
					isOwnerParent = false;
					isCodeParent = true;
					switch ( parentModel.type )
					{
						case TYPE_PART:
							parent.code = parent.code.substring(0, 1) + "%";
							break;
						case TYPE_SUBPART:
							parent.code = parent.code.substring(0, 3) + "%";
							break;
						case TYPE_GROUP:
							parent.code = parent.code.substring(0, 5) + "%";
							break;
						case TYPE_CLASS:
							parent.code = parent.code.substring(0, 7) + "%";
							break;
						default :
							isCodeParent = false;
					}
				}
			}
		// Fragments are appended as owner, code, name, parent code, separated by and; the
		// parameters must be bound in that same sequence.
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
			// The name condition is supplied by the query builder, and one value is bound for it.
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
		// Without conditions, the full table is returned in code order.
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
			// i increases only for active conditions, which keeps the placeholder numbers aligned
			// with the appended fragments.
			int i = 0;
			if ( isOwner )
				stmt.setString(++i, model.code);
			if ( isCode )
				stmt.setString(++i, model.code);
			if ( isName )
				stmt.setString(++i, model.name);
			if ( isCodeParent )
				stmt.setString(++i, parent.code);
			rs = stmt.executeQuery();
			while ( rs.next() )
			{
				SpcElement element = new SpcElement(rs);
				// Rows whose code equals the owner filter are skipped, so an owner does not appear
				// in its own listing.
				if ( element.code.equals(model.owner) )
					continue;
				// Each row takes the model's access pattern and is kept only if isAvailableCode
				// allows it.
				element.setPattern(model.getPattern());
				if ( element.isAvailableCode() )
					list.add(element);
			}
		}
		catch (SQLException exc)
		{
			// A database error returns null, which differs from the empty list returned when
			// nothing matches.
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
		// Each level of the owner chain is fetched by exact code, using the same prepared
		// statement each time.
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
					SpcElement element = new SpcElement(rs);
					// Adding at the front orders the list from the top ancestor down to the direct
					// owner; this element is excluded.
					load.add(0, element);
					ownerCode = element.getOwner();
				}
				else
					ownerCode = null;
				// The result set is closed on every pass before the statement is executed again.
				rs.close();
			}
		}
		catch (Exception exc)
		{
			// Ancestors collected before the error are still returned.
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
		// Strings made only of spaces count as empty and stop the climb.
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
