/*
 * Declares an empty final class with no fields or methods.
 */
package com.dalvetix.esignpdf.postlogin.views;

public final class Placeholder1 {}
