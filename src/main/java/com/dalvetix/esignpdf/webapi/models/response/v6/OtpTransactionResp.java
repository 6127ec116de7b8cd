/*
 * Reads an OTP transaction reply's attributes into strings through Simple XML; the getters expose
 * the status, error message, mobile number and OTP transaction id.
 */
package com.dalvetix.esignpdf.webapi.models.response.v6;

import org.simpleframework.xml.Attribute;

public class OtpTransactionResp {

	@Attribute( name = "ver" )
	private String ver;

	@Attribute( name = "ts" )
	private String ts;

	@Attribute( name = "txn" )
	private String txn;

	/**
	 * Only four attributes are optional; ver, ts, txn, status, errorCode and errorMessage must be
	 * present or the read throws.
	 */
	@Attribute( name = "emailID", required = false )
	private String emailID;

	@Attribute( name = "status" )
	private String status;

	@Attribute( name = "errorCode" )
	private String errorCode;

	@Attribute( name = "errorMessage" )
	private String errorMessage;

	@Attribute( name = "mobileNumber", required = false )
	private String mobileNumber;

	@Attribute( name = "otpTxnId", required = false )
	private String otpTxnId;

	@Attribute( name = "isValidAccessToken", required = false )
	private String isValidAccessToken;

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getOtpTxnId() {
		return otpTxnId;
	}

	public String getStatus() {
		return status;
	}

}
