/*
 * Callback contract for notifying a listener of title changes and of list data being refreshed or
 * cleared.
 */
package com.privofen.smartnetsync.ui;

public interface ListEventHandler {
	public void onTitleChanged(String title);

	public void onDataRefreshed();

	public void onDataCleared();
}
