/*
 * Tests CommandPoolExecutor over a fake connection that records every written frame. When a reply
 * is set, the fake feeds it back through executor.onCommandReceived, normally from a new thread
 * after 20 ms. executeCommand succeeds on the matching reply or on a CONFIRM naming the sent
 * command. Otherwise it resends, up to 5 attempts. The real-time controller's pause, resume and
 * stop each write one stream-interval command, and its rate comes from MyApplication's settings.
 */
package ru.lanriza.basecambgc32.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.SProtocol;

@RunWith(RobolectricTestRunner.class)
public class CommandPoolExecutorTest {

    /** Records each frame written and answers it, 20 ms later from another thread, with the reply set by replyWith. */
    private class FakeConnection implements IDeviceConnection {
        final List<byte[]> written = new ArrayList<>();
        byte[] replyId; // reply command id, or null for no reply
        byte[] replyPayload;
        boolean synchronous; // answer inside write(), before executeCommand starts waiting

        @Override
        public synchronized void write(byte[] frame) {
            written.add(frame);
            if (replyId == null) return;
            // The reply is built when the frame is written, so a later replyWith does not change
            // replies already under way.
            final Command reply = Command.Create(replyId[0], replyPayload);
            if (synchronous) {
                // Answering inside write delivers the reply before executeCommand begins to wait.
                executor.onCommandReceived(reply);
                return;
            }
            new Thread(() -> {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
                executor.onCommandReceived(reply);
            }).start();
        }

        @Override public void close() { }
        @Override public String getDeviceName() { return "fake"; }
        @Override public DeviceConnectionType getType() { return DeviceConnectionType.USB; }
        @Override public void connect() { }
    }

    private final FakeConnection connection = new FakeConnection();
    private CommandPoolExecutor executor;

    @Before
    public void setUp() {
        executor = new CommandPoolExecutor(connection);
    }

    private void replyWith(int id, byte... payload) {
        connection.replyId = new byte[]{(byte) id};
        connection.replyPayload = payload;
    }

    @Test
    public void executeCommandWaitsForItsReplyOrConfirm() {
        replyWith(SProtocol.CMD_EXECUTE_MENU, (byte) 2);
        assertTrue(executor.executeCommand(Command.Create(SProtocol.CMD_EXECUTE_MENU, 1000)));

        replyWith(SProtocol.CMD_CONFIRM, SProtocol.CMD_CALIBRATE_FOLLOW_OFFSET);
        assertTrue(executor.executeCommand(Command.Create(SProtocol.CMD_CALIBRATE_FOLLOW_OFFSET, 1000)));
        // One frame per command: both were answered on the first attempt.
        assertEquals(2, connection.written.size());

        // A confirm for another command does not count; each of the 5 attempts resends.
        replyWith(SProtocol.CMD_CONFIRM, SProtocol.CMD_CALIBRATE_ACCELEROMETER);
        assertFalse(executor.executeCommand(Command.Create(SProtocol.CMD_CALIBRATE_GYRO, 40)));
        // 2 earlier frames plus 5 attempts for the unconfirmed command make 7.
        assertEquals(7, connection.written.size());
    }

    @Test
    public void aReplyThatArrivesBeforeTheWaitIsSeenAtOnce() {
        replyWith(SProtocol.CMD_EXECUTE_MENU, (byte) 2);
        connection.synchronous = true;
        long start = System.currentTimeMillis();
        assertTrue(executor.executeCommand(Command.Create(SProtocol.CMD_EXECUTE_MENU, 2000)));
        // Returning in under a second shows that the reply received during write was used at once.
        assertTrue(System.currentTimeMillis() - start < 1000);
    }

    @Test
    public void realTimeIntervalIsZeroOnPauseAndStopAndTheRateOnResume() {
        MyApplication.Settings.RealTimeRequestHz.set(20);
        replyWith(SProtocol.CMD_CONFIRM, SProtocol.CMD_DATA_STREAM_INTERVAL);
        PeriodicalRealTimeDataCommandController controller = executor.getRealTimeDataCommandController();
        controller.pause();
        controller.resume();
        controller.stop();
        assertEquals(3, connection.written.size());
        // 1000 / 20 = 50 ms, divided by 0.8 = 62.5, which is stored as 62 with the fraction
        // dropped.
        int[] expected = {0, 62, 0}; // 1000 / 20 / 0.8
        for (int i = 0; i < 3; i++) {
            byte[] frame = connection.written.get(i);
            // frame[1] is the command id after the 0x3E header byte, frame[4] is the first data
            // byte, and bytes 5 and 6 hold the interval low byte first.
            assertEquals(SProtocol.CMD_DATA_STREAM_INTERVAL, frame[1]);
            assertEquals(SProtocol.CMD_REALTIME_DATA_4, frame[4]);
            assertEquals(expected[i], (frame[5] & 0xFF) | (frame[6] & 0xFF) << 8);
        }
    }
}
