/*
 * Decodes device settings from three packets into one shared object obtained through getInstance.
 * parsePacket1 fills the unit, weight, stride and daily goal values plus the coming-call window.
 * parsePacket2 fills the message, quiet-heart, heart alarm and sitlong settings, and parsePacket3
 * fills the roll window, watchSelect and batteryVolume. Each parser also keeps its raw packet for
 * toString. The parsers do not depend on each other, so any order works, and values from one
 * packet stay until that same packet is parsed again. Payload fields start at byte 4, and each
 * stored end hour is the wire byte plus one, with 24 wrapped to 0.
 */
package device.protocol;

import java.util.Arrays;

import util.ByteCodec;

public class DeviceSetting {
    
    /**
     * Single shared instance, built on the first getInstance call and returned unchanged
     * afterwards.
     */
    private static DeviceSetting instance;
    
    private int unitSet;
    private int weight;
    private int walkStride;
    private int runStride;
    private int stepsOnceday;
    private int calorieOnceday;
    private int distanceOnceday;
    private int stepsReachRing;
    private int caloriesReachRing;
    private int distanceReachRing;
    private int comingCallEnable;
    private int comingCallStartHour;
    private int comingCallEndHour;
    private int comingCallRing;
    private int messageEnable;
    private int messageStartHour;
    private int messageEndHour;
    private int messageRing;
    private int quietHeartEnable;
    private int quietHeartStartHour;
    private int quietHeartEndHour;
    private int heartAlarmEnable;
    private int highHeartAlarm;
    private int lowHeartAlarm;
    private int heartRing;
    private int sitLongAlarmEnable;
    private int sitlongStartHour;
    private int sitlongEndHour;
    private int sitlongRing;
    private int rollEnable;
    private int rollStartHour;
    private int rollEndHour;
    private int watchSelect;
    private int batteryVolume;
    /**
     * The last raw packets, kept only for toString; until a packet arrives they are zero-filled
     * arrays of 20, 20 and 12 bytes.
     */
    private byte[] packet1 = new byte[20];
    private byte[] packet2 = new byte[20];
    private byte[] packet3 = new byte[12];
    
    public static DeviceSetting getInstance() {
        if (instance == null) {
            instance = new DeviceSetting();
        }
        return instance;
    }
    
