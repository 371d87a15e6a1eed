package com.zenvatix.siodroid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenvatix.siodroid.royal.cli";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cliRoyalMarket";
  public static final int VERSION_CODE = 1434;
  public static final String VERSION_NAME = "3.2.2 r1434";
  public static final boolean ENROLLMENT = false;
  public static final String FLAVOUR = "CLI_ROYAL_MARKET";
}
