/*
 * Mutable holder of four strings: sign level, Base64 text, an activity flag, and a name that
 * setName stores in subjectName.
 */
package com.priretec.courier.util;

public class CertPropertyObject {
	  
  private String signLeavel;
  private String certBase64;
  private String certActiv;
  private String subjectName;

  
	public void setSignLeavel(String signLeavel) {
		this.signLeavel = signLeavel;
	}

	public void setCertBase64(String certBase64) {
		this.certBase64 = certBase64;
	}

	public void setCertActiv(String certActiv) {
		this.certActiv = certActiv;
	}
	 
  
	
	public String getSignLeavel() {
		return signLeavel;
	}

	public String getCertBase64() {
		return certBase64;
	}

	public String getCertActiv() {
	  // An unset activity flag reads as the string "false", never null.
	  if(certActiv == null) return "false";
		return certActiv;
	}

    public void setName(String subjectName) {
        this.subjectName = subjectName;  
    }
    
    public String getName() {
        return subjectName;  
    }

}
