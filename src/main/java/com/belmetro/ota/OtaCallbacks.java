/*
 * Callbacks through which OtaManager reports an OTA transfer: one start with the frame total,
 * repeated progress counts, then completion, or an error code.
 */
package com.belmetro.ota;

/**
 * Progress of an OTA transfer driven by {@link OtaManager}. Counts are in 133-byte frames.
 */
public interface OtaCallbacks {

	/** The watch asked for the first frame; totalFrames covers firmware and font. */
	public void onOTATransferStarted(int totalFrames);

	/** framesSent frames have been acknowledged so far. */
	public void onOTATranfering(int framesSent);

	/** The last frame of the font file was acknowledged. */
	public void onOTATransferCompleted();

	public void onOTAError(int error);
}
