/*
 * Exposes app files through the support-library FileProvider under an authority derived from the
 * package name. It also grants read/write URI access to every activity that could handle an
 * intent, and revokes that access later.
 */
package com.lanmezo.universal.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

import java.util.List;

@Keep
public class UniversalFileProvider extends FileProvider {

    @NonNull
    public static String getAuthority(@NonNull Context context) {
        // The authority is the package name plus a fixed suffix, e.g.
        // com.example.app.universalfileprovider. It has to equal the authority declared for this
        // provider, or FileProvider cannot build URIs.
        return context.getPackageName() + ".universalfileprovider";
    }

    public static void grantReadWritePermission(@NonNull Context context, Intent intent, Uri uri) {
        // Grants go to every activity matching with MATCH_DEFAULT_ONLY, since any of them may end
        // up handling the intent; with no matches nothing is granted.
        List<ResolveInfo> resolved = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolved) {
            context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    public static void revokeReadWritePermission(@NonNull Context context, Uri uri) {
        // A null uri is ignored, so callers may revoke without checking first.
        if (uri != null) {
            context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
