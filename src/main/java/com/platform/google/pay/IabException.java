/*
 * Exception carrying an IabResult; constructors taking a code and message wrap them in a new
 * result, and all chain to the last one, whose message comes from that result.
 */
package com.platform.google.pay;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    
    public IabResult getResult() { return mResult; }
    
	private static final long serialVersionUID = 1L;
}
