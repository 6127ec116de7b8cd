/*
 * Declares a final class in this package that has no members.
 */
package com.dalvetix.esignpdf.prelogin.views;

public final class PreloginConstants {
}
