/*
 * Simple XML mapping for the signing reply: DocBase64 and XMLBase64 arrive as child elements,
 * while status, error details and the rest are attributes of the root. Only the status, error
 * message and XML payload have getters.
 */
package com.dalvetix.esignpdf.webapi.models.response.v6;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root( name = "performeSignV2SigningResp", strict = false )
public class PerformeSignV2SigningResp {

	@Attribute( name = "ver" )
	private String ver;

	@Element( name = "DocBase64", required = false )
	private String DocBase64;

	@Attribute( name = "ts" )
	private String ts;

	@Attribute( name = "txn" )
	private String txn;

	@Attribute( name = "status" )
	private String status;

	@Element( name = "XMLBase64", required = false )
	private String XMLBase64;

	/**
	 * The XML attribute PKCS7Data fills pkcs7Data; Simple XML matches by the annotation name, so
	 * the field name can differ.
	 */
	@Attribute( name = "PKCS7Data", required = false )
	private String pkcs7Data;

	@Attribute( name = "errorCode" )
	private String errorCode;

	@Attribute( name = "signedDocUrl", required = false )
	private String signedDocUrl;

	@Attribute( name = "errorMessage" )
	private String errorMessage;

	@Attribute( name = "isValidAccessToken", required = false )
	private String isValidAccessToken;

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getStatus() {
		return status;
	}

	public String getXMLBase64() {
		return XMLBase64;
	}

}
