package com.melteno.smaatoadapter;

/**
 * 自动生成的
 */
public final class R {

    /**
     * 构造方法 禁止实例化
     */
    private R() {

    }
}
