package com.caldavia.laraai;

public final class R {

  private R() {}

  public static final class color {

    public static int black = 2131034114;

    public static int ic_lara_logo_background = 2131034140;

    public static int ic_lara_oficial_background = 2131034141;

    public static int ic_launcher_background = 2131034142;

    public static int ic_logo_app_background = 2131034143;

    public static int ic_logo_app_oficial_background = 2131034144;

    public static int ic_logo_background = 2131034145;

    public static int ic_logo_lara_background = 2131034146;

    public static int ic_logo_novo_background = 2131034147;

    public static int ic_logo_oficial_background = 2131034148;

    public static int logo_background = 2131034149;

    public static int purple_200 = 2131034154;

    public static int purple_500 = 2131034155;

    public static int purple_700 = 2131034156;

    public static int teal_200 = 2131034158;

    public static int teal_700 = 2131034159;

    public static int white = 2131034162;

    private color() {}
  }

  public static final class drawable {

    public static int ic_lara_notification = 2131165291;

    public static int lara_logo_oficial_app = 2131165295;

    private drawable() {}
  }

  public static final class mipmap {

    public static int logo = 2131492864;

    public static int logo_foreground = 2131492865;

    public static int logo_round = 2131492866;

    private mipmap() {}
  }

  public static final class string {

    public static int app_name = 2131623941;

    private string() {}
  }

  public static final class style {

    public static int Theme_LaraIA = 2131689519;

    private style() {}
  }

  public static final class xml {

    public static int backup_rules = 2131820544;

    public static int data_extraction_rules = 2131820545;

    private xml() {}
  }
}
