package com.quabetra.letterpress.controller;

import android.view.View;

/**
 * Host that supplies views for controllers and is told when a controller is done.
 */
public interface ControllerDelegate {
	View getControllerView(BaseController controller);
	void onControllerFinished(BaseController controller);
}
