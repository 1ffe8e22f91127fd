/*
 * Extracts the content embedded in attached-signature data by delegating to one MSAttachedMsgSign
 * made at construction. Release frees that signer, and the instance never creates another.
 */
package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.crypto.jca.ext.PKCSUtilSpi;

public final class SMsgAttachedSignUtilImpl implements PKCSUtilSpi {

  static AlgorithmClassLoader getACL(){
    return (AlgorithmClassLoader)(SMsgAttachedSignUtilImpl.class.getClassLoader());
  }

	private MSAttachedMsgSign msgSign;
	
	public SMsgAttachedSignUtilImpl(){
		this(getACL().getProvider());
	}
	
	SMsgAttachedSignUtilImpl(MSProvider provider) {
		this.msgSign = new MSAttachedMsgSign(provider);
	}

  public byte[] getContent(byte[] data){
    return msgSign.getAttachedMessage(data);
  }

  public void release(){
    msgSign.release();
  }

}
