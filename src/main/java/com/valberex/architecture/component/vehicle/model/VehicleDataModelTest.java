/*
 * Private helpers pack and unpack integers to and from byte arrays. Three of them follow a text
 * recipe of plus-separated tokens, each naming a byte index, a two-digit hex mask and an optional
 * left shift. bytesToInt reads 1, 2 or 4 bytes as an unsigned little-endian number. The recipe
 * helpers strip spaces and then read each token by fixed character positions, so every token must
 * keep that layout.
 */
package com.valberex.architecture.component.vehicle.model;

public class VehicleDataModelTest {

  /**
   * Writes the integer passed as originalBytesLength into byteArray in place and returns that same
   * array. For each token it shifts the value right, masks it and stores the low byte at the
   * token's index. For example, 0x3412 with index 1, mask FF and shift 8 stores 0x34 at
   * byteArray[1].
   */
  private byte[] reverseTrololololoo(byte[] byteArray, int originalBytesLength, String toAction) {
    toAction = toAction.replace(" ", "");
    String[] arrayActions = toAction.split("\\+");

    for (String action : arrayActions) {
      // Character 1 is read as a single decimal digit, so only indexes 0 to 9 can be addressed.
      int byteIndex = Integer.parseInt(String.valueOf(action.charAt(1)));
      int bitMask = originalBytesLength;
      if (action.contains("<<")) {
        int shift = Integer.parseInt(action.substring(10, action.length()));
        bitMask = originalBytesLength >> shift;
      }
      String valueInHex = action.substring(6, 8);
      byteArray[byteIndex] = (byte) (bitMask & Integer.parseInt(valueInHex, 16));
    }
    return byteArray;
  }

  /**
   * Uses the same arithmetic as simpleTrololololoo, but also prints each token, its parsed parts
   * and the constant 255 to standard output.
   */
  private int trololololoo(byte[] bytes, String actions) {
    actions = actions.replace(" ", "");
    System.out.println(actions);
    System.out.println("\n");

    String[] arrayActions = actions.split("\\+");
    int count = 0;

    for (String action : arrayActions) {
      System.out.println(action);
      int byteIndex = Integer.parseInt(String.valueOf(action.charAt(1)));
      String mask = action.substring(6, 8);
      int shiftAddress = 0;

      if (action.contains("<<")) {
        shiftAddress = Integer.parseInt(action.substring(10, action.length()));
      }

      System.out.println("byteIndex: " + byteIndex + " mask: " + mask + " shift: " + shiftAddress);

      System.out.println("\n");
      byte value = bytes[byteIndex];
      int val = (value & Integer.parseInt(mask, 16)) << shiftAddress;

      count += val;
    }

    System.out.println("\n");

    System.out.println(Integer.parseInt("FF", 16));

    return count;
  }

  private int simpleTrololololoo(byte[] bytes, String actions) {
    actions = actions.replace(" ", "");
    String[] arrayActions = actions.split("\\+");
    int count = 0;

    for (String action : arrayActions) {
      int byteIndex = Integer.parseInt(String.valueOf(action.charAt(1)));
      String mask = action.substring(6, 8);
      int shiftAddress = 0;

      if (action.contains("<<")) {
        shiftAddress = Integer.parseInt(action.substring(10, action.length()));
      }

      byte value = bytes[byteIndex];
      // The byte is sign-extended before masking, but a mask of at most FF keeps the term in
      // 0..255. For example, 0xFE with mask FF and shift 8 adds 0xFE00, which is 65024.
      count += (value & Integer.parseInt(mask, 16)) << shiftAddress;
    }
    return count;
  }

  /**
   * safe conversion of byte[] to integer.
   *
   * @param src src
   * @return integer value in case of error -1 or Integer.MIN_VALUE is returned.
   */
  private int bytesToInt(final byte[] src) {

    // Lengths other than 1, 2 or 4 fall through the switch and return this starting value.
    int result = Integer.MIN_VALUE;

    if (src == null) {
      return -1;
    }

    switch (src.length) {
      case 1:
        try {
          result = unsignedByteToInt(src[0]);
        } catch (IndexOutOfBoundsException aIOOBE) {
          result = -1;
        }
        break;
      case 2:
        try {
          result = unsignedBytesToInt(src[0], src[1]);
        } catch (IndexOutOfBoundsException aIOOBE) {
          result = -1;
        }
        break;
      case 4:
        try {
          result = unsignedBytesToInt(src[0], src[1], src[2], src[3]);
        } catch (IndexOutOfBoundsException aIOOBE) {
          result = -1;
        }
        break;
      default:
        break;
    }

    return result;
  }

  private int unsignedBytesToInt(final byte aByte1, final byte aByte2) {
    return unsignedByteToInt(aByte1) + (unsignedByteToInt(aByte2) << 8);
  }

  private int unsignedBytesToInt(final byte aByte1, final byte aByte2, final byte aByte3, final byte aByte4) {
    // The first byte is least significant: {0x34, 0x12} gives 0x34 + 0x1200 = 4660. A last byte of
    // 0x80 or more sets the sign bit, so {0, 0, 0, 0x80} also yields Integer.MIN_VALUE.
    return unsignedByteToInt(aByte1) + (unsignedByteToInt(aByte2) << 8) + (unsignedByteToInt(aByte3) << 16) + (unsignedByteToInt(aByte4) << 24);
  }

  private int unsignedByteToInt(final byte aByte) {
    // Masking with 0xFF undoes sign extension, so (byte) 0xFF becomes 255 rather than -1.
    return (int) aByte & 0xFF;
  }

}
