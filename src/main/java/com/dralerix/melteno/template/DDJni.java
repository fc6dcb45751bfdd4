package com.dralerix.melteno.template;

import com.zenbevio.melteno.LocalConfig;

/**
 * Test switches: the "test" section of assets/localconfig.json. The key "" is the main switch.
 */
public class DDJni {
    public static boolean isTestOn(String key) {
        return LocalConfig.getTestConfigValue(key);
    }
}
