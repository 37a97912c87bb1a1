/*
 * Receives upload progress as a byte count, transfer start and end, and int error codes.
 */
package com.belmetro.dfu;

public interface DfuManagerCallbacks {
	void onFileTranfering(long value);
	void onFileTransferStarted();
	void onFileTransferCompleted();
	void onError(int error);

}
