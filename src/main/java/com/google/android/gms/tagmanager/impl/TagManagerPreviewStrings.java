/*
 * Holds three int constants with consecutive values, 2131886556 through 2131886558, one per field
 * name.
 */
package com.google.android.gms.tagmanager.impl;

public final class TagManagerPreviewStrings {
    public static final int tagmanager_preview_dialog_button = 2131886556;
    public static final int tagmanager_preview_dialog_message = 2131886557;
    public static final int tagmanager_preview_dialog_title = 2131886558;
}
