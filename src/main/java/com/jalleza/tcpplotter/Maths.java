package com.jalleza.tcpplotter;

/**
 * Static numeric and conversion helpers. The tolerance defaults to 1e-10.
 */
class Maths {

    // Handy methods for checking double vals - should use replacements for == and != when used for floating point equivalence
    static boolean doubleIsZero(double x) {return(doubleIsZero(x, 1e-10));}
    /**
     * Both tests are strict, so a value exactly equal to the tolerance is neither zero nor
     * non-zero.
     */
    static boolean doubleIsZero(double x, double nearly_zero) {return (Math.abs(x) < nearly_zero);}

    static boolean doubleIsNotZero(double x) {return (doubleIsNotZero(x, 1e-10));}
    static boolean doubleIsNotZero(double x, double nearly_zero) {return (Math.abs(x) > nearly_zero);}

    /**
     * True only when x exceeds the tolerance, so 1e-11 does not count as greater than zero.
     */
    static boolean doubleIsGreaterThanZero (double x, double nearly_zero) {return (x - nearly_zero > 0.0d);}
    static boolean doubleIsGreaterThanZero (double x) {return (doubleIsGreaterThanZero(x, 1e-10));}

    static boolean doubleIsLessThanZero (double x, double nearly_zero) {return (x + nearly_zero < 0.0d);}
    static boolean doubleIsLessThanZero (double x) {return (doubleIsLessThanZero(x, 1e-10));}

    // Converts String to double or throws exception on error:
    static double s2d(String x, boolean throw_flag) {
        double dx = 0.0d;
        try {
            // Accepts a decimal comma, so "3,5" gives 3.5. On failure, including null input,
            // returns 0 unless throw_flag is set.
            dx = Double.parseDouble(x.replaceFirst(",", "."));      // Replace first "comma" (if any) with full-stop
        } catch (Exception e) {
            if (throw_flag) {throw(e);}
        }
        return (dx);
    }

    static String d2s(double x) {
        return(Double.toString(x));
    }

    static int s2i(String x, boolean throw_flag) {
        int intx = 0;
        try {
            // Returns 0 on failure unless throw_flag is set.
            intx = Integer.parseInt(x);
        } catch (Exception e) {
            if (throw_flag) {throw(e);}
        }
        return (intx);
    }

    static String i2s(int x) {
        return(Integer.toString(x));
    }

    static int numDigits(int x) {
        int n = 0;

        if (x > 0) {
            // 10057 has log10 of about 4.0, giving 5 digits. The sign is not counted.
            n = (int) (Math.log10(x) + 1);
        } else if (x < 0) {
            n = (int) (Math.log10(-x) + 1);
        } else {
            n = 1;  // If 0
        }
        return(n);
    }

    // Convert e.g. 10057 to bytes of its digit values {1, 0, 0, 5, 7}, and -12 to {'-', 1, 2}
    static byte[] int2bytes(int x) {
        int n, num_digits;
        byte[] bytes;

        n = x;
        num_digits = Maths.numDigits(x);
        if (n < 0) {            // Add space for leading "-"
            ++num_digits;
        }
        bytes = new byte[num_digits];

        for (--num_digits; num_digits >=0; --num_digits) {      // Fill array from least to most significant
            // Stores digit values 0 to 9, not character codes.
            bytes[num_digits] = (byte) Math.abs(n % 10);
            n /= 10;
        }
        if (x < 0) {
            bytes[0] = '-';
        }
        return(bytes);
    }

    // start, len used for bytebuffer, where might want to skip byte positions 0..n and finish at byte_pos m:
    static int bytes2int(byte[] bytes, int start, int len) {
        int val = 0;
        int i;
        boolean negative = false;

        // Invalid or out-of-range arguments return 0. Digits must be values 0 to 9, as from
        // int2bytes, but the sign is the '-' character and len counts it. {9, 1, 2, 3} with start
        // 1 and len 3 gives 123.
        if (bytes != null && start >= 0 && len > 0 && bytes.length >= start + len) {
            if (bytes[start] == '-') {
                negative = true;
                i = 1;
            } else {
                i = 0;
            }
            while (i < len) {
                val = val * 10 + bytes[start + i];
                ++i;
            }
            if (negative) {val = -val;}
        }
        return(val);
    }
}
