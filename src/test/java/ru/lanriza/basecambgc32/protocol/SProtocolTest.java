/*
 * Tests SProtocol parsing and block building against a Handler that collects messages in posted
 * instead of queuing them. Each test reads the parsed object and message codes from that list.
 * Before every test, setUp puts a VersionInfo with board version 30 into MyApplication. receive
 * frames a payload with Command and drops the leading '>', so parseCmd checks the same checksums
 * it would on the wire.
 */
package ru.lanriza.basecambgc32.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.lanriza.basecambgc32.app.MyApplication;
import ru.lanriza.basecambgc32.protocol.common.DeviceDataSource;
import ru.lanriza.basecambgc32.service.Command;

@RunWith(RobolectricTestRunner.class)
public class SProtocolTest {

    private final List<Message> posted = new ArrayList<>();
    /**
     * The usual send calls end in sendMessageAtTime, so overriding it catches every message and
     * nothing reaches the looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            posted.add(msg);
            return true;
        }
    };

    @Before
    public void setUp() {
        VersionInfo info = new VersionInfo();
        info.setBoardVer(30);
        MyApplication.setVersionInfo(info);
    }

    /** Feeds a reply to parseCmd as the frame without its leading '>'. */
    private void receive(int cmd, byte[] payload) {
        byte[] raw = Command.Create((byte) cmd, payload).getRawBytes();
        // The payload length is passed on its own, apart from the frame bytes, which start with
        // the command id.
        SProtocol.parseCmd(cmd, Arrays.copyOfRange(raw, 1, raw.length), payload.length, handler, "test");
    }

    @Test
    public void versionReplyIsParsedCheckedAndLengthTested() {
        byte[] payload = new byte[18];
        payload[0] = 31;
        // Bytes 1 and 2 hold the firmware number low byte first: 0x0A9A = 2714.
        payload[1] = (byte) 0x9A;
        payload[2] = 0x0A; // firmware 2714
        receive(86, payload);
        assertEquals(1, posted.size());
        // A parsed version reply arrives with what 0 and the VersionInfo as obj.
        assertEquals(0, posted.get(0).what);
        VersionInfo info = (VersionInfo) posted.get(0).obj;
        assertEquals(31, info.getBoardVer());
        assertEquals(2714, info.getFirmwareVer());

        byte[] raw = Command.Create((byte) 86, payload).getRawBytes();
        // Incrementing the last byte, the data checksum, makes the frame fail its check, so
        // nothing new is posted.
        raw[raw.length - 1]++;
        SProtocol.parseCmd(86, Arrays.copyOfRange(raw, 1, raw.length), 18, handler, "test");
        assertEquals(1, posted.size());

        // A 17-byte payload, one short of the 18 sent above, posts what -3 instead of a
        // VersionInfo.
        receive(86, Arrays.copyOf(payload, 17));
        assertEquals(2, posted.size());
        assertEquals(-3, posted.get(1).what);
    }

    /**
     * Walks owner's public fields and gives each integer device source a test value in discovery
     * order. It recurses into MavlinkCh objects and arrays. Static fields are read as null and
     * skipped, so only instance state is collected.
     */
    private static void collect(Object owner, Map<DeviceDataSource<Integer>, Integer> out) throws Exception {
        for (Field field : owner.getClass().getFields()) {
            Object value = Modifier.isStatic(field.getModifiers()) ? null : field.get(owner);
            if (value instanceof DeviceDataSource) {
                @SuppressWarnings("unchecked")
                DeviceDataSource<Integer> source = (DeviceDataSource<Integer>) value;
                // out.size() % 120 + 1 gives 1 to the first source, 2 to the second and 1 again to
                // the 121st. Every value stays between 1 and 120, which fits in a signed byte, and
                // none is 0.
                out.put(source, out.size() % 120 + 1);
            } else if (value instanceof Profile.MavlinkCh) {
                collect(value, out);
            } else if (value instanceof Object[]) {
                for (Object item : (Object[]) value) collect(item, out);
            }
        }
    }

