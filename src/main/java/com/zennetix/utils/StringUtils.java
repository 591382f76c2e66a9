/*
 * Holds two string helpers: a device-id check and an HTML-to-text strip.
 */
package com.zennetix.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    // 非空且不全为'0'时才是有效的设备号
    public static boolean verifyDeviceId(String device_id) {
        // Example: "000" gives false, "0010" gives true at its third character, and null or ""
        // gives false.
        boolean result = false;
        if (!TextUtils.isEmpty(device_id)) {
            for (int i = 0; i < device_id.length(); i++) {
                if (device_id.charAt(i) != 0x30) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 去掉<xx>标签内容,html找的段落正则
     */
    public static String trim(String inputString) {
        String htmlStr;
        String textStr = "";

        if (TextUtils.isEmpty(inputString)) {
            return "";
        }
        // </br> becomes a newline before tags are stripped, because otherwise the tag pattern
        // would erase it; "<p>a&nbsp;b</p></br>c d" ends as "ab", a newline, then "cd".
        htmlStr = inputString.replace("&nbsp;", "").replace("</br>", "\n");
        try {
            Pattern p_html = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
            Matcher m_html;

            m_html = p_html.matcher(htmlStr);
            htmlStr = m_html.replaceAll("");// 过滤html标签
            textStr = htmlStr.replace(" ", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return textStr;// 返回文本字符串
    }
}
