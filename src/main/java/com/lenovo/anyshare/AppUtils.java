/*
 * Static, stateless helpers for reading and copying streams, closing resources without throwing,
 * converting between ints and little-endian bytes, null-tolerant string tests and padding. The
 * rest query the display, the manifest meta-data and the launcher, and need a Context. No method
 * depends on another having been called first.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

public final class AppUtils {
    /**
     * Loops because one read may return fewer bytes than asked. With count 10, reads of 4 and 6
     * return 10; if the stream ends after the first 4, it returns 4. Callers must compare the
     * result with count themselves, and a count of 0 returns 0 without reading.
     */
    public static int readFully(InputStream inputStream, byte[] buffer, int offset, int count) throws IOException {
        int remaining = count;
        int all = 0;

        int read;
        for (int offsetInStart = offset; remaining > 0
                && (read = inputStream.read(buffer, offsetInStart, remaining)) != -1; offsetInStart += read) {
            all += read;
            remaining -= read;
        }

        return all;
    }

    public static int readFully(InputStream inputStream, byte[] buffer) throws IOException {
        return readFully(inputStream, buffer, 0, buffer.length);
    }

    // Reads up to four bytes starting at offset as a little-endian int.
    public static int bytesToInt(byte[] buffer, int offset) {
        int result = 0;
        int offsetInStart = 0;
        // Clamping to the array length keeps the read in bounds: missing high bytes stay zero, and
        // an offset at or past the end gives 0.
        int maxOffset = Math.min(buffer.length, offset + 4);

        for (; offset < maxOffset; ++offset) {
            // Masking with 255 stops negative bytes from sign-extending, so {4, 3, 2, 1} gives
            // 0x01020304, the inverse of intToBytes.
            result |= (buffer[offset] & 255) << offsetInStart;
            offsetInStart += 8;
        }

        return result;
    }

    /**
     * The diagonal in inches is pixels over dots per inch on each axis, combined by Pythagoras.
     * For example, 1080x1920 at 400 dpi gives 2.7 by 4.8 inches, about 5.5, so the result is
     * phone; 6.5 inches or more is pad. Any exception while reading the metrics gives phone.
     */
    public static DeviceType getDeviceType(Context context) {
        double screenInches;
        try {
            DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
            boolean isLenovoDevice = Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("lenovo");
            float screenWidthPx = dm.widthPixels;
            float screenHeightPx = dm.heightPixels;
            // For the manufacturer named in the check above, the coarse densityDpi replaces the
            // measured xdpi and ydpi on both axes.
            float densityDpiX = isLenovoDevice ? dm.densityDpi : dm.xdpi;
            float densityDpiY = isLenovoDevice ? dm.densityDpi : dm.ydpi;
            float widthInches = screenWidthPx / densityDpiX;
            float heightInches = screenHeightPx / densityDpiY;
            screenInches = Math.sqrt(Math.pow(widthInches, 2.0D) + Math.pow(heightInches, 2.0D));
        } catch (Exception e) {
            return DeviceType.DEVICE_PHONE;
        }

        double minimalTabletInches = 6.5D;
        return screenInches >= minimalTabletInches ? DeviceType.DEVICE_PAD : DeviceType.DEVICE_PHONE;
    }

    /**
     * Lines are joined without their line breaks, so "a\nb" becomes "ab", and the result is
     * trimmed. Closing the reader also closes the given stream.
     */
    public static String readString(InputStream inputStream, boolean isUtf8) throws IOException {
        InputStreamReader read = isUtf8 ? new InputStreamReader(inputStream, Charset.forName("UTF-8")) : new InputStreamReader(inputStream);
        BufferedReader bufferredReader = new BufferedReader(read);
        StringBuffer stringBuffer = new StringBuffer();

        String line;
        while ((line = bufferredReader.readLine()) != null) {
            stringBuffer.append(line);
        }

        bufferredReader.close();
        return stringBuffer.toString().trim();
    }

    /**
     * padLeft("7", 3, '0') gives "007". A string of padSize or longer comes back unchanged, not
     * cut, and null counts as empty, giving padSize pad characters.
     */
    public static String padLeft(String str, int padSize, char pad) {
        StringBuilder sb = new StringBuilder();
        int strLen = str == null ? 0 : str.length();

        for (int i = strLen; i < padSize; ++i) {
            sb.append(pad);
        }

        if (str != null) {
            sb.append(str);
        }

        return sb.toString();
    }

    /**
     * Sends the launcher install-shortcut broadcast with the label text from nameId, the intent to
     * launch and the icon iconId, and sets the duplicate extra to false.
     */
    public static void addShortcut(Context context, Intent shortIntent, int nameId, int iconId) {
        Intent addShortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addShortCutIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(nameId));
        addShortCutIntent.putExtra("android.intent.extra.shortcut.INTENT", shortIntent);
        addShortCutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context, iconId));
        addShortCutIntent.putExtra("duplicate", false);
        context.sendBroadcast(addShortCutIntent);
    }

    /**
     * Null is ignored and any exception from close is swallowed, so these overloads can sit in a
     * finally block without hiding an earlier exception.
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }

    }

    public static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Copies in 16 KB chunks until the input ends; neither stream is flushed or closed here.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buf = new byte[16384];

        int n;
        while ((n = input.read(buf)) != -1) {
            output.write(buf, 0, n);
        }

    }

    public static void closeQuietly(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }

    }

    public static void closeQuietly(RandomAccessFile raf) {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
            }
        }

    }

    public static void closeQuietly(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
            }
        }

    }

    public static void closeQuietly(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception e) {
            }
        }

    }

    public static boolean equalsNullSafe(Object o1, Object o2) {
        boolean n1 = o1 == null;
        boolean n2 = o2 == null;
        // Mixed nullness gives false and two nulls give true; otherwise the result is
        // o1.equals(o2).
        return n1 ^ n2 ? false : (!n1 && !n2 ? o1.equals(o2) : true);
    }

    public static boolean isBlank(String s) {
        // A string such as "  " is blank here but not empty under isEmpty.
        return s == null || "".equals(s) || "".equals(s.trim());
    }

    public static boolean isEmpty(String s) {
        return s == null || "".equals(s);
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Writes the low byte first, so 0x01020304 becomes {4, 3, 2, 1}. Each cast keeps only the low
     * 8 bits, so negative values round-trip through bytesToInt.
     */
    public static byte[] intToBytes(int value) {
        byte[] dst = new byte[4];

        for (int i = 0; i < dst.length; ++i) {
            dst[i] = (byte) value;
            value >>= 8;
        }

        return dst;
    }

    /**
     * Returns true only for text that Integer.valueOf parses: an optional sign and decimal digits
     * within int range. Null, "", "1.5" and "3000000000" all give false.
     */
    public static boolean isNumeric(String s) {
        try {
            Integer.valueOf(s).intValue();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metric = context.getApplicationContext().getResources().getDisplayMetrics();
        return metric.widthPixels;
    }

    public static float getDensity(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.density;
    }

    /**
     * The channel meta-data may be stored as a string or as a number. A string is returned as is
     * and a nonzero number as its decimal text. A number 0, a missing key, missing meta-data or a
     * failed package lookup give null.
     */
    public static String getChannel(Context ctx) {
        try {
            String packageName = ctx.getPackageName();
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                String channel = appInfo.metaData.getString("lenovo:channel");
                if (channel == null && appInfo.metaData.getInt("lenovo:channel") != 0) {
                    channel = "" + appInfo.metaData.getInt("lenovo:channel");
                }

                return channel;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}
