/*
 * Looks up a reader in DescriptorReaderFactory keyed by the DocType's runtime class; subclasses
 * supply the IDescriptorReader lookups.
 */
package com.priretec.courier.doc.model;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.model.reader.DescriptorReaderFactory;

public abstract class DescriptorReader implements IDescriptorReader {

  public static DescriptorReader getInstance(DocType type) {
    return DescriptorReaderFactory.getInstance().getDescriptorReader(type.getClass());
  }

	protected DescriptorReader() {
	}

}