    /**
     * Every field goes out in the write block (22/34/63/44) and comes back from its read reply
     * (21/33/62/43), and editing it names the section code of the block that carries it.
     */
    @Test
    public void profileRoundTripsThroughTheFourBlocks() throws Exception {
        Profile profile = MyApplication.getCurrentProfile();
        Map<DeviceDataSource<Integer>, Integer> fields = new LinkedHashMap<>();
        collect(profile, fields);
        for (Profile.EulerAngle axis : new Profile.EulerAngle[]{profile.getRoll(), profile.getPitch(), profile.getYaw()})
            collect(axis, fields);
        // Yaw has no ExtFcGain, RcMapFc or RcMixFc on the wire.
        fields.remove(profile.getYaw().ExtFcGain);
        fields.remove(profile.getYaw().RcMapFc);
        fields.remove(profile.getYaw().RcMixFc);
        // Negative values check that signed fields keep their sign through the round trip.
        fields.put(profile.getRoll().RcTrim, -5);
        fields.put(profile.getYaw().FollowOffset, -7);
        // Every source now holds its test value, so the four builders below write those values
        // into the blocks.
        for (Map.Entry<DeviceDataSource<Integer>, Integer> e : fields.entrySet()) e.getKey().set(e.getValue());

        DeviceParams params = MyApplication.getDeviceParams();
        byte[][] blocks = {SProtocol.getProfileDataArray(params), SProtocol.getProfileDataArrayExt(params),
                SProtocol.getProfileDataArrayExt2(params), SProtocol.getProfileDataArrayAdjVarsCfg(params)};
        // The first block is always 134 bytes.
        assertEquals(134, blocks[0].length);
        int[] replies = {21, 33, 62, 43};
        int[] sections = {0, 100, 200, 300};
        Set<DeviceDataSource<Integer>> missing = new HashSet<>(fields.keySet());
        for (int b = 0; b < 4; b++) {
            // No test value is 0. A source that matches its value after this reply was therefore
            // set by this reply alone.
            for (DeviceDataSource<Integer> source : fields.keySet()) source.set(0);
            receive(replies[b], blocks[b]);
            for (Map.Entry<DeviceDataSource<Integer>, Integer> e : fields.entrySet()) {
                // Sources not carried by this block stay 0 and are skipped here.
                if (!e.getValue().equals(e.getKey().get())) continue;
                missing.remove(e.getKey());
                final int[] section = {-1};
                // The section code is kept in a one-element array because a lambda can only
                // capture effectively final locals.
                e.getKey().onEditComplite(code -> section[0] = code);
                // The id (500) is no block of its own: it leads each block and 21 reads it back.
                if (e.getKey() != profile.Id)
                    assertEquals(e.getKey().getName(), sections[b], section[0]);
            }
        }
        // A source still in missing was restored by none of the four replies.
        for (DeviceDataSource<Integer> source : missing) fail(source.getName() + " was not read back");
        // Replies 21, 33, 62 and 43 each posted one message, with what 41, 38, 40 and 39 in that
        // order.
        assertEquals(Arrays.asList(41, 38, 40, 39), whats());
    }

    @Test
    public void profileNamesRoundTripThrough29And28() {
        String longName = "Profile0123456789abcdefghijklmnopqrstuvwxyzABCD"; // 47 bytes
        DeviceParams params = MyApplication.getDeviceParams();
        String[] names = {longName, "Second", null, "", "Fifth5"};
        byte[] payload = SProtocol.getProfileNamesByteArray(names);
        // Every slot is set to x first, so each assertion below shows that the reply overwrote it.
        for (int i = 0; i < 5; i++) params.setProfileName(i, "x");
        receive(28, payload);
        assertEquals(longName, params.ProfileNames[0].get());
        assertEquals("Second", params.ProfileNames[1].get());
        // A null or empty name comes back as Profile plus the one-based slot number, so slot index
        // 2 gives Profile 3.
        assertEquals("Profile 3", params.ProfileNames[2].get());
        assertEquals("Profile 4", params.ProfileNames[3].get());
        assertEquals("Fifth5", params.ProfileNames[4].get());
        // The names reply posts a single message, with what 10.
        assertEquals(Arrays.asList(10), whats());
    }

    @Test
    public void profileBuildersGiveNullWithoutACurrentProfile() {
        DeviceParams params = new DeviceParams();
        // With no current profile, each of the three main builders returns null.
        params.Profile = null;
        assertNull(SProtocol.getProfileDataArray(params));
        assertNull(SProtocol.getProfileDataArrayExt(params));
        assertNull(SProtocol.getProfileDataArrayExt2(params));
    }

    @Test
    public void multiByteIntegersAreReadLowByteFirst() {
        // 0x80 then 0xFF, read low byte first, give 0xFF80 = 65408, with no sign extension.
        assertEquals(0xFF80, SProtocol.get2u((byte) 0x80, (byte) 0xFF));
        assertEquals(0x12345678, SProtocol.getIntSigned((byte) 0x78, (byte) 0x56, (byte) 0x34, (byte) 0x12));
        // The same byte order read as a signed int gives 0xFFFFFFFE = -2.
        assertEquals(-2, SProtocol.getIntSigned((byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF));
    }

    private List<Integer> whats() {
        List<Integer> whats = new ArrayList<>();
        for (Message message : posted) whats.add(message.what);
        return whats;
    }
}
