package kr.ai.jdo.mines;

/**
 * BuildConfig (Gradle 생성)
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "kr.ai.jdo.mines";
    public static final String BUILD_TYPE = "debug";
    public static final String VERSION_NAME = "v17";
    public static final int VERSION_CODE = 17;
    public static final String AD_UNIT_INTER = "ca-app-pub-3940256099942544/1033173712";
    public static final String AD_UNIT_HINT = "ca-app-pub-3940256099942544/5224354917";
    public static final boolean REAL_ADS = false;
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
