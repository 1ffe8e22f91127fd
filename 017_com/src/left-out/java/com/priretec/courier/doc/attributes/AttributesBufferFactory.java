/*
 * Commons Pool factory that builds new AttributesServiceImpl objects and calls clear() on each one
 * as the pool takes it back.
 */
package com.priretec.courier.doc.attributes;

import org.apache.commons.pool.BasePoolableObjectFactory;

public class AttributesBufferFactory extends BasePoolableObjectFactory {

	public Object makeObject() throws Exception {
		return new AttributesServiceImpl();
	}

	@Override
	public void passivateObject(Object obj) throws Exception {
		AttributesServiceImpl service=(AttributesServiceImpl)obj;
		service.clear();
		super.passivateObject(obj);
	}	
}
