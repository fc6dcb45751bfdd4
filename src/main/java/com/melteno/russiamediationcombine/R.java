package com.melteno.russiamediationcombine;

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
