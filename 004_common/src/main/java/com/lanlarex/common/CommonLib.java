package com.lanlarex.common;

import com.lanlarex.common.system.AssemblyBase;

/**
 * This class is for the purpose for assigning full assembly info attributes.
 */
public class CommonLib extends AssemblyBase {

    /**
     * Both values are reported by Application as the common library version and build time.
     */
    public CommonLib() {
        NAME = "INTEG.CommonLib";
        VERSION = "1.1./****/19323./*//*/65";
        BUILD_TIME = "build-time:" + "11/19/19 15:24 -05:00";
    }
}
