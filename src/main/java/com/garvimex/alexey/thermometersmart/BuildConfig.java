package com.garvimex.alexey.thermometersmart;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final boolean DEBUG_MODE = Boolean.parseBoolean("false");
    public static final boolean SENSIRION_GARVIMEX = Boolean.parseBoolean("false");
    public static final boolean FLAVORS_GARVIMEX = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.garvimex.lesa.thermometerfamily";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "SmartFamily";
    public static final int VERSION_CODE = 250922;
    public static final String VERSION_NAME = "1.4.0";
    public static final float MAXIMUM_MEASUREMENT_TEMPERATURE = 70.0f;
    public static final float MINIMUM_MEASUREMENT_TEMPERATURE = -30.0f;
}
