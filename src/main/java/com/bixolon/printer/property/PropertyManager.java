/*
 * Decodes printer property responses and builds a memory switch setting, all through static
 * methods with no shared state. Both readers expect an 8-byte response of ASCII digits and return
 * a default when the length differs or the digits match no case.
 */
package com.bixolon.printer.property;

public final class PropertyManager {

    /**
     * Gets the density property.
     *
     * @param responseData the property response data.
     * @return 0, 1 or 2 if responseData is valid, otherwise 1.
     */
    public static int getDensity(final byte[] responseData) {
        int density = 1;
        if (responseData != null && responseData.length == 8) {
            // Byte 0 is not read. "00" gives 0, "01" gives 1, "10" gives 2, and "11" keeps the
            // default 1.
            if (responseData[1] == '0' && responseData[2] == '0')
                density = 0;
            else if (responseData[1] == '0' && responseData[2] == '1')
                density = 1;
            else if (responseData[1] == '1' && responseData[2] == '0')
                density = 2;
        }

        return density;
    }

    /**
     * Builds the memory switch data.
     *
     * @param switchNumber The memory switch number.
     * @param setting      The setting value.
     * @param selection    The selection value.
     * @return the memory switch data.
     */
    public static byte[] getMemorySwitch(final int switchNumber, final int setting, final int selection) {
        // Byte 0 is a raw number, not a digit: 1 for switch 1 and 0 for any other switch number.
        // Any other switch number also leaves bytes 1 to 8 all '0'.
        final byte[] memorySwitch = new byte[9];
        memorySwitch[1] = '0';
        memorySwitch[2] = '0';
        memorySwitch[3] = '0';
        memorySwitch[4] = '0';
        memorySwitch[5] = '0';
        memorySwitch[6] = '0';
        memorySwitch[7] = '0';
        memorySwitch[8] = '0';

        switch (switchNumber) {
            case 1:
                memorySwitch[0] = 1;
                // For example, switch 1 with setting 1 and selection 2 gives
                // 1,'0','1','0','0','0','0','0','1'. Values outside the cases leave their bytes at
                // '0'.
                switch (setting) {
                    case 0:
                        memorySwitch[7] = '1';
                        break;
                    case 1:
                        memorySwitch[8] = '1';
                        break;
                    default:
                        break;
                }
                switch (selection) {
                    case 1:
                        memorySwitch[3] = '1';
                        break;
                    case 2:
                        memorySwitch[2] = '1';
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return memorySwitch;
    }

    public static int getSpeed(final byte[] responseData) {
        int speed = 2;

        if (responseData != null && responseData.length == 8) {
            // Reads bytes 6 and 7: "01" gives 1 and "10" gives 0, while "00", "11" or any other
            // pair keeps the default 2.
            if ((responseData[6] != '0' || responseData[7] != '0')) {
                if (responseData[6] == '0' && responseData[7] == '1')
                    speed = 1;
                else if (responseData[6] == '1' && responseData[7] == '0')
                    speed = 0;
            }
        }

        return speed;
    }
}
