package com.priretec.com.ado;

/**
 * Specifies the type of Command.
 */
public interface CommandTypeEnum {
// CommandTypeEnum Values
	/**
	 * (Default) Indicates that the type of command in the CommandText property
     * is not known.
	 */
	public static final int adCmdUnspecified = 
        -1,
	/**
	 * The CommandText property contains a provider-specific command that is not
	 * an SQL statement or a stored procedure call.
	 */
		adCmdUnknown = 
		8,
	/**
	 * Evaluates CommandText as a textual definition of a command or stored
	 * procedure call.
	 */
		adCmdText = 
		1,
	/**
	 * Evaluates CommandText as a table name.
	 */
		adCmdTable = 
		2,
	/**
	 * Evaluates CommandText as a stored procedure name.
	 */
		adCmdStoredProc = 
		4,
	/**
	 * Evaluates CommandText as a file name.
	 */
		adCmdFile = 
		256,
	/**
	 * Evaluates CommandText as a table name whose columns are all returned by an
	 * internally generated SQL query.
	 */
		adCmdTableDirect = 
		512;
}
