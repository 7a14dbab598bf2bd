package cn.oblavan.manager;

/**
 * 常量配置
 */

public class Constants {
    /**
     * 接口地址
     */
    public static final String BASE_URL = "https://api-manager-test.example";
}
