/*
 * Supplies the command that the base periodic controller repeats: command id 46 with the payload
 * from SProtocol.getDataAdjVarsState. The command is rebuilt on each getCommand call, and
 * scheduling lives in BasePeriodicalCommandController.
 */
package ru.lanriza.basecambgc32.service;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import ru.lanriza.basecambgc32.protocol.SProtocol;

public class PeriodicalAdjVarStateCommandController extends BasePeriodicalCommandController {
    public PeriodicalAdjVarStateCommandController(ICommandPoolExecutor commandPoolExecutor, ScheduledThreadPoolExecutor scheduler) {
        super(commandPoolExecutor, scheduler);
    }

    @Override
    public Command getCommand() {
        return Command.Create((byte) 46, SProtocol.getDataAdjVarsState());
    }
}
