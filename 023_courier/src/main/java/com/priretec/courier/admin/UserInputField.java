package com.priretec.courier.admin;

/**
 * Контролер пользовательского ввода
 */
class UserInputField {

	/**
	 * Запрещенные символы для пользовательского ввода. 
	 */
	static final char[] BANNED_CHARS = new char[]{':', '\\', '/', '"', '*', ';', '?', '<', '>', '\'', '|',};

	/**
	 * Проверка текстового поля на запрещенные символы {@link #BANNED_CHARS} 
	 * @param inputNameField - string field for control.
	 * @param inputNameLable - string label for field.
	 * @throws BadParameterException - if string contains banned chars.
	 */
	public static void checkIllegalSymbols(String inputNameField, String inputNameLable)
		throws BadParameterException {
		// result becomes true once any banned character is found. Each banned character is listed
		// once, in BANNED_CHARS order, however often it occurs. For "a/b:c" the list is ": /".
		// Null input is not checked.
		boolean result = false;
		if (null != inputNameField) {
			StringBuffer allBadChar = new StringBuffer(10);
			int len = BANNED_CHARS.length;
			for (int i = 0; i < len; i++) {
				char symb = BANNED_CHARS[i];
				if (-1 != inputNameField.indexOf(symb)) {
					allBadChar.append(BANNED_CHARS[i]);
					result = true;
				}
			}
			if (result) {
				int len1 = allBadChar.length();
				StringBuffer msg;
				// The plural message is used only when two or more different banned characters
				// were found.
				if (len1 > 1) {
					msg = new StringBuffer("Вы ввели недопустимые символы: ");
					for (int i = 0; i < len1; i++) {
						msg.append(allBadChar.charAt(i));
						if (len1 > i + 1) {
							msg.append(" ");
						}
					}
				} else {
					msg = new StringBuffer("Вы ввели недопустимый символ: ").append(allBadChar.charAt(0));
				}
				msg.append("\nВ поле ").append(inputNameLable).append(" запрещено использование символов:\n").append(
					new String(BANNED_CHARS));
				throw new BadParameterException(msg.toString());
			}
		}
	}
	
	
	/**
	 * Проверка длинны текстового значения 
	 * @param inputNameField - string field for control.
	 * @param iMaxLen - max permitted size of field
	 * @param inputNameLable - string label for field 
	 * @throws BadParameterException - if if string field length > iMaxLen
	 */
	public static void checkWrongSize(String inputNameField, int iMaxLen, String inputNameLable)
	throws BadParameterException {
		// Null passes. A length equal to iMaxLen is allowed. With iMaxLen 20, 21 characters are
		// rejected.
		if (null != inputNameField && inputNameField.length() > iMaxLen) {
			StringBuffer msg = new StringBuffer("Вы задали слишком длинное ").append(inputNameLable).append(". Более ").append(
				iMaxLen).append(" символов.");
			throw new BadParameterException(msg.toString());
		}
	}
		
	/**
	 * Checking the string variable for an empty value
	 * @param name String for control 
	 * @param desc description of this string 
	 * @throws BadParameterException if string is empty
	 */
	public static void checkNameEmpty(String name, String desc) throws BadParameterException{
		StringBuffer msg = new StringBuffer("Вы забыли указать ").append(desc).append(".");
		// name must not be null. Only the space character counts as blank, so "   " is rejected
		// and "\t" passes.
		if(0 == name.length()){
			throw new BadParameterException(msg.toString());
		} else {
			boolean result = false;
			for (int i=0; i<name.length(); i++) {
				if(name.charAt(i) != ' '){
					result = true;
					break;
				}
			}
			if(!result)
				throw new BadParameterException(msg.toString());
		}			
	}
	
	/**
	 * Checking the strings for spaces at the beginning and end of string 
	 * @param loginName String to check 
	 * @param desc description of this string 
	 * @throws BadParameterException if string has space in beginning or ending of string value
	 */
	public static void checkEmptySpace(String loginName, String desc) throws BadParameterException {
		// Null throws NullPointerException. trim() strips every character up to U+0020, so a
		// leading tab is rejected too.
		if (!loginName.equals(loginName.trim()))
			throw new BadParameterException(desc + " не должно начинаться или заканчиваться пробелами.");
	}

}
