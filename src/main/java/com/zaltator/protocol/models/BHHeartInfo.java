/*
 * Decodes a daily heart-rate frame: a 2-byte year, month and day bytes, a reserved byte, the
 * highest, lowest and average rates, then 144 samples kept as raw bytes. The sample accessors copy
 * the bytes into new int arrays as unsigned values, either for the whole day or for a range of
 * hours. The CSV methods print a header and one matching row.
 */
package com.zaltator.protocol.models;

import com.zaltator.protocol.numbers.UInt16;
import com.zaltator.protocol.numbers.UInt8;
import com.zaltator.protocol.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * <p>
 * BHSportsGMS  心率相关数据处理类
 */
public class BHHeartInfo extends BaseSportInfo {

    /**
     * Six samples per hour for 24 hours, so each hour's slots start at hour × 6.
     */
    public byte[] allHeartData = new byte[6 * 24];//6*24

    public int highestHeart;
    public int lowestHeart;
    public int averHeart;

    public int year;
    public int month;
    public int day;
    private byte blank_nc;//保留的一个字节

    private static final byte FLAG_BIT0 = 0x01;
    private static final byte FLAG_BIT1 = 0x02;
    private static final byte FLAG_BIT2 = 0x04;
    private static final byte FLAG_BIT3 = 0x08;
    private static final byte FLAG_BIT4 = 0x10;
    private static final byte FLAG_BIT5 = 0x20;
    private static final byte FLAG_BIT6 = 0x40;
    private static final byte FLAG_BIT7 = (byte) 0x80;

    private byte[] flagBits = {
            FLAG_BIT0, FLAG_BIT1, FLAG_BIT2, FLAG_BIT3,
            FLAG_BIT4, FLAG_BIT5, FLAG_BIT6, FLAG_BIT7
    };


    @Override
    public void parseWithBytes(byte[] dataBytes) {
        ByteBuffer buffer = createByteBuffer(dataBytes);
        try {
            year = UInt16.toInt(buffer.getShort());
            // Month and day are stored as signed bytes, without the unsigned conversion used for
            // the rates.
            month = buffer.get();
            day = buffer.get();

            blank_nc = buffer.get();
            highestHeart = UInt8.toInt(buffer.get());
            lowestHeart = UInt8.toInt(buffer.get());
            averHeart = UInt8.toInt(buffer.get());

            // On a short frame nothing is copied, so allHeartData is cleared rather than keeping
            // its previous contents.
            buffer.get(allHeartData);
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
            Arrays.fill(allHeartData, (byte) 0);
        }
        ((Buffer) buffer).clear();
    }

    /**
     * 返回共计 144个长度 对应  24*60/10 数组
     * <p>
     * 包括静息心率   建议直接画图使用
     *
     * @return int[]
     */
    public int[] getStaticHearts() {
        // Returns a fresh array on each call, so changes to it do not touch allHeartData.
        int[] heartsArray = new int[allHeartData.length];
        for (int i = 0; i < heartsArray.length; i++) {
            heartsArray[i] = UInt8.toInt(allHeartData[i]);
        }
        return heartsArray;
    }

    /**
     * 获取 某个时间段内的静息数据
     */
    public int[] getStaticHearts(int startIndex, int endIndex) {
        // Indices are hours taken modulo 25, and the range is [start, end) in hours. startIndex 8
        // and endIndex 10 give slots 48 to 59, twelve values. Equal indices give an empty array.
        // An endIndex below startIndex makes the length negative and throws
        // NegativeArraySizeException.
        int start = startIndex % 25;
        start = start * 6;
        int end = endIndex % 25;
        end = end * 6 - 1;
        int offset = start;

        int[] heartsArray = new int[end - start + 1];
        for (int i = 0; i < heartsArray.length; i++) {
            heartsArray[i] = UInt8.toInt(allHeartData[offset + i]);
        }
        return heartsArray;
    }


    @Override
    public String toString() {
        String desc = "date = %d-%02d-%02d, highestHeart = %d, lowestHeart = %d, averHeart = %d";
        return StringUtils.format(desc, year, month, day, highestHeart, lowestHeart, averHeart);
    }

    public String getCsvTitle() {
        // There are eight columns, and the last one holds all samples in a single cell.
        StringBuilder csvTitle = new StringBuilder();
        csvTitle.append("year,");
        csvTitle.append("month,");
        csvTitle.append("day,");
        csvTitle.append("blank,");
        csvTitle.append("highestHeartRate,");
        csvTitle.append("lowestHeartRate,");
        csvTitle.append("averageHeartRate,");
        csvTitle.append("restingHearts");
        return csvTitle.toString();
    }

    public String getCsvValues() {
        StringBuilder csvValue = new StringBuilder();
        csvValue.append(year).append(",");
        csvValue.append(month).append(",");
        csvValue.append(day).append(",");
        // The reserved byte is printed signed.
        csvValue.append(blank_nc).append(",");
        csvValue.append(highestHeart).append(",");
        csvValue.append(lowestHeart).append(",");
        csvValue.append(averHeart).append(",");
        if (allHeartData != null) {
            for (byte b : allHeartData) {
                // Samples print as unsigned values separated by spaces, so 200 appears as 200.
                csvValue.append(UInt8.toInt(b)).append(" ");
            }
        }
        return csvValue.toString();
    }
}
