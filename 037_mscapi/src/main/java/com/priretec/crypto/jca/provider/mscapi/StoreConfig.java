/*
 * Value object describing one configured certificate store by index, type and name.
 */
package com.priretec.crypto.jca.provider.mscapi;

public class StoreConfig {
	final int index;
	final String storeType;
	final String storeName;

	public StoreConfig(int index, String storeType, String storeName){
		this.index = index;
		this.storeType = storeType;
		this.storeName = storeName;
	}

	public String getStoreType(){
		return storeType;
	}

	public String getStoreName(){
		return storeName;
	}
	
	public int getIndex(){
		return index;
	}

	public boolean equals(Object obj){
		boolean result = false;
		if(obj instanceof StoreConfig){
			StoreConfig other = (StoreConfig)obj;
			// True only when the indexes match and other's type and name are non-null and equal to
			// these; a null type or name on other always gives false.
			result = (other.getIndex() == getIndex())
				&& (other.getStoreType() != null)
				&& (other.getStoreType().equals(getStoreType()))
				&& (other.getStoreName() != null)
				&& (other.getStoreName().equals(getStoreName()));
		}
		return result;
	}
	
	public String toString(){
		return "Index: " + getIndex() + ", StoreType= " + getStoreType() + ", StoreName= " + getStoreName();
	}
}
