package com.priretec.courier.ext.process.consolidation.config;

public interface IOrgType {
	final static String TYPE_NAME_CREATOR = "создатель";
	final static String TYPE_NAME_ORGANIZER = "организатор";
	final static String TYPE_NAME_MEMBER = "участник";
	final static String TYPE_NAME_CENTER = "узел";
	final static String TYPE_NAME_TRANSIT = "транзит";
	
	/**
	 * Type codes are distinct bits, so several can be combined with bitwise OR. For example,
	 * creator plus member gives 1 | 4 = 5.
	 */
	final static int TYPE_CREATOR = 1;
	final static int TYPE_ORGANIZER = 2;
	final static int TYPE_MEMBER = 4;
	final static int TYPE_CENTER = 8;
	final static int TYPE_TRANSIT = 16;
	
	/**
	 * Вернуть тип организаци 
	 * @return тип организации (комбинация констант IOrgType.TYPE_*)
	 */
	public int getType();
	
	/**
	 * проверить тип организации
	 * @param type - определяемый тип
	 * @return - result true - организация соответствует типу
	 */
	public boolean isType( int type);
	
	/**
	 * проверить присутсвие типа организации
	 */
	public boolean isPresentType(int type);
}
