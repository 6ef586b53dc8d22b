/*
 * Process-wide transport counters in static fields: byte totals for sending and receiving, a
 * breakdown of received bytes by outcome, and a map of PackageStatistic per command id.
 * getPackageStatistic creates a command's entry on first use, and LogStat prints everything as
 * tab-separated verbose log lines.
 */
package ru.lanriza.basecambgc32.protocol;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import ru.lanriza.basecambgc32.utils.LogUtils;

public class TransportStatistics {
    private static final String TAG = LogUtils.makeLogTag(TransportStatistics.class);

    /**
     * Keyed by command id; entries appear through getPackageStatistic and are printed by LogStat.
     */
    public static HashMap<Integer, PackageStatistic> statistic = new HashMap<>();

    /**
     * Отправлено байт
     */
    public static AtomicInteger totalSendByte = new AtomicInteger();
    /**
     * Получено байт
     */
    public static AtomicInteger totalRecvByte = new AtomicInteger();

    /**
     * Байт в принятых пакетах
     */
    public static AtomicInteger countByteInRecvPack = new AtomicInteger();

    /**
     * Байт, пропущеных из-за не нахождения префикса
     */
    public static AtomicInteger countByteSkipedByPrefix = new AtomicInteger();

    /**
     * Байт, потраченных на проверку и не прошедших проверку заголовка
     */
    public static AtomicInteger countByteSkipedByHeaderCheckSum = new AtomicInteger();

    /**
     * Байт, потраченных на проверку и не прошедших проверку данных
     */
    public static AtomicInteger countByteSkipedByDataCheckSum = new AtomicInteger();

    /**
     * Returns the cached entry for cmdId, or creates, stores and returns a new one, so repeated
     * calls with the same id share one counter object.
     */
    public static PackageStatistic getPackageStatistic(int cmdId) {

        if (statistic.containsKey(cmdId)) {
            return statistic.get(cmdId);
        } else {
            PackageStatistic ret = new PackageStatistic(cmdId);
            statistic.put(cmdId, ret);
            return ret;
        }

    }

    public static void LogStat() {

        // RECV_CALC_ALL adds the four received-byte categories to set against RECV, e.g. 100 in
        // packets + 3 skipped by prefix + 0 + 7 gives 110.
        LogUtils.LOGV(TAG, "SEND=" + totalSendByte + "\t" + "RECV=" + TransportStatistics.totalRecvByte + "\t"
                + "RECV_CALC_ALL="+ (countByteInRecvPack.get()+
                countByteSkipedByPrefix.get()+
                countByteSkipedByHeaderCheckSum.get()+
                countByteSkipedByDataCheckSum.get())
                + "\t" + "RECV_IN_PACK=" + countByteInRecvPack + "\t"
                + "RECV_SP_PREF=" + countByteSkipedByPrefix + "\t" + "RECV_SP_HCSM=" + countByteSkipedByHeaderCheckSum + "\t"
                + "RECV_SP_DCSM="+ countByteSkipedByDataCheckSum);
        for (PackageStatistic stat : statistic.values()) {
            LogUtils.LOGV(TAG, "CMD=" + stat.commandId + "\t" + "SD=" + stat.totalSendCommandCount + "\t" + "EX="
                    + stat.totalExecCommandCount + "\t" + "OK=" + stat.successExecCommandCount + "\t" + "ER="
                    + stat.failedExecCommandCount + "\t" + "FA+" + stat.failedAttemptsExecCommandCount);
        }

        // These PCK lines carry no command id; they follow the same map iteration order as the CMD
        // lines above when the map is unchanged between the loops.
        for (PackageStatistic stat : statistic.values()) {
            LogUtils.LOGV(TAG, "PCK=\t" + "SD=" + stat.totalSendPackCount + "\t" + "RV=" + stat.totalRecvPackCount + "\t"
                    + "NW=" + stat.totalNoWaitPackCount + "\t" + "EP=" + stat.totalParseEmptyPackCount + "\t" + "PR="
                    + stat.totalParseErrorPackCount);
        }
    }
}
