/*
 * Plain data holder with public mutable fields and no behavior; IntruderDaoImpl copies each field
 * to and from one column of an intruders row.
 */
package app.intruder.db;

public class Intruder {
    public int uid;

    public boolean emailFailed;

    public String formattedDate;

    public long timeStamp;

    public boolean faceFound;

    public double latitude;

    public double longitude;

    public String address;

    public int attempts;

    public boolean emailSent;

    public boolean camError;

    public String camErrorMsg;

    public long endTimeStamp;

    public String appUsageInfo;

    public int appUsageCount;
}
