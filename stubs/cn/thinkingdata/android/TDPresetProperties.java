// Stand-in for the ThinkingData SDK: the preset properties sent with each event (none are read here).
package cn.thinkingdata.android;

public class TDPresetProperties {
    TDPresetProperties() {
    }
}
