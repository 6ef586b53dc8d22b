/*
 * Counters for one command id, created and cached per id by
 * TransportStatistics.getPackageStatistic and printed by its LogStat.
 */
package ru.lanriza.basecambgc32.protocol;

import java.util.concurrent.atomic.AtomicInteger;

public class PackageStatistic {
    public int commandId;

    /**
     * AtomicInteger lets threads increment a counter without losing updates; commandId is a plain
     * field set by the constructor.
     */
    public AtomicInteger totalSendPackCount = new AtomicInteger();
    public AtomicInteger totalRecvPackCount = new AtomicInteger();
    public AtomicInteger totalNoWaitPackCount = new AtomicInteger();
    public AtomicInteger totalParseErrorPackCount = new AtomicInteger();
    public AtomicInteger totalParseEmptyPackCount = new AtomicInteger();


    public AtomicInteger failedAttemptsExecCommandCount = new AtomicInteger();
    public AtomicInteger successExecCommandCount = new AtomicInteger();
    public AtomicInteger failedExecCommandCount = new AtomicInteger();
    public AtomicInteger totalExecCommandCount = new AtomicInteger();
    public AtomicInteger totalSendCommandCount = new AtomicInteger();

    public PackageStatistic(int pCmdId) {
        commandId = pCmdId;
    }
}
