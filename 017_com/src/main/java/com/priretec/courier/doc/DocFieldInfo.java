/*
 * Holds the metadata of one document field: its database ID, the ID of its field set, name,
 * description and field type. equals and hashCode go by ID plus name. equalsCompletely compares
 * description, name and type and ignores both IDs. Sorting goes by name against any IDocInfo.
 */
package com.priretec.courier.doc;

/**
 * This class holds meta information for document field.
 */
public class DocFieldInfo implements Comparable, IDocInfo
{
	//***************************************************************************
	//* members
	//***************************************************************************

	/** unique identificator (in DB) */
	private int ID;

	/** unique identifcator of fielsdSet */
	private int fieldSetID;

	/** field name */
	private String name;

	/** field description (name)*/
	private String desc;

	/** field type */
	private DocFieldType type;

	//***************************************************************************
	//* constructors
	//***************************************************************************

	public DocFieldInfo()
	{
		// The placeholder name is the literal string NULL, not a null reference, so compareTo and
		// equals can still read it.
		this.name = "NULL";
		this.desc = null;
		this.type = null;
	}

	//simple constructor
	public DocFieldInfo(String _name, String _desc, DocFieldType _type)
	{
		this.name = _name;
		this.desc = _desc;
		this.type = _type;
	}

	//***************************************************************************
	//* accessing methods
	//***************************************************************************

	public int getID()
	{
		return this.ID;
	}

	public void setID(int ID)
	{
		this.ID = ID;
	}

	public int getFieldSetID()
	{
		return this.fieldSetID;
	}

	public void setFieldSetID(int fieldSetID)
	{
		this.fieldSetID = fieldSetID;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String _name)
	{
		this.name = _name;
	}

	public String getDesc()
	{
		return this.desc;
	}

	public void setDesc(String dsc)
	{
		this.desc = dsc;
	}

	public DocFieldType getType()
	{
		return this.type;
	}

	public String getFieldType()
	{
		String result = null;
		// Gives null while no type is set, for example after the no-argument constructor.
		if(type != null)
		  result = this.type.getTypeName();

		return result;
	}

	public void setFieldType(String _type) throws EUnknownFieldType
	{
		// The type can be set only once: if one is already present the argument is ignored, with
		// no check and no exception. Otherwise the name is resolved through
		// DocFieldType.getFieldType, and a name that does not resolve throws EUnknownFieldType and
		// leaves type null.
		if(type == null)
		{
			type = DocFieldType.getFieldType(_type);
			if(type == null)
				throw new EUnknownFieldType(_type);
		}
	}

	//***************************************************************************
	//* utility methods
	//***************************************************************************

	public String toString()
	{
		return getDesc();
	}

	public int compareTo(Object o)
	{
	   return name.compareTo(((IDocInfo)o).getName());
	}

	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;

		DocFieldInfo fieldInfo = (DocFieldInfo) o;

		if(name != null ? !name.equals(fieldInfo.name) : fieldInfo.name != null) return false;

		// Equal objects always share an ID, which keeps this consistent with hashCode returning
		// ID.
		return ID == fieldInfo.ID;
	}

	public int hashCode()
	{
		return ID;
	}

	public boolean equalsCompletely(Object anotherObject)
	{
		if(this == anotherObject)
			return true;

		if(! (anotherObject instanceof DocFieldInfo) ) return false;

		DocFieldInfo docFieldInfo = (DocFieldInfo)anotherObject;

		// Each field is compared null-aware, where two nulls match and one null does not; types
		// are compared with DocFieldType.equals, which by default checks that the other object is
		// an instance of this type's class.
		if( ( desc !=null ) ? ( ! desc.equals(docFieldInfo.desc) ) : ( docFieldInfo.desc != null ) )
			return false;

		if( ( name !=null ) ? ( ! name.equals(docFieldInfo.name) ) : ( docFieldInfo.name != null ) )
			return false;

		if( ( type !=null ) ? ( ! type.equals(docFieldInfo.type) ) : ( docFieldInfo.type != null ) )
			return false;

		return true;
	}

	public boolean isPersistent()
	{
		return true;
	}
}
