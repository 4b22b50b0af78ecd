package com.briberex.jalebi;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name built from the application package, so it changes if the package is
         * renamed.
         */
        public static final String C2D_MESSAGE="com.briberex.jalebi.permission.C2D_MESSAGE";
    }
}
