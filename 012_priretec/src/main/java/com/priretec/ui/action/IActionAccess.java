/*
 * Gives handlers the component they work relative to and a shared Properties object for saving
 * state.
 */
package com.priretec.ui.action;

import java.awt.Component;
import java.util.Properties;

public interface IActionAccess
{
	/**
	 * Родительский компонент
	 */
	Component getParentComponent();
	/**
	 * Хранитель состояния
	 */
	Properties getStateHolder();
}
