/*
 * Repeats the latest gimbal movement command. setCommand stores a ControlCmd in a volatile field,
 * and each getCommand call serializes whatever is stored at that moment. The repeat timing comes
 * from the base class.
 */
package ru.lanriza.basecambgc32.service;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import ru.lanriza.basecambgc32.protocol.ControlCmd;
import ru.lanriza.basecambgc32.protocol.SProtocol;

public class PeriodicalControlCommandController extends BasePeriodicalCommandController
{
    private volatile ControlCmd mCommand;

    public PeriodicalControlCommandController(ICommandPoolExecutor commandPoolExecutor, ScheduledThreadPoolExecutor executor)
    {
        super(commandPoolExecutor, executor);
    }

    @Override
    public Command getCommand()
    {
        // Copied to a local so one read of the volatile field is used for the whole build, even if
        // setCommand runs concurrently.
        final ControlCmd data = mCommand;
        return Command.Create(SProtocol.CMD_CONTROL_GIMBAL_MOVEMENT, SProtocol.getCmdControlDataArray(data));
    }

    public void setCommand(ControlCmd command)
    {
        mCommand = command;
    }
}
