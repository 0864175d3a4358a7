package com.ralvivan.iot.support.openapi;

import com.ralvivan.bj;

/** this class can be used for finding if some devices exits */
public final class ApiInfo {
    private ApiInfo() {
    }

    /**
     * Independent of Version: getVer returns 2.7 while Version reports 1.2.3.84.
     */
    @Deprecated
    private final static float Ver = 2.7F;

    /**
     * @return the version of current samlple
     * @see Version
     */
    public static Version getVersion() {
        return new Version();
    }

    /**
     * is some device exists ?
     * <p>
     * true: if compatible platform<br>
     * false: for incompatible platform
     *
     * @return false\true
     */
    public static boolean isPlatformCompatible() {
        return bj.b();
    }

    /**
     * @return boolean
     */
    static boolean mayBarcodeExits() {
        // Both checks only mirror isPlatformCompatible and always return the same value; neither
        // probes the hardware.
        return (!isPlatformCompatible() ? false : true);
    }

    /**
     * @return boolean
     */
    static boolean mayUhfExits() {
        return (!isPlatformCompatible() ? false : true);
    }

    /**
     * @return float
     */
    @Deprecated
    public static float getVer() {
        return Ver;
    }

    /** version of libirary android */
    public final static class Version {
        /** the version is : major.minor.patch.revision.suffix */
        private static int major = 1;
        /**
         * The fields are static, so every Version instance reports the same numbers.
         */
        private static int minor = 2;
        private static int patch = 3;
        private static int revision = 84;
        private static String suffix = "release";

        private Version() {
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        public int getPatch() {
            return patch;
        }

        /**
         * Returns revision despite the getter's spelling.
         */
        public int getReversion() {
            return revision;
        }

        public String getSuffix() {
            return suffix;
        }

        @Override
        public String toString() {
            // With the values above this yields "1.2.3.84.release".
            String buf = "";
            buf += major;
            buf += '.';
            buf += minor;
            buf += '.';
            buf += patch;
            buf += '.';
            buf += revision;
            buf += '.';
            buf += suffix;
            return buf;
        }
    }
}
