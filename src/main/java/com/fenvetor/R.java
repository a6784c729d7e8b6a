package com.fenvetor;

public final class R {
  private R() {}
  public static final class color {
    private color() {}
    public static int ic_launcher_background=0x7f050061;
  }
  public static final class drawable {
    private drawable() {}
    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon=0x7f0700da;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask=0x7f0700db;
    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon=0x7f0700dc;
    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon=0x7f0700dd;
    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon=0x7f0700de;
    public static int rn_edit_text_material=0x7f0700f0;
    public static int fenvetor_icon=0x7f0700f2;
  }
  public static final class integer {
    private integer() {}
    public static int react_native_dev_server_port=0x7f090045;
  }
  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher=0x7f0d0000;
    public static int ic_launcher_round=0x7f0d0001;
  }
  public static final class raw {
    private raw() {}
    public static int keep=0x7f0f0000;
    public static int letter_cs_a=0x7f0f0001;
    public static int letter_cs_a_acute=0x7f0f0002;
    public static int letter_cs_b=0x7f0f0003;
    public static int letter_cs_c=0x7f0f0004;
    public static int letter_cs_c_caron=0x7f0f0005;
    public static int letter_cs_ch=0x7f0f0006;
    public static int letter_cs_d=0x7f0f0007;
    public static int letter_cs_d_caron=0x7f0f0008;
    public static int letter_cs_e=0x7f0f0009;
    public static int letter_cs_e_acute=0x7f0f000a;
    public static int letter_cs_e_caron=0x7f0f000b;
    public static int letter_cs_f=0x7f0f000c;
    public static int letter_cs_g=0x7f0f000d;
    public static int letter_cs_h=0x7f0f000e;
    public static int letter_cs_i=0x7f0f000f;
    public static int letter_cs_i_acute=0x7f0f0010;
    public static int letter_cs_j=0x7f0f0011;
    public static int letter_cs_k=0x7f0f0012;
    public static int letter_cs_l=0x7f0f0013;
    public static int letter_cs_m=0x7f0f0014;
    public static int letter_cs_n=0x7f0f0015;
    public static int letter_cs_n_caron=0x7f0f0016;
    public static int letter_cs_o=0x7f0f0017;
    public static int letter_cs_o_acute=0x7f0f0018;
    public static int letter_cs_p=0x7f0f0019;
    public static int letter_cs_q=0x7f0f001a;
    public static int letter_cs_r=0x7f0f001b;
    public static int letter_cs_r_caron=0x7f0f001c;
    public static int letter_cs_s=0x7f0f001d;
    public static int letter_cs_s_caron=0x7f0f001e;
    public static int letter_cs_t=0x7f0f001f;
    public static int letter_cs_t_caron=0x7f0f0020;
    public static int letter_cs_u=0x7f0f0021;
    public static int letter_cs_u_acute=0x7f0f0022;
    public static int letter_cs_u_ring=0x7f0f0023;
    public static int letter_cs_v=0x7f0f0024;
    public static int letter_cs_w=0x7f0f0025;
    public static int letter_cs_x=0x7f0f0026;
    public static int letter_cs_y=0x7f0f0027;
    public static int letter_cs_y_acute=0x7f0f0028;
    public static int letter_cs_z=0x7f0f0029;
    public static int letter_cs_z_caron=0x7f0f002a;
    public static int letter_en_a=0x7f0f002b;
    public static int letter_en_b=0x7f0f002c;
    public static int letter_en_c=0x7f0f002d;
    public static int letter_en_d=0x7f0f002e;
    public static int letter_en_e=0x7f0f002f;
    public static int letter_en_f=0x7f0f0030;
    public static int letter_en_g=0x7f0f0031;
    public static int letter_en_h=0x7f0f0032;
    public static int letter_en_i=0x7f0f0033;
    public static int letter_en_j=0x7f0f0034;
    public static int letter_en_k=0x7f0f0035;
    public static int letter_en_l=0x7f0f0036;
    public static int letter_en_m=0x7f0f0037;
    public static int letter_en_n=0x7f0f0038;
    public static int letter_en_o=0x7f0f0039;
    public static int letter_en_p=0x7f0f003a;
    public static int letter_en_q=0x7f0f003b;
    public static int letter_en_r=0x7f0f003c;
    public static int letter_en_s=0x7f0f003d;
    public static int letter_en_t=0x7f0f003e;
    public static int letter_en_u=0x7f0f003f;
    public static int letter_en_v=0x7f0f0040;
    public static int letter_en_w=0x7f0f0041;
    public static int letter_en_x=0x7f0f0042;
    public static int letter_en_y=0x7f0f0043;
    public static int letter_en_z=0x7f0f0044;
  }
  public static final class string {
    private string() {}
    public static int app_name=0x7f10001d;
    public static int react_native_dev_server_ip=0x7f1000d6;
  }
  public static final class style {
    private style() {}
    public static int AppTheme=0x7f11000d;
  }
}
