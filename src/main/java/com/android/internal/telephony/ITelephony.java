/*
 * Declares the three remote calls the app may make on the phone service. Every method can throw
 * RemoteException, so each caller must handle a failed cross-process call.
 */
package com.android.internal.telephony;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Compile-time declaration of the hidden platform interface, with only the methods the app calls
 * (BlueToothService.endCall / silentRing). At run time the platform's own class is loaded instead
 * of this one; the app obtains it by reflection and falls back when that fails.
 */
public interface ITelephony extends IInterface {

	boolean endCall() throws RemoteException;

	void silenceRinger() throws RemoteException;

	boolean setRadio(boolean turnOn) throws RemoteException;
}
