/*
 * Lists what fragments and helpers may ask of their host activity: section switching, the progress
 * dialog, UI-thread work, hiding the keyboard and lifecycle state.
 */
package it.open.androidlab.activity.base;

public interface ActivityHost extends Marker {

	void switchToSection(String sectionId, Object... params);
    void showProgress();
    void dismissProgress();
	void runOnUiThread(Runnable runnable);
	void hideKeyboard();
	<T extends Marker> T castTo(Class<T> marker);
	boolean isActivityDestroyed();
	boolean isFirstCreation();
}
