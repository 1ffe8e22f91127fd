/*
 * Adapts an IMSMsgSign engine and a set of open certificate store handles to AbstractSignContext,
 * so the engine checks each signature against those stores.
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.crypto.jca.ext.AbstractSignContext;
import com.priretec.crypto.jca.ext.SignatureBlockItem;

public class SignContext extends AbstractSignContext {

	private IMSMsgSign engine;
	private int[] storeHandlers;
	
	public SignContext(IMSMsgSign _engine, int[] _storeHandlers){
		this.engine = _engine;
		this.storeHandlers = _storeHandlers;
	}

	public SignatureBlockItem validate(byte[] contextToValidate, byte[] contextSign){
		// contextToValidate is not read; only the signature bytes and the store handles reach the
		// engine.
		return engine.validate(contextSign, storeHandlers);
	}
}
