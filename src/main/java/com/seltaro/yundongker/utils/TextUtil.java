/*
 * Static helpers that validate phone numbers and passwords, convert between hex strings and int
 * colors, build colored or underlined Spanned text through Html.fromHtml, and parse ints with a
 * fallback. The methods work independently, except that checkPhoneNum checks length before
 * delegating to checkMobileNO's regex. ShowBgUtil uses hex2Int to turn color strings into opaque
 * ARGB values. hex2Int, hex2Int6 and parse catch NumberFormatException and return a default
 * instead of throwing.
 */
package com.seltaro.yundongker.utils;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil
{
     protected static final String TAG = "TextUtil";
     private static final int PHONE_NUM_LENGTH = 11;
     
     public static boolean checkPhoneNum(String phone)
     {
          // Length is checked first, so the regex only sees 11-character input; null or empty
          // returns false.
          if (!TextUtils.isEmpty(phone) && phone.length() == PHONE_NUM_LENGTH)
          {
               if (checkMobileNO(phone))
               {
                    return true;
               }
          }
          return false;
          
     }
     
     public static boolean checkUserPassword(String password)
     {
          if (TextUtils.isEmpty(password))
          {
               return false;
          }
          else
          {
               // 有效长度在6-16
               int len = password.trim().length();
               // The length is measured after trim, so surrounding spaces don't count: '  abc12  '
               // has length 5 and fails.
               if (len < 6 || len > 16)
               {
                    return false;
               }
               else
               {
                    return true;
               }
          }
     }
     
     public static boolean checkMobileNO(String mobiles)
     {
          // Eleven digits: '1', then 3, 5, 7 or 8, then one digit and eight more. '13812345678'
          // matches, '12812345678' does not. The pattern is compiled on every call.
          Pattern p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");
          Matcher m = p.matcher(mobiles);
          return m.matches();
     }
     
     /**
      * 颜色转换 String to int
      * 
      * @param hex_str
      * @param defaultColor
      * @return
      */
     public static final int hex2Int(String hex_str,int defaultColor)
     {
          int colorValue = defaultColor;
          try
          {
               
               // Integer.valueOf rejects values above 0x7fffffff, so an eight-digit 'ffffffff'
               // throws and the default is returned; six valid hex digits always fit.
               int b = Integer.valueOf(hex_str,16);
               // Adds an opaque alpha byte: 'ff0000' gives 0xFF000000 + 0xFF0000 = 0xFFFF0000.
               colorValue = 0xFF000000 + b;
          }
          catch (NumberFormatException e)
          {
               e.printStackTrace();
          }
          return colorValue;
     }
     
     /**
      * 直接转，不加0xFF000000(hex color char 有6位的)
      * 
      * @param hex_str
      * @param defaultColor
      * @return
      */
     public static final int hex2Int6(String hex_str,int defaultColor)
     {
          int colorValue = defaultColor;
          try
          {
               // No alpha is added, so 'ff0000' gives 0x00FF0000, whose alpha byte is zero.
               colorValue = Integer.valueOf(hex_str,16);
          }
          catch (NumberFormatException e)
          {
               e.printStackTrace();
          }
          return colorValue;
     }
     
     /**
      * 颜色转换 int to String
      * 
      * @param colorValue
      * @return
      */
     public static String intToHex(int colorValue)
     {
          String colorString = "ffffff";
          try
          {
               // The output has no padding and no '#': 0x0000ff gives 'ff', while an opaque color
               // such as 0xFFFF0000 gives all eight digits, 'ffff0000'.
               colorString = Integer.toHexString(colorValue);
          }
          catch (Exception e)
          {
               e.printStackTrace();
          }
          return colorString;
     }
     
     /**
      * 获取彩色字符串
      * 
      * @param color
      * @param colorStr
      * @param isLeft
      * @return
      */
     public static final Spanned getColorStr(int color,String colorStr,boolean isLeft,String args,boolean needU)
     {
          // Builds HTML where only colorStr is colored. args goes before it when isLeft is true
          // and after it otherwise, and needU underlines the whole result. Both strings are
          // inserted as-is, so any tags in them are parsed too.
          StringBuffer sb = new StringBuffer();
          
          if(needU)
          {
               sb.append("<u>");
          }
          if (isLeft)
          {
               sb.append(args);
               sb.append("<font color=#");
               String hexStr = Integer.toHexString(color);
               // Eight hex digits include the alpha byte, which the font tag doesn't take, so
               // 0xFFFF0000 becomes 'ff0000'. Shorter values are not padded: 0x0000ff stays 'ff'.
               if (hexStr.length() == 8)
                    hexStr = hexStr.substring(2);
               sb.append(hexStr);
               sb.append(">");
               sb.append(colorStr);
               sb.append("</font>");
          }
          else
          {
               sb.append("<font color=#");
               String hexStr = Integer.toHexString(color);
               if (hexStr.length() == 8)
                    hexStr = hexStr.substring(2);
               sb.append(hexStr);
               sb.append(">");
               sb.append(colorStr);
               sb.append("</font>");
               sb.append(args);
          }
          
          if(needU)
          {
               sb.append("</u>");
          }
          
          return Html.fromHtml(sb.toString());
     }
     
     public static boolean isStringLengthValid(String string,int min,int max)
     {
          // Both bounds are inclusive, and string must not be null.
          return string.length() >= min && string.length() <= max;
     }
     
     public static boolean isLaud(int is_laud)
     {
          // Only 1 means yes; 0, -1 or any other value reads as false, and isCollect below works
          // the same way.
          return is_laud == 1 ? true : false;
     }
     
     public static boolean isCollect(int is_collect)
     {
          return is_collect == 1 ? true : false;
     }
     
     public static Spanned replaceCommentColor(String commentStr)
     {
          
          // Rewrites the custom color markers into font tags with one fixed color before parsing:
          // 'a<color>b</color>' becomes 'a<font color = "#37B7F1">b</font>'.
          commentStr = commentStr.replace("<color>", "<font color = \"#37B7F1\">").replace("</color>","</font>");
          return Html.fromHtml(commentStr);
          
     }
     
     /**
      * 解析int
      * 
      * @param str
      * @return
      */
     public static int parse(String str)
     {
          // Empty and unparsable input both return 0, so a result of 0 can't be told apart from
          // the string '0'. '42' gives 42, while '4x' gives 0.
          int cate_id = 0;
          if (!TextUtils.isEmpty(str))
          {
               try
               {
                    cate_id = Integer.parseInt(str);
               }
               catch (NumberFormatException e)
               {
                    e.printStackTrace();
               }
          }
          
          return cate_id;
     }
}
