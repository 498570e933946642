/*
 * Gives Gson the generic type List<AppUsage> for serializing usage lists.
 */
package app.usage;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AppUsageListToken extends TypeToken<List<AppUsage>> {}
