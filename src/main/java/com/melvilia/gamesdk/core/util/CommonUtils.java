/*
 * Static helpers used across the SDK: SIM and charging checks, manifest meta-data lookups for the
 * app id and key, reading and writing files under external storage, app label and package name,
 * URL origin extraction, random id and code generation, phone number masking, and opening a URL in
 * another app. Many of these catch exceptions and fall back to a default value instead of
 * throwing, so callers must handle null or empty results.
 */
package com.melvilia.gamesdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.melvilia.gamesdk.config.AppConstants;
import com.melvilia.gamesdk.app.context.ApplicationHolder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Random;

/**
 * 通用工具集合
 */
public class CommonUtils {

    /**
     * 检查SIM状态
     *
     * @return 1:有卡 0:无卡
     */
    public static int checkSimState() {
        // Starts at 1 (card present). Only an absent or unknown SIM state sets 0, and an exception
        // such as a missing telephony service leaves the 1.
        int state = 1;
        try {
            TelephonyManager tm = (TelephonyManager) ApplicationHolder.getApplication().getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int simState = tm.getSimState();
            switch (simState) {
                case TelephonyManager.SIM_STATE_ABSENT:
                    state = 0;
                    break;
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    state = 0;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * 检查手机充电状态
     *
     * @param activity 宿主Activity
     * @return 1:充电中或已充满 0:未充电
     */
    public static int isCharging(Activity activity) {
        boolean isCharging = false;
        try {
            // Registering a null receiver for the sticky battery broadcast returns the last
            // battery Intent without subscribing. A missing status extra (-1) or any failure
            // yields 0.
            Intent intent = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCharging ? 1 : 0;
    }

    /**
     * 获取APP信息段数据
     */
    public static String getMetaData(Context context, String key) {
        if (null == context || TextUtils.isEmpty(key)) {
            return null;
        }

        String value = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (null == pm) {
                return null;
            }
            String pkg = context.getPackageName();
            int flags = PackageManager.GET_META_DATA;
            ApplicationInfo info = pm.getApplicationInfo(pkg, flags);
            if (info != null) {
                if (info.metaData != null) {
                    // Meta-data values need not be strings; numeric manifest values, for example,
                    // come back through toString(). A missing key, missing application info or any
                    // exception gives null.
                    if (null != info.metaData.get(key)) {
                        value = info.metaData.get(key).toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 读取外部存储上的文件
     */
    public static String readExternalFile(String path) {
        String resultString = null;
        try {
            StringBuilder stringBuilder = new StringBuilder("");
            // When storage is not mounted the builder stays empty and "" is returned. If opening
            // or reading the file throws, the assignment below is skipped and null is returned
            // instead.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String filePath = Environment.getExternalStorageDirectory().getCanonicalPath() + "/" + path;
                // Decodes with the platform default charset, reading in 1024-char chunks until
                // read() returns -1.
                try (InputStreamReader reader = new InputStreamReader(new FileInputStream(filePath))) {
                    char[] buf = new char[1024];
                    int countLen = 0;
                    while ((countLen = reader.read(buf)) > 0) {
                        stringBuilder.append(buf, 0, countLen);
                    }
                }
            }
            resultString = stringBuilder.toString();
        } catch (Exception e) {
        }
        return resultString;
    }

    /**
     * 切换密码可见状态
     */
    public static void togglePasswordVisibility(EditText et, ImageView iv, int eyeOpen, int eyeClose) {
        // The caret position is saved here and restored once the input type has changed.
        int pos = et.getSelectionStart();
        // Any input type other than exactly text-password switches to hidden with the eyeClose
        // icon; only the exact text-password type switches to visible with eyeOpen.
        if (et.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            iv.setImageResource(eyeClose);
        } else {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            iv.setImageResource(eyeOpen);
        }
        et.setSelection(pos);
    }

    /**
     * 根据用户输入的字符创建内存卡上的文件
     */
    public static void writeExternalFile(String path, String input) {
        try {
            // Writes relative to the external storage root, replacing any existing file and
            // encoding with the platform default charset; failures are swallowed, so the caller
            // gets no signal.
            String filePath = Environment.getExternalStorageDirectory().getCanonicalPath() + "/" + path;
            try (FileOutputStream fout = new FileOutputStream(filePath)) {
                byte[] bytes = input.getBytes();
                fout.write(bytes);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The app id and the app key are both read from manifest meta-data under key names taken from
     * AppConstants, so a missing entry yields null.
     */
    public static String getAppId() {
        Context context = ApplicationHolder.getApplication().getApplicationContext();
        String key = AppConstants.appIdKey;
        return getMetaData(context, key);
    }

    public static String getAppKey() {
        Context context = ApplicationHolder.getApplication().getApplicationContext();
        String key = AppConstants.appKeyKey;
        return getMetaData(context, key);
    }

    /**
     * 获取当前应用名称
     */
    public static String getCurrentAppName() {
        return getAppLabel(ApplicationHolder.getApplication().getPackageName());
    }

    /**
     * 根据包名获取应用名称
     */
    public static String getAppLabel(String packName) {
        String result = "";
        try {
            PackageManager pm = ApplicationHolder.getApplication().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packName, 0);
            // Gives "" when the package is not installed, because NameNotFoundException is caught,
            // and null if no PackageInfo comes back.
            result = packageInfo == null ? null : packageInfo.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getPackageName() {
        return ApplicationHolder.getApplication().getPackageName();
    }

    /**
     * @param url 格式: http://www.baidu.com/path1/path12/asd.jsp?aa=jj&bb=dk
     * @return http://www.baidu.com
     */
    public static String getUrlOrigin(String url) {
        String urlOrigin = null;
        try {
            URL checkUrl = new URL(url);
            // Keeps only the protocol and host: any port, path and query are dropped, so a URL on
            // port 8080 yields the same origin as one on the default port. A malformed URL gives
            // null.
            urlOrigin = checkUrl.getProtocol() + "://" + checkUrl.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlOrigin;
    }

    /**
     * 生成一个以dy开头、后接10位随机数字的字符串
     */
    public static String generateRandomId() {
        StringBuffer buffer = new StringBuffer();
        Random random = new Random();
        for (int i = 0; i < 10; i++) {
            // Ten independent digits from 0 to 9, so leading zeros are kept and the result is
            // always "dy" plus 10 characters.
            buffer.append(random.nextInt(10) + "");
        }

        return "dy" + buffer.toString();
    }

    /**
     * 生成一个随机的code
     * 生成方式两个随机字母+六位随机数字组成( ex: me132050)
     */
    public static String generateCode() {
        StringBuffer buffer = new StringBuffer();
        String letters = generateRandomLetters();
        // Math.random() in [0,1) scales to [1,10) and then to [100000,1000000), so the number
        // always has six digits with a non-zero first digit; for example, 0.5 gives 5.5 * 100000 =
        // 550000.
        String numberCode = ((int) ((Math.random() * 9 + 1) * 100000)) + "";

        buffer.append(letters)
                .append(numberCode);

        return buffer.toString();
    }

    /**
     * 生成一个随机的字母序列
     * 生成方式两个随机字母 (去掉容易混淆的英文字母 i l o)
     */
    public static String generateRandomLetters() {
        String source = "abcdefghjkmnpqrstuvwxyz";
        String letterString = "";
        try {
            for (int i = 0; i < 2; ++i) {
                // The index falls in 0..22 for the 23-letter source, so charAt stays in range.
                int index = (int) (Math.random() * source.length());
                letterString += source.charAt(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return letterString;
    }

    public static String getSeparator() {
        return "_#@@@$$@#__$#";
    }

    /**
     * 手机号脱敏
     */
    public static String maskPhone(String phone) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // Only 11-character numbers starting with 1 are masked; anything else, including null,
            // is returned unchanged.
            if (!TextUtils.isEmpty(phone) && phone.startsWith("1") && phone.length() == 11) {
                for (int i = 0; i < phone.length(); i++) {
                    char c = phone.charAt(i);
                    // Indices 2 to 9 become '*', keeping the first two digits and the last one;
                    // for example, 13812345678 becomes 13********8.
                    if (i >= 2 && i <= 9) {
                        stringBuilder.append('*');
                    } else {
                        stringBuilder.append(c);
                    }
                }
                phone = stringBuilder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phone;
    }

    /**
     * 打开链接
     */
    public static void openUrl(Context context, String url) {
        Intent intent;
        try {
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            // Failures such as no app handling the URI are printed and swallowed, and the caller
            // gets no signal.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
