/*
 * Static string helpers: UTF-8 byte length, literal substring replacement, null-to-empty
 * conversion, counting occurrences, and splitting on a separator into an array or a Vector. The
 * splitters fall back to "," and then to "|" when no usable separator is given. The methods share
 * no state, and empty or missing input usually gives null or -1.
 */
package com.galromex.util;

import java.util.Vector;

/**
 * 常用的字符串函数
 */


public class StringOperator {

    ///获取字符串长度（字节长度，非字符数）
    public static int getLength(String src) {
        try {
            // A null source throws inside the try and yields -1.
            return src.getBytes("utf-8").length;
        } catch (Exception e) {
        }
        ;
        return -1;
    }

    ///替换util.replace("nihao，ma ni hao，hello，中国","ni","--")
    ///将nihao，mani替换为--hao，ma--hao
    public static String replace(String source, String oldStr, String newStr) {
        String result = "";
        int pos;    //oldStr的位置
        int prepos = 0;
        // An empty oldStr would match at prepos forever without advancing, so it returns null
        // instead.
        if (oldStr.length() == 0) {
            return null;
        }
        // Matches do not overlap because prepos jumps past each one: replacing "ab" with "x" in
        // "ab-ab" builds "x", then "x-x", and the final pass appends the empty rest.
        do {    //循环判断替换每个字串
            pos = source.indexOf(oldStr, prepos);
            if (pos == -1) {
                result += source.substring(prepos);
                break;
            }
            result += source.substring(prepos, pos) + newStr;
            prepos = pos + oldStr.length();
        } while (true);
        return result;
    }

    ///把null字符串转化为""
    public static String convertNull(String source) {
        if (source == null) return "";
        return source;
    }

    ///获取在sup字符串中包含sub的个数，参数为空时返回-1
    public static int find(String sub, String sup) {
        if (sub == null || sub.length() == 0 || sup == null || sup.length() == 0) {
            return -1;
        }

        int pos = 0;
        int count = 0;
        // pos moves only one character after a match, so overlapping matches count: "aa" in "aaa"
        // gives 2.
        while (pos != -1 && pos < sup.length()) {
            pos = sup.indexOf(sub, pos);
            if (pos != -1) {
                count++;
                pos++;
            }
        }
        return count;
    }

    ///分解字符串为数组,seperator为分隔符,如果seperator为null则使用默认的分隔符","或者"|"
    public static String[] split(String source, String seperator) {
        if (source == null || source.length() == 0) {
            return null;
        }
        //使用默认的分隔符
        if (seperator == null || seperator.length() == 0) {
            // A comma is preferred over a bar when both appear; with neither the result is null.
            if (source.indexOf(",") >= 0) {
                seperator = ",";
            } else if (source.indexOf("|") >= 0) {
                seperator = "|";
            } else {
                return null;
            }
        }
        String source1 = source;
        // Only one leading separator is removed, so ",a,b" splits as "a,b".
        if (source1.startsWith(seperator) == true) {
            source1 = source1.substring(seperator.length());
        }

        //计算要插入数据数量
        int pos = 0;
        int num = 0;
        // First pass only counts separators, so the result array can be sized exactly.
        do {
            pos = source1.indexOf(seperator, pos);
            if (pos < 0) {
                break;
            }
            num++;
            pos += seperator.length();
        }
        while (true);
        //算上最后一个字串；以分隔符结尾时没有最后一个字串
        if (source1.length() > 0 && source1.endsWith(seperator) == false) {
            // The text after the last separator counts as one more element unless the string ends
            // with the separator. "a,,b" gives 3 elements ("a", "", "b"); "a," gives just "a"; a
            // lone "," gives an empty array.
            num++;
        }

        //将数据插入到数组中
        String result[] = new String[num];
        num = 0;
        while (source1.length() > 0) {
            pos = source1.indexOf(seperator, 0);
            if (pos >= 0) {
                result[num] = source1.substring(0, pos);
                num++;
                source1 = source1.substring(pos + seperator.length());
            } else {
                result[num] = source1;
                source1 = "";
                break;
            }
        }//end while

        return result;
    }

    /**
     * 将|xxx|yyy分解为包含xxx、yyy的Vector
     */
    public static Vector getVectorByString(String source, String seperator) {
        try {
            Vector vReturn = new Vector();
            //初始化
            if (source == null || source.length() == 0) {
                return null;
            }
            //使用默认的分隔符
            if (seperator == null || seperator.length() == 0 || seperator.length() > 1 || source.indexOf(seperator) < 0) {
                // Also taken when the separator is longer than one character or does not occur in
                // source, because the extraction below steps by a single character.
                if (source.indexOf(",") >= 0) {
                    seperator = ",";
                } else if (source.indexOf("|") >= 0) {
                    seperator = "|";
                } else {
                    return null;
                }
            }
            //保证字符串的第一位为分隔符和最后一位为分隔符
            if (source.startsWith(seperator) == false) {
                // Wrapping the text in separators makes every value lie between two separators,
                // including the first and the last.
                source = seperator + source;
            }
            if (source.endsWith(seperator) == false) {
                source = source + seperator;
            }
            //取各个数值
            int start = source.indexOf(seperator);
            if (start > -1) {
                int start2 = source.indexOf(seperator, start + 1);
                // Each value is the text between consecutive separators. "|a|b" becomes "|a|b|",
                // giving "a", then "b", after which start is the last index and the loop ends;
                // "a||b" gives "a", "" and "b".
                while (start < source.length() - 1) {
                    String tValue = source.substring(start + 1, start2);
                    vReturn.add(tValue);

                    start = start2;
                    if (start < source.length() - 1) {
                        start2 = source.indexOf(seperator, start + 1);
                    }
                }
            }
            return vReturn;
        } catch (Exception e) {
            System.out.println(e + "\n" + source + "\nseperator:" + seperator);
            return null;
        }
    }
}/*end StringOperator*/
