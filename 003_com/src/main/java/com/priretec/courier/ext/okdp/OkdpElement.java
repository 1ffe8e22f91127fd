/*
 * Models one row of the qref_okdp table: code, owner, name, a level from 1 to 7, a leaf flag, and
 * a firstCode..lastCode range. The lookup helpers and loadTree work as in KvdElement. createByCode
 * matches exact codes against viewcode, and a digit-leading wildcard pattern gets "_" in front.
 * search adds range and depth conditions and does no pattern filtering. translateCode and equals
 * take the range and the first character of the code into account.
 */
package com.priretec.courier.ext.okdp;

import com.priretec.courier.ext.tools.query.QueryBuilderFactory;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OkdpElement extends ExtData implements Cloneable {
	/**
	 * The seven levels are numbered 1..7 with no gaps, matching the order of typeName.
	 */
	static public final int	TYPE_PART			= 1, TYPE_SUBPART	= 2, TYPE_GROUP		= 3,
							TYPE_CLASS			= 4, TYPE_SUBCLASS	= 5, TYPE_MAIN_FORM	= 6,
							TYPE_FORM			= 7;
	private static final String[] typeName		= { "TYPE_PART", "TYPE_SUBPART",
			"TYPE_GROUP", "TYPE_CLASS", "TYPE_SUBCLASS", "TYPE_MAIN_FORM",
			"TYPE_FORM" };

	@Override
	public String getTypeName(int type) {
		return type < TYPE_PART || type > TYPE_FORM ? null : typeName[type - TYPE_PART];
	}

	@Override
	public int getType(String type) {
		for (int i = 0; i < typeName.length; i++) {
			if (typeName[i].equalsIgnoreCase(type))
				return i + 1;
		}
		return 0;
	}

	/**
	 * Same rule on qref_okdp: a one-character code is compared exactly, a longer one is matched
	 * with LIKE, so "01" becomes "_01".
	 */
	public static boolean isPresentCode(DBMS db, String code) {
		String sql = "select count(code) from qref_okdp where "+
				(code.length()==1? "code=?" : "code like ?");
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
	 * A code with no wildcard is compared exactly with viewcode. A wildcard code is matched
	 * against code with LIKE, and if it starts with a digit "_" is put in front so the first
	 * stored character is skipped: "01%" becomes "_01%". Returns the first row in code order, or
	 * null when there is no row or an error occurs.
	 */
	public static OkdpElement createByCode(DBMS db, String code) {
		String sql;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		OkdpElement data = null;
		if( code.indexOf('_')<0 && code.indexOf('%')<0 )
			sql = selViewCode;
		else {
			sql = selCode;
			if( Character.isDigit(code.charAt(0)) )
				code = "_"+code;
		}
		sql = sqlColumn + " where " + sql + sqlOrder;
		try {
			db.lockConnection();
			stmt = db.prepareStatement(sql);
			stmt.setString(1, code);
			rs = stmt.executeQuery();
			if( rs.next() ) {
				data = new OkdpElement(rs);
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
	 * The constructor reads these columns by position; the members column decides leaf.
	 */
	private static String	sqlColumn		= "select code, owner, name, type, members, firstCode, lastCode "
													+ "from qref_okdp";
	private static String	sqlOrder		= " order by code";
	private static String	selOwner		= "owner=?";
	private static String	selInterval		= "code between ? and ?";
	private static String	selCode			= "code like ?";
	private static String	selWebDepth		= "type<=?";
	private static String	selViewCode		= "viewcode=?";
	/**
	 * The bounds of a code range; search uses both of them in a BETWEEN condition.
	 */
	protected String		firstCode, lastCode;

	public OkdpElement() {
	}

	public OkdpElement(ResultSet rs) throws SQLException {
		code = rs.getString(1);
		owner = rs.getString(2);
		name = rs.getString(3);
		type = rs.getInt(4);
		leaf = rs.getInt(5) == 0;
		firstCode = rs.getString(6);
		lastCode = rs.getString(7);
	}

	public String toString() {
		return "code='" + code + "' owner='" + owner + "' type=" + type
				+ " leaf=" + leaf + " firstCode='" + firstCode
				+ "' lastCode='" + lastCode + "' name='" + name + "'";
	}

	public String getFirstCode() {
		return firstCode;
	}

	public String getLastCode() {
		return lastCode;
	}

	public void setFirstCode(String v) {
		firstCode = v;
	}

	public void setLastCode(String v) {
		lastCode = v;
	}

	/**
	 * Chooses how to find this element's children by level. PART and SUBPART use an exact owner
	 * lookup. GROUP and CLASS use a LIKE on the first 4 or 5 characters plus "%"; for example a
	 * CLASS code "1234567" gives "12345%". SUBCLASS uses its firstCode..lastCode range. MAIN_FORM
	 * uses the first 7 characters plus "_", which means exactly one more character. FORM gives
	 * null. The substring calls need codes at least that long.
	 */
	protected ExtData createSeachModel() {
		OkdpElement model = new OkdpElement();
		model.setLikeCode(true);
		model.setOwner(code);
		switch (model.type = type) {
		case TYPE_PART:
			model.setCode(code);
			model.setLikeCode(false);
			break;
		case TYPE_SUBPART:
			model.setCode(code);
			model.setLikeCode(false);
			break;
		case TYPE_GROUP:
			model.setCode(code.substring(0, 4) + '%');
			break;
		case TYPE_CLASS:
			model.setCode(code.substring(0, 5) + '%');
			break;
		case TYPE_SUBCLASS:
			model.setFirstCode(firstCode);
			model.setLastCode(lastCode);
			break;
		case TYPE_MAIN_FORM:
			model.setCode(code.substring(0, 7) + '_');
			break;
		case TYPE_FORM:
			return null;
		}
		return model;
	}

	/**
	 * Clones itself and clears empty strings, as in KvdElement. Returns null if cloning fails or a
	 * SQLException occurs.
	 */
	public List<ExtData> search(DBMS db, ExtData parent) {
		OkdpElement model;
		try {
			model = (OkdpElement) clone();
		} catch (CloneNotSupportedException excClone) {
			return null;
		}
		if (model.code != null && model.code.length() == 0)
			model.code = null;
		if (model.name != null && model.name.length() == 0)
			model.name = null;
		if (model.firstCode != null && model.firstCode.length() == 0)
			model.firstCode = null;
		if (model.lastCode != null && model.lastCode.length() == 0)
			model.lastCode = null;
		if (model.owner != null && model.owner.length() == 0)
			model.owner = null;
		List<ExtData> list = new ArrayList<ExtData>();
		StringBuffer sql = new StringBuffer(sqlColumn);
		// The owner condition depends on model.code in exact mode. The range condition needs both
		// bounds to be set.
		boolean isOwner = model.code != null && !model.isLikeCode(), isInterval = model.firstCode != null &&
				model.lastCode != null, isCode = model.code != null && model.isLikeCode(), isName = model.name != null;
		OkdpElement p = null;
		try {
			if (parent != null)
				p = (OkdpElement) ((OkdpElement) parent).clone();
		} catch (CloneNotSupportedException excClone) {
		}
		boolean isOwnerParent, isIntervalParent, isCodeParent;
		// Only a parent with a level from 1 to 7 counts. A parent range is used when both of its
		// bounds are set. An exact parent code becomes a prefix only for PART (1 character) or
		// SUBPART (3 characters) followed by "%"; for other levels the code filter is dropped.
		if (p == null || p.type < TYPE_PART || p.type > TYPE_FORM) {
			isOwnerParent = isIntervalParent = isCodeParent = false;
		} else {
			isOwnerParent = p.code != null && !p.isLikeCode();
			isIntervalParent = p.firstCode != null && p.lastCode != null;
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
				default:
					isCodeParent = false;
					break;
				}
			}
		}
		// The order is owner, range, code, name, parent range, parent code, depth; the binding
		// below follows it.
		StringBuffer where = new StringBuffer();
		if (isOwner) {
			where.append(selOwner);
		}
		if (isInterval) {
			if (where.length() > 0)
				where.append(" and ");
			where.append(selInterval);
		}
		if (isCode) {
			if (where.length() > 0)
				where.append(" and ");
			where.append(selCode);
		}
		if (isName) {
			if (where.length() > 0)
				where.append(" and ");
			QueryBuilderFactory queryBuilderFactory = new QueryBuilderFactory();
			String selName = queryBuilderFactory.getQueryBuilder().getConditionLike("name");
			where.append(selName);
		}
		if (isIntervalParent) {
			if (where.length() > 0)
				where.append(" and ");
			where.append(selInterval);
		}
		if (isCodeParent) {
			if (where.length() > 0)
				where.append(" and ");
			where.append(selCode);
		}
		// When webDepth is positive, rows whose level number is above it are excluded.
		if (webDepth>0) {
			if (where.length() > 0)
				where.append(" and ");
			where.append(selWebDepth);
		}
		if (where.length() > 0)
			sql.append(" where ").append(where);
		sql.append(sqlOrder);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			db.lockConnection();
			stmt = db.prepareStatement(sql.toString());
			// Each range adds two placeholders, so index advances twice for it.
			int index = 0;
			if (isOwner)
				stmt.setString(++index, model.code);
			if (isInterval) {
				stmt.setString(++index, model.firstCode);
				stmt.setString(++index, model.lastCode);
			}
			if (isCode)
				stmt.setString(++index, model.code);
			if (isName)
				stmt.setString(++index, model.name);
			if (isIntervalParent) {
				stmt.setString(++index, p.firstCode);
				stmt.setString(++index, p.lastCode);
			}
			if (isCodeParent)
				stmt.setString(++index, p.code);
			if (webDepth>0)
				stmt.setInt(++index, webDepth);
			rs = stmt.executeQuery();
			while (rs.next()) {
				OkdpElement p1 = new OkdpElement(rs);
				// Drops the owner row itself; every other row is kept without a pattern check.
				if (!p1.code.equals(model.owner))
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
	 * Walks owner links as KvdElement.loadTree does and returns the ancestors with the root first.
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
					OkdpElement data = new OkdpElement(rs);
					load.add(0, data);
					ownerCode = data.getOwner();
				} else
					ownerCode = null;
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

	/**
	 * Also compares firstCode and lastCode with compareText; the cast is reached only after the
	 * base equality is true.
	 */
	public boolean equals(Object v) {
		boolean rc = super.equals(v);
		if (rc)
			rc = compareText(firstCode, ((OkdpElement) v).firstCode);
		if (rc)
			rc = compareText(lastCode, ((OkdpElement) v).lastCode);
		return rc;
	}
	
	/**
	 * Drops the first character of any code longer than one character, so "X12" becomes "12";
	 * shorter codes come back unchanged.
	 */
	@Override
	protected String translateCode(String source) {
		if( source.length()>1 ) {
			source = source.substring(1);
		}
		return source;
	}
}
