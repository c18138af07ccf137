/*
 * Compile-time constants describing the build: revision, timestamp, user and machine.
 */
package com.valrevex.drv6tools;

public class drV6ToolsBuildInfo {
    public static final String revisionNumber = "2022.23.5322";
    public static final String timeStamp      = "June 8 2022";
    public static final String createdBy      = "build.user";
    public static final String buildMachine   = "buildhost.example";
}
