/*
 * One UserDetailsItem entry whose three attributes are all required, so a missing one fails the
 * parse. Serializable lets it be written with Java serialization.
 */
package com.dalvetix.esignpdf.webapi.models.response.login.retrieveusername;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(
        name = "UserDetailsItem"
)
public class RetrievedUsernameListItem implements Serializable {

    @Attribute(
            name = "loginId"
    )
    private String loginId;

    @Attribute(
            name = "kycAccountType"
    )
    private String kycAccountType;

    @Attribute(
            name = "OrganizationName"
    )
    private String OrganizationName;


}
