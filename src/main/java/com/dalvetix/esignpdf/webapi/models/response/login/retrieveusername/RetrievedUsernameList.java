/*
 * Collects the UserDetails children as an inline list with no wrapper element. With no children
 * present, the list stays null.
 */
package com.dalvetix.esignpdf.webapi.models.response.login.retrieveusername;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class RetrievedUsernameList {

    @ElementList(
            name = "UserDetailsItem",
            inline = true,
            required = false
    )
    private List<RetrievedUsernameListItem> retrievedUsernameListItem;
}
