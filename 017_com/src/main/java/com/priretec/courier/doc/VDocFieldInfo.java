/*
 * Describes a computed field and supplies its IVFieldProc, created from a package and class name
 * or from a Procedure. getProc creates the instance from the Procedure when none is set, and
 * getProcedure wraps an existing instance when no Procedure is set.
 */
package com.priretec.courier.doc;

import com.priretec.courier.doc.vfield.IVFieldProc;
import com.priretec.courier.doc.vfield.Procedure;

public class VDocFieldInfo extends DocFieldInfo
{
	public VDocFieldInfo()
	{
	}

	VDocFieldInfo(String name, String desc, String _type) throws Exception
	{
		super(name, desc, DocFieldType.getFieldType(_type));
	}

	void setProc(String pkg, String procName) throws Exception
	{
		// The named class needs a public no-argument constructor and must implement IVFieldProc,
		// or this throws.
		String clsName = pkg + "." + procName;
		procClass = (IVFieldProc)Class.forName(clsName).newInstance();
	}

	public IVFieldProc getProc() throws Exception
	{
		// The instance is cached, so every VDocField built from this info shares the same proc.
		if (procClass == null)
			procClass = this.proc.newInstance();
		return procClass;
	}

	public Procedure getProcedure()
	{
		if (proc == null)
		{
			if (procClass == null)
				proc = new Procedure();
			else
				proc = new Procedure(procClass);
		}
		return proc;
	}

	public void setProcedure(Procedure p)
	{
		proc = p;
	}
	
	public boolean isPersistent()
	{ return false; }

	protected IVFieldProc procClass;
	private Procedure proc;
}
