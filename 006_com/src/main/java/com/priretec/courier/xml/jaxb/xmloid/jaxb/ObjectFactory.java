/*
 * Eight factory methods each return a new, empty instance of one JAXB-bound class of this package,
 * which a JAXBContext can use to create objects while unmarshalling XML.
 */
package com.priretec.courier.xml.jaxb.xmloid.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {
    public REGCENTERLIST createREGCENTERLIST() {
        return new REGCENTERLIST();
    }
    public RCREGION createRCREGION() {
        return new RCREGION();
    }
    public REGCENTER createREGCENTER() {
		return new REGCENTER();
	}
    public RCROBJECT createRCROBJECT() {
		return new RCROBJECT();
	}

    public RCROROLE createRCROROLE() {
		return new RCROROLE();
	}

    public RCREGIONLIST createRCREGIONLIST() {
        return new RCREGIONLIST();
    }

    public RCROBJECTLIST createRCROBJECTLIST() {
        return new RCROBJECTLIST();
    }
    public RCROROLELIST createRCROROLELIST() {
		return new RCROROLELIST();
	}
}