    public void parsePacket1(byte[] data) {
        // Keeps the caller's array itself, not a copy, so later changes to it show up in toString.
        this.packet1 = data;
        // Each field is decoded from a one-byte slice; Arrays.copyOfRange pads past the end with
        // zeros, so a short frame yields 0 for missing trailing fields rather than failing, unless
        // it ends before the slice start.
        this.unitSet = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));
        this.weight = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 5, 6));
        this.walkStride = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6, 7));
        this.runStride = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 7, 8));
        // The steps and calorie goals each span two bytes (8-9 and 10-11); every other field in
        // this packet is one byte.
        this.stepsOnceday = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 8, 10));
        this.calorieOnceday = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 10, 12));
        this.distanceOnceday = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 12, 13));
        this.stepsReachRing = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 13, 14));
        this.caloriesReachRing = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 14, 15));
        this.distanceReachRing = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 15, 16));
        this.comingCallEnable = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 16, 17));
        this.comingCallStartHour = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 17, 18));
        // Stored as one past the wire value: byte 17 gives 18, and byte 23 gives 24, which the
        // check below turns into 0.
        this.comingCallEndHour = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 18, 19)) + 1;
        this.comingCallRing = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 19, 20));
        // Only exactly 24 wraps to midnight; a wire value above 23 leaves an end hour of 25 or
        // more.
        if (this.comingCallEndHour == 24) {
            this.comingCallEndHour = 0;
        }
    }
    
    public void parsePacket2(byte[] data) {
        this.packet2 = data;
        this.messageEnable = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));
        this.messageStartHour = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 5, 6));
        // Same plus-one rule as the call window: wire byte 21 gives a message end hour of 22.
        this.messageEndHour = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6, 7)) + 1;
        this.messageRing = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 7, 8));
        this.quietHeartEnable = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 8, 9));
        this.quietHeartStartHour = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 9, 10));
        // Plus one again, so byte 6 gives a quiet-heart end hour of 7.
        this.quietHeartEndHour = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 10, 11)) + 1;
        this.heartAlarmEnable = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 11, 12));
        this.highHeartAlarm = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 12, 13));
        this.lowHeartAlarm = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 13, 14));
        this.heartRing = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 14, 15));
        this.sitLongAlarmEnable = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 15, 16));
        this.sitlongStartHour = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 16, 17));
        this.sitlongEndHour = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 17, 18)) + 1;
        this.sitlongRing = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 18, 19));
        this.rollEnable = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 19, 20));
        // All three wraps run after every read, so each end hour follows the same 24-to-0 rule as
        // in parsePacket1.
        if (this.sitlongEndHour == 24) {
            this.sitlongEndHour = 0;
        }
        if (this.messageEndHour == 24) {
            this.messageEndHour = 0;
        }
        if (this.quietHeartEndHour == 24) {
            this.quietHeartEndHour = 0;
        }
    }
    
    public void parsePacket3(byte[] data) {
        // A full 20-byte frame is cut down to a 12-byte packet with its own header bytes
        if (data.length == 20) {
            // The loop bound is packet3's current length, which is 12 until a packet of another
            // length has replaced the array.
            for (int i = 0 ; i < this.packet3.length ; i++) {
                this.packet3[i] = data[i];
            }
            this.packet3[2] = (byte) 0x83;
            this.packet3[3] = (byte) 8;
        } else
            this.packet3 = data;
        
        this.rollStartHour = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));
        // Same plus-one end hour as the other windows: byte 10 gives 11, and byte 23 gives 24 and
        // then 0.
        this.rollEndHour = 1 + ByteCodec.bytesToInt(Arrays.copyOfRange(data, 5, 6));
        this.watchSelect = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6, 7));
        this.batteryVolume = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 7, 8));
        if (this.rollEndHour == 24) {
            this.rollEndHour = 0;
        }
    }
    
    @Override
    public String toString() {
        return "DeviceSetting{" +
                "unitSet=" + this.unitSet +
                ", weight=" + this.weight +
                ", walkStride=" + this.walkStride +
                ", runStride=" + this.runStride +
                ", stepsOnceday=" + this.stepsOnceday +
                ", calorieOnceday=" + this.calorieOnceday +
                ", distanceOnceday=" + this.distanceOnceday +
                ", stepsReachRing=" + this.stepsReachRing +
                ", caloriesReachRing=" + this.caloriesReachRing +
                ", distanceReachRing=" + this.distanceReachRing +
                ", comingCallEnable=" + this.comingCallEnable +
                ", comingCallStartHour=" + this.comingCallStartHour +
                ", comingCallEndHour=" + this.comingCallEndHour +
                ", comingCallRing=" + this.comingCallRing +
                ", messageEnable=" + this.messageEnable +
                ", messageStartHour=" + this.messageStartHour +
                ", messageEndHour=" + this.messageEndHour +
                ", messageRing=" + this.messageRing +
                ", quietHeartEnable=" + this.quietHeartEnable +
                ", quietHeartStartHour=" + this.quietHeartStartHour +
                ", quietHeartEndHour=" + this.quietHeartEndHour +
                ", heartAlarmEnable=" + this.heartAlarmEnable +
                ", highHeartAlarm=" + this.highHeartAlarm +
                ", lowHeartAlarm=" + this.lowHeartAlarm +
                ", heartRing=" + this.heartRing +
                ", sitLongAlarmEnable=" + this.sitLongAlarmEnable +
                ", sitlongStartHour=" + this.sitlongStartHour +
                ", sitlongEndHour=" + this.sitlongEndHour +
                ", sitlongRing=" + this.sitlongRing +
                ", rollEnable=" + this.rollEnable +
                ", rollStartHour=" + this.rollStartHour +
                ", rollEndHour=" + this.rollEndHour +
                ", watchSelect=" + this.watchSelect +
                ", batteryVolume=" + this.batteryVolume +
                ", d1=" + Arrays.toString(this.packet1) +
                ", d2=" + Arrays.toString(this.packet2) +
                ", d3=" + Arrays.toString(this.packet3) +
                '}';
    }
    
}
