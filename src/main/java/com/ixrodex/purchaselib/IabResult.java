/*
 * Holds a billing response code and a label; 0 is success, and any other value, including the
 * negative codes IabHelper sets, is failure.
 */
package com.ixrodex.purchaselib;

public class IabResult
{
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() { return mResponse; }
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return mResponse != 0; }
    public String toString() { return mMessage + " (response " + mResponse + ")"; }
}
