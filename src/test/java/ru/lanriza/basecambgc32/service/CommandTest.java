/*
 * Checks the frame Command builds: 0x3E, the command id, the data size, and a header checksum
 * equal to id plus size. Then come the data and a data checksum equal to the sum of the data
 * bytes. Each sum keeps only its low byte, and a frame with a changed byte fails isValid.
 */
package ru.lanriza.basecambgc32.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommandTest {

    @Test
    public void frameHasHeaderSizeAndChecksums() {
        assertArrayEquals(new byte[]{0x3E, 21, 1, 22, (byte) 0xFF, (byte) 0xFF},
                Command.Create((byte) 21, new byte[]{(byte) 0xFF}).getRawBytes());
        // Header and data sums above 255 keep their low byte.
        assertArrayEquals(new byte[]{0x3E, (byte) 0xF0, 3, (byte) 0xF3, (byte) 0x80, (byte) 0x90, 5, 0x15},
                Command.Create((byte) 0xF0, new byte[]{(byte) 0x80, (byte) 0x90, 5}).getRawBytes());
        assertArrayEquals(new byte[]{0x3E, 86, 0, 86, 0}, Command.Create((byte) 86).getRawBytes());
    }

    @Test
    public void isValidRejectsAChangedByte() {
        Command command = Command.Create((byte) 22, new byte[]{1, 2, 3});
        assertTrue(command.isValid());
        // Index 5 is the second data byte; raising it from 2 to 3 makes the data sum 7 instead of
        // the stored 6.
        command.getRawBytes()[5]++;
        assertFalse(command.isValid());
    }
}
