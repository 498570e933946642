package app.logs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.intruder.db.Intruder;

import com.valvitro.snoopdetector.Logs.LogsActivity;
import com.valvitro.snoopdetector.R;

import java.util.List;

/**
 * One row per intruder record. In selection mode each row shows a checkbox whose id is the
 * record's uid.
 */
public class LogsAdapter extends RecyclerView.Adapter<LogsAdapter.LogsViewHolder> {

    public final LogsActivity activity;
    public final List<Intruder> records;
    public boolean selectionMode = false;
    public boolean allSelected = false;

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
        Intruder intruder = records.get(position);
        holder.dateView.setText(intruder.formattedDate);
        holder.deleteCheckBox.setId(intruder.uid);
        holder.deleteCheckBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.deleteCheckBox.setChecked(selectionMode && allSelected);
    }

    @Override
    public int getItemCount() {
        return records.size();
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
