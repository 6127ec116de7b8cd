/*
 * Builds the XML request strings for the e-sign web API, one public static method per request
 * type. Each method creates its own DOM Document and adds a single root element named for the
 * operation. It copies its String parameters onto that root as attributes and, for some requests,
 * appends child elements carrying consent text, device attributes, payload strings or capture
 * options. The finished Document goes to EsignUtils.documentToString and that text is returned.
 * Any exception is caught and replaced by one of two fixed message strings, so every return value
 * is either serialized XML or one of those literals.
 */
package com.dalvetix.esignpdf.webapi;

import com.dalvetix.esignpdf.helper.EsignUtils;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds only static builder methods and no fields, so nothing carries over from one call to the
 * next and no instance is needed. Every builder follows the same sequence: factory, builder, empty
 * Document, root element, attributes and children, serialization, and a catch-all that swaps any
 * failure for a message string. A caller can tell failure from success only by comparing the
 * return value with the exact literal that its builder returns.
 */
public class XmlRequestBuilder {


    /**
     * Produces a getNotificationListReq root with seven attributes: ver from
     * EsignUtils.version1Text, then ts, txn, kycID, accessToken, userAccountID and type, each
     * copied straight from its argument. For example kycId "K1", timestamp "T1", txn "X1",
     * accessToken "A1", userAccountId "U1" and type "N" give a root with kycID="K1", ts="T1",
     * txn="X1", accessToken="A1", userAccountID="U1" and type="N". XML names are case-sensitive,
     * so the mixed casing of kycID and userAccountID must stay exactly as written.
     */
    public static String buildGetNotificationListRequest(String kycId, String timestamp, String txn, String accessToken, String userAccountId, String type) {
        try {
            // A new factory and builder are made on every call rather than kept in a field, which
            // keeps the method free of shared state. newDocumentBuilder can throw
            // ParserConfigurationException, one of the exceptions the catch below absorbs.
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // newDocument returns an empty document with no root. A DOM Document accepts only one
            // document element, so appending a second element directly to d1 would throw instead
            // of adding a sibling.
            Document d1 = dBuilder.newDocument();

            // createElement only makes the node. It becomes part of the document when appended on
            // the next line, and only nodes reachable from that root reach documentToString.
            Element rootElement = d1.createElement("getNotificationListReq");
            d1.appendChild(rootElement);

            // The value comes from the shared EsignUtils.version1Text constant, so changing that
            // constant changes the ver attribute of every builder here that reads it.
            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            // setAttributeNode replaces any attribute of the same name already on the element, so
            // setting "ver" twice would keep only the later value; each name here is set once. XML
            // gives attribute order no meaning, so the sequence of these calls defines nothing a
            // receiver may rely on.
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("ts");
            attr2.setValue(timestamp);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("txn");
            attr4.setValue(txn);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("kycID");
            attr6.setValue(kycId);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("accessToken");
            attr8.setValue(accessToken);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("userAccountID");
            attr10.setValue(userAccountId);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("type");
            attr12.setValue(type);
            rootElement.setAttributeNode(attr12);

            // Serialization is delegated to EsignUtils.documentToString. Anything it throws lands
            // in the catch below, so a serializing failure and a DOM-building failure look the
            // same to the caller.
            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // On any exception the method returns this literal instead of XML, and no exception
            // detail is kept. This text differs from the "Something went wrong.." message that
            // other builders return, so a failure check must use the literal of the builder
            // actually called.
            return "Error Occured";
        }
    }

