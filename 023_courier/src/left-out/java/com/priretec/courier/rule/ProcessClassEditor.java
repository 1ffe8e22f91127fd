/*
 * Narrows the inherited class editor to subtypes of DocProcess and returns com.priretec.courier as
 * its default package.
 */
package com.priretec.courier.rule;

import com.priretec.beans.editors.ClassEditor;
import com.priretec.courier.process.DocProcess;
import com.priretec.util.ClassFilter;

public class ProcessClassEditor extends ClassEditor
{
	protected String getDefaultPackage()
	{
		return "com.priretec.courier";
	}

	protected ClassFilter getFilter()
	{
		return new Filter(super.getFilter());
	}
	
	private class Filter implements ClassFilter
	{
		private ClassFilter parent;
		
		Filter(ClassFilter parent)
		{
			this.parent = parent;
		}
		
		public boolean accept(Class<?> type)
		{
			// Rejects null; when a parent filter exists it must accept first, so this filter only
			// narrows the parent's set.
			if (type == null || parent != null && !parent.accept(type)) return false;
			return DocProcess.class.isAssignableFrom(type);
		}
		
		public String getDescription()
		{
			return "Процессы обработки документов";
		}
	}
}
