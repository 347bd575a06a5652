/*
 * Collects device facts from android.os.Build, statfs, /proc/meminfo, network interfaces and a
 * system property. It offers brand and model checks, partition and memory sizes, and labels that
 * round those sizes up to marketed capacities. getModel depends on the size labels for two Xiaomi
 * and Huawei cases, and the labels depend on the raw size readers, so a model lookup can read
 * storage and /proc/meminfo. All methods are static and keep no state between calls.
 */
package com.qualador.aicleancore.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;

public class DeviceUtils {
    private static String TAG = "DeviceUtils";

    private static final float STORAGE_CAPACITY_RATIO = 1.2f;

    public static String[] FLY_ME_USAGE_STATS_API_ERROR_LIST = {
            "Flyme 6.1.4.4A"
    };

    /**
     * Unlike the other brand checks, matches substrings in lower case, so any brand containing
     * "apple", "iphone" or "ipad" counts.
     */
    public static boolean isAppleProduct() {
        String brand = getBrand();
        if (!TextUtils.isEmpty(brand)) {
            brand = brand.toLowerCase();
            if (brand.contains("iphone") || brand.contains("ipad") || brand.contains("apple")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是小米手机
     */
    public static boolean isXiaoMi() {
        // The brand checks compare the upper-cased Build.BRAND for exact equality and return false
        // when it is null.
        String brand = getBrand();
        if (brand != null) {
            return brand.toUpperCase().equals("XIAOMI");
        } else {
            return false;
        }
    }

    public static boolean isLeShi() {
        String brand = getBrand();
        if (brand != null) {
            return brand.toUpperCase().equals("LETV") || brand.toUpperCase().equals("LEECO");
        } else {
            return false;
        }
    }

    public static boolean isSamsung() {
        String brand = getBrand();
        if (brand != null) {
            return brand.toUpperCase().equals("SAMSUNG");
        } else {
            return false;
        }
    }

    public static boolean isMeiZu() {
        String brand = getBrand();
        if (brand != null) {
            return brand.toUpperCase().equals("MEIZU");
        } else {
            return false;
        }
    }

    public static boolean isHuaWei() {
        String brand = getBrand();
        if (brand != null) {
            return brand.toUpperCase().equals("HUAWEI") || brand.toUpperCase().equals("HONOR");
        } else {
            return false;
        }
    }

    public static boolean is360() {
        String brand = getBrand();
        if (brand != null) {
            return brand.toUpperCase().equals("360");
        } else {
            return false;
        }
    }

    public static boolean isOPPO() {
        String brand = getBrand();
        if (brand != null) {
            return brand.toUpperCase().equals("OPPO");
        } else {
            return false;
        }
    }

    /**
     * getModel returns Build.MODEL unchanged for an OPPO brand, so this compares the raw model
     * against four codes.
     */
    public static boolean isOPPOR15() {
        if (isOPPO()) {
            return getModel().equals("PAAM00") || getModel().equals("PAAT00") || getModel().equals("PACM00") || getModel().equals("PACT00");
        } else {
            return false;
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        String model = Build.MODEL;

        // For Xiaomi a model made only of digits is replaced by Build.DEVICE; because the pattern
        // allows zero digits, an empty model is replaced too.
        if (isXiaoMi()) {
            if (RegularUtils.isNumeric(model)) {
                model = Build.DEVICE;
            }
            // The size labels are only computed when the model is exactly "MIX 2", as && stops at
            // the first false test; then 128G storage with 8G memory adds the "-TC" suffix.
            if (model.equals("MIX 2")
                    && getROMTotalSizeWithUnit().equals("128G")
                    && getRAMSizeWithUnit().equals("8G")) {
                model += "-TC";
            }

        } else if (isHuaWei()) {
            // Three model codes, compared in upper case, with 256G storage and 6G memory get the
            // "-BSJ" suffix.
            if ((model.toUpperCase().equals("BLA-AL00") || model.toUpperCase().equals("BLA-L09") || model.toUpperCase().equals("BLA-L29"))
                    && getROMTotalSizeWithUnit().equals("256G")
                    && getRAMSizeWithUnit().equals("6G")) {
                model += "-BSJ";
            }
        }

        return model;
    }

    /**
     * 获得系统分区总大小
     */
    public static long getSystemPartitionTotalSize() {
        StatFs statf = new StatFs("/system");
        // 获取块大小
        long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statf.getBlockSizeLong() : statf.getBlockSize();
        // 块总数
        long blockTotalCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statf.getBlockCountLong() : statf.getBlockCount();
        // Bytes are block count times block size, e.g. 1,000,000 blocks of 4096 bytes give
        // 4,096,000,000; the long getters are used from API 18 on, the int ones before.
        return blockTotalCount * blockSize;
    }

    /**
     * 获得数据分区总大小
     */
    public static long getDataPartitionTotalSize() {
        return Environment.getDataDirectory().getTotalSpace();
    }

    /**
     * 获得外部存储器的总大小
     */
    public static long getExternalPartitionTotalSize() {
        // Returns 0 unless external storage is mounted, which makes getROMTotalSize fall back to
        // the data partition.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getTotalSpace();
        } else {
            return 0;
        }
    }

    /**
     * 获得当前硬盘存储空间
     */
    public static long getROMTotalSize() {
        long systemPartitionTotalSize = getSystemPartitionTotalSize();
        long dataPartitionTotalSize = getDataPartitionTotalSize();
        long externalPartitionTotalSize = getExternalPartitionTotalSize();

        // Counts system plus the larger of external and data, never both; e.g. system 3 GiB with
        // data and external both 25 GiB gives 28 GiB, since equal sizes take the data branch.
        if (externalPartitionTotalSize > dataPartitionTotalSize) {
            return systemPartitionTotalSize + externalPartitionTotalSize;
        } else {
            return systemPartitionTotalSize + dataPartitionTotalSize;
        }
    }

    /**
     * 获得当前运行内存的大小
     */
    public static long getRAMTotalSize() {
        long memTotal = 0;
        try {
            //meminfo读取内存的具体信息
            BufferedReader localBufferedReader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);

            // Only the first line is read, and its second whitespace-separated field is taken as
            // kilobytes; e.g. "MemTotal: 3809792 kB" gives 3809792 × 1024 = 3,901,227,008 bytes.
            // Returns 0 if the file can't be read or is empty.
            String memTotalStr = localBufferedReader.readLine();

            if (memTotalStr != null) {
                String[] info = memTotalStr.split("\\s+");
                memTotal = Long.valueOf(info[1]) * 1024;
            }

            localBufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return memTotal;
    }

    /**
     * 格式化运行内存的大小
     */
    public static String formatRAMSizeWithUnit(long ramSize) {
        // Rounds up to the next listed size, e.g. 3.6 GiB gives "4G" and 7 GiB gives "8G"; above
        // 16 GiB the GiB value is printed with up to two decimals, e.g. 20.5 GiB gives "20.5G".
        // The megabyte bounds fit in int arithmetic.
        double _1G = 1024 * 1024 * 1024;

        if (ramSize <= 128 * 1024 * 1024) {
            return "128M";
        } else if (ramSize <= 256 * 1024 * 1024) {
            return "256M";
        } else if (ramSize <= 512 * 1024 * 1024) {
            return "512M";
        } else if (ramSize <= 768 * 1024 * 1024) {
            return "768M";
        } else if (ramSize <= 1 * _1G) {
            return "1G";
        } else if (ramSize <= 2 * _1G) {
            return "2G";
        } else if (ramSize <= 3 * _1G) {
            return "3G";
        } else if (ramSize <= 4 * _1G) {
            return "4G";
        } else if (ramSize <= 5 * _1G) {
            return "5G";
        } else if (ramSize <= 6 * _1G) {
            return "6G";
        } else if (ramSize <= 8 * _1G) {
            return "8G";
        } else if (ramSize <= 16 * _1G) {
            return "16G";
        } else {
            return new DecimalFormat("#.##").format(ramSize / _1G) + "G";
        }
    }

    /**
     * 格式化ROM磁盘空间
     */
    public static String formatROMSizeWithUnit(long romSize) {
        // 4G,8G,16G,32G,64G,128G,256G,512G

        float _1G = 1024 * 1024 * 1024;

        // 字节转换成GB需要除多少次，字节转G 转换逻辑：字节 /1024/1024/1024
        if (romSize <= _1G * 4.8f) {
            // Each bound is 1.2 times its label, so a reading up to 20% above a marketed size
            // still gets that label, e.g. 28 GiB is past 19.2 and within 38.4, giving "32G".
            return "4G";
        } else if (romSize <= _1G * 9.6f) {
            return "8G";
        } else if (romSize <= _1G * 19.2f) {
            return "16G";
        } else if (romSize <= _1G * 38.4f) {
            return "32G";
        } else if (romSize <= _1G * 76.8f) {
            return "64G";
        } else if (romSize <= _1G * 153.6f) {
            return "128G";
        } else if (romSize <= _1G * 307.2f) {
            return "256G";
        } else if (romSize <= _1G * 614.4f) {
            return "512G";
        } else {
            // Past 614.4 GiB the size is shown as whole GiB, rounded down by integer division,
            // e.g. 1000.7 GiB gives "1000G".
            return (romSize / 1024 / 1024 / 1024) + "G";
        }
    }

    /**
     * 获取手机硬盘空间显示大小
     */
    public static String getROMTotalSizeWithUnit() {
        return formatROMSizeWithUnit(getROMTotalSize());
    }

    /**
     * 获取手机运行内存显示大小
     */
    public static String getRAMSizeWithUnit() {
        // Reads /proc/meminfo on each call; getModel may call this and the storage label on a
        // lookup.
        return formatRAMSizeWithUnit(getRAMTotalSize());
    }

    /**
     * 判断UsageStats页面显示是否有异常
     */
    public static boolean isUsageStatsPageError(Context context) {
        // Only Meizu devices are checked; the Flyme version is compared with each listed entry
        // case-insensitively.
        if (isMeiZu()) {
            String flymeVersion = getFlymeVersion(context);
            for (String oneFlyMeUsageStatsApiErrorVersion : FLY_ME_USAGE_STATS_API_ERROR_LIST) {
                if (oneFlyMeUsageStatsApiErrorVersion.toUpperCase().equals(flymeVersion.toUpperCase())) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public static String getFlymeVersion(Context context) {
        if (isMeiZu()) {
            // Reads the ro.build.display.id system property through SystemPropertiesProxy; other
            // brands get the empty string without a read.
            return SystemPropertiesProxy.get(context, "ro.build.display.id");
        } else {
            return "";
        }
    }

    private static boolean isExecutable(String path) {
        Process p = null;
        BufferedReader reader = null;
        try {
            p = Runtime.getRuntime().exec("ls -l " + path);
            // ls -l /xxx/xxx
            // -rw-r--r-- 1 root root 237 04-30 15:23 xxxx
            // -rwsr-xr-x 1 root root 11128 04-30 15:23 xxxx
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Only the first output line is read; index 3 is the owner execute position of the
            // mode string, so "-rwsr-xr-x" gives 's' and "-rw-r--r--" gives '-'. Any failure
            // returns false.
            String str = reader.readLine();
            if (str != null && str.length() >= 4) {
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 获得设备的IP地址
     *
     * @param useIPv4 是否用IPv4
     * @return IP地址
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // Returns the first matching address of the first interface that is up, in enumeration
            // order, skipping loopback; null if none matches or the interfaces can't be listed.
            for (Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces(); nis.hasMoreElements(); ) {
                NetworkInterface ni = nis.nextElement();

                if (!ni.isUp()) {
                    continue;
                }

                for (Enumeration<InetAddress> addresses = ni.getInetAddresses(); addresses.hasMoreElements(); ) {

                    InetAddress inetAddress = addresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {

                        String hostAddress = inetAddress.getHostAddress();
                        // A colon marks the IPv6 text form, so its absence is taken as IPv4.
                        boolean isIPv4 = hostAddress.indexOf(':') < 0;
                        if (useIPv4) {
                            if (isIPv4) {
                                return hostAddress;
                            }
                        } else {
                            if (!isIPv4) {
                                int index = hostAddress.indexOf('%');
                                // The zone suffix after '%' is dropped and the rest upper-cased,
                                // e.g. "fe80::1%wlan0" gives "FE80::1".
                                return index < 0 ? hostAddress.toUpperCase() : hostAddress.substring(0, index).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getCurrentUTCTime() {
        // Seconds since the Unix epoch as a decimal string; the count doesn't depend on the time
        // zone.
        return "" + System.currentTimeMillis() / 1000;

    }

}
