package com.zaltator.app.managers;

public class BaseController implements IController {

    /**
     * Starts the controller; does nothing by default.
     */
    @Override
    public void start() {
    }

    /**
     * Stops the controller; does nothing by default.
     */
    @Override
    public void stop() {
    }
}
