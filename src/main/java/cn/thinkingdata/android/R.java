package cn.thinkingdata.android;

public final class R {
  private R() {}

  public static final class id {
    public static int thinking_analytics_tag_view_fragment_name = 0x7f0a0493;
    public static int thinking_analytics_tag_view_id = 0x7f0a0494;
    public static int thinking_analytics_tag_view_ignored = 0x7f0a0495;
    public static int thinking_analytics_tag_view_onclick_timestamp = 0x7f0a0496;
    public static int thinking_analytics_tag_view_properties = 0x7f0a0497;
    public static int thinking_analytics_tag_view_value = 0x7f0a0498;

    private id() {}
  }

  public static final class string {
    public static int app_name = 0x7f12007c;

    private string() {}
  }
}
