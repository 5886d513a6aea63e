package com.gallenix.nine.music.player;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part: the home screen redraws every widget of a provider when the app updates the
 * provider as a whole, which Robolectric's widget manager leaves out.
 */
@Implements(AppWidgetManager.class)
public class DeviceLauncher extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
