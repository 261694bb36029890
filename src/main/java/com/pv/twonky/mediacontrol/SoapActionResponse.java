/*
 * Holds a SOAP action's integer result code plus its header and body text, all set once by the
 * constructor and only read afterwards.
 */
package com.pv.twonky.mediacontrol;

public class SoapActionResponse {
    private int mResult;
    private String mHeader;
    private String mBody;

    public SoapActionResponse(int result, String header,String body) {
        mResult = result;
        mHeader = header;
        mBody = body;
    }

    public int getResult() {
        return mResult;
    }
    
    public String getHeader() {
        return mHeader;
    }
    
    public String getBody() {
        return mBody;
    }
}
