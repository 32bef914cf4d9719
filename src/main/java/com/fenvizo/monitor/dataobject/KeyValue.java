/*
 * Collects control key codes and a lookup from temperature key codes to display text. The first
 * group are two-digit string codes, the next are int codes in the 30s, and the temperature keys
 * are ints equal to 100 plus the degree value, covering 11 to 19 and 22 to 30 degrees.
 * getTextByKey turns one of those temperature ints into its label and returns an empty string for
 * every other int.
 */
package com.fenvizo.monitor.dataobject;

public class KeyValue {
    /**
     * All constants are public static but not final, so any code can reassign them at runtime.
     */
    public static String KEY_CLOSE = "01";
    public static String KEY_VOISE = "02";
    public static String KEY_UP = "03";
    public static String KEY_LEFT = "04";
    public static String KEY_RIGHT = "05";
    public static String KEY_OK = "06";
    public static String KEY_DOWN = "07";
    public static String KEY_TVUP = "08";
    public static String KEY_TVDOWN = "09";
    public static String KEY_MODE = "10";
    public static String KEY_ADD = "11";
    public static String KEY_NOADD = "12";
    public static String KEY_BACK = "13";
    public static String KEY_BTONE = "14";
    public static String KEY_BTTWO = "15";
    public static String KEY_BTTHREE = "16";
    public static int KEY_AUTO = 33;//系统自动
    public static int KEY_CHANGEAIR = 34;
    public static int KEY_DRY = 35;
    public static int KEY_POWEROPEN = 31;
    public static int KEY_POWERCLOSE = 32;
    public static int KEY_SELFONE = 36;
    public static int KEY_SELFTWO = 37;
    public static int KEY_SELFTHREE = 38;


    /**
     * Each code is 100 plus its degree value, so KEY_24 is 124; 120 and 121 have no constant.
     */
    public static int KEY_11 = 111;
    public static int KEY_12 = 112;
    public static int KEY_13 = 113;
    public static int KEY_14 = 114;
    public static int KEY_15 = 115;
    public static int KEY_16 = 116;
    public static int KEY_17 = 117;
    public static int KEY_18 = 118;
    public static int KEY_19 = 119;
    public static int KEY_22 = 122;
    public static int KEY_23 = 123;
    public static int KEY_24 = 124;
    public static int KEY_25 = 125;
    public static int KEY_26 = 126;
    public static int KEY_27 = 127;
    public static int KEY_28 = 128;
    public static int KEY_29 = 129;
    public static int KEY_30 = 130;
    /**
     * Each label joins the degree int and "°C" by string concatenation, for example "24°C".
     */
    public static String KEY_11_TEXT = 11+"°C";
    public static String KEY_12_TEXT = 12+"°C";
    public static String KEY_13_TEXT = 13+"°C";
    public static String KEY_14_TEXT = 14+"°C";
    public static String KEY_15_TEXT = 15+"°C";
    public static String KEY_16_TEXT = 16+"°C";
    public static String KEY_17_TEXT = 17+"°C";
    public static String KEY_18_TEXT = 18+"°C";
    public static String KEY_19_TEXT = 19+"°C";
    public static String KEY_22_TEXT = 22+"°C";
    public static String KEY_23_TEXT = 23+"°C";
    public static String KEY_24_TEXT = 24+"°C";
    public static String KEY_25_TEXT = 25+"°C";
    public static String KEY_26_TEXT = 26+"°C";
    public static String KEY_27_TEXT = 27+"°C";
    public static String KEY_28_TEXT = 28+"°C";
    public static String KEY_29_TEXT =29+"°C" ;
    public static String KEY_30_TEXT = 30+"°C";



    /**
     * The case labels are literal numbers, not the KEY_ fields, so reassigning a KEY_ int does not
     * change which input matches. The returned label does read the _TEXT field, so reassigning
     * that field changes the result. For 124 the switch picks KEY_24_TEXT and returns "24°C".
     */
    public static String getTextByKey(int key) {
        String txt = "";
        switch (key) {
            case 111:
                txt=KEY_11_TEXT;
                break;
            case 112:
                txt=KEY_12_TEXT;
                break;
            case 113:
                txt=KEY_13_TEXT;
                break;
            case 114:
                txt=KEY_14_TEXT;
                break;
            case 115:
                txt=KEY_15_TEXT;
                break;
            case 116:
                txt=KEY_16_TEXT;
                break;
            case 117:
                txt=KEY_17_TEXT;
                break;
            case 118:
                txt=KEY_18_TEXT;
                break;
            case 119:
                txt=KEY_19_TEXT;
                break;
            case 122:
                txt=KEY_22_TEXT;
                break;
            case 123:
                txt=KEY_23_TEXT;
                break;
            case 124:
                txt=KEY_24_TEXT;
                break;
            case 125:
                txt=KEY_25_TEXT;
                break;
            case 126:
                txt=KEY_26_TEXT;
                break;
            case 127:
                txt=KEY_27_TEXT;
                break;
            case 128:
                txt=KEY_28_TEXT;
                break;
            case 129:
                txt=KEY_29_TEXT;
                break;
            case 130:
                txt=KEY_30_TEXT;
                break;


            // Any other key, such as 120 or one of the control codes in the 30s, returns the empty
            // string set above.
            default:
                break;
        }
        return txt;
    }

}
