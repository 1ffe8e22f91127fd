/*
 * Base for OAPI views of a Frame; the constructor hands the frame to the subclass's setParent to
 * store.
 */
package ru.priretec.courier.oapi.view.impl;

import java.awt.Frame;

import ru.priretec.courier.oapi.view.CourierFrame;

public abstract class CourierFrameImpl extends AbstractServiceManager implements CourierFrame {

	protected CourierFrameImpl(Frame frame) {
		super();
		setParent(frame);
	}

	protected abstract void setParent(Frame frame);
}
