package com.minetix.client.utils.update;

/**
 * 升级配置
 */
public class Config {

    //版本更新信息
    public static final String VERSION = "VersionModel";
}
