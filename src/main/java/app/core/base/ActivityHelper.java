package app.core.base;

import android.content.Context;

import app.camera.AppHelpers;
import app.intruder.db.Intruder;
import app.intruder.db.IntruderDao;

import java.io.File;

/**
 * Work the Logs screen hands off: removing every intruder record together with its photo.
 */
public class ActivityHelper {

    public void deleteAllLogs(Context context) {
        IntruderDao dao = AppHelpers.createDatabase(context).intruderDao();
        File photosDir = AppHelpers.getPhotosDir(context);
        for (Intruder intruder : dao.getAll()) {
            File photo = new File(photosDir, intruder.timeStamp + ".jpg");
            if (photo.exists()) photo.delete();
        }
        dao.deleteAll();
    }
}
