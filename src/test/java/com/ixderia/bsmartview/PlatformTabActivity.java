package com.ixderia.bsmartview;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Robolectric's own TabActivity shadow hands out an empty TabHost with no tab content, which
 * SetupActivity inflates its tabs into; this one leaves TabActivity as the platform has it.
 */
@Implements(TabActivity.class)
public class PlatformTabActivity extends ShadowActivityGroup {
}
