/*
 * Empty interface without methods; implementing it adds no behavior.
 */
package com.belmetro.ble;

public interface GattCallBacks {
}
