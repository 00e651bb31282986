// Stands in for the BuildConfig that Gradle generates for react-native-date-picker's Android library (not built by
// Gradle here): this app runs React Native's old architecture (bridge mode).
package com.henninghall.date_picker;

public final class BuildConfig {
    public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
