/*
 * Models the root config content of a JAXB-bound XML document as a folders element followed by a
 * message element, in that order; the binding marks both as required.
 */
package com.priretec.courier.action.formanswerdoc.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configType", propOrder = {
    "folders",
    "message"
})
public class ConfigType {

    // With field access, JAXB reads and writes these fields directly rather than through the
    // accessors below.
    @XmlElement(required = true)
    protected FoldersType folders;
    @XmlElement(required = true)
    protected MessageType message;

	public FoldersType getFolders() {
		return folders;
	}
	public void setFolders(FoldersType value) {
		this.folders = value;
	}
	public MessageType getMessage() {
		return message;
	}
	public void setMessage(MessageType value) {
		this.message = value;
	}

}
