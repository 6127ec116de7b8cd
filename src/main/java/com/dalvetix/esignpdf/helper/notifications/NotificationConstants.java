/*
 * Final class with no members, so it holds no constants.
 */
package com.dalvetix.esignpdf.helper.notifications;

public final class NotificationConstants {
}
