/*
 * Maps the RetrieveusernameResp XML reply: three required status attributes, an optional count,
 * and an optional UserDetails element parsed into RetrievedUsernameList.
 */
package com.dalvetix.esignpdf.webapi.models.response.login.retrieveusername;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(
        name = "RetrieveusernameResp",
        strict = false
)
public class RetrieveUsernameResponse {


    @Attribute(
            name = "status",
            required = true
    )
    private String status;

    @Attribute(
            name = "errorMessage",
            required = true
    )
    private String errorMessage;

    @Attribute(
            name = "errorCode",
            required = true
    )
    private String errorCode;

    /**
     * count is kept as text and is not checked against the number of parsed items.
     */
    @Attribute(
            name = "count",
            required = false
    )
    private String count;


    /**
     * An absent UserDetails leaves this null, so readers must null-check before reaching the item
     * list.
     */
    @Element(
            name = "UserDetails",
            required = false
    )
    private RetrievedUsernameList retrievedUsernameList;


}
