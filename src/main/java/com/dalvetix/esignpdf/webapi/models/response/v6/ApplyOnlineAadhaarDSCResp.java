/*
 * Maps the applyOnlineAadhaarDSCResp XML element for Simple XML, reading every value from an
 * attribute into a string. Because strict is false, extra attributes or child elements in the
 * reply are ignored rather than failing the read.
 */
package com.dalvetix.esignpdf.webapi.models.response.v6;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root( name = "applyOnlineAadhaarDSCResp", strict = false )
public class ApplyOnlineAadhaarDSCResp {
	/**
	 * Every attribute here is optional, so a reply that carries only some of them still parses and
	 * the absent ones stay null; callers must null-check status and errorCode before comparing.
	 */
	@Attribute( name = "ver" , required = false)
	private String ver;
	
	@Attribute( name = "ts" , required = false)
	private String ts;
	
	@Attribute( name = "txn" , required = false)
	private String txn;
	
	@Attribute( name = "status" , required = false)
	private String status;
	
	@Attribute( name = "errorCode" , required = false)
	private String errorCode;
	
	@Attribute( name = "errorMessage" , required = false)
	private String errorMessage;
	
	@Attribute( name = "displayApplicationID" , required = false)
	private String  displayApplicationID;
	
	@Attribute( name = "dscApplicationID" , required = false)
	private String dscApplicationID;
	
	/**
	 * Kept as raw text rather than a boolean, so callers compare the string as it was sent.
	 */
	@Attribute( name = "isVideoRequired" , required = false)
	private String isVideoRequired ;
	
	@Attribute( name = "kycID" , required = false)
	private String kycID ;
	
	@Attribute( name = "kycType" , required = false)
	private String kycType;
	
	@Attribute( name = "uidToken" , required = false)
	private String uidToken;

	
	
	public String getDisplayApplicationID() {
		return displayApplicationID;
	}

	public String getDscApplicationID() {
		return dscApplicationID;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getIsVideoRequired() {
		return isVideoRequired;
	}

	public String getKycID() {
		return kycID;
	}

	public String getKycType() {
		return kycType;
	}

	public String getStatus() {
		return status;
	}
	
	
	
	
}
