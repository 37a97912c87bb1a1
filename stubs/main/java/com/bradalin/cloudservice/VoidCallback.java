/* Stand-in for the cloud SDK's VoidCallback: outcome of an asynchronous call, delivered on the main thread. */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

public interface VoidCallback {
    void success();

    void error(ACException e);
}
