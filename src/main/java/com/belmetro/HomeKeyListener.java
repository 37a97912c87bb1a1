/*
 * Callback that HomeKeyEventReceiver invokes with true on a Home press.
 */
package com.belmetro;

public interface HomeKeyListener {
    public void gotoActivity(boolean isHome);
}
