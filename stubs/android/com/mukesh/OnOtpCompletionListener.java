/* Stand-in for com.mukesh:otpview (not served by a repository the build uses). */
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
