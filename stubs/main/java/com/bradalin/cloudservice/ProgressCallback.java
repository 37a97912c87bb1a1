/* Stand-in for the cloud SDK's ProgressCallback: transfer progress in percent. */
package com.bradalin.cloudservice;

public interface ProgressCallback {
    void progress(double percent);
}
