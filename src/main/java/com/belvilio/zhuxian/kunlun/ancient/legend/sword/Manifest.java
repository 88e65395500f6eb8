/*
 * Declares the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.belvilio.zhuxian.kunlun.ancient.legend.sword;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.belvilio.zhuxian.kunlun.ancient.legend.sword.permission.C2D_MESSAGE";
    }
}
