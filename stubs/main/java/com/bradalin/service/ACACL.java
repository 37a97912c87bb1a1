/* Stand-in for the cloud SDK's ACACL: public read/write access of a blob-store file. */
package com.bradalin.service;

public class ACACL {
    boolean publicRead;
    boolean publicWrite;

    public ACACL() {
    }

    public void setPublicReadAccess(boolean allow) {
        publicRead = allow;
    }

    public void setPublicWriteAccess(boolean allow) {
        publicWrite = allow;
    }

    public ACObject toObject() {
        ACObject obj = new ACObject();
        obj.put("publicRead", publicRead);
        obj.put("publicWrite", publicWrite);
        return obj;
    }
}
