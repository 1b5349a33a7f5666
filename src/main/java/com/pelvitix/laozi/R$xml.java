/*
 * Holds integer identifiers for the app's XML resources, one constant for each resource, so code
 * can pass them to Android resource lookups instead of naming files.
 */
package com.pelvitix.laozi;

public final class R$xml {
  /**
   * Each value is distinct, and the values run in sequence across all constants.
   */
  public static final int appsflyer_backup_rules = 0x7f130000;

  public static final int image_share_filepaths = 0x7f130001;

  public static final int layout_op_activity_scene = 0x7f130002;

  public static final int network_security_config = 0x7f130003;

  public static final int permission_file_paths = 0x7f130004;

  public static final int provider_paths = 0x7f130005;

  public static final int remote_config = 0x7f130006;

  public static final int standalone_badge = 0x7f130007;

  public static final int standalone_badge_gravity_bottom_end = 0x7f130008;

  public static final int standalone_badge_gravity_bottom_start = 0x7f130009;

  public static final int standalone_badge_gravity_top_start = 0x7f13000a;

  public static final int standalone_badge_offset = 0x7f13000b;

  public static final int style_float_progress = 0x7f13000c;

  /**
   * The private constructor prevents instances, so the class serves only as a holder of static
   * constants.
   */
  private R$xml() {}
}
