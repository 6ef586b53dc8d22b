/*
 * The contract DeviceOperationService relies on. It is a command sink with an immediate execute
 * that reports success and labelled schedule and send calls, plus accessors for the three periodic
 * controllers and the live connection.
 */
package ru.lanriza.basecambgc32.service;

public interface ICommandPoolExecutor {
    void stop(String message);

    PeriodicalControlCommandController getControlCommandController();

    IPeriodicalCommandController getAdjVarStateController();

    PeriodicalRealTimeDataCommandController getRealTimeDataCommandController();

    IDeviceConnection GetDeviceConnection();

    boolean executeCommand(Command command);

    void scheduleCommand(Command command, String info);

    void sendCommand(Command command, String info);

    void onCommandReceived(Command command);
}
