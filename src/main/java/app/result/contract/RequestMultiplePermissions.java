/*
 * Requests several runtime permissions and reports each one as a map from permission name to
 * granted. createIntent and getSynchronousResult delegate to d and e. d builds the request intent
 * through the Companion helper. e answers without launching when nothing is asked or everything is
 * already granted. parseResult pairs the returned names with their grant codes.
 */
package app.result.contract;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

/**
 * A contract specifying that an activity can be called with an {@link Array}
 * of runtime permissions as an {@code input} and returning a
 * {@link Map}&lt;{@link String},{@link Boolean}&gt; representing whether or not each
 * permission was granted or denied.
 */
public final class RequestMultiplePermissions extends ActivityResultContract<String[], Map<String, Boolean>> {
    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context,
                                                @NonNull String[] input) {
        return d(context, input);
    }

    @Nullable
    @Override
    public a<Map<String, Boolean>> getSynchronousResult(@NonNull Context context,
                                                        @NonNull String[] input) {
        return e(context, input);
    }

    @SuppressLint("InlinedApi")
    @NonNull
    public Intent d(@NonNull Context context,
                    @NonNull String[] input) {
        return Companion.a(input);
    }

    @SuppressLint("InlinedApi")
    @Nullable
    public a<Map<String, Boolean>> e(@NonNull Context context,
                                     @NonNull String[] input) {
        // No permissions means nothing to launch, so an empty map is returned as an immediate
        // result.
        if (input.length == 0) {
            return new a<>(MapsKt.emptyMap());
        }

        // A single permission not yet granted makes this return null, which signals that the
        // request intent has to be launched. For example, input CAMERA and RECORD_AUDIO with only
        // CAMERA granted gives null.
        for (String permission : input) {
            if (ContextCompat.checkSelfPermission(context, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }

        int permissionCount = input.length;
        // Sized for the number of names, with a floor of 16, so small requests still get the
        // default capacity.
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(permissionCount), 16);
        LinkedHashMap grantedMap = new LinkedHashMap(capacity);

        // Every name maps to true. The LinkedHashMap keeps input order, and a repeated name
        // appears once.
        for(String permission : input) {
            Pair pair = TuplesKt.to(permission, true);
            grantedMap.put(pair.getFirst(), pair.getSecond());
        }

        return new a<>(grantedMap);
    }

    @SuppressLint("InlinedApi")
    @NonNull
    @Override
    public Map<String, Boolean> parseResult(int resultCode,
                                            @Nullable Intent intent) {
        // A non-OK result code or a missing intent gives an empty map, the same as missing extras
        // below.
        if (resultCode != Activity.RESULT_OK) {
            return MapsKt.emptyMap();
        }
        if (intent == null) {
            return MapsKt.emptyMap();
        }
        // 3. 如果 resultCode != Activity.RESULT_OK ，return Map.empty()
        // 4. 如果 intent 是 null ，return Map.empty()

        final String[] permissions = intent.getStringArrayExtra(
                "androidx.activity.result.contract.extra.PERMISSIONS");
        final int[] grantResults = intent.getIntArrayExtra(
                "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults == null || permissions == null) {
            return MapsKt.emptyMap();
        }

        final List<Boolean> missing = new ArrayList<>(grantResults.length);
        for (int grantResult : grantResults) {
            // 6. 把收到的 grantResults 內容轉成 布林值 並放在 missing ：grantResult == 0 ？ true : false; true代表已授權，false代表未授權
            missing.add(grantResult == PackageManager.PERMISSION_GRANTED);
        }

        final List<String> permissionsList = Arrays.asList(permissions);
        // zip stops at the shorter list, so with three names and two codes only the first two
        // names appear. For example, names CAMERA and LOCATION with codes 0 and -1 give
        // CAMERA=true and LOCATION=false. A repeated name keeps its last value.
        List<Pair<String, Boolean>> pairs = CollectionsKt.zip(permissionsList, missing);
        return MapsKt.toMap(pairs);
        // 7. permissionsList 和 missing 互相對應...皆是  權證名稱  to  布林值 是否已授權
        // 8. zip(list1, list2)  則產出 [ (permissionsList 的 index 0, missing 的 index 0), ... ]
        // 9. toMap(pairs)  產出 Map<權證名稱, 布林值>
    }

    /**
     * Holds the intent builder as one shared instance in the Companion field; the private
     * constructor prevents other instances.
     */
    public static final class Companion {
        @NonNull
        public final Intent a(@NonNull String[] input) {
            // The extra key written here is the same one parseResult reads the names back from;
            // the grant codes come back under a separate extra.
            final Intent intent = new Intent(
                    "androidx.activity.result.contract.action.REQUEST_PERMISSIONS"
            ).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            return intent;
        }

        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();
}
