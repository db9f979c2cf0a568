/*
 * Defines how a controller host shows and removes controller views; by default getControllerView
 * calls showController and onControllerFinished calls removeController.
 */
package com.quabetra.letterpress.controller;

import android.view.View;

public interface ControllerDelegate {
	default View getControllerView(BaseController controller) { return showController(controller); }
	default void onControllerFinished(BaseController controller) { removeController(controller); }
	View showController(BaseController controller);
	void removeController(BaseController controller);
}
