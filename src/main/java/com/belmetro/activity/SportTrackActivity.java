/*
 * An empty Activity subclass with no layout or behaviour of its own.
 */
package com.belmetro.activity;

import android.app.Activity;

public class SportTrackActivity extends Activity {

}
