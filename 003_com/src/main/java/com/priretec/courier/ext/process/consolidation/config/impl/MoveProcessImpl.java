/*
 * Holds one move step of a process: target folder alias, state code and an optional script, built
 * by the configuration reader from one move element.
 */
package com.priretec.courier.ext.process.consolidation.config.impl;

import com.priretec.courier.ext.process.consolidation.config.IMoveProcess;

class MoveProcessImpl implements IMoveProcess {
	/** код состояния */  
	private int state;
	/** алиас папки-назначения */
	private String folderAliase;
	/** текст скрипта для выполнения перед перемещением */
	private String script;
	
	public MoveProcessImpl(String folderAliase, int state) {
		this.folderAliase = folderAliase;
		this.state = state;
	}

	public int getState(){
		return state;
	}
	
	public String getFolderAliase() {
		return folderAliase;
	}

	public boolean isFolderNull() {
		return folderAliase == null;
	}

	/**
	 * Zero is the marker for no state, the same value the reader uses when the state attribute is
	 * missing.
	 */
	public boolean isStateNull() {
		return state == 0;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

}
