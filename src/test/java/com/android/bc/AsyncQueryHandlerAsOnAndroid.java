package com.android.bc;

import android.content.AsyncQueryHandler;

import org.robolectric.annotation.Implements;

/**
 * Host support: android.content.AsyncQueryHandler as the system runs it, its queries on its worker
 * thread and their completions posted back to the caller's looper. Robolectric's own shadow, which
 * this one replaces (robolectric.properties), completes a query inside startQuery, before the
 * caller has set up what the completion reports to (PictureViewerFragment's query of a path).
 */
@Implements(AsyncQueryHandler.class)
public class AsyncQueryHandlerAsOnAndroid {
}
