/*
 * Decodes a daily steps frame: a 2-byte year, month and day bytes, then 1440 per-minute step
 * counts. getHourStepsArray sums those counts into 24 hourly totals. analyzeStepsRecords groups
 * runs of consecutive minutes with steps into records through BHStepsRecordItem.create. The CSV
 * methods print a header and a matching row.
 */
package com.zaltator.protocol.models;

import com.zaltator.protocol.numbers.UInt8;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * <p>
 * BHSports  计步数据
 * <p>
 * 每个时长1分钟  24小时(1440分钟) byte[0~1439]
 * 每个字节为 1分钟内 步数总值   0~255
 */
public class BHStepsInfo extends BaseSportInfo {

    /**
     * The index is hour × 60 + minute, and each count is read unsigned, 0 to 255.
     */
    private byte[] walkData = new byte[60 * 24];

    /**
     * year is a signed short, and month and day are signed bytes.
     */
    public short year;
    public byte month;
    public byte day;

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
            year = buffer.getShort();
            month = buffer.get();
            day = buffer.get();
            // On a short frame nothing is copied and walkData is cleared below.
            buffer.get(walkData);
        } catch (BufferUnderflowException e) {
            Arrays.fill(walkData, (byte) 0);
            e.printStackTrace();
        }
        ((Buffer) buffer).clear();
    }

    public int[] getHourStepsArray() {
        int[] hourSteps = new int[24];

        for (int i = 0; i < 24; i++) {
            // Hour i sums minutes i × 60 to i × 60 + 59, so hour 1 covers indices 60 to 119. Each
            // total is at most 60 × 255 = 15300.
            int offset = i * 60;
            int steps = 0;
            for (int j = 0; j < 60; j++) {
                int index = offset + j;
                steps += UInt8.toInt(walkData[index]);
            }
            hourSteps[i] = steps;
        }
        return hourSteps;
    }


    /**
     * 分析数组 将连续有步数的分钟汇总成记录
     */
    public ArrayList<BHStepsRecordItem> analyzeStepsRecords() {
        ArrayList<BHStepsRecordItem> stepsRecords = new ArrayList<>();
        int size = walkData.length;
        int index = 0;
        // A nonzero minute starts a run that grows while the counts stay nonzero, summing its
        // length and steps. Scanning then resumes at the first zero after the run. Counts 5, 7 and
        // 3 at minutes 10 to 12, with minute 13 at zero, give create(10, 3, 15) and a restart at
        // 13. A run that crosses an hour stays one record, and a null from create drops the run.
        while (index < size) {
            int i = UInt8.toInt(walkData[index]);
            if (i > 0) {
                int offset = index;
                int duration = 0;
                int step = 0;
                while (offset < size) {
                    i = UInt8.toInt(walkData[offset]);
                    if (i > 0) {
                        offset++;
                        duration++;
                        step += i;
                    } else {
                        break;
                    }
                }
                BHStepsRecordItem item = BHStepsRecordItem.create(index, duration, step);
                if (item != null) {
                    stepsRecords.add(item);
                }
                index = offset;
            } else {
                index++;
            }
        }
        return stepsRecords;
    }


    public String getCsvTitle() {
        // Four comma-separated columns with no trailing comma.
        String[] csvTitles = {"year", "month", "day", "stepsData"};
        StringBuilder csvTitle = new StringBuilder();
        for (int i = 0; i < csvTitles.length; i++) {
            if (i != 0) {
                csvTitle.append(",");
            }
            csvTitle.append(csvTitles[i]);
        }
        return csvTitle.toString();
    }

    public String getCsvValues() {
        StringBuilder csvValue = new StringBuilder();
        csvValue.append(year).append(",");
        csvValue.append(month).append(",");
        csvValue.append(day).append(",");
        // The counts fill the last column, separated by spaces with one trailing space.
        if (walkData != null) {
            for (byte b : walkData) {
                // Unsigned values, so a count of 200 prints as 200.
                csvValue.append(UInt8.toInt(b)).append(" ");
            }
        }
        return csvValue.toString();
    }
}
