/*
 * Property editor offering a choice among every java.net.Proxy.Type constant.
 */
package com.priretec.courier.si.transport.update;

import com.priretec.beans.editors.SelectEditor;

import java.net.Proxy;
import java.util.Arrays;

public class ProxyTypeEditor extends SelectEditor {

	public ProxyTypeEditor() {
		super(Arrays.asList(Proxy.Type.values()));
	}
}
