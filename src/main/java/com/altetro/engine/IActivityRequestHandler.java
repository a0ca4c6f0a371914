/*
 * Callbacks through which the engine asks the host platform to show or hide ads, record an
 * analytics event and start the unlock purchase.
 */
package com.altetro.engine;

public interface IActivityRequestHandler {
	void showAds (boolean show);
	void trackEvent(String category, String action, String label, long value);
	void buyUnlock();
}
