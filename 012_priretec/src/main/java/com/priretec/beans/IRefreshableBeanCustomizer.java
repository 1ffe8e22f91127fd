/*
 * Bean customizer that can also reload its display from a bean.
 */
package com.priretec.beans;

 public interface IRefreshableBeanCustomizer  extends IBeanCustomizer
 {
	void refresh(Object bean)
			throws Exception;
 }
