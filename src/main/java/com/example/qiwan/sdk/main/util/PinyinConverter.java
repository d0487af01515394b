package com.example.qiwan.sdk.main.util;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinConverter {

  public static String onConverter(String str) {
    if (str == null || str.isEmpty()) {
      return "";
    }
    String deleteEx = onDeleteEx(str);
    if (deleteEx.isEmpty()) {    //如果删除后是空的，那么就返回原本的字符
      return str;
    }
    // Any text without ideographs counts as "English" here, including letters from other scripts
    // such as Cyrillic.
    if (checkIfEnglishOnly(deleteEx)) { //是否但是英文,如果是英文就没必要进行转换
      return deleteEx;
    } else if (checkIfChineseOnly(deleteEx)) { //是否但是中文
      try {
        return  converterPinyin(deleteEx);
      } catch (Exception e) {
        e.printStackTrace();
        return str;
      }
    } else {
      return  str;
    }
  }


  //只剩下中文和英文的情况
  private static String onDeleteEx(String s) {
    StringBuilder stringBuilder = new StringBuilder();
    for(int i = 0, len = s.length(); i < len; i ++) {
      char c = s.toCharArray()[i];
      // Character.isLetter is also true for CJK ideographs, so the second test only adds
      // ideographs that isLetter rejects.
      if(Character.isLetter(c) || checkIfChineseOnly(String.valueOf(c))) {
        stringBuilder.append(c);
      }
    }
    return stringBuilder.toString();
  }

  /**
   * 将字符串中的中文转化为拼音,没有拼音的字符丢弃
   */
  private static String converterPinyin(String inputString) {
    StringBuilder sb = new StringBuilder();
    char[] input = inputString.toCharArray();
    for (char curchar : input) {
      // pinyin4j returns every reading of a character with tone numbers, such as "zhang1", and
      // null for characters that are not Chinese. Only the first reading is kept, so a character
      // with several readings always takes its first one.
      String[] temp = PinyinHelper.toHanyuPinyinStringArray(curchar);
      if (temp != null && temp.length > 0) {
        sb.append(temp[0]);
      }
    }
    return sb.toString();
  }

  /**
   * 没有检测到中文字符就返回true
   */
  public static boolean checkIfEnglishOnly(String input) {
    return !(input.matches(".*[\\u4e00-\\u9fa5]+.*"));
  }

  /**
   * 是否中文
   */
  private static boolean checkIfChineseOnly(String input) {
    return input.matches("^[\u4e00-\u9fa5]+$");
  }
}
