/* Stand-in for the cloud SDK's ACMsgListener: reply of an ACServiceClient call. */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;

public interface ACMsgListener {
    void finish(ACMsg resp);

    void error(ACException e);
}
