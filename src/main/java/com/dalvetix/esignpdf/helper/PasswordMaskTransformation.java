package com.dalvetix.esignpdf.helper;

import android.text.method.PasswordTransformationMethod;

/**
 * Masks the characters of a field as a password field does; callers tell a masked field by this
 * class.
 */
public class PasswordMaskTransformation extends PasswordTransformationMethod {
}
