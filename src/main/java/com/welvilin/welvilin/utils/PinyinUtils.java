/*
 * Turns a string into a lowercase key of pinyin initials through pinyin4j, one output character
 * per input char.
 */
package com.welvilin.welvilin.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音，用于好友、联系人列表的分组、排序和搜索。
 */
public class PinyinUtils {

    /**
     * 取每个汉字拼音的首字母（小写），其他字符转小写原样保留，如"张三abc"得"zsabc"。
     * 空串返回"#"，归入"#"分组（setLetter 要取第一个字符）。
     */
    public static String getPinyinHeaderString(String chinese) {
        if (chinese == null || chinese.length() == 0) {
            return "#";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : chinese.toCharArray()) {
            // pinyin4j gives null for non-Chinese characters. A character with several readings
            // takes its first reading, whose leading letter is lowercase.
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyin != null && pinyin.length > 0) {
                sb.append(pinyin[0].charAt(0));
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }
}
