/*
 * Builds and checks device frames: a 4-byte header of prefix, command id, low 8 bits of the length
 * and header checksum, then the data, then one data checksum byte. Built frames carry a response
 * timeout, 3000 ms unless given.
 */
package ru.lanriza.basecambgc32.service;

import ru.lanriza.basecambgc32.protocol.SProtocol;

public class Command {
    private byte commandId;
    private byte[] rawData;
    private long waitResponseTimeoutInMs = 3000;

    public Command(byte command, byte[] data) {
        commandId = command;
        int size = data.length;

        byte head = SProtocol.CMD_PREFIX; // '>'
        byte sizeByte = (byte) (size & 0xFF);
        // Example: command 10 with 3 data bytes gives a header checksum of 13.
        char headerSum = (char) (command + sizeByte);
        byte headerChecksum = (byte) (headerSum % 256);

        int datacs = 0;
        for (int i = 0; i < data.length; i++)
            datacs += data[i];
        // Keeps the low 8 bits of the signed byte sum, so data {1, 2, 3} gives 6.
        byte dataChecksum = (byte) (datacs % 256);
        byte[] header = new byte[]{head, command, sizeByte, headerChecksum};

        rawData = new byte[header.length + data.length + 1];
        System.arraycopy(header, 0, rawData, 0, header.length);
        System.arraycopy(data, 0, rawData, header.length, data.length);
        rawData[header.length + data.length] = (byte) (dataChecksum & 0xFF);

    }

    /**
     * Wraps received bytes: copies the first size bytes and reads the command id from index 1 of
     * the source array.
     */
    public Command(byte[] rawData, int size) {
        commandId = rawData[1];
        this.rawData = new byte[size];
        System.arraycopy(rawData, 0, this.rawData, 0, size);
    }

    public static Command Create(byte command, byte[] data) {
        return new Command(command, data);
    }

    public static Command Create(byte command, byte[] data, long waitResponseTimeoutInMs) {
        return new Command(command, data, waitResponseTimeoutInMs);
    }

    public static Command Create(byte command) {
        return new Command(command, new byte[0]);
    }

    public static Command Create(byte command, long waitResponseTimeoutInMs) {
        return new Command(command, new byte[0], waitResponseTimeoutInMs);
    }

    public byte getCommandId() {
        return commandId;
    }

    public byte[] getRawBytes() {
        return rawData;
    }

    public Command(byte command, byte[] data, long waitResponseTimeoutInMs) {
        this(command, data);
        this.waitResponseTimeoutInMs = waitResponseTimeoutInMs;
    }

    public long getWaitResponseTimeoutInMs() {
        return waitResponseTimeoutInMs;
    }

    /**
     * Recomputes the data checksum over bytes from index 4 up to the last one and compares its low
     * 8 bits with the last byte. The header checksum is not checked, and the frame needs at least
     * five bytes.
     */
    public boolean isValid() {
        int sum = 0;
        int i = 4;
        for (; i < rawData.length - 1; i++)
            sum += rawData[i];
        int dcs = rawData[i];
        dcs = dcs & 0xFF;
        sum = sum % 256;
        sum = sum & 0xFF;
        return sum == dcs;
    }

    public String getName() {
        return SProtocol.getCommandName(commandId);
    }
}
