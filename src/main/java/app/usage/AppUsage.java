/*
 * Holds one app's usage row: its package, display name, duration and last-use text.
 */
package app.usage;

public class AppUsage {
    public String packageName;
    public String appName;
    public long duration;
    public String lastTimeUsed;
}
