/*
 * Engine-side interface to an online game service: sign-in state and actions, uploading saved
 * state as bytes, and unlocking or incrementing achievements by id.
 */
package com.altetro.engine;

public interface IGameServiceHandler {

	void updateState(byte[] data);
	boolean isSignedIn();
	void beginUserInitiatedSignIn();
	void signOut();
	void unlockAchievement(String achievementId);
	void incrementAchievement(String achievementId, int increment);
	boolean canLogIn();
}
