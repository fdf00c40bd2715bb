package com.telnozo.starfactory.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** 网络诊断用的小工具 */
public class NetWorkUtil {

    /** 从 URL 取主机名，取不到返回原串 */
    public static String getDomainName(String url) {
        if (url == null) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host == null ? url : host;
    }

    /** 运营商名称，取不到时返回“未知” */
    public static String getProvidersName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = null;
        if (tm != null) {
            String operator = tm.getSimOperator();
            if (operator != null) {
                if (operator.startsWith("46000") || operator.startsWith("46002")
                        || operator.startsWith("46007")) {
                    name = "中国移动";
                } else if (operator.startsWith("46001") || operator.startsWith("46006")) {
                    name = "中国联通";
                } else if (operator.startsWith("46003") || operator.startsWith("46005")
                        || operator.startsWith("46011")) {
                    name = "中国电信";
                }
            }
            if (name == null) {
                name = tm.getNetworkOperatorName();
            }
        }
        return name == null || name.length() == 0 ? "未知" : name;
    }

    /** WIFI / 2G / 3G / 4G / 无网络 */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "无网络";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName();
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "3G";
        }
    }

    /** DhcpInfo 里的 int（小端）转点分地址 */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + ((i >> 24) & 0xFF);
    }

    /** 对 host ping count 次，返回 ping 的输出；失败时返回原因 */
    public static String pingFormat(String host, int count) {
        StringBuilder sb = new StringBuilder();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(
                    new String[]{"ping", "-c", String.valueOf(count), "-w", String.valueOf(count * 2), host});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            int exit = process.waitFor();
            if (sb.length() == 0) {
                sb.append("ping ").append(host).append(exit == 0 ? " ok" : " failed");
            }
        } catch (Exception e) {
            sb.append("ping ").append(host).append(" failed: ").append(e.getMessage());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return sb.toString();
    }
}
