/*
 * Reads and writes integer fields packed into byte arrays, as described by a calculation string of
 * terms joined by '+'. Each term names one byte, an 8-bit hex mask and an optional shift. Reading
 * masks and shifts each byte and sums the parts, while writing reverses the shift and merges the
 * result into the bits outside the mask. All parsing relies on fixed character positions within a
 * term, after spaces are removed.
 */
package com.valberex.architecture.component.shared;

public class DataUtils {

    /**
     * With isSigned, any value above half the field's largest possible value is mapped to a
     * negative by subtracting it from that largest value.
     */
    public static long calculateLongValueFromByteBuffer(byte[] bytes, String calculation, boolean isSigned) {
        long longValue = bytesToLong(bytes, calculation);
        if (!isSigned) {
            return longValue;
        }

        // Hack to calculate maximum long from byte[]
        byte[] maxByte = new byte[bytes.length];
        for (int i = 0; i < maxByte.length; i++) {
            maxByte[i] = (byte) 255;
        }
        // maxLong is what the same calculation yields when every byte is 0xFF, which is the
        // largest unsigned result the field can produce.
        long maxLong = bytesToLong(maxByte, calculation);

        // For one term with mask ff and no shift, maxLong is 255, so a raw 200 returns -(255 -
        // 200) = -55, while 127 stays 127.
        if (longValue > (maxLong / 2)) {
            return (maxLong - longValue) * -1;
        }

        return longValue;
    }

    private static long bytesToLong(byte[] bytes, String calculation) {
        long total = 0;

        // Each term must have a single-digit byte index at character 1, a two-digit hex mask at
        // characters 6-7 and, when shifted, the shift count from character 10 onward; other
        // layouts misparse or throw.
        String[] calculationArray = calculation.replace(" ", "").split("\\+");
        for (String calculationItem : calculationArray) {
            int index = getByteIndexFromCalculation(calculationItem);
            // The byte is sign-extended when it is combined with the long mask, so the mask is
            // what drops those high bits: 0x80 masked with ff adds 128, not -128.
            byte currentByte = bytes[index];


            long mask = Long.parseLong(calculationItem.substring(6, 8), 16);

            int shifter = 0;
            if (calculationItem.contains("<<") || calculationItem.contains(">>")) {
                shifter = Integer.parseInt(calculationItem.substring(10, calculationItem.length()));
            }

            if (calculationItem.contains("<<")) {
                total += (mask & currentByte) << shifter;
            } else if (calculationItem.contains(">>")) {
                total += (mask & currentByte) >> shifter;
            } else {
                total += (mask & currentByte);
            }
        }

        return total;
    }

    /**
     * Modifies byteArray in place. Bits outside each mask are kept and newValue, shifted opposite to
     * the calculation's shift, is added, so newValue must fit the masked bits.
     */
    public static byte[] populateByteArrayWithNewValue(long newValue, byte[] byteArray, String calculation) {
        byte[] newByteArray = byteArray;

        String[] calculationArray = calculation.replace(" ", "").split("\\+");
        for (String calculationItem : calculationArray) {
            int index = getByteIndexFromCalculation(calculationItem);
            int mask = getMaskFromCalculation(calculationItem);
            int shifter = getShifterFromCalculation(calculationItem);

            // This shifts the opposite way from reading. For a '<<8' term and a newValue of
            // 0x1234, 0x12 is written into that byte.
            long shiftedValue = calculationItem.contains("<<") ? newValue >> shifter : newValue << shifter;
            newByteArray[index] = (byte) (shiftedValue + (mask & newByteArray[index]));
        }

        return newByteArray;
    }

    private static int getByteIndexFromCalculation(String calculationItem) {

        // Only one digit is read, so a term can address only bytes 0 to 9.
        return Integer.parseInt(String.valueOf(calculationItem.charAt(1)));
    }

    private static int getMaskFromCalculation(String calculationItem) {

        // Returns the complement of the term's mask, so ANDing it with the old byte keeps only the
        // bits outside the field.
        return ~Integer.parseInt(calculationItem.substring(6, 8), 16);
    }

    private static int getShifterFromCalculation(String calculationItem) {
        int shifter = 0;
        if (calculationItem.contains(">>") || calculationItem.contains("<<")) {
            shifter = Integer.parseInt(calculationItem.substring(10, calculationItem.length()));
        }

        return shifter;
    }
}
