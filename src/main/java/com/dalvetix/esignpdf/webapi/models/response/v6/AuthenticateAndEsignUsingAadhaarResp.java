/*
 * Simple XML mapping for the authenticateAndEsignUsingAadhaarResp element, whose seven attributes
 * are read as strings while unknown content is skipped under strict = false.
 */
package com.dalvetix.esignpdf.webapi.models.response.v6;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root( name = "authenticateAndEsignUsingAadhaarResp", strict = false )
public class AuthenticateAndEsignUsingAadhaarResp {
	/**
	 * No attribute sets required = false, so a reply missing any of these seven makes the Simple
	 * XML read throw instead of leaving a null.
	 */
	@Attribute( name = "ver" )
	private String ver;

	@Attribute( name = "ts" )
	private String ts;

	@Attribute( name = "txn" )
	private String txn;

	@Attribute( name = "isValidAccessToken" )
	private String isValidAccessToken;

	@Attribute( name = "status" )
	private String status;

	@Attribute( name = "errorCode" )
	private String errorCode;

	@Attribute( name = "errorMessage" )
	private String errorMessage;

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getIsValidAccessToken() {
		return isValidAccessToken;
	}

	public String getStatus() {
		return status;
	}

}
