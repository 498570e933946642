package app.logs;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppHelpers;
import app.intruder.db.Intruder;
import app.usage.AppUsage;
import app.usage.AppUsageAdapter;
import app.usage.AppUsageListToken;

import com.google.gson.Gson;
import com.valvitro.snoopdetector.Logs.LogsActivity;
import com.valvitro.snoopdetector.R;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One row per intruder record: photo, date, place, attempts and the number of apps used. In
 * selection mode each row shows a checkbox whose id is the record's uid; checkedUids keeps the
 * ticked records, also those scrolled off the screen.
 */
public class LogsAdapter extends RecyclerView.Adapter<LogsAdapter.LogsViewHolder> {

    public final LogsActivity activity;
    public final List<Intruder> records;
    public boolean selectionMode = false;
    public boolean allSelected = false;
    public final Set<Integer> checkedUids = new HashSet<>();

    public LogsAdapter(LogsActivity activity, List<Intruder> records) {
        this.activity = activity;
        this.records = records;
    }

    @Override
    public LogsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_logs, parent, false);
        return new LogsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LogsViewHolder holder, int position) {
        final Intruder intruder = records.get(position);
        final File photo = new File(AppHelpers.getPhotosDir(activity), intruder.timeStamp + ".jpg");
        if (photo.exists()) {
            holder.photoView.setImageBitmap(BitmapFactory.decodeFile(photo.getAbsolutePath()));
        } else {
            holder.photoView.setImageResource(R.drawable.profile_blank);
        }
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (photo.exists()) {
                    zoomImage(BitmapFactory.decodeFile(photo.getAbsolutePath()));
                }
            }
        });
        holder.dateView.setText(intruder.formattedDate);
        if (intruder.address != null && !intruder.address.isEmpty()) {
            holder.placeView.setText(intruder.address);
        } else {
            holder.placeView.setText(intruder.latitude + ", " + intruder.longitude);
        }
        holder.attemptsView.setText(activity.getString(R.string.logs_attempts, intruder.attempts));
        holder.appsView.setText(activity.getString(R.string.logs_apps, intruder.appUsageCount));
        holder.appsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAppUsage(intruder);
            }
        });
        holder.deleteCheckBox.setId(intruder.uid);
        holder.deleteCheckBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.deleteCheckBox.setChecked(selectionMode && (allSelected || checkedUids.contains(intruder.uid)));
        holder.deleteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox) view).isChecked()) {
                    checkedUids.add(intruder.uid);
                } else {
                    checkedUids.remove(intruder.uid);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Fades and scales the photo in over the list; a tap on it closes it.
     */
    public void zoomImage(Bitmap bitmap) {
        final ImageView expandedImage = activity.expandedImage;
        if (activity.animator != null) {
            activity.animator.cancel();
        }
        expandedImage.setImageBitmap(bitmap);
        expandedImage.setVisibility(View.VISIBLE);
        expandedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.animator != null) {
                    activity.animator.cancel();
                }
                expandedImage.setVisibility(View.GONE);
            }
        });
        activity.animator = ObjectAnimator.ofPropertyValuesHolder(expandedImage,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f, 1f));
        activity.animator.setDuration(activity.shortAnimTime);
        activity.animator.start();
    }

    /**
     * Lists the apps the intruder used, from the record's Gson JSON, in a dialog.
     */
    public void showAppUsage(Intruder intruder) {
        List<AppUsage> usages = new Gson().fromJson(intruder.appUsageInfo, new AppUsageListToken().getType());
        if (usages == null) {
            return;
        }
        RecyclerView usageList = (RecyclerView) LayoutInflater.from(activity).inflate(R.layout.dialog_app_usage, null);
        usageList.setLayoutManager(new LinearLayoutManager(activity));
        usageList.setAdapter(new AppUsageAdapter(activity, usages));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_usage_title)
                .setView(usageList)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static class LogsViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;
        public TextView dateView;
        public TextView placeView;
        public TextView attemptsView;
        public TextView appsView;
        public CheckBox deleteCheckBox;

        public LogsViewHolder(View view) {
            super(view);
            photoView = view.findViewById(R.id.iv_log_photo);
            dateView = view.findViewById(R.id.tv_log_date);
            placeView = view.findViewById(R.id.tv_log_place);
            attemptsView = view.findViewById(R.id.tv_log_attempts);
            appsView = view.findViewById(R.id.tv_log_apps);
            deleteCheckBox = view.findViewById(R.id.chk_log_delete);
        }
    }
}
