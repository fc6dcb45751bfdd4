package com.tornerel.tax.proxy.cache.file;

import com.tornerel.tax.util.CommonUtils;

/** Names a cached file after a digest of its source URL. */
public class FileNameGenerator {
    public String generate(String url) {
        return CommonUtils.sha1(url);
    }
}
