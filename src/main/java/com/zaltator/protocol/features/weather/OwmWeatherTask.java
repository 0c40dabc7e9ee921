/*
 * Lifecycle hooks whose bodies are all empty, so calling them does nothing.
 */
package com.zaltator.protocol.features.weather;

public class OwmWeatherTask {

    public void startTask(boolean immediately) {

    }

    public void onFired() {

    }

    public void onCancel() {

    }

}
