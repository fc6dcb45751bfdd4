/*
 * Pairs an identifier string with a flag saying whether its use is limited.
 */
package com.tornerel.tax.k.advertising;

/**
 * desc   : 标识符信息
 */
public class IdInfo {
    public String id;
    public boolean limited;

    public IdInfo(String id, boolean limited) {
        this.id = id;
        this.limited = limited;
    }

}
