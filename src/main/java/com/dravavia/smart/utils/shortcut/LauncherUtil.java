/*
 * Adds a home-screen shortcut that opens the given activity with the action
 * "android.intent.action.audio". On API 26 and above it checks the pinned shortcuts for the id
 * "gn_smart_audio" and asks ShortcutManager, or ShortcutManagerCompat when that is not supported,
 * to pin one, with ShortCutReceiver as the callback. On older releases it looks for an existing
 * shortcut by title in the launcher's settings content provider and sends the legacy
 * INSTALL_SHORTCUT broadcast. That provider's authority comes from scanning installed packages for
 * a provider guarded by the launcher READ_SETTINGS permission, with a fixed authority picked by
 * SDK level as fallback.
 */
package com.dravavia.smart.utils.shortcut;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import android.text.TextUtils;
import android.util.Log;

import com.bull.iotweb.utlis.ToastTool;
import com.bull.iotweb.utlis.storage.BullPreference;
import com.dravavia.smart.MainApplication;
import com.dravavia.smart.R;

import java.util.List;

public class LauncherUtil {

    private static String AUTHORITY;


    /**
     * 判断快捷图标是否存在
     */
    public static boolean isShortCutExist(Context context, String title) {
        // Any failure, such as a missing provider or a denied query, leaves the result false.
        boolean result = false;
        try {
            ContentResolver cr = context.getContentResolver();
            StringBuilder sb = new StringBuilder();
            String authority = getAuthorityFromPermissionDefault(context);
            if (authority == null || authority.trim().equals("")) {
                authority = getAuthorityFromPermissionDefault(context);
            }
            sb.append("content://");
            // Fallback by SDK level: for example, API 7 gives launcher.settings, API 18 gives
            // launcher2.settings and API 19 or later gives launcher3.settings.
            if (TextUtils.isEmpty(authority)) {
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt < 8) { // Android 2.1.x(API 7)以及以下的
                    sb.append("com.android.launcher.settings");
                } else if (sdkInt < 19) {// Android 4.4以下
                    sb.append("com.android.launcher2.settings");
                } else {// 4.4以及以上
                    sb.append("com.android.launcher3.settings");
                }
            } else {
                Log.d("ShortcutUtil", "authority=" + authority);
                sb.append(authority);
            }
            sb.append("/favorites?notify=true");
            Uri CONTENT_URI = Uri.parse(sb.toString());
            String where = "title=? ";
            String[] args = new String[]{title};
            // Matches rows whose title equals the given label exactly; one matching row is enough
            // to count the shortcut as present.
            Cursor c = cr.query(CONTENT_URI, null, where, args, null);
            if (c != null && c.getCount() > 0) {
                result = true;
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static String getAuthorityFromPermissionDefault(Context context) {
        return getThirdAuthorityFromPermission(context, "com.android.launcher.permission.READ_SETTINGS");
    }

    public static String getThirdAuthorityFromPermission(Context context, String readPermission) {
        // An empty permission gives "", which the caller treats as no authority found.
        if (TextUtils.isEmpty(readPermission)) {
            return "";
        }
        try {
            PackageInfo packInfo;
            // GET_PROVIDERS is what fills packInfo.providers; without it the inner loop has
            // nothing to scan.
            List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packInfos == null) {
                return "";
            }
            for (int i = 0; i < packInfos.size(); i++) {
                packInfo = packInfos.get(i);
                ProviderInfo[] proInfos = packInfo.providers;
                if (proInfos == null) {
                    continue;
                }
                for (int j = 0; j < proInfos.length; j++) {
                    // A provider qualifies when either its read or its write permission equals the
                    // requested one.
                    if (readPermission.equals(proInfos[j].readPermission) || readPermission.equals(proInfos[j].writePermission)) {
                        String authority = proInfos[j].authority;
                        if (TextUtils.isEmpty(authority)) {
                            continue;
                        }
                        // Of the qualifying providers, only authorities containing one of these
                        // three launcher settings names are accepted, and the first in package
                        // order wins.
                        if (authority.contains(".launcher.settings") || authority.contains(".twlauncher.settings") || authority.contains(".launcher2.settings")) {
                            return authority;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no provider matches or the scan throws.
        return "";
    }

    /**
     * 创建快捷入口
     *
     * @param activityClass
     */
    public static String addShortcut(Context context, Class activityClass) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            List<ShortcutInfo> infos = shortcutManager.getPinnedShortcuts();
            // Only pinned shortcuts with the id "gn_smart_audio" count as existing; the label is
            // not compared on this path.
            for (ShortcutInfo shortcutInfo : infos) {
                if (shortcutInfo.getId().equals("gn_smart_audio")) {
                    return context.getString(R.string.audio_shortcut_exist);
                }
            }
            if (shortcutManager.isRequestPinShortcutSupported()) {
                Intent shortcutInfoIntent = new Intent(context, activityClass);
                shortcutInfoIntent.setAction("android.intent.action.audio");
                ShortcutInfo info = new ShortcutInfo.Builder(context, "gn_smart_audio")
                        .setIcon(Icon.createWithResource(context, R.mipmap.ic_happy_hot))
                        .setShortLabel(context.getString(R.string.bull_voice_manager))
                        .setIntent(shortcutInfoIntent)
                        .build();

                Intent intent = new Intent(context, ShortCutReceiver.class);

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
                // requests; the launcher fires it at ShortCutReceiver once the shortcut is pinned.
                PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                shortcutManager.requestPinShortcut(info, shortcutCallbackIntent.getIntentSender());
            } else if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                // Uses the same id, icon, label and callback as the request above, and runs only
                // when the platform request is not supported.
                Intent shortcutInfoIntent = new Intent(context, activityClass);
                shortcutInfoIntent.setAction("android.intent.action.audio");
                ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "gn_smart_audio")
                        .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_happy_hot))
                        .setShortLabel(context.getString(R.string.bull_voice_manager))
                        .setIntent(shortcutInfoIntent)
                        .build();
                Intent intent = new Intent(context, ShortCutReceiver.class);
                PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                ShortcutManagerCompat.requestPinShortcut(context, info, shortcutCallbackIntent.getIntentSender());
            }
            // The toast is shown and "" returned even when neither pin request is supported, so
            // the caller cannot tell whether a request was made.
            ToastTool.showMessage(MainApplication.getAppInstance(), MainApplication.getAppInstance().getString(R.string.audio_adding_message));


        } else {
            // On this path existence is checked by label, so any shortcut titled the same counts
            // as already present.
            boolean hasShortcut = isShortCutExist(context, context.getString(R.string.bull_voice_manager));
            if (hasShortcut) {
                return context.getString(R.string.audio_shortcut_exist);
            } else {
                Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                // Asks the launcher not to add a second icon with the same name.
                intent.putExtra("duplicate", false);
                intent.putExtra(android.content.Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.bull_voice_manager));
                Parcelable icon = Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_happy_hot);
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
                Intent targetIntent = new Intent();
                targetIntent.setAction("android.intent.action.audio");
                targetIntent.setClass(context, activityClass);
                // NEW_TASK lets the launcher start the activity from outside an activity context;
                // EXCLUDE_FROM_RECENTS keeps that task out of the recents list.
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);
                context.sendBroadcast(intent);
                // The flag is set right after sending, with no confirmation from the launcher; on
                // API 26 and above ShortCutReceiver sets the same flag instead.
                BullPreference.setAppFlag("key_short_cut", true);
                ToastTool.showMessage(MainApplication.getAppInstance(), MainApplication.getAppInstance().getString(R.string.audio_adding_message));
                return "";
            }

        }
        // Reached only after the API 26 and above path when no existing shortcut was found.
        return "";
    }
}
