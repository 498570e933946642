/*
 * Lists the reads and writes on stored Intruder rows. There are whole-row insert, update and
 * delete, delete by uid or of every row, single-column updates keyed by uid, counting, and lookups
 * that return null when nothing matches.
 */
package app.intruder.db;

import java.util.List;

public interface IntruderDao {

    /*
    INSERT
     */
    void insertAll(Intruder... intruders);


    /*
    DELETE
     */
    void delete(Intruder intruder);
    void deleteByUid(int uid);
    void deleteAll();


    /*
    SELECT
     */
    List<Intruder> getAll();

    List<Intruder> getUnsentIntruders();

    Intruder getByUid(int uid);

    Intruder getByTimeStamp(Long timeStamp);

    int getCount();

    Intruder getLatest();


    /*
    UPDATE
     */
    void updateAll(Intruder... intruders);


    void updateEndTimeStamp(long endTimeStamp,int uid);

    void updateAppUsageInfo(String appUsageInfo,int uid);

    void updateAppUsageCount(int appUsageCount,int uid);
}
