/*
 * Holds one action rule loaded for a filter: a rule name, folder and state text, a script to run,
 * and the set of state-folder indexes the message is moved to.
 */
package com.priretec.courier.ext.tools.route;

import java.util.Set;

public class FilterRule	{
	
	private String rule;
	private String folder;
	private String state;
	private String script;
	/**
	 * Parsed from text such as "0;11", where any token that is not a number becomes 0.
	 */
	private Set<Integer> move;
	
	FilterRule( String ruleName, String folder, String stateOfFolder,
			String script, Set<Integer> moveToFolder )	{
		this.rule = ruleName;
		this.folder = folder;
		state = stateOfFolder;
		this.script = script;
		this.move = moveToFolder;
	}
	
	public String getRule()	{
		return rule;
	}
	
	public void setRule( String ruleName ) {
		this.rule = ruleName;
	}
	
	public String getFolder() {
		return folder;
	}
	
	public void setFolder( String folder ) {
		this.folder = folder;
	}
	
	public String getState() {
		return state;
	}
	
	public void setState(String state) {
		this.state = state;
	}

	public String getScript() {
		return script;
	}
	
	public void setScript(String script) {
		this.script = script;
	}

	public Set<Integer> getMove() {
		return move;
	}
	
	public void setMove(Set<Integer> setMoveTo) {
		this.move = setMoveTo;
	}

}
