/*
 * Hands out one shared factory and, per descriptor class, a cached reader; both are held only
 * through soft references, so the garbage collector may reclaim them under memory pressure and
 * they are rebuilt on the next request. Readers are keyed by simple class name, and that name
 * picks one of three reader kinds, with the generic one as fallback.
 */
package com.priretec.courier.doc.model.reader;

import com.priretec.courier.doc.model.DescriptorReader;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class DescriptorReaderFactory {

	private static SoftReference refInstance;
	private HashMap mapInstance;
	
	public static DescriptorReaderFactory getInstance() {
		DescriptorReaderFactory instance = refInstance != null ? (DescriptorReaderFactory) refInstance.get() : null;
		if (instance == null)
			refInstance = new SoftReference(instance = new DescriptorReaderFactory());
		return instance;
	}
	
	public DescriptorReader getDescriptorReader(Class type) {
		String className = type.getName();
		// For example "a.b.TableDocType" becomes "TableDocType", so classes with the same simple
		// name in different packages share one cached reader.
		className = className.substring(className.lastIndexOf('.') + 1);
		if (mapInstance == null)
			mapInstance = new HashMap(3, 1.0f);
		SoftReference refReader = (SoftReference)mapInstance.get(className);
		DescriptorReader reader = refReader != null ? (DescriptorReader) refReader.get() : null;
		if (reader == null) {
			if ("DictTableDocType".equals(className))
				reader = new FileReaderForDictTableDocType();
			else if ("TableDocType".equals(className))
				reader = new FileReaderForTableDocType();
			else
				reader = new FileReaderForDocType();
			refReader = new SoftReference(reader);
			mapInstance.put(className, refReader);
		}
		return reader;
	}

}
