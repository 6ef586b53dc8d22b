/*
 * Lifecycle of a repeating request: start and stop, plus pause and resume around interruptions.
 */
package ru.lanriza.basecambgc32.service;

public interface IPeriodicalCommandController {
    void start();

    void stop();

    void pause();

    void resume();
}
