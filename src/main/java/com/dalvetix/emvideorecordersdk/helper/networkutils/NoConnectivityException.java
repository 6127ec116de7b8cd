/*
 * IOException that signals no network was available, with a fixed message.
 */
package com.dalvetix.emvideorecordersdk.helper.networkutils;

import java.io.IOException;

public class NoConnectivityException extends IOException {
    @Override
    public String getMessage() {
        return "No connectivity exception";
    }
}
