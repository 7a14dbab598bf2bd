/*
 * Lists the 31 province abbreviations that can start a plate number.
 */
package cn.oblavan.manager.entity;

/**
 * 车牌省份简称
 */
public class Province {

    public static String[] provinceStr = {"京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘",
            "皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽", "贵",
            "粤", "青", "藏", "川", "宁", "琼"};
}
