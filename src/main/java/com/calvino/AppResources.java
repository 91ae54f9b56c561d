/*
 * Groups Android resource ids in nested holder classes, one per resource type, read as
 * AppResources.style.AppTheme and the like. Private constructors keep every holder from being
 * instantiated. The ids are static but not final, so they are not compile-time constants and are
 * read at run time.
 */
package com.calvino;

public final class AppResources {
  private AppResources() {
  }

  public static final class color {
    private color() {
    }

    public static int wf_bg = 0x7f06031d;

    public static int wf_icon_bg = 0x7f06031e;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int __packages_brand_dhow = 0x7f080028;

    public static int __packages_brand_logolockup = 0x7f080029;

    public static int __packages_brand_sponsored_boukdlogo = 0x7f08002a;

    public static int __packages_brand_sponsored_steihlogo = 0x7f08002b;

    public static int ic_launcher_foreground = 0x7f0800fc;

    public static int ic_launcher_monochrome = 0x7f0800fd;

    public static int rn_edit_text_material = 0x7f0801a0;

    public static int splash_background = 0x7f0801a2;

    public static int splash_icon = 0x7f0801a3;

    public static int splash_logo = 0x7f0801a4;

    public static int src_assets_logo1 = 0x7f0801a5;

    public static int src_assets_wordmark_brand = 0x7f0801a6;

    public static int tv_banner = 0x7f0801aa;
  }

  public static final class integer {
    private integer() {
    }

    /**
     * This holds the resource id of the integer, not the port itself; the value has to be fetched
     * through the resources API.
     */
    public static int react_native_dev_server_port = 0x7f0b0045;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_round = 0x7f0f0001;
  }

  public static final class raw {
    private raw() {
    }

    public static int chime = 0x7f110000;

    public static int keep = 0x7f110001;
  }

  public static final class string {
    private string() {
    }

    /**
     * Likewise a string resource id, not the app name text.
     */
    public static int app_name = 0x7f12001d;

    public static int react_native_dev_server_ip = 0x7f120132;
  }

  public static final class style {
    private style() {
    }

    /**
     * MainActivity.onCreate applies this theme before the superclass runs.
     */
    public static int AppTheme = 0x7f13000d;

    public static int LaunchTheme = 0x7f13014a;
  }
}
