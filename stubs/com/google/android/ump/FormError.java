/* Stand-in for the User Messaging Platform (consent): the update succeeds, no form is required, ads may be requested. */
package com.google.android.ump;

public class FormError {
    private int errorCode;
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
