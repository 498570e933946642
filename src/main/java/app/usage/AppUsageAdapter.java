/*
 * Shows AppUsage entries in a RecyclerView, one row per entry, with the app's icon, name, last-use
 * text and formatted duration. onCreateViewHolder inflates the row layout, and ViewHolder looks up
 * its four views once. onBindViewHolder fills those views from the entry at the given position.
 * When the package is not installed, it falls back to a bundled icon.
 */
package app.usage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.AppHelpers;

import com.valvitro.snoopdetector.R;

import java.util.List;

public class AppUsageAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<AppUsage> usages;

    public AppUsageAdapter(Context context, List<AppUsage> usages) {
        this.context = context;
        this.usages = usages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_usagestats_recyclerview, viewGroup, false);
        return new AppUsageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder vh = (ViewHolder) viewHolder;

        // A null or empty list binds nothing here. getItemCount calls usages.size() unguarded, so
        // usages must be non-null.
        if (usages != null && usages.size() > 0) {
            AppUsage usage = this.usages.get(position);
            String packageName = usage.packageName;
            Long duration = usage.duration;
            String lastTimeUsed = usage.lastTimeUsed;
            Drawable drawable = null;
            try {
                drawable = context.getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
                drawable = context.getResources().getDrawable(R.drawable.empty_app_icon);
            }
            // If setting any view throws, the failure is logged, the remaining views of that row
            // stay unset and binding of other rows goes on.
            try {
                vh.icon.setImageDrawable(drawable);
                vh.nameView.setText(usage.appName);
                vh.accessTimeView.setText(lastTimeUsed);
                String formattedDuration = AppHelpers.formatDuration(duration);
                vh.durationView.setText(formattedDuration);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("usageadapter", "package exception");
            }
        }
    }

    @Override
    public int getItemCount() {
        return usages.size();
    }

    /**
     * Caches the four row views at creation, so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameView;
        public TextView durationView;
        public TextView accessTimeView;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_app_icon);
            nameView = view.findViewById(R.id.tv_app_name);
            durationView = view.findViewById(R.id.tv_duration);
            accessTimeView = view.findViewById(R.id.tv_access_time);
        }
    }
}
