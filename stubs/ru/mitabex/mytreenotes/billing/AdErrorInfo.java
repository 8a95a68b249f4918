// STAND-IN for the Play in-app billing helper's result (Play billing is not served here).
// Code 0 is success; anything else is a failure.
package ru.mitabex.mytreenotes.billing;

public class AdErrorInfo {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_UNAVAILABLE = 4;

    private final int response;
    private final String message;

    public AdErrorInfo(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() { return response; }

    public String getMessage() { return message; }

    public boolean isSuccess() { return response == OK; }

    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "AdErrorInfo: " + message + " (" + response + ")"; }
}
