package com.dalvetix.esignpdf.helper.otphelper;

/**
 * Told the code once all the items of an OtpView are filled.
 */
public interface OtpCompletionListener {

    void onOtpCompleted(String otp);
}
