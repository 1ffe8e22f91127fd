/*
 * Models one row of the qref_kvd reference table (code, name, owner, level type, leaf flag) and
 * loads such rows through a DBMS connection. The static helpers check whether a code exists and
 * fetch one element by exact or LIKE code. search builds a WHERE clause from this element's
 * non-empty fields and an optional parent, binds the values in the same order, and keeps rows that
 * pass the pattern check. loadTree follows owner links upward with one query per level. Each
 * database call locks the connection first and releases it in finally.
 */
package com.priretec.courier.ext.okdp;

import com.priretec.courier.ext.tools.query.QueryBuilderFactory;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class KvdElement extends ExtData implements Cloneable {
	/**
	 * Levels are numbered 1..4 with no gaps, because getTypeName and getType turn a level into an
	 * array index as type - TYPE_PART.
	 */
	static public final int	TYPE_PART			= 1, TYPE_SUBPART	= 2, TYPE_GROUP		= 3,
							TYPE_CLASS			= 4;
	private static final String[] typeName		= { "TYPE_PART", "TYPE_SUBPART",
			"TYPE_GROUP", "TYPE_CLASS" };

	@Override
	public String getTypeName(int type) {
		// Gives null outside 1..4; for example TYPE_GROUP (3) reads typeName[2], which is
		// "TYPE_GROUP".
		return type < TYPE_PART || type > TYPE_CLASS ? null
				: typeName[type - TYPE_PART];
	}

	@Override
	public int getType(String type) {
		// Matches without regard to case and returns the position plus one, so "type_class" gives
		// 4; an unknown name or null gives 0.
		for (int i = 0; i < typeName.length; i++) {
			if (typeName[i].equalsIgnoreCase(type))
				return i + 1;
		}
		return 0;
	}
	
	/**
	 * Counts matching rows. A one-character code is compared exactly; a longer one gets "_" in
	 * front and is matched with LIKE, so "12" becomes "_12": any one character followed by 12.
	 * Returns false on an empty count and on any exception. code must not be null.
	 */
	public static boolean isPresentCode(DBMS db, String code) {
		String sql = "select count(code) from kvd where "+
				(code.length()==1? "kod=?" : "kod like ?");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean find = false;
		try {
			db.lockConnection();
			stmt = db.prepareStatement(sql);
			stmt.setString(1, code.length()==1 ? code : "_"+code);
			rs = stmt.executeQuery();
			find = rs.next() && rs.getInt(1) > 0;
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			// The close calls swallow every error, including the NullPointerException when an
			// earlier step threw before rs or stmt was assigned.
			try {
				rs.close();
			} catch (Exception exc) {
			}
			try {
				stmt.close();
			} catch (Exception exc) {
			}
			db.releaseConnection();
		}
		return find;
	}

	/**
	 * Uses code=? unless the code holds a '_' or '%' wildcard, then code like ?, and takes the
	 * first row in code order. When pattern is non-null the row must also pass isAvailableCode.
	 * Returns null when there is no row, the check fails, or an error occurs.
	 */
	public static KvdElement createByCode(DBMS db, String code, String pattern) {
		String sql;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		KvdElement data = null;
		if( code.indexOf('_')<0 && code.indexOf('%')<0 )
			sql = selCode;
		else
			sql = selCodeLike;
		// For example "A%" gives "select ... from qref_kvd where code like ? order by code".
		sql = sqlColumn + " where " + sql + sqlOrder;
		try {
			db.lockConnection();
			stmt = db.prepareStatement(sql);
			stmt.setString(1, code);
			rs = stmt.executeQuery();
			if( rs.next() ) {
				data = new KvdElement(rs);
				if( pattern!=null ) {
					data.setPattern(pattern);
					if( !data.isAvailableCode() )
						data = null;
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (Exception exc) {
			}
			try {
				stmt.close();
			} catch (Exception exc) {
			}
			db.releaseConnection();
		}
		return data;
	}

	/**
	 * The constructor reads these columns by position, so their order here must not change.
	 */
	private static String	sqlColumn	= "select code, name, owner, type, leaf from qref_kvd";
	private static String	sqlOrder	= " order by code";
	private static String	selOwner	= "owner=?";
	private static String	selCodeLike	= "code like ?";
	private static String	selCode		= "code=?";

	public KvdElement() {
	}

	public KvdElement(ResultSet rs) throws SQLException {
		code = rs.getString(1);
		name = rs.getString(2);
		owner = rs.getString(3);
		type = rs.getInt(4);
		// leaf is true when the fifth column is 0.
		leaf = rs.getInt(5) == 0;
	}

	public String toString() {
		return "code='" + code + "' owner='" + owner + "' type=" + type
				+ " leaf=" + leaf;
	}

	/**
	 * Builds the query model for this element's children: owner and code are both this code and
	 * likeCode is false, so search treats it as an owner lookup. The pattern is copied across.
	 * TYPE_CLASS and any unknown level give null, so no child search is made for them.
	 */
	protected ExtData createSeachModel() {
		KvdElement model = new KvdElement();
		model.setLikeCode(false);
		model.setOwner(code);
		model.setCode(code);
		model.setPattern(getPattern());
		switch (model.type = type) {
		case TYPE_PART:
		case TYPE_SUBPART:
		case TYPE_GROUP:
			break;
		case TYPE_CLASS:
		default:
			model = null;
			break;
		}
		return model;
	}

	/**
	 * Works on a clone so that clearing empty strings does not change this instance. Returns null
	 * if cloning fails or a SQLException occurs.
	 */
	public List<ExtData> search(DBMS db, ExtData parent) {
		KvdElement model;
		try {
			model = (KvdElement) clone();
		} catch (CloneNotSupportedException excClone) {
			return null;
		}
		// Empty strings become null so they add no condition.
		if (model.code != null && model.code.length() == 0)
			model.code = null;
		if (model.name != null && model.name.length() == 0)
			model.name = null;
		if (model.owner != null && model.owner.length() == 0)
			model.owner = null;
		List<ExtData> list = new ArrayList<ExtData>();
		StringBuffer sql = new StringBuffer(sqlColumn);
		// The owner condition applies only in exact mode, the code LIKE condition only in like
		// mode, and the name condition whenever a name is set.
		boolean isOwner = model.owner != null && !model.isLikeCode(), isCode = model.code != null
				&& model.isLikeCode(), isName = model.name != null;
		KvdElement p = null;
		try {
			if (parent != null)
				p = (KvdElement) ((KvdElement) parent).clone();
		} catch (CloneNotSupportedException excClone) {
		}
		boolean isOwnerParent, isCodeParent;
		// Only a parent with a level from 1 to 4 adds a filter. An exact parent code becomes a
		// LIKE prefix sized by its level: PART keeps 1 character, SUBPART 3, GROUP 5. For example
		// a GROUP code "1234567" gives "12345%". For a CLASS parent the filter is dropped.
		if (p == null || p.type < TYPE_PART || p.type > TYPE_CLASS) {
			isOwnerParent = isCodeParent = false;
		} else {
			isOwnerParent = p.code != null && !p.isLikeCode();
			isCodeParent = p.code != null && p.isLikeCode();
			if (isOwnerParent) {
				isOwnerParent = false;
				isCodeParent = true;
				switch (parent.type) {
				case TYPE_PART:
					p.code = p.code.substring(0, 1) + "%";
					break;
				case TYPE_SUBPART:
					p.code = p.code.substring(0, 3) + "%";
					break;
				case TYPE_GROUP:
					p.code = p.code.substring(0, 5) + "%";
					break;
				default:
					isOwnerParent = isCodeParent = false;
					break;
				}
			}
		}
		// Conditions are joined with " and " in a fixed order: owner, code, name, parent code.
		StringBuffer where = new StringBuffer();
		if (isOwner) {
			where.append(selOwner);
			logger.finest("SQL query add owner code "+model.code);
		}
		if (isCode) {
			if (where.length() > 0)
				where.append(" and ");
			where.append(selCodeLike);
			logger.finest("SQL query add code "+model.code);
		}
		if (isName) {
			if (where.length() > 0)
				where.append(" and ");
			QueryBuilderFactory queryBuilderFactory = new QueryBuilderFactory();
			// The builder supplies the text of the name condition; one value is bound for it
			// below.
			String selName = queryBuilderFactory.getQueryBuilder().getConditionLike("name");
			where.append(selName);
			logger.finest("SQL query add name "+model.name);
		}
		if (isCodeParent) {
			if (where.length() > 0)
				where.append(" and ");
			where.append(selCodeLike);
			logger.finest("SQL query add parent code "+p.code);
		}
		if (where.length() > 0)
			sql.append(" where ").append(where);
		sql.append(sqlOrder);
		logger.finest("SQL query - "+sql);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			db.lockConnection();
			stmt = db.prepareStatement(sql.toString());
			// Values must be bound in the same order the conditions were added, or they land on
			// the wrong placeholders. For the owner condition the bound value is model.code.
			int index = 0;
			if (isOwner)
				stmt.setString(++index, model.code);
			if (isCode)
				stmt.setString(++index, model.code);
			if (isName)
				stmt.setString(++index, model.name);
			if (isCodeParent)
				stmt.setString(++index, p.code);
			rs = stmt.executeQuery();
			while (rs.next()) {
				KvdElement p1 = new KvdElement(rs);
				// Skips the row whose code equals the owner, so a parent is not listed among its
				// own children.
				if (p1.code.equals(model.owner))
					continue;
				p1.setPattern(model.getPattern());
				if (p1.isAvailableCode())
					list.add(p1);
			}
		} catch (SQLException exc) {
			exc.printStackTrace();
			return null;
		} finally {
			try {
				rs.close();
			} catch (Exception exc) {
			}
			try {
				stmt.close();
			} catch (Exception exc) {
			}
			db.releaseConnection();
		}
		return list;
	}

	/**
	 * Reuses one prepared statement. Each pass looks up the current owner code, inserts that row
	 * at the front and moves on to its owner. The loop stops when the owner is null or no row is
	 * found, so the list runs from the root down to the direct owner and does not include this
	 * element.
	 */
	public List<ExtData> loadTree(DBMS db) {
		String sql = sqlColumn + " where code=?" + sqlOrder;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ExtData> load = new ArrayList<ExtData>();
		String ownerCode = owner;
		try {
			db.lockConnection();
			stmt = db.prepareStatement(sql);
			while (ownerCode != null) {
				stmt.setString(1, ownerCode);
				rs = stmt.executeQuery();
				if (rs.next()) {
					KvdElement data = new KvdElement(rs);
					load.add(0, data);
					ownerCode = data.getOwner();
				} else
					ownerCode = null;
				// Each result set is closed before the statement runs again.
				rs.close();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (Exception exc) {
			}
			try {
				stmt.close();
			} catch (Exception exc) {
			}
			db.releaseConnection();
		}
		return load;
	}

	public boolean equals(Object v) {
		return super.equals(v);
	}
}
