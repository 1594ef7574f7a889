package net.meldarix.app.shop;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wanxingrowth.pos";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wanxinOnline";
  public static final int VERSION_CODE = 133;
  public static final String VERSION_NAME = "1.3.3";
  public static final String REQUEST_BASE_URL = "https://b.shop-api.example/";
  public static final String FS_URL = "https://fs.shop-files.example/";
  public static final String BAICHUAN_URL = "https://bc.shop-api.example/";
  public static final String ZISHI_URL = "https://m.shop-api.example/";
  public static final String FLAVOR_environment = "online";
  public static final String FLAVOR_channel = "wanxin";
  public static final boolean LOG_DEBUG = false;
  public static final String CHANNEL = "wanxin";
}
