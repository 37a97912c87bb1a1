/* Stand-in for the cloud SDK's ACFileInfo: a blob-store file (bucket, name, ACL and local data or file). */
package com.bradalin.service;

import java.io.File;

public class ACFileInfo {
    private final String bucket;
    private final String filename;
    private ACACL acl;
    private File file;
    private byte[] data;

    public ACFileInfo(String bucket, String filename) {
        this.bucket = bucket;
        this.filename = filename;
    }

    public String getBucket() {
        return bucket;
    }

    public String getFilename() {
        return filename;
    }

    public void setACL(ACACL acl) {
        this.acl = acl;
    }

    public ACACL getACL() {
        return acl;
    }

    public boolean isPublic() {
        return acl != null && acl.publicRead;
    }

    public void setFile(String path) {
        file = path == null ? null : new File(path);
    }

    public File getFile() {
        return file;
    }

    public byte[] getData() {
        return data;
    }
}
