/*
 * Declares a start and stop pair that implementing controllers provide.
 */
package com.zaltator.app.managers;

public interface IController {
	void start();
	void stop();
}
