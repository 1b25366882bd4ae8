/*
 * Sets the inherited name, version and build-time fields with literal values when constructed.
 */
package com.lanlarex.common;

import com.lanlarex.common.system.AssemblyBase;

public class CommonLib extends AssemblyBase {

    public CommonLib() {
        NAME = "INTEG.CommonLib";
        VERSION = "1.1./****/19344./*//*/75";
        BUILD_TIME = "build-time:12/10/19 10:21 -05:00";
    }
}