    /**
     * Builds a GetNonceReq root with the attributes ver (version1Text), kycID, ts, txn,
     * userAccountID and accessToken. The parameter order puts userAccountId before accessToken,
     * the reverse of buildGetNotificationListRequest. Because every parameter is a String,
     * swapping two arguments compiles and silently moves values into the wrong attributes.
     */
    public static String buildGetNonceRequest(String kycId, String timestamp, String txn, String userAccountId, String accessToken) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            // The root name starts with an uppercase G. Element names are matched case-sensitively
            // in XML, so this exact spelling is the request's identity.
            Element rootElement = d1.createElement("GetNonceReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("kycID");
            attr2.setValue(kycId);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("ts");
            attr4.setValue(timestamp);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("txn");
            attr6.setValue(txn);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("userAccountID");
            attr8.setValue(userAccountId);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("accessToken");
            attr10.setValue(accessToken);
            rootElement.setAttributeNode(attr10);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure here yields the longer "Something went wrong.. Please try again later" text.
            // A check written only for "Error Occured" would not match it and would take this
            // message for an XML response.
            return "Something went wrong.. Please try again later";
        }
    }

    //getOTP
    public static String buildGetOtpRequest(String kycId, String purpose, String timestamp, String accessToken, String userAccountId) {
        // Builds a GetOTPReq root with ver, kycID, purpose, ts, accessToken and userAccountID.
        // Unlike the nonce request, it carries a purpose attribute and no txn. For example purpose
        // "P1" with kycId "K1" puts purpose="P1" and kycID="K1" on the same root.
        // buildGetOtpRequestWithMode further down uses getOTPReq, which differs from this name
        // only by case.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("GetOTPReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("kycID");
            attr2.setValue(kycId);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("purpose");
            attr4.setValue(purpose);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("ts");
            attr6.setValue(timestamp);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("accessToken");
            attr8.setValue(accessToken);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("userAccountID");
            attr10.setValue(userAccountId);
            rootElement.setAttributeNode(attr10);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Like the nonce builder, this one fails with the longer message, so its callers must
            // compare against that string and not the short one.
            return "Something went wrong.. Please try again later";
        }
    }

    /**
     * Builds a checkDeviceRequest root with only three attributes: txnId, env and language. There
     * is no ver attribute, and the transaction attribute is spelled txnId rather than txn. For
     * example txnId "X1", env "E" and language "en" give txnId="X1", env="E" and language="en" and
     * nothing else.
     */
    public static String buildCheckDeviceRequest(String txnId, String env, String language) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            // The root name begins with a lowercase c and has no Req suffix. The literal is
            // written into the output as is.
            Element rootElement = d1.createElement("checkDeviceRequest");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("txnId");
            attr.setValue(txnId);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("env");
            attr2.setValue(env);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("language");
            attr4.setValue(language);
            rootElement.setAttributeNode(attr4);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure returns the short literal, the same one the PidOptions builders below use.
            return "Error Occured";
        }
    }

    /**
     * Builds a two-attribute root, txnId then language, with no ver or env. The root element name
     * is the literal "checkLighingRequest" exactly as spelled, and that string is what the output
     * carries, so editing it changes the request's root name.
     */
    public static String buildCheckLightingRequest(String txnId, String language) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("checkLighingRequest");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("txnId");
            attr.setValue(txnId);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("language");
            attr2.setValue(language);
            rootElement.setAttributeNode(attr2);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Any exception, including one from documentToString, is reduced to this literal with
            // no detail kept.
            return "Error Occured";
        }
    }

    /**
     * Builds a PidOptions document whose root has ver "1.0" and three children appended in order:
     * Opts, an empty Demo, and CustOpts holding one Param. env, fType and wadh come from the
     * caller. The other Opts attributes are fixed literals: fCount "1", iCount "0", pCount "0",
     * format "0", pidVer "2.0", timeout "40000", otp "" and posh "UNKNOWN". For example wadh "W",
     * env "E" and fingerType "2" give Opts with env="E", fType="2" and wadh="W" alongside those
     * literals.
     */
    public static String buildFingerPidOptions(String wadh, String env, String fingerType) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("PidOptions");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            // The PidOptions ver is the literal "1.0", not an EsignUtils constant, so changing
            // version1Text or version4Text does not affect any of the PidOptions builders.
            attr.setValue("1.0");
            rootElement.setAttributeNode(attr);

            // Opts is appended to the root before its attributes are set. DOM nodes are live, so
            // attributes added afterwards still appear in the serialized output.
            Element childElement = d1.createElement("Opts");
            rootElement.appendChild(childElement);

            Attr attr2 = d1.createAttribute("env");
            attr2.setValue(env);
            childElement.setAttributeNode(attr2);

            // fCount is fixed at "1" in the finger builders. The iris builder sets it to "0" and
            // moves the "1" to iCount instead.
            Attr attr4 = d1.createAttribute("fCount");
            attr4.setValue("1");
            childElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("fType");
            attr6.setValue(fingerType);
            childElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("iCount");
            attr8.setValue("0");
            childElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("pCount");
            attr10.setValue("0");
            childElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("format");
            attr12.setValue("0");
            childElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("pidVer");
            attr14.setValue("2.0");
            childElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("timeout");
            attr16.setValue("40000");
            childElement.setAttributeNode(attr16);

            // An empty string still writes the otp attribute, with an empty value, rather than
            // leaving it out.
            Attr attr18 = d1.createAttribute("otp");
            attr18.setValue("");
            childElement.setAttributeNode(attr18);

            // wadh is copied unchanged. Whatever the caller computed is written verbatim, and
            // nothing here checks or transforms it.
            Attr attr20 = d1.createAttribute("wadh");
            attr20.setValue(wadh);
            childElement.setAttributeNode(attr20);

            Attr attr22 = d1.createAttribute("posh");
            attr22.setValue("UNKNOWN");
            childElement.setAttributeNode(attr22);

            // Children are serialized in append order, so Demo comes after Opts and before
            // CustOpts. Demo gets no attributes or content in this builder.
            Element child = d1.createElement("Demo");
            rootElement.appendChild(child);

            // The variable child is reassigned to the new CustOpts element. The Demo element
            // already appended stays in the tree, because reassigning a Java variable does not
            // detach the node.
            child = d1.createElement("CustOpts");
            rootElement.appendChild(child);

            // childElement now points to a Param under CustOpts. The Opts element it used to
            // reference keeps all of its attributes.
            childElement = d1.createElement("Param");
            child.appendChild(childElement);

            // attr2 and attr4 are reused as variables, but they hold newly created Attr nodes. The
            // earlier env and fCount nodes stay on Opts while these go on Param. Both name and
            // value are empty strings, so Param is written with two empty attributes.
            attr2 = d1.createAttribute("name");
            attr2.setValue("");
            childElement.setAttributeNode(attr2);

            attr4 = d1.createAttribute("value");
            attr4.setValue("");
            childElement.setAttributeNode(attr4);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Every PidOptions builder returns this same short literal on failure.
            return "Error Occured";
        }
    }

    /**
     * Produces the same PidOptions tree as buildFingerPidOptions, with the same fixed Opts
     * literals and the same caller-supplied env, fType and wadh. The only difference is that
     * CustOpts is appended with no Param child. The two methods share no code, so a change to the
     * Opts literals in one is not reflected in the other.
     */
    public static String buildFingerPidOptionsNoParams(String wadh, String env, String fingerType) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("PidOptions");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue("1.0");
            rootElement.setAttributeNode(attr);

            Element childElement = d1.createElement("Opts");
            rootElement.appendChild(childElement);

            Attr attr2 = d1.createAttribute("env");
            attr2.setValue(env);
            childElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("fCount");
            attr4.setValue("1");
            childElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("fType");
            attr6.setValue(fingerType);
            childElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("iCount");
            attr8.setValue("0");
            childElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("pCount");
            attr10.setValue("0");
            childElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("format");
            attr12.setValue("0");
            childElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("pidVer");
            attr14.setValue("2.0");
            childElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("timeout");
            attr16.setValue("40000");
            childElement.setAttributeNode(attr16);

            Attr attr18 = d1.createAttribute("otp");
            attr18.setValue("");
            childElement.setAttributeNode(attr18);

            Attr attr20 = d1.createAttribute("wadh");
            attr20.setValue(wadh);
            childElement.setAttributeNode(attr20);

            Attr attr22 = d1.createAttribute("posh");
            attr22.setValue("UNKNOWN");
            childElement.setAttributeNode(attr22);

            Element child = d1.createElement("Demo");
            rootElement.appendChild(child);

            // CustOpts is appended empty. Having no child nodes, it carries neither a Param nor
            // text.
            child = d1.createElement("CustOpts");
            rootElement.appendChild(child);


            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            return "Error Occured";
        }
    }

    /**
     * Builds PidOptions whose Opts literals differ from the finger builders: fCount "0", fType
     * "0", iCount "0", iType "0", pCount "1", pType "0", format "0" and pidVer "2.0", with timeout
     * and posh both empty. env sits on the PidOptions root, and there is no Demo element. CustOpts
     * carries three Params in order: txnId with the txnId argument, purpose with the literal
     * "auth", and language with the language argument.
     */
    public static String buildAuthPidOptions(String wadh, String txnId, String language, String env) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("PidOptions");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue("1.0");
            rootElement.setAttributeNode(attr);

            // env is attached to the root here. The other PidOptions builders put env on Opts, so
            // a reader of this document must look for env on PidOptions itself.
            Attr attrr = d1.createAttribute("env");
            attrr.setValue(env);
            rootElement.setAttributeNode(attrr);

            Element childElement = d1.createElement("Opts");
            rootElement.appendChild(childElement);

            Attr attr2 = d1.createAttribute("fCount");
            attr2.setValue("0");
            childElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("fType");
            attr4.setValue("0");
            childElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("iCount");
            attr6.setValue("0");
            childElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("iType");
            attr8.setValue("0");
            childElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("pCount");
            attr10.setValue("1");
            childElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("pType");
            attr12.setValue("0");
            childElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("format");
            attr14.setValue("0");
            childElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("pidVer");
            attr16.setValue("2.0");
            childElement.setAttributeNode(attr16);

            // timeout is written with an empty value here, while the finger and iris builders
            // write "40000".
            Attr attr18 = d1.createAttribute("timeout");
            attr18.setValue("");
            childElement.setAttributeNode(attr18);

            Attr attr20 = d1.createAttribute("otp");
            attr20.setValue("");
            childElement.setAttributeNode(attr20);

            Attr attr22 = d1.createAttribute("wadh");
            attr22.setValue(wadh);
            childElement.setAttributeNode(attr22);

            Attr attr24 = d1.createAttribute("posh");
            attr24.setValue("");
            childElement.setAttributeNode(attr24);

            // CustOpts follows Opts directly as the second child of the root, since this builder
            // appends no Demo.
            Element child = d1.createElement("CustOpts");
            rootElement.appendChild(child);

            // Each Param is a fresh element appended to CustOpts in turn, so they serialize in the
            // order txnId, purpose, language. attr4 and attr6 are reused as variables, but each
            // createAttribute call makes a new node, so the earlier fType and iCount attributes
            // stay on Opts.
            childElement = d1.createElement("Param");
            child.appendChild(childElement);

            attr4 = d1.createAttribute("name");
            attr4.setValue("txnId");
            childElement.setAttributeNode(attr4);

            attr6 = d1.createAttribute("value");
            attr6.setValue(txnId);
            childElement.setAttributeNode(attr6);

            childElement = d1.createElement("Param");
            child.appendChild(childElement);

            attr4 = d1.createAttribute("name");
            attr4.setValue("purpose");
            childElement.setAttributeNode(attr4);

            attr6 = d1.createAttribute("value");
            // The purpose value is the fixed literal "auth". Only the txnId and language Params
            // take their values from arguments.
            attr6.setValue("auth");
            childElement.setAttributeNode(attr6);

            childElement = d1.createElement("Param");
            child.appendChild(childElement);

            attr4 = d1.createAttribute("name");
            attr4.setValue("language");
            childElement.setAttributeNode(attr4);

            attr6 = d1.createAttribute("value");
            attr6.setValue(language);
            childElement.setAttributeNode(attr6);


            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            return "Error Occured";
        }
    }

    /**
     * Builds PidOptions whose Opts sets iCount "1" with fCount "0" and pCount "0", the reverse of
     * the finger builders. fType, iType and pType are "0", while timeout "40000", posh "UNKNOWN"
     * and an empty otp match the finger builders. env and wadh are the only caller values, both on
     * Opts. The tail matches buildFingerPidOptions: an empty Demo, then CustOpts with one Param
     * whose name and value are empty.
     */
    public static String buildIrisPidOptions(String wadh, String env) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("PidOptions");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue("1.0");
            rootElement.setAttributeNode(attr);

            Element childElement = d1.createElement("Opts");
            rootElement.appendChild(childElement);

            Attr attr2 = d1.createAttribute("env");
            attr2.setValue(env);
            childElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("fCount");
            attr4.setValue("0");
            childElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("fType");
            attr6.setValue("0");
            childElement.setAttributeNode(attr6);

            // The "1" here is on iCount, the attribute the finger builders leave at "0".
            Attr attr8 = d1.createAttribute("iCount");
            attr8.setValue("1");
            childElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("iType");
            attr10.setValue("0");
            childElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("pCount");
            attr12.setValue("0");
            childElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("pType");
            attr14.setValue("0");
            childElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("format");
            attr16.setValue("0");
            childElement.setAttributeNode(attr16);

            Attr attr18 = d1.createAttribute("pidVer");
            attr18.setValue("2.0");
            childElement.setAttributeNode(attr18);

            Attr attr20 = d1.createAttribute("timeout");
            attr20.setValue("40000");
            childElement.setAttributeNode(attr20);

            Attr attr22 = d1.createAttribute("otp");
            attr22.setValue("");
            childElement.setAttributeNode(attr22);

            Attr attr24 = d1.createAttribute("wadh");
            attr24.setValue(wadh);
            childElement.setAttributeNode(attr24);

            Attr attr26 = d1.createAttribute("posh");
            attr26.setValue("UNKNOWN");
            childElement.setAttributeNode(attr26);

            Element child = d1.createElement("Demo");
            rootElement.appendChild(child);

            child = d1.createElement("CustOpts");
            rootElement.appendChild(child);

            childElement = d1.createElement("Param");
            child.appendChild(childElement);

            // attr4 and attr6 now refer to new Attr nodes for Param. The fCount and fType
            // attributes created earlier under those variable names remain on Opts.
            attr4 = d1.createAttribute("name");
            attr4.setValue("");
            childElement.setAttributeNode(attr4);

            attr6 = d1.createAttribute("value");
            attr6.setValue("");
            childElement.setAttributeNode(attr6);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            return "Error Occured";
        }
    }

    /**
     * Builds PidOptions with fCount "1" and the caller's fType, like buildFingerPidOptions, but
     * with posh empty and env set as the last Opts attribute instead of the first. The single
     * CustOpts Param has name "IsGUIRequired" and value "y" in lowercase. Attribute order carries
     * no meaning in XML, so putting env last changes nothing for a receiver that follows the
     * standard.
     */
    public static String buildPidOptionsGuiRequired(String wadh, String env, String fingerType) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("PidOptions");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue("1.0");
            rootElement.setAttributeNode(attr);

            Element childElement = d1.createElement("Opts");
            rootElement.appendChild(childElement);

            Attr attr2 = d1.createAttribute("fCount");
            attr2.setValue("1");
            childElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("fType");
            attr4.setValue(fingerType);
            childElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("iCount");
            attr6.setValue("0");
            childElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("pCount");
            attr8.setValue("0");
            childElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("format");
            attr10.setValue("0");
            childElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("pidVer");
            attr12.setValue("2.0");
            childElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("timeout");
            attr14.setValue("40000");
            childElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("otp");
            attr16.setValue("");
            childElement.setAttributeNode(attr16);

            Attr attr18 = d1.createAttribute("wadh");
            attr18.setValue(wadh);
            childElement.setAttributeNode(attr18);

            Attr attr20 = d1.createAttribute("posh");
            attr20.setValue("");
            childElement.setAttributeNode(attr20);

            // env is set after posh here. Since attributes are unordered in XML, only its presence
            // and value matter.
            Attr attr22 = d1.createAttribute("env");
            attr22.setValue(env);
            childElement.setAttributeNode(attr22);

            Element child = d1.createElement("Demo");
            rootElement.appendChild(child);

            child = d1.createElement("CustOpts");
            rootElement.appendChild(child);

            childElement = d1.createElement("Param");
            child.appendChild(childElement);

            attr2 = d1.createAttribute("name");
            // The name and value are both literals. The lowercase "y" is written as is, and no
            // parameter can change it.
            attr2.setValue("IsGUIRequired");
            childElement.setAttributeNode(attr2);

            attr4 = d1.createAttribute("value");
            attr4.setValue("y");
            childElement.setAttributeNode(attr4);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            return "Error Occured";
        }
    }

    // PID options with bt_capture and capture mode parameters
    public static String buildPidOptionsBtCapture(String wadh, String env, String fingerType) {
        // Builds PidOptions whose Opts holds env and wadh from the arguments plus fixed values:
        // fCount "1", fType "2", iCount and iType as empty strings, format "0", pidVer "2.0",
        // timeout "10000", otp "" and posh "UNKNOWN". There is no pCount attribute and no Demo
        // element. CustOpts gets three Params in order: bt_capture "Y", mode_before_capture "2"
        // and mode_after_capture "1".
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("PidOptions");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue("1.0");
            rootElement.setAttributeNode(attr);

            Element childElement = d1.createElement("Opts");
            rootElement.appendChild(childElement);

            Attr attr2 = d1.createAttribute("env");
            attr2.setValue(env);
            childElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("fCount");
            attr4.setValue("1");
            childElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("fType");
            attr6.setValue("2");
            childElement.setAttributeNode(attr6);

            // iCount and iType are given empty strings, so both attributes appear in the output
            // with empty values.
            Attr attr8 = d1.createAttribute("iCount");
            attr8.setValue("");
            childElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("iType");
            attr10.setValue("");
            childElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("format");
            attr12.setValue("0");
            childElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("pidVer");
            attr14.setValue("2.0");
            childElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("timeout");
            // timeout here is "10000", a different literal from the "40000" used by the finger and
            // iris builders.
            attr16.setValue("10000");
            childElement.setAttributeNode(attr16);

            Attr attr18 = d1.createAttribute("otp");
            attr18.setValue("");
            childElement.setAttributeNode(attr18);

            Attr attr20 = d1.createAttribute("wadh");
            attr20.setValue(wadh);
            childElement.setAttributeNode(attr20);

            Attr attr22 = d1.createAttribute("posh");
            attr22.setValue("UNKNOWN");
            childElement.setAttributeNode(attr22);

            Element child = d1.createElement("CustOpts");
            rootElement.appendChild(child);

            // The three Params are appended to CustOpts one after another and serialize in that
            // order. attr4 and attr6 are reassigned to fresh Attr nodes each time, so Opts keeps
            // its own fCount and fType.
            childElement = d1.createElement("Param");
            child.appendChild(childElement);

            attr4 = d1.createAttribute("name");
            attr4.setValue("bt_capture");
            childElement.setAttributeNode(attr4);

            attr6 = d1.createAttribute("value");
            attr6.setValue("Y");
            childElement.setAttributeNode(attr6);

            childElement = d1.createElement("Param");
            child.appendChild(childElement);

            attr4 = d1.createAttribute("name");
            attr4.setValue("mode_before_capture");
            childElement.setAttributeNode(attr4);

            attr6 = d1.createAttribute("value");
            attr6.setValue("2");
            childElement.setAttributeNode(attr6);

            childElement = d1.createElement("Param");
            child.appendChild(childElement);

            attr4 = d1.createAttribute("name");
            attr4.setValue("mode_after_capture");
            childElement.setAttributeNode(attr4);

            attr6 = d1.createAttribute("value");
            attr6.setValue("1");
            childElement.setAttributeNode(attr6);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            return "Error Occured";
        }
    }

    //getPayment History

    public static String buildPaymentHistoryRequest(String kycId, String timestamp, String accessToken, String txn, String paginationCount, String userAccountId) {
        // Builds a paymentHistoryReq root with ver from EsignUtils.version4Text rather than
        // version1Text, followed by kycID, ts, accessToken, txn, userAccountID and
        // paginationcount. The pagination attribute name is all lowercase here, while
        // buildGetESignTransactionListRequest writes transactionPaginationCount. Each is written
        // exactly as spelled.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("paymentHistoryReq");
            d1.appendChild(rootElement);

            // This builder reads version4Text, so it follows that constant, not version1Text.
            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version4Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("kycID");
            attr2.setValue(kycId);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("ts");
            attr4.setValue(timestamp);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("accessToken");
            attr6.setValue(accessToken);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("txn");
            attr8.setValue(txn);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("userAccountID");
            attr10.setValue(userAccountId);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("paginationcount");
            attr12.setValue(paginationCount);
            rootElement.setAttributeNode(attr12);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure returns the short literal; the caller gets no XML and no cause.
            return "Error Occured";
        }
    }

    //get payment history end

    //performSignForHash
    public static String buildPerformSignForHashRequest(String kycId, String timestamp, String accessToken, String hashAlgorithm, String maxWaitPeriod, String signingAlgorithm, String responseSigType, String eSignTransactionId, String documentHash, String docName, String userAccountId, String signingType, String pidType) {
        // Builds a PerformSignforHashReq root with version4Text and thirteen caller values as
        // attributes: kycID, ts, accessToken, hashAlgorithm, maxWaitPeriod, signingAlgorithm,
        // responseSigType, eSignTransactionID, DocumentHash, docName, userAccountID, signingType
        // and pidType. The method computes nothing, so documentHash must already be in its final
        // form when passed in.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("PerformSignforHashReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version4Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("kycID");
            attr2.setValue(kycId);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("ts");
            attr4.setValue(timestamp);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("accessToken");
            attr6.setValue(accessToken);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("hashAlgorithm");
            attr8.setValue(hashAlgorithm);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("maxWaitPeriod");
            attr10.setValue(maxWaitPeriod);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("signingAlgorithm");
            attr12.setValue(signingAlgorithm);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("responseSigType");
            attr14.setValue(responseSigType);
            rootElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("eSignTransactionID");
            attr16.setValue(eSignTransactionId);
            rootElement.setAttributeNode(attr16);

            // DocumentHash starts with an uppercase D, unlike the other attribute names here.
            // Under XML's case-sensitive matching, DocumentHash and documentHash would be two
            // different names.
            Attr attr18 = d1.createAttribute("DocumentHash");
            attr18.setValue(documentHash);
            rootElement.setAttributeNode(attr18);

            Attr attr20 = d1.createAttribute("docName");
            attr20.setValue(docName);
            rootElement.setAttributeNode(attr20);

            Attr attr22 = d1.createAttribute("userAccountID");
            attr22.setValue(userAccountId);
            rootElement.setAttributeNode(attr22);

            Attr attr24 = d1.createAttribute("signingType");
            attr24.setValue(signingType);
            rootElement.setAttributeNode(attr24);

            Attr attr26 = d1.createAttribute("pidType");
            attr26.setValue(pidType);
            rootElement.setAttributeNode(attr26);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // The short failure literal is returned; since everything here is string copying, this
            // path mainly reflects a failure in building or serializing the DOM.
            return "Error Occured";
        }
    }

    //setUpAadhaar

    public static String buildSetUpAadhaarRequest(String timestamp, String txn, String kycId, String accessToken, String userAccountId, String uid, String uidType, String pidType,
                                                  String otpTxnId, String consent, String consentLanguage, String consentVersion, String sKeyBase64, String dataBase64, String hmacBase64,
                                                  String rdsId, String rdsVer, String dpId, String dc, String mi, String mc) {
        // Builds a setUpAadhaarReq root with version1Text and nine more attributes: ts, txn,
        // kycID, accessToken, userAccountID, uid, uidType, pidType and otpTxnId. Five children
        // follow in fixed order: consentText, deviceInfo, sKeyBase64, dataBase64 and hmacBase64.
        // The consent and the three payload strings go in as element text, while device details
        // are attributes of deviceInfo. The twenty-one String parameters are grouped by meaning
        // rather than output order, so callers must pass them exactly as declared.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("setUpAadhaarReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("ts");
            attr2.setValue(timestamp);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("txn");
            attr4.setValue(txn);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("kycID");
            attr6.setValue(kycId);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("accessToken");
            attr8.setValue(accessToken);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("userAccountID");
            attr10.setValue(userAccountId);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("uid");
            attr12.setValue(uid);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("uidType");
            attr14.setValue(uidType);
            rootElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("pidType");
            attr16.setValue(pidType);
            rootElement.setAttributeNode(attr16);

            Attr attr18 = d1.createAttribute("otpTxnId");
            attr18.setValue(otpTxnId);
            rootElement.setAttributeNode(attr18);

            // consent becomes a Text child of consentText and is not parsed as markup. Angle
            // brackets or ampersands in it remain characters of the text node and never turn into
            // elements.
            Element consenttext = d1.createElement("consentText");
            consenttext.setTextContent(consent);
            rootElement.appendChild(consenttext);

            // The language and ver attributes are set after consentText is appended; because the
            // node is live, they still appear on it. This ver belongs to consentText and holds
            // consentVersion, separate from the root's ver.
            Attr attr20 = d1.createAttribute("language");
            attr20.setValue(consentLanguage);
            consenttext.setAttributeNode(attr20);

            Attr attr22 = d1.createAttribute("ver");
            attr22.setValue(consentVersion);
            consenttext.setAttributeNode(attr22);


            // deviceInfo carries only attributes, rdsId, rdsVer, dpId, dc, mi and mc, each copied
            // from the argument of the same name.
            Element device = d1.createElement("deviceInfo");
            rootElement.appendChild(device);

            Attr attr24 = d1.createAttribute("rdsId");
            attr24.setValue(rdsId);
            device.setAttributeNode(attr24);

            Attr attr26 = d1.createAttribute("rdsVer");
            attr26.setValue(rdsVer);
            device.setAttributeNode(attr26);


            Attr attr28 = d1.createAttribute("dpId");
            attr28.setValue(dpId);
            device.setAttributeNode(attr28);


            Attr attr30 = d1.createAttribute("dc");
            attr30.setValue(dc);
            device.setAttributeNode(attr30);


            Attr attr32 = d1.createAttribute("mi");
            attr32.setValue(mi);
            device.setAttributeNode(attr32);


            Attr attr34 = d1.createAttribute("mc");
            attr34.setValue(mc);
            device.setAttributeNode(attr34);

            // Each payload element holds its argument as text. The variable sKey is reused for
            // dataBase64 and hmacBase64, but each earlier element is already appended, so all
            // three stay in the tree in the order sKeyBase64, dataBase64, hmacBase64.
            Element sKey = d1.createElement("sKeyBase64");
            sKey.setTextContent(sKeyBase64);
            rootElement.appendChild(sKey);


            sKey = d1.createElement("dataBase64");
            sKey.setTextContent(dataBase64);
            rootElement.appendChild(sKey);


            sKey = d1.createElement("hmacBase64");
            sKey.setTextContent(hmacBase64);
            rootElement.appendChild(sKey);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Any exception gives the longer failure text instead of XML, the same message the
            // renewal and enrolment builders use.
            return "Something went wrong.. Please try again later";
        }
    }

    //setUpAadhaar end

    //updateEmail

    public static String buildUpdateEmailRequest(String kycId, String timestamp, String txn, String emailOtp, String mobileOtp, String emailId, String accessToken, String userAccountId) {
        // Builds an UpdateEmailReq root with version1Text and the attributes kycID, ts, txn,
        // emailOTP, mobileOTP, emailID, accessToken and userAccountID. Both OTP values and the
        // email are copied as given, with no validation, so an empty or malformed value goes into
        // the request unchanged.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("UpdateEmailReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("kycID");
            attr2.setValue(kycId);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("ts");
            attr4.setValue(timestamp);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("txn");
            attr6.setValue(txn);
            rootElement.setAttributeNode(attr6);

            // emailOTP and mobileOTP end in uppercase OTP, while buildChangePinRequest writes a
            // lowercase otp attribute. These are distinct names under XML's case-sensitive
            // matching.
            Attr attr8 = d1.createAttribute("emailOTP");
            attr8.setValue(emailOtp);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("mobileOTP");
            attr10.setValue(mobileOtp);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("emailID");
            attr12.setValue(emailId);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("accessToken");
            attr14.setValue(accessToken);
            rootElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("userAccountID");
            attr16.setValue(userAccountId);
            rootElement.setAttributeNode(attr16);


            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure returns the short literal, as in the PAN and verify-email builders.
            return "Error Occured";
        }
    }

    //updateEmail end

    //updatePan

    public static String buildUpdatePanRequest(String kycId, String timestamp, String mobileOtp, String panNumber, String txn, String accessToken, String userAccountId) {
        // Builds an UpdatePanReq root with version1Text and the attributes kycID, ts, mobileOTP,
        // panNumber, txn, accessToken and userAccountID. Only a mobile OTP is sent, with no email
        // OTP. The parameter order puts mobileOtp directly before panNumber, and both are Strings,
        // so callers must keep those two apart by position.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("UpdatePanReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("kycID");
            attr2.setValue(kycId);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("ts");
            attr4.setValue(timestamp);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("mobileOTP");
            attr6.setValue(mobileOtp);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("panNumber");
            attr8.setValue(panNumber);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("txn");
            attr10.setValue(txn);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("accessToken");
            attr12.setValue(accessToken);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("userAccountID");
            attr14.setValue(userAccountId);
            rootElement.setAttributeNode(attr14);


            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Any exception becomes the short literal here.
            return "Error Occured";
        }
    }

    //updatePan end

    //verifyEmail
    public static String buildVerifyEmailRequest(String kycId, String timestamp, String txn, String emailId, String accessToken, String userAccountId) {
        // Builds a VerifyEmailReq root with version1Text and the attributes kycID, ts, txn,
        // emailID, accessToken and userAccountID. It carries the email value alone, with no OTP
        // attribute, unlike buildUpdateEmailRequest. For example emailId "E1" appears as
        // emailID="E1" on the root.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("VerifyEmailReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("kycID");
            attr2.setValue(kycId);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("ts");
            attr4.setValue(timestamp);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("txn");
            attr6.setValue(txn);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("emailID");
            attr8.setValue(emailId);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("accessToken");
            attr10.setValue(accessToken);
            rootElement.setAttributeNode(attr10);


            Attr attr12 = d1.createAttribute("userAccountID");
            attr12.setValue(userAccountId);
            rootElement.setAttributeNode(attr12);


            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // The short failure literal is returned; no exception reaches the caller.
            return "Error Occured";
        }
    }

    //verifyEmail end

    //aadhaarOtpRenewal

    public static String buildAadhaarOtpRenewalRequest(String timestamp, String txn, String kycId, String accessToken, String userAccountId, String uid, String uidType, String pidType,
                                                       String otpTxnId, String consent, String consentLanguage, String consentVersion, String sKeyBase64, String dataBase64, String hmacBase64,
                                                       String rdsId, String rdsVer, String dpId, String dc, String mi, String mc) {
        // Builds an aadhaarOTPBasedRenewalReq whose attributes, consentText, deviceInfo and three
        // payload elements match buildSetUpAadhaarRequest field for field and in the same order;
        // only the root element name differs. The methods share no code, so a change to this
        // layout must be repeated in the setup and enrolment builders to keep the three aligned.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("aadhaarOTPBasedRenewalReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("ts");
            attr2.setValue(timestamp);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("txn");
            attr4.setValue(txn);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("kycID");
            attr6.setValue(kycId);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("accessToken");
            attr8.setValue(accessToken);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("userAccountID");
            attr10.setValue(userAccountId);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("uid");
            attr12.setValue(uid);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("uidType");
            attr14.setValue(uidType);
            rootElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("pidType");
            attr16.setValue(pidType);
            rootElement.setAttributeNode(attr16);

            Attr attr18 = d1.createAttribute("otpTxnId");
            attr18.setValue(otpTxnId);
            rootElement.setAttributeNode(attr18);

            // consentText is the first child of the root, so it comes before deviceInfo and the
            // payload elements in the output.
            Element consenttext = d1.createElement("consentText");
            consenttext.setTextContent(consent);
            rootElement.appendChild(consenttext);

            Attr attr20 = d1.createAttribute("language");
            attr20.setValue(consentLanguage);
            consenttext.setAttributeNode(attr20);

            Attr attr22 = d1.createAttribute("ver");
            attr22.setValue(consentVersion);
            consenttext.setAttributeNode(attr22);


            // deviceInfo holds no text. Its data is the six attributes set below, in the same
            // rdsId to mc order as the setup request.
            Element device = d1.createElement("deviceInfo");
            device.setTextContent("");
            rootElement.appendChild(device);

            Attr attr24 = d1.createAttribute("rdsId");
            attr24.setValue(rdsId);
            device.setAttributeNode(attr24);

            Attr attr26 = d1.createAttribute("rdsVer");
            attr26.setValue(rdsVer);
            device.setAttributeNode(attr26);


            Attr attr28 = d1.createAttribute("dpId");
            attr28.setValue(dpId);
            device.setAttributeNode(attr28);


            Attr attr30 = d1.createAttribute("dc");
            attr30.setValue(dc);
            device.setAttributeNode(attr30);


            Attr attr32 = d1.createAttribute("mi");
            attr32.setValue(mi);
            device.setAttributeNode(attr32);


            Attr attr34 = d1.createAttribute("mc");
            attr34.setValue(mc);
            device.setAttributeNode(attr34);

            // The three payload elements follow deviceInfo in this order. Reusing the variable
            // sKey does not remove the earlier elements, which are already attached to the root.
            Element sKey = d1.createElement("sKeyBase64");
            sKey.setTextContent(sKeyBase64);
            rootElement.appendChild(sKey);


            sKey = d1.createElement("dataBase64");
            sKey.setTextContent(dataBase64);
            rootElement.appendChild(sKey);


            sKey = d1.createElement("hmacBase64");
            sKey.setTextContent(hmacBase64);
            rootElement.appendChild(sKey);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure yields the longer message, matching the setup and enrolment builders.
            return "Something went wrong.. Please try again later";
        }
    }

    //aadhaarOtpRenewal end

    //aadhaarOtpEnrolment

    public static String buildAadhaarOtpEnrolmentRequest(String timestamp, String txn, String kycId, String accessToken, String userAccountId, String uid, String uidType, String pidType,
                                                         String otpTxnId, String consent, String consentLanguage, String consentVersion, String sKeyBase64, String dataBase64, String hmacBase64,
                                                         String rdsId, String rdsVer, String dpId, String dc, String mi, String mc) {
        // Builds an aadhaarOTPBasedEnrolmentReq with the same attributes, child elements and
        // ordering as the renewal and setup builders; the root name is the only difference. For
        // example consent "C", consentLanguage "L" and consentVersion "V" produce a consentText
        // element with text C, language="L" and ver="V", while the root keeps its own ver from
        // version1Text.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("aadhaarOTPBasedEnrolmentReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("ts");
            attr2.setValue(timestamp);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("txn");
            attr4.setValue(txn);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("kycID");
            attr6.setValue(kycId);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("accessToken");
            attr8.setValue(accessToken);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("userAccountID");
            attr10.setValue(userAccountId);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("uid");
            attr12.setValue(uid);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("uidType");
            attr14.setValue(uidType);
            rootElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("pidType");
            attr16.setValue(pidType);
            rootElement.setAttributeNode(attr16);

            Attr attr18 = d1.createAttribute("otpTxnId");
            attr18.setValue(otpTxnId);
            rootElement.setAttributeNode(attr18);

            // Element order is part of the serialized output, and consentText comes first, ahead
            // of deviceInfo and the three payload elements.
            Element consenttext = d1.createElement("consentText");
            consenttext.setTextContent(consent);
            rootElement.appendChild(consenttext);

            Attr attr20 = d1.createAttribute("language");
            attr20.setValue(consentLanguage);
            consenttext.setAttributeNode(attr20);

            Attr attr22 = d1.createAttribute("ver");
            attr22.setValue(consentVersion);
            consenttext.setAttributeNode(attr22);


            Element device = d1.createElement("deviceInfo");
            device.setTextContent("");
            rootElement.appendChild(device);

            Attr attr24 = d1.createAttribute("rdsId");
            attr24.setValue(rdsId);
            device.setAttributeNode(attr24);

            Attr attr26 = d1.createAttribute("rdsVer");
            attr26.setValue(rdsVer);
            device.setAttributeNode(attr26);


            Attr attr28 = d1.createAttribute("dpId");
            attr28.setValue(dpId);
            device.setAttributeNode(attr28);


            Attr attr30 = d1.createAttribute("dc");
            attr30.setValue(dc);
            device.setAttributeNode(attr30);


            Attr attr32 = d1.createAttribute("mi");
            attr32.setValue(mi);
            device.setAttributeNode(attr32);


            Attr attr34 = d1.createAttribute("mc");
            attr34.setValue(mc);
            device.setAttributeNode(attr34);

            Element sKey = d1.createElement("sKeyBase64");
            sKey.setTextContent(sKeyBase64);
            rootElement.appendChild(sKey);


            sKey = d1.createElement("dataBase64");
            sKey.setTextContent(dataBase64);
            rootElement.appendChild(sKey);


            sKey = d1.createElement("hmacBase64");
            sKey.setTextContent(hmacBase64);
            rootElement.appendChild(sKey);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // The longer failure text is returned, so this builder's callers compare against that
            // string.
            return "Something went wrong.. Please try again later";
        }
    }

    //aadhaarOtpEnrolment end

    //performeSignV2Signing

    public static String buildPerformESignV2SigningRequest(String timestamp, String txn, String clientCode, String clientToken, String transactionReference, String uid, String encryptedAadhaar, String uidType,
                                                           String pidType, String otpTxnId, String consent, String consentLanguage, String consentVersion, String sKeyBase64, String dataBase64, String hmacBase64,
                                                           String resCode, String initiatedFrom, String isHashBased, String rdsId, String rdsVer, String dpId,
                                                           String dc, String mi, String mc) {
        // Builds a performeSignV2SigningReq root using version4Text, identified by clientCode,
        // clientToken and transactionReference instead of kycID, accessToken and userAccountID.
        // The root attributes run ts, txn, resCode, clientCode, clientToken, transactionReference,
        // initiatedFrom, isHashbased, uid, encryptedAadhaar, uidType, pidType and otpTxnId. The
        // children are consentText, deviceInfo and the three payload elements, as in the setup
        // request. All twenty-five parameters are Strings, so their order in calls must match the
        // declaration exactly.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("performeSignV2SigningReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            // This is one of the version4Text builders, along with the payment history,
            // sign-for-hash, subscription, V2 cancel and V2 OTP requests.
            attr.setValue(EsignUtils.version4Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("ts");
            attr2.setValue(timestamp);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("txn");
            attr4.setValue(txn);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("resCode");
            attr6.setValue(resCode);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("clientCode");
            attr8.setValue(clientCode);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("clientToken");
            attr10.setValue(clientToken);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("transactionReference");
            attr12.setValue(transactionReference);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("initiatedFrom");
            attr14.setValue(initiatedFrom);
            rootElement.setAttributeNode(attr14);

            // The attribute name is isHashbased with a lowercase b, while the parameter is
            // isHashBased. The attribute name is what appears in the XML.
            Attr attr16 = d1.createAttribute("isHashbased");
            attr16.setValue(isHashBased);
            rootElement.setAttributeNode(attr16);

            Attr attr18 = d1.createAttribute("uid");
            attr18.setValue(uid);
            rootElement.setAttributeNode(attr18);

            // uid and encryptedAadhaar are both written, each from its own argument. The method
            // does not choose between them, so whatever the caller passes for each is written as
            // is.
            Attr attr20 = d1.createAttribute("encryptedAadhaar");
            attr20.setValue(encryptedAadhaar);
            rootElement.setAttributeNode(attr20);

            Attr attr22 = d1.createAttribute("uidType");
            attr22.setValue(uidType);
            rootElement.setAttributeNode(attr22);

            Attr attr24 = d1.createAttribute("pidType");
            attr24.setValue(pidType);
            rootElement.setAttributeNode(attr24);

            Attr attr26 = d1.createAttribute("otpTxnId");
            attr26.setValue(otpTxnId);
            rootElement.setAttributeNode(attr26);

            Element consenttext = d1.createElement("consentText");
            consenttext.setTextContent(consent);
            rootElement.appendChild(consenttext);

            Attr attr28 = d1.createAttribute("language");
            attr28.setValue(consentLanguage);
            consenttext.setAttributeNode(attr28);

            Attr attr30 = d1.createAttribute("ver");
            attr30.setValue(consentVersion);
            consenttext.setAttributeNode(attr30);


            Element device = d1.createElement("deviceInfo");
            device.setTextContent("");
            rootElement.appendChild(device);

            Attr attr32 = d1.createAttribute("rdsId");
            attr32.setValue(rdsId);
            device.setAttributeNode(attr32);

            Attr attr34 = d1.createAttribute("rdsVer");
            attr34.setValue(rdsVer);
            device.setAttributeNode(attr34);


            Attr attr36 = d1.createAttribute("dpId");
            attr36.setValue(dpId);
            device.setAttributeNode(attr36);


            Attr attr38 = d1.createAttribute("dc");
            attr38.setValue(dc);
            device.setAttributeNode(attr38);


            Attr attr40 = d1.createAttribute("mi");
            attr40.setValue(mi);
            device.setAttributeNode(attr40);


            Attr attr42 = d1.createAttribute("mc");
            attr42.setValue(mc);
            device.setAttributeNode(attr42);

            Element sKey = d1.createElement("sKeyBase64");
            sKey.setTextContent(sKeyBase64);
            rootElement.appendChild(sKey);


            sKey = d1.createElement("dataBase64");
            sKey.setTextContent(dataBase64);
            rootElement.appendChild(sKey);


            sKey = d1.createElement("hmacBase64");
            sKey.setTextContent(hmacBase64);
            rootElement.appendChild(sKey);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure returns the longer message, the same as the V2 cancel builder that shares
            // this root name.
            return "Something went wrong.. Please try again later";
        }
    }

    //performeSignV2Signing end

    //authenticateAndAadhaarSigning

    public static String buildAuthenticateAndAadhaarSignRequest(String timestamp, String txn, String kycId, String accessToken, String userAccountId, String uid, String uidType, String pidType,
                                                                String otpTxnId, String consent, String consentLanguage, String consentVersion, String sKeyBase64, String dataBase64, String hmacBase64,
                                                                String resCode, String initiatedFrom, String isHashBased, String rdsId, String rdsVer, String dpId,
                                                                String dc, String mi, String mc) {
        // Builds an authenticateandAadhaarSignReq with version1Text. It combines the account
        // identifiers kycID, accessToken and userAccountID with the signing fields resCode,
        // initiatedFrom and isHashbased, then uid, uidType, pidType and otpTxnId. There is no
        // encryptedAadhaar attribute. The children are consentText, deviceInfo, sKeyBase64,
        // dataBase64 and hmacBase64 in that order, the same layout as the V2 signing request.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("authenticateandAadhaarSignReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("ts");
            attr2.setValue(timestamp);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("txn");
            attr4.setValue(txn);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("resCode");
            attr6.setValue(resCode);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("kycID");
            attr8.setValue(kycId);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("accessToken");
            attr10.setValue(accessToken);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("userAccountID");
            attr12.setValue(userAccountId);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("initiatedFrom");
            attr14.setValue(initiatedFrom);
            rootElement.setAttributeNode(attr14);

            // As in the V2 signing builders, the attribute name is isHashbased with a lowercase b.
            Attr attr16 = d1.createAttribute("isHashbased");
            attr16.setValue(isHashBased);
            rootElement.setAttributeNode(attr16);

            Attr attr18 = d1.createAttribute("uid");
            attr18.setValue(uid);
            rootElement.setAttributeNode(attr18);

            Attr attr22 = d1.createAttribute("uidType");
            attr22.setValue(uidType);
            rootElement.setAttributeNode(attr22);

            Attr attr24 = d1.createAttribute("pidType");
            attr24.setValue(pidType);
            rootElement.setAttributeNode(attr24);

            Attr attr26 = d1.createAttribute("otpTxnId");
            attr26.setValue(otpTxnId);
            rootElement.setAttributeNode(attr26);

            Element consenttext = d1.createElement("consentText");
            consenttext.setTextContent(consent);
            rootElement.appendChild(consenttext);

            Attr attr28 = d1.createAttribute("language");
            attr28.setValue(consentLanguage);
            consenttext.setAttributeNode(attr28);

            Attr attr30 = d1.createAttribute("ver");
            attr30.setValue(consentVersion);
            consenttext.setAttributeNode(attr30);


            Element device = d1.createElement("deviceInfo");
            device.setTextContent("");
            rootElement.appendChild(device);

            Attr attr32 = d1.createAttribute("rdsId");
            attr32.setValue(rdsId);
            device.setAttributeNode(attr32);

            Attr attr34 = d1.createAttribute("rdsVer");
            attr34.setValue(rdsVer);
            device.setAttributeNode(attr34);


            Attr attr36 = d1.createAttribute("dpId");
            attr36.setValue(dpId);
            device.setAttributeNode(attr36);


            Attr attr38 = d1.createAttribute("dc");
            attr38.setValue(dc);
            device.setAttributeNode(attr38);


            Attr attr40 = d1.createAttribute("mi");
            attr40.setValue(mi);
            device.setAttributeNode(attr40);


            Attr attr42 = d1.createAttribute("mc");
            attr42.setValue(mc);
            device.setAttributeNode(attr42);

            Element sKey = d1.createElement("sKeyBase64");
            sKey.setTextContent(sKeyBase64);
            rootElement.appendChild(sKey);


            sKey = d1.createElement("dataBase64");
            sKey.setTextContent(dataBase64);
            rootElement.appendChild(sKey);


            sKey = d1.createElement("hmacBase64");
            sKey.setTextContent(hmacBase64);
            rootElement.appendChild(sKey);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure gives the longer message instead of XML.
            return "Something went wrong.. Please try again later";
        }
    }

    //authenticateAndAadhaarSigning end

    //applyOnlineAadhaarDSC

    public static String buildApplyOnlineAadhaarDscRequest(String timestamp, String txn, String accessToken, String kycId, String userAccountId, String pan, String challengeCode, String emailId,
                                                           String emailOtp, String mobileNumber, String mobileOtp, String otpTxnId, String pidType, String uid, String uidType,
                                                           String certificateClass, String certificateType, String certificateValidity, String userType,
                                                           String consent, String consentLanguage, String consentVersion,
                                                           String dc, String dpId, String mc, String mi, String rdsId, String rdsVer,
                                                           String sKeyBase64, String dataBase64, String hmacBase64, String refId) {
        // Builds an applyOnlineAadhaarDSCReq with version1Text and sixteen root attributes, from
        // ts through refId, then six children in order: certificateDetails, consentText,
        // deviceInfo and the three payload elements. refId is the last parameter and becomes the
        // last root attribute. The device parameters are declared as dc, dpId, mc, mi, rdsId,
        // rdsVer, which differs from the rdsId, rdsVer, dpId, dc, mi, mc order of the other device
        // builders, so arguments copied from those calls would land in the wrong places.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("applyOnlineAadhaarDSCReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("ts");
            attr2.setValue(timestamp);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("txn");
            attr4.setValue(txn);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("accessToken");
            attr6.setValue(accessToken);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("kycID");
            attr8.setValue(kycId);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("userAccountID");
            attr10.setValue(userAccountId);
            rootElement.setAttributeNode(attr10);

            // PAN is written all uppercase and challengecode all lowercase; these exact spellings
            // are the attribute names in the XML.
            Attr attr12 = d1.createAttribute("PAN");
            attr12.setValue(pan);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("challengecode");
            attr14.setValue(challengeCode);
            rootElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("emailID");
            attr16.setValue(emailId);
            rootElement.setAttributeNode(attr16);

            Attr attr18 = d1.createAttribute("emailOTP");
            attr18.setValue(emailOtp);
            rootElement.setAttributeNode(attr18);

            Attr attr20 = d1.createAttribute("mobileNumber");
            attr20.setValue(mobileNumber);
            rootElement.setAttributeNode(attr20);

            Attr attr22 = d1.createAttribute("mobileOTP");
            attr22.setValue(mobileOtp);
            rootElement.setAttributeNode(attr22);

            Attr attr24 = d1.createAttribute("otpTxnId");
            attr24.setValue(otpTxnId);
            rootElement.setAttributeNode(attr24);

            Attr attr26 = d1.createAttribute("pidType");
            attr26.setValue(pidType);
            rootElement.setAttributeNode(attr26);

            Attr attr28 = d1.createAttribute("uid");
            attr28.setValue(uid);
            rootElement.setAttributeNode(attr28);

            Attr attr30 = d1.createAttribute("uidType");
            attr30.setValue(uidType);
            rootElement.setAttributeNode(attr30);

            Attr attr32 = d1.createAttribute("refId");
            attr32.setValue(refId);
            rootElement.setAttributeNode(attr32);

            // certificateDetails is appended before consentText, so it is the first child element.
            // Its four attributes, CertificateClass, CertificateType, CertificateValidity and
            // UserType, start with uppercase letters, unlike the root attributes.
            Element certificateDetails = d1.createElement("certificateDetails");
            rootElement.appendChild(certificateDetails);

            Attr attr34 = d1.createAttribute("CertificateClass");
            attr34.setValue(certificateClass);
            certificateDetails.setAttributeNode(attr34);

            Attr attr36 = d1.createAttribute("CertificateType");
            attr36.setValue(certificateType);
            certificateDetails.setAttributeNode(attr36);

            Attr attr38 = d1.createAttribute("CertificateValidity");
            attr38.setValue(certificateValidity);
            certificateDetails.setAttributeNode(attr38);

            Attr attr40 = d1.createAttribute("UserType");
            attr40.setValue(userType);
            certificateDetails.setAttributeNode(attr40);

            // consentText here is the second child, after certificateDetails, unlike the other
            // consent-bearing builders where it comes first.
            Element consenttext = d1.createElement("consentText");
            consenttext.setTextContent(consent);
            rootElement.appendChild(consenttext);

            Attr attr42 = d1.createAttribute("language");
            attr42.setValue(consentLanguage);
            consenttext.setAttributeNode(attr42);

            Attr attr44 = d1.createAttribute("ver");
            attr44.setValue(consentVersion);
            consenttext.setAttributeNode(attr44);


            // deviceInfo takes rdsId, rdsVer, dpId, dc, mi and mc in that order, whatever order
            // those values had in the parameter list.
            Element device = d1.createElement("deviceInfo");
            rootElement.appendChild(device);

            Attr attr46 = d1.createAttribute("rdsId");
            attr46.setValue(rdsId);
            device.setAttributeNode(attr46);

            Attr attr48 = d1.createAttribute("rdsVer");
            attr48.setValue(rdsVer);
            device.setAttributeNode(attr48);


            Attr attr50 = d1.createAttribute("dpId");
            attr50.setValue(dpId);
            device.setAttributeNode(attr50);


            Attr attr52 = d1.createAttribute("dc");
            attr52.setValue(dc);
            device.setAttributeNode(attr52);


            Attr attr54 = d1.createAttribute("mi");
            attr54.setValue(mi);
            device.setAttributeNode(attr54);


            Attr attr56 = d1.createAttribute("mc");
            attr56.setValue(mc);
            device.setAttributeNode(attr56);

            Element sKey = d1.createElement("sKeyBase64");
            sKey.setTextContent(sKeyBase64);
            rootElement.appendChild(sKey);


            sKey = d1.createElement("dataBase64");
            sKey.setTextContent(dataBase64);
            rootElement.appendChild(sKey);


            sKey = d1.createElement("hmacBase64");
            sKey.setTextContent(hmacBase64);
            rootElement.appendChild(sKey);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure gives the longer message.
            return "Something went wrong.. Please try again later";
        }
    }

    //applyOnlineAadhaarDSC end

    //authenticateAadhaarSigning

    public static String buildAuthenticateAadhaarSigningRequest(String accessToken, String dscApplicationId, String kycId, String userAccountId,
                                                                String pidType, String timestamp, String txn, String uid,
                                                                String uidType, String otpTxnId, String transactionId, String responseCode,
                                                                String sigFileName, String consent, String consentLanguage, String consentVersion,
                                                                String dc, String dpId, String mc, String mi,
                                                                String rdsId, String rdsVer, String sKeyBase64, String dataBase64, String hmacBase64) {
        // Builds an authenticateAadhaarSigningReq with version1Text. The root attributes are ts,
        // txn, accessToken, kycID, userAccountID, dscApplicationID, transactionId, responseCode,
        // sigFileName, otpTxnId, pidType, uid and uidType, followed by consentText, deviceInfo and
        // the three payload elements. The parameter list starts with accessToken and
        // dscApplicationId and puts timestamp sixth, which differs from both the attribute order
        // and the other signing builders, and every argument is placed by position.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("authenticateAadhaarSigningReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("ts");
            attr2.setValue(timestamp);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("txn");
            attr4.setValue(txn);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("accessToken");
            attr6.setValue(accessToken);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("kycID");
            attr8.setValue(kycId);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("userAccountID");
            attr10.setValue(userAccountId);
            rootElement.setAttributeNode(attr10);

            // dscApplicationID ends in uppercase ID while transactionId ends in lowercase Id. Both
            // spellings are the literal attribute names written out.
            Attr attr12 = d1.createAttribute("dscApplicationID");
            attr12.setValue(dscApplicationId);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("transactionId");
            attr14.setValue(transactionId);
            rootElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("responseCode");
            attr16.setValue(responseCode);
            rootElement.setAttributeNode(attr16);

            Attr attr18 = d1.createAttribute("sigFileName");
            attr18.setValue(sigFileName);
            rootElement.setAttributeNode(attr18);

            Attr attr20 = d1.createAttribute("otpTxnId");
            attr20.setValue(otpTxnId);
            rootElement.setAttributeNode(attr20);

            Attr attr22 = d1.createAttribute("pidType");
            attr22.setValue(pidType);
            rootElement.setAttributeNode(attr22);

            Attr attr24 = d1.createAttribute("uid");
            attr24.setValue(uid);
            rootElement.setAttributeNode(attr24);

            Attr attr26 = d1.createAttribute("uidType");
            attr26.setValue(uidType);
            rootElement.setAttributeNode(attr26);

            Element consenttext = d1.createElement("consentText");
            consenttext.setTextContent(consent);
            rootElement.appendChild(consenttext);

            Attr attr28 = d1.createAttribute("language");
            attr28.setValue(consentLanguage);
            consenttext.setAttributeNode(attr28);

            Attr attr30 = d1.createAttribute("ver");
            attr30.setValue(consentVersion);
            consenttext.setAttributeNode(attr30);


            Element device = d1.createElement("deviceInfo");
            rootElement.appendChild(device);

            Attr attr32 = d1.createAttribute("rdsId");
            attr32.setValue(rdsId);
            device.setAttributeNode(attr32);

            Attr attr34 = d1.createAttribute("rdsVer");
            attr34.setValue(rdsVer);
            device.setAttributeNode(attr34);


            Attr attr36 = d1.createAttribute("dpId");
            attr36.setValue(dpId);
            device.setAttributeNode(attr36);


            Attr attr38 = d1.createAttribute("dc");
            attr38.setValue(dc);
            device.setAttributeNode(attr38);


            Attr attr40 = d1.createAttribute("mi");
            attr40.setValue(mi);
            device.setAttributeNode(attr40);


            Attr attr42 = d1.createAttribute("mc");
            attr42.setValue(mc);
            device.setAttributeNode(attr42);

            // The payload elements come last, after deviceInfo, each holding its argument as text.
            Element sKey = d1.createElement("sKeyBase64");
            sKey.setTextContent(sKeyBase64);
            rootElement.appendChild(sKey);


            sKey = d1.createElement("dataBase64");
            sKey.setTextContent(dataBase64);
            rootElement.appendChild(sKey);


            sKey = d1.createElement("hmacBase64");
            sKey.setTextContent(hmacBase64);
            rootElement.appendChild(sKey);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Any exception becomes the longer message string.
            return "Something went wrong.. Please try again later";
        }
    }

    //authenticateAadhaarSigning end

    //authenticateESignForHash

    public static String buildAuthenticateESignForHashRequest(String kycId, String aspId, String timestamp, String txn, String accessToken,
                                                              String resCode, String pinHash, String responseUrl, String initiatedFrom, String nonce, String authId, String userAccountId) {
        // Builds an AuthenticateandeSignforHashReq root with version1Text and twelve more
        // attributes: kycID, ASPId, ts, txn, accessToken, resCode, pinHash, ResponseURL,
        // initiatedFrom, nonce, authID and userAccountID. It has no child elements. pinHash and
        // nonce are copied as given, and nothing here computes or checks them.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("AuthenticateandeSignforHashReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("kycID");
            attr2.setValue(kycId);
            rootElement.setAttributeNode(attr2);

            // ASPId and ResponseURL begin with uppercase letters while authID and pinHash do not.
            // Each is written exactly as spelled here.
            Attr attr4 = d1.createAttribute("ASPId");
            attr4.setValue(aspId);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("ts");
            attr6.setValue(timestamp);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("txn");
            attr8.setValue(txn);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("accessToken");
            attr10.setValue(accessToken);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("resCode");
            attr12.setValue(resCode);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("pinHash");
            attr14.setValue(pinHash);
            rootElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("ResponseURL");
            attr16.setValue(responseUrl);
            rootElement.setAttributeNode(attr16);

            Attr attr18 = d1.createAttribute("initiatedFrom");
            attr18.setValue(initiatedFrom);
            rootElement.setAttributeNode(attr18);

            Attr attr20 = d1.createAttribute("nonce");
            attr20.setValue(nonce);
            rootElement.setAttributeNode(attr20);

            Attr attr22 = d1.createAttribute("authID");
            attr22.setValue(authId);
            rootElement.setAttributeNode(attr22);

            Attr attr24 = d1.createAttribute("userAccountID");
            attr24.setValue(userAccountId);
            rootElement.setAttributeNode(attr24);


            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure returns the short literal, as does the non-hash variant below.
            return "Error Occured";
        }
    }

    //authenticateESignForHash end

    //authenticateESign

    public static String buildAuthenticateESignRequest(String kycId, String aspId, String timestamp, String txn, String accessToken,
                                                       String resCode, String pinHash, String nonce, String authId, String noOfDocUrl, String responseUrl, String initiatedFrom, String userAccountId, String isTransactionStatusRequired) {
        // Builds an AuthenticateandeSign root, whose name has no Req suffix, with version1Text and
        // the attributes kycID, ASPId, ts, txn, accessToken, resCode, pinHash, nonce, authID,
        // noOfDocURL, ResponseURL, initiatedFrom, userAccountID and isTransactionStatusRequired.
        // Compared with the for-hash request, it adds noOfDocURL and isTransactionStatusRequired
        // and moves nonce and authID before ResponseURL. The parameter list follows that same
        // order, so the two builders cannot be called with the same argument sequence.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("AuthenticateandeSign");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("kycID");
            attr2.setValue(kycId);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("ASPId");
            attr4.setValue(aspId);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("ts");
            attr6.setValue(timestamp);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("txn");
            attr8.setValue(txn);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("accessToken");
            attr10.setValue(accessToken);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("resCode");
            attr12.setValue(resCode);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("pinHash");
            attr14.setValue(pinHash);
            rootElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("nonce");
            attr16.setValue(nonce);
            rootElement.setAttributeNode(attr16);

            Attr attr18 = d1.createAttribute("authID");
            attr18.setValue(authId);
            rootElement.setAttributeNode(attr18);

            Attr attr20 = d1.createAttribute("noOfDocURL");
            attr20.setValue(noOfDocUrl);
            rootElement.setAttributeNode(attr20);

            Attr attr22 = d1.createAttribute("ResponseURL");
            attr22.setValue(responseUrl);
            rootElement.setAttributeNode(attr22);

            Attr attr24 = d1.createAttribute("initiatedFrom");
            attr24.setValue(initiatedFrom);
            rootElement.setAttributeNode(attr24);
            Attr attr26 = d1.createAttribute("userAccountID");
            attr26.setValue(userAccountId);
            rootElement.setAttributeNode(attr26);

            // isTransactionStatusRequired is copied as a string and not interpreted here, so the
            // caller decides its textual form.
            Attr attr28 = d1.createAttribute("isTransactionStatusRequired");
            attr28.setValue(isTransactionStatusRequired);
            rootElement.setAttributeNode(attr28);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Any exception gives the short literal instead of XML.
            return "Error Occured";
        }
    }

    //authenticateESign end

    // CancelChangePan start

    public static String buildCancelChangePanRequest(String kycId, String timestamp, String txn, String accessToken, String userAccountId) {
        // Builds a CancelChangePanReq with version1Text and just the common identifiers kycID, ts,
        // txn, accessToken and userAccountID. For example kycId "K1", timestamp "T1", txn "X1",
        // accessToken "A1" and userAccountId "U1" yield exactly those five attributes plus ver,
        // with no children.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("CancelChangePanReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("kycID");
            attr2.setValue(kycId);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("ts");
            attr4.setValue(timestamp);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("txn");
            attr6.setValue(txn);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("accessToken");
            attr8.setValue(accessToken);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("userAccountID");
            attr10.setValue(userAccountId);
            rootElement.setAttributeNode(attr10);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure returns the short literal.
            return "Error Occured";
        }
    }

    // CancelChangePan end

    //ChangePin start

    public static String buildChangePinRequest(String kycId, String accessToken, String pinHash, String otp, String emailOtp, String userAccountId) {
        // Builds a ChangePinReq with version1Text and the attributes kycID, accessToken, pinHash,
        // otp, emailOTP and userAccountID. Unlike most account requests here, it has no ts or txn
        // attribute. The attribute named otp is lowercase while emailOTP keeps an uppercase
        // suffix, and both names are written exactly so.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("ChangePinReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("kycID");
            attr2.setValue(kycId);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("accessToken");
            attr4.setValue(accessToken);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("pinHash");
            attr6.setValue(pinHash);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("otp");
            attr8.setValue(otp);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("emailOTP");
            attr10.setValue(emailOtp);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("userAccountID");
            attr12.setValue(userAccountId);
            rootElement.setAttributeNode(attr12);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Any exception becomes the short literal.
            return "Error Occured";
        }
    }

    //ChangePin end

    //checkSignStatus

    public static String buildCheckSignStatusRequest(String kycId, String timestamp, String accessToken, String transactionId, String responseCode, String userAccountId) {
        // Builds a checkSignStatus root, with no Req suffix and a lowercase c, carrying ver
        // (version1Text), kycID, ts, transactionId, accessToken, responseCode and userAccountID.
        // No txn attribute is written; the transaction is identified by transactionId and
        // responseCode.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("checkSignStatus");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("kycID");
            attr2.setValue(kycId);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("ts");
            attr4.setValue(timestamp);
            rootElement.setAttributeNode(attr4);

            // transactionId here ends in lowercase Id, while buildDownloadSignedDocRequest writes
            // transactionID. In XML these are two different names.
            Attr attr6 = d1.createAttribute("transactionId");
            attr6.setValue(transactionId);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("accessToken");
            attr8.setValue(accessToken);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("responseCode");
            attr10.setValue(responseCode);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("userAccountID");
            attr12.setValue(userAccountId);
            rootElement.setAttributeNode(attr12);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure returns the short literal.
            return "Error Occured";
        }
    }

    //checkSignStatus end

    //Subsciptionplan

    public static String buildSubscriptionPlanRequest(String kycId, String timestamp, String accessToken, String txn, String userAccountId) {
        // Builds a root named SubsciptionplanReq, spelled exactly so, with ver from version4Text
        // and the attributes kycID, ts, accessToken, txn and userAccountID. Structurally, only the
        // root name and the version constant set it apart from buildGetPanAndEmailDetailsRequest,
        // which writes the same five identifiers under version1Text.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("SubsciptionplanReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version4Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("kycID");
            attr2.setValue(kycId);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("ts");
            attr4.setValue(timestamp);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("accessToken");
            attr6.setValue(accessToken);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("txn");
            attr8.setValue(txn);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("userAccountID");
            attr10.setValue(userAccountId);
            rootElement.setAttributeNode(attr10);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure returns the short literal.
            return "Error Occured";
        }
    }

    // Subsciptionplan end

    // DownloadInvoice

    public static String buildDownloadInvoiceRequest(String kycId, String timestamp, String accessToken, String txn, String invoiceNumber, String paymentTxnId, String invoiceSlno, String userAccountId) {
        // Builds a DownloadInvoiceReq with version1Text: the common identifiers kycID, ts,
        // accessToken and txn, then InvoiceNumber, PaymentTxnID and InvoiceSlno, then
        // userAccountID. The three invoice attributes start with an uppercase letter and are
        // passed in the order invoiceNumber, paymentTxnId, invoiceSlno.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("DownloadInvoiceReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("kycID");
            attr2.setValue(kycId);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("ts");
            attr4.setValue(timestamp);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("accessToken");
            attr6.setValue(accessToken);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("txn");
            attr8.setValue(txn);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("InvoiceNumber");
            attr10.setValue(invoiceNumber);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("PaymentTxnID");
            attr12.setValue(paymentTxnId);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("InvoiceSlno");
            attr14.setValue(invoiceSlno);
            rootElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("userAccountID");
            attr16.setValue(userAccountId);
            rootElement.setAttributeNode(attr16);


            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Any exception yields the short literal.
            return "Error Occured";
        }
    }

    //DownloadInvoice end

    //DownloadsignedDoc

    public static String buildDownloadSignedDocRequest(String kycId, String timestamp, String accessToken, String txn, String transactionId, String responseCode, String userAccountId) {
        // Builds a DownloadSignedDocReq with version1Text and the attributes kycID, ts,
        // accessToken, txn, transactionID, responseCode and userAccountID. It carries both txn and
        // transactionID, each copied from its own argument. For example txn "X1" and transactionId
        // "T9" give txn="X1" and transactionID="T9".
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("DownloadSignedDocReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("kycID");
            attr2.setValue(kycId);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("ts");
            attr4.setValue(timestamp);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("accessToken");
            attr6.setValue(accessToken);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("txn");
            attr8.setValue(txn);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("transactionID");
            attr10.setValue(transactionId);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("responseCode");
            attr12.setValue(responseCode);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("userAccountID");
            attr14.setValue(userAccountId);
            rootElement.setAttributeNode(attr14);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure returns the short literal.
            return "Error Occured";
        }
    }

    //DownloadsignedDoc end

    //GetESignTansactionList

    public static String buildGetESignTransactionListRequest(String kycId, String transactionStatus, String accessToken, String transactionFromDate, String transactionToDate,
                                                             String displayType, String transactionPaginationCount, String txn, String transactionType, String userAccountId) {
        // Builds a GetESignTansactionListReq, spelled exactly so, with version1Text and the
        // attributes kycID, userAccountID, transactionStatus, accessToken, transactionFromDate,
        // transactionToDate, displayType, transactionPaginationCount, txn and transactionType. It
        // has no ts attribute. Dates and counts are written as the caller formats them; nothing
        // here checks that the from date precedes the to date or that the count is numeric.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("GetESignTansactionListReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("kycID");
            attr2.setValue(kycId);
            rootElement.setAttributeNode(attr2);

            // userAccountID is set right after kycID even though userAccountId is the last
            // parameter. Attribute placement follows these calls, not the signature.
            Attr attr4 = d1.createAttribute("userAccountID");
            attr4.setValue(userAccountId);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("transactionStatus");
            attr6.setValue(transactionStatus);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("accessToken");
            attr8.setValue(accessToken);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("transactionFromDate");
            attr10.setValue(transactionFromDate);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("transactionToDate");
            attr12.setValue(transactionToDate);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("displayType");
            attr14.setValue(displayType);
            rootElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("transactionPaginationCount");
            attr16.setValue(transactionPaginationCount);
            rootElement.setAttributeNode(attr16);

            Attr attr18 = d1.createAttribute("txn");
            attr18.setValue(txn);
            rootElement.setAttributeNode(attr18);

            Attr attr20 = d1.createAttribute("transactionType");
            attr20.setValue(transactionType);
            rootElement.setAttributeNode(attr20);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure returns the short literal.
            return "Error Occured";
        }
    }

    //GetESignTansactionList end

    //EmailOTPPAN

    public static String buildEmailOtpPanRequest(String name, String emailId, String timestamp, String txn, String accessToken, String kycId, String userAccountId) {
        // Builds an EmailOTPPANReq with version1Text and the attributes name, emailID, ts, txn,
        // kycID, accessToken and userAccountID. The parameters come as name, emailId, timestamp,
        // txn, accessToken, kycId, userAccountId, so accessToken precedes kycId in the call, while
        // kycID is set before accessToken in the XML.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("EmailOTPPANReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("name");
            attr2.setValue(name);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("emailID");
            attr4.setValue(emailId);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("ts");
            attr6.setValue(timestamp);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("txn");
            attr8.setValue(txn);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("kycID");
            attr10.setValue(kycId);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("accessToken");
            attr12.setValue(accessToken);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("userAccountID");
            attr14.setValue(userAccountId);
            rootElement.setAttributeNode(attr14);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Unlike the PAN update and cancel builders, failure here yields the longer message
            // string.
            return "Something went wrong.. Please try again later";
        }
    }

    //EmailOTPPAN end


    //getEmailOTP

    public static String buildGetEmailOtpRequest(String kycId, String timestamp, String emailId, String txn, String accessToken, String emailType, String userAccountId) {
        // Builds a GetEmailOTPReq with version1Text and the attributes kycID, ts, emailID, txn,
        // accessToken, emailType and userAccountID. emailType is copied as given, with no limit on
        // its values. For example emailType "E" with emailId "M1" yields emailType="E" and
        // emailID="M1" on the root.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("GetEmailOTPReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("kycID");
            attr2.setValue(kycId);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("ts");
            attr4.setValue(timestamp);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("emailID");
            attr6.setValue(emailId);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("txn");
            attr8.setValue(txn);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("accessToken");
            attr10.setValue(accessToken);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("emailType");
            attr12.setValue(emailType);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("userAccountID");
            attr14.setValue(userAccountId);
            rootElement.setAttributeNode(attr14);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure returns the longer message.
            return "Something went wrong.. Please try again later";
        }
    }

    //getEmailOTP end

    //performESignV2SigningCancel

    public static String buildPerformESignV2SigningCancelRequest(String timestamp, String txn, String clientCode, String clientToken, String transactionReference,
                                                                 String uid, String encryptedAadhaar, String uidType, String pidType, String otpTxnId,
                                                                 String consent, String consentLanguage, String consentVersion, String sKeyBase64, String dataBase64, String hmacBase64,
                                                                 String resCode, String initiatedFrom, String isCancelledByUser, String isHashBased, String rdsId, String rdsVer,
                                                                 String dpId, String dc, String mi, String mc) {
        // Builds a root with the same performeSignV2SigningReq name as
        // buildPerformESignV2SigningRequest, using version4Text and the same children, and adds an
        // isCancelledByUser attribute between initiatedFrom and isHashbased. With the root name
        // shared, that attribute is what sets this document apart from the signing request. The
        // parameter list inserts isCancelledByUser before isHashBased, so it takes twenty-six
        // Strings instead of twenty-five.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("performeSignV2SigningReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version4Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("ts");
            attr2.setValue(timestamp);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("txn");
            attr4.setValue(txn);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("resCode");
            attr6.setValue(resCode);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("clientCode");
            attr8.setValue(clientCode);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("clientToken");
            attr10.setValue(clientToken);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("transactionReference");
            attr12.setValue(transactionReference);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("initiatedFrom");
            attr14.setValue(initiatedFrom);
            rootElement.setAttributeNode(attr14);

            // isCancelledByUser is written verbatim from its argument; no default is supplied, so
            // the caller provides its textual value.
            Attr attr16 = d1.createAttribute("isCancelledByUser");
            attr16.setValue(isCancelledByUser);
            rootElement.setAttributeNode(attr16);

            Attr attr18 = d1.createAttribute("isHashbased");
            attr18.setValue(isHashBased);
            rootElement.setAttributeNode(attr18);

            Attr attr20 = d1.createAttribute("uid");
            attr20.setValue(uid);
            rootElement.setAttributeNode(attr20);

            Attr attr22 = d1.createAttribute("encryptedAadhaar");
            attr22.setValue(encryptedAadhaar);
            rootElement.setAttributeNode(attr22);

            Attr attr24 = d1.createAttribute("uidType");
            attr24.setValue(uidType);
            rootElement.setAttributeNode(attr24);

            Attr attr26 = d1.createAttribute("pidType");
            attr26.setValue(pidType);
            rootElement.setAttributeNode(attr26);

            Attr attr28 = d1.createAttribute("otpTxnId");
            attr28.setValue(otpTxnId);
            rootElement.setAttributeNode(attr28);

            Element consenttext = d1.createElement("consentText");
            consenttext.setTextContent(consent);
            rootElement.appendChild(consenttext);

            Attr attr30 = d1.createAttribute("language");
            attr30.setValue(consentLanguage);
            consenttext.setAttributeNode(attr30);

            Attr attr32 = d1.createAttribute("ver");
            attr32.setValue(consentVersion);
            consenttext.setAttributeNode(attr32);


            Element device = d1.createElement("deviceInfo");
            device.setTextContent("");
            rootElement.appendChild(device);

            Attr attr34 = d1.createAttribute("rdsId");
            attr34.setValue(rdsId);
            device.setAttributeNode(attr34);

            Attr attr36 = d1.createAttribute("rdsVer");
            attr36.setValue(rdsVer);
            device.setAttributeNode(attr36);


            Attr attr38 = d1.createAttribute("dpId");
            attr38.setValue(dpId);
            device.setAttributeNode(attr38);


            Attr attr40 = d1.createAttribute("dc");
            attr40.setValue(dc);
            device.setAttributeNode(attr40);


            Attr attr42 = d1.createAttribute("mi");
            attr42.setValue(mi);
            device.setAttributeNode(attr42);


            Attr attr44 = d1.createAttribute("mc");
            attr44.setValue(mc);
            device.setAttributeNode(attr44);

            Element sKey = d1.createElement("sKeyBase64");
            sKey.setTextContent(sKeyBase64);
            rootElement.appendChild(sKey);


            sKey = d1.createElement("dataBase64");
            sKey.setTextContent(dataBase64);
            rootElement.appendChild(sKey);


            sKey = d1.createElement("hmacBase64");
            sKey.setTextContent(hmacBase64);
            rootElement.appendChild(sKey);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure returns the longer message.
            return "Something went wrong.. Please try again later";
        }
    }

    //performESignV2SigningCancel end

    //livenessCheckUsingFaceID

    public static String buildLivenessCheckRequest(String timestamp, String txn, String kycId, String accessToken, String userAccountId, String dscApplicationId, String operatorCode, String uid,
                                                   String uidType, String pidType, String consent, String consentLanguage, String consentVersion, String sKeyBase64, String dataBase64, String hmacBase64,
                                                   String rdsId, String rdsVer, String dpId, String dc, String mi, String mc,
                                                   String isRenewalRequest) {
        // Builds a livenessCheckUsingFaceIDReq with version1Text and the root attributes ts, txn,
        // kycID, accessToken, userAccountID, dscApplicationID, operatorCode, uid, uidType, pidType
        // and isRenewalRequest, then consentText, deviceInfo and the three payload elements. It
        // carries no otpTxnId attribute, unlike the OTP-based setup and signing builders.
        // isRenewalRequest is the last parameter and becomes the last root attribute, set before
        // the children.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("livenessCheckUsingFaceIDReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("ts");
            attr2.setValue(timestamp);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("txn");
            attr4.setValue(txn);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("kycID");
            attr6.setValue(kycId);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("accessToken");
            attr8.setValue(accessToken);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("userAccountID");
            attr10.setValue(userAccountId);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("dscApplicationID");
            attr12.setValue(dscApplicationId);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("operatorCode");
            attr14.setValue(operatorCode);
            rootElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("uid");
            attr16.setValue(uid);
            rootElement.setAttributeNode(attr16);

            Attr attr18 = d1.createAttribute("uidType");
            attr18.setValue(uidType);
            rootElement.setAttributeNode(attr18);

            Attr attr20 = d1.createAttribute("pidType");
            attr20.setValue(pidType);
            rootElement.setAttributeNode(attr20);

            Attr attr22 = d1.createAttribute("isRenewalRequest");
            attr22.setValue(isRenewalRequest);
            rootElement.setAttributeNode(attr22);

            Element consenttext = d1.createElement("consentText");
            consenttext.setTextContent(consent);
            rootElement.appendChild(consenttext);

            Attr attr24 = d1.createAttribute("language");
            attr24.setValue(consentLanguage);
            consenttext.setAttributeNode(attr24);

            Attr attr26 = d1.createAttribute("ver");
            attr26.setValue(consentVersion);
            consenttext.setAttributeNode(attr26);


            // deviceInfo attributes follow the same rdsId, rdsVer, dpId, dc, mi, mc order as every
            // other device block in this class.
            Element device = d1.createElement("deviceInfo");
            rootElement.appendChild(device);

            Attr attr28 = d1.createAttribute("rdsId");
            attr28.setValue(rdsId);
            device.setAttributeNode(attr28);

            Attr attr30 = d1.createAttribute("rdsVer");
            attr30.setValue(rdsVer);
            device.setAttributeNode(attr30);


            Attr attr32 = d1.createAttribute("dpId");
            attr32.setValue(dpId);
            device.setAttributeNode(attr32);


            Attr attr34 = d1.createAttribute("dc");
            attr34.setValue(dc);
            device.setAttributeNode(attr34);


            Attr attr36 = d1.createAttribute("mi");
            attr36.setValue(mi);
            device.setAttributeNode(attr36);


            Attr attr38 = d1.createAttribute("mc");
            attr38.setValue(mc);
            device.setAttributeNode(attr38);

            Element sKey = d1.createElement("sKeyBase64");
            sKey.setTextContent(sKeyBase64);
            rootElement.appendChild(sKey);


            sKey = d1.createElement("dataBase64");
            sKey.setTextContent(dataBase64);
            rootElement.appendChild(sKey);


            sKey = d1.createElement("hmacBase64");
            sKey.setTextContent(hmacBase64);
            rootElement.appendChild(sKey);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure returns the longer message.
            return "Something went wrong.. Please try again later";
        }
    }

    //livenessCheckUsingFaceID end

    //getOTPForeSignV2

    public static String buildGetOtpForESignV2Request(String timestamp, String txn, String clientCode, String clientToken, String transactionReference, String uid,
                                                      String uidType, String otpMode, String encryptedAadhaar, String resCode) {
        // Builds a getOTPForeSignV2Req with version4Text and the attributes ts, txn, clientCode,
        // clientToken, transactionReference, uid, encryptedAadhaar, uidType, otpMode and resCode.
        // These are the client-code identifiers the V2 signing builders use, rather than kycID and
        // accessToken. There are no child elements. The declaration puts otpMode before
        // encryptedAadhaar, while the XML writes encryptedAadhaar first, because attribute order
        // follows the calls.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("getOTPForeSignV2Req");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version4Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("ts");
            attr2.setValue(timestamp);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("txn");
            attr4.setValue(txn);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("clientCode");
            attr6.setValue(clientCode);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("clientToken");
            attr8.setValue(clientToken);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("transactionReference");
            attr10.setValue(transactionReference);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("uid");
            attr12.setValue(uid);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("encryptedAadhaar");
            attr14.setValue(encryptedAadhaar);
            rootElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("uidType");
            attr16.setValue(uidType);
            rootElement.setAttributeNode(attr16);

            Attr attr18 = d1.createAttribute("otpMode");
            attr18.setValue(otpMode);
            rootElement.setAttributeNode(attr18);

            Attr attr20 = d1.createAttribute("resCode");
            attr20.setValue(resCode);
            rootElement.setAttributeNode(attr20);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure returns the longer message.
            return "Something went wrong.. Please try again later";
        }
    }

    //getOTPForeSignV2 end

    //getOTPwithMode

    public static String buildGetOtpRequestWithMode(String timestamp, String txn, String kycId, String accessToken, String userAccountId, String uid,
                                                    String uidType, String otpMode) {
        // Builds a getOTPReq root, with a lowercase g, using version1Text and the attributes ts,
        // txn, kycID, accessToken, userAccountID, uid, uidType and otpMode. Its root name differs
        // from buildGetOtpRequest's GetOTPReq only by case, which makes them two distinct element
        // names in XML.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("getOTPReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("ts");
            attr2.setValue(timestamp);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("txn");
            attr4.setValue(txn);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("kycID");
            attr6.setValue(kycId);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("accessToken");
            attr8.setValue(accessToken);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("userAccountID");
            attr10.setValue(userAccountId);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("uid");
            attr12.setValue(uid);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("uidType");
            attr14.setValue(uidType);
            rootElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("otpMode");
            attr16.setValue(otpMode);
            rootElement.setAttributeNode(attr16);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure returns the longer message.
            return "Something went wrong.. Please try again later";
        }
    }

    //getOTPwithMode end

    //getOTPwithModeforAadhaarSigning

    public static String buildGetOtpAadhaarSigningRequest(String timestamp, String txn, String kycId, String accessToken, String userAccountId, String uid,
                                                          String uidType, String otpMode, String resCode) {
        // Builds a getOTPAadhaarSigningReq under version1Text with the same eight caller
        // attributes as buildGetOtpRequestWithMode plus a final resCode. For example otpMode "M"
        // and resCode "R1" appear as otpMode="M" and resCode="R1" after uid and uidType.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("getOTPAadhaarSigningReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("ts");
            attr2.setValue(timestamp);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("txn");
            attr4.setValue(txn);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("kycID");
            attr6.setValue(kycId);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("accessToken");
            attr8.setValue(accessToken);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("userAccountID");
            attr10.setValue(userAccountId);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("uid");
            attr12.setValue(uid);
            rootElement.setAttributeNode(attr12);

            Attr attr14 = d1.createAttribute("uidType");
            attr14.setValue(uidType);
            rootElement.setAttributeNode(attr14);

            Attr attr16 = d1.createAttribute("otpMode");
            attr16.setValue(otpMode);
            rootElement.setAttributeNode(attr16);

            Attr attr18 = d1.createAttribute("resCode");
            attr18.setValue(resCode);
            rootElement.setAttributeNode(attr18);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure returns the longer message.
            return "Something went wrong.. Please try again later";
        }
    }


    //getOTPwithModeforAadhaarSigning end

    //GetCityList

    public static String buildGetCityListRequest(String timestamp, String txn, String stateId, String kycId, String accessToken, String userAccountId) {
        // Builds a GetCityListReq with version1Text and the attributes ts, txn, kycID, StateID,
        // accessToken and userAccountID. StateID is the only attribute with an uppercase initial.
        // stateId is the third parameter but is written after kycID.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("GetCityListReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("ts");
            attr2.setValue(timestamp);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("txn");
            attr4.setValue(txn);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("kycID");
            attr6.setValue(kycId);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("StateID");
            attr8.setValue(stateId);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("accessToken");
            attr10.setValue(accessToken);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("userAccountID");
            attr12.setValue(userAccountId);
            rootElement.setAttributeNode(attr12);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // The city-list builder fails with the longer message, as does the state-list builder.
            return "Something went wrong.. Please try again later";
        }
    }

    //GetCityList end

    //GetPanAndEmailDetails

    public static String buildGetPanAndEmailDetailsRequest(String kycId, String timestamp, String accessToken, String txn, String userAccountId) {
        // Builds a GetPanAndEmailDetailsReq with version1Text and the common identifiers kycID,
        // ts, txn, accessToken and userAccountID. The parameters come as kycId, timestamp,
        // accessToken, txn, userAccountId, so txn and accessToken are swapped relative to the
        // attribute calls.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("GetPanAndEmailDetailsReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("kycID");
            attr2.setValue(kycId);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("ts");
            attr4.setValue(timestamp);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("txn");
            attr6.setValue(txn);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("accessToken");
            attr8.setValue(accessToken);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("userAccountID");
            attr10.setValue(userAccountId);
            rootElement.setAttributeNode(attr10);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // This builder returns the short "Error Occured" literal on failure, while the city
            // and state list builders next to it return the longer message.
            return "Error Occured";
        }
    }

    //GetPanAndEmailDetails end

    //GetStateList

    public static String buildGetStateListRequest(String timestamp, String txn, String countryCode, String kycId, String accessToken, String userAccountId) {
        // Builds a GetStateListReq with version1Text and the attributes ts, txn, kycID,
        // accessToken, userAccountID and countryCode. countryCode is written last, after the
        // identifiers, even though it is the third parameter.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("GetStateListReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("ts");
            attr2.setValue(timestamp);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("txn");
            attr4.setValue(txn);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("kycID");
            attr6.setValue(kycId);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("accessToken");
            attr8.setValue(accessToken);
            rootElement.setAttributeNode(attr8);

            Attr attr10 = d1.createAttribute("userAccountID");
            attr10.setValue(userAccountId);
            rootElement.setAttributeNode(attr10);

            Attr attr12 = d1.createAttribute("countryCode");
            attr12.setValue(countryCode);
            rootElement.setAttributeNode(attr12);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            return "Something went wrong.. Please try again later";
        }
    }

    //GetStateList end

    //getKYCData

    public static String buildGetKycDataRequest(String kycId, String timestamp, String accessToken, String userAccountId) {
        // Builds a getKYCDataReq with version1Text and only four caller attributes, kycID, ts,
        // accessToken and userAccountID, with no txn. For example kycId "K1", timestamp "T1",
        // accessToken "A1" and userAccountId "U1" produce ver plus those four.
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document d1 = dBuilder.newDocument();

            Element rootElement = d1.createElement("getKYCDataReq");
            d1.appendChild(rootElement);

            Attr attr = d1.createAttribute("ver");
            attr.setValue(EsignUtils.version1Text);
            rootElement.setAttributeNode(attr);

            Attr attr2 = d1.createAttribute("kycID");
            attr2.setValue(kycId);
            rootElement.setAttributeNode(attr2);

            Attr attr4 = d1.createAttribute("ts");
            attr4.setValue(timestamp);
            rootElement.setAttributeNode(attr4);

            Attr attr6 = d1.createAttribute("accessToken");
            attr6.setValue(accessToken);
            rootElement.setAttributeNode(attr6);

            Attr attr8 = d1.createAttribute("userAccountID");
            attr8.setValue(userAccountId);
            rootElement.setAttributeNode(attr8);

            return EsignUtils.documentToString(d1);

        } catch (Exception ex) {
            // Failure returns "Error Occured", and no exception detail leaves the method.
            return "Error Occured";
        }
    }

    //getKYCData end

}
