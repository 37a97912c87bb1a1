/* Stand-in for the cloud SDK's PayloadCallback: result of an asynchronous call, delivered on the main thread. */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

public interface PayloadCallback<T> {
    void success(T result);

    void error(ACException e);
}
