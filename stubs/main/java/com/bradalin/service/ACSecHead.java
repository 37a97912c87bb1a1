/* Stand-in for the cloud SDK's ACSecHead: security header of a local-network device frame. */
package com.bradalin.service;

public class ACSecHead {
    private byte resver;
    private byte secType;

    public ACSecHead() {
    }

    public void setResver(byte resver) {
        this.resver = resver;
    }

    public void setSecType(byte secType) {
        this.secType = secType;
    }

    @Override
    public String toString() {
        return "sec[" + resver + "," + secType + "]";
    }
}
