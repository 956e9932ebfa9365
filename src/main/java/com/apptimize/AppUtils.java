/*
 * Static helpers shared across the SDK: persisted identity and launch state in PreferenceStore,
 * Activity and process lookup, debug-build detection from flags and signing certificates, CPU ABI
 * checks, clipboard reading and main-thread posting. All their fixed strings come from STRINGS,
 * which the static initializer builds once before the fields that read it, such as
 * DEBUG_CERTIFICATE_NAME_PARTS. The first-launch flags, the debug-build answer and the CPU ABI are
 * cached in static fields after their first computation, so later calls return the cached value.
 * Many loops read Apptimize.flowFlag and stop early when it is set.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    public static final String TAG;
    private static final String[] STRINGS;
    /**
     * Null until updateFirstLaunchFlags runs; after that, the cached answer for the rest of the
     * process.
     */
    private static Boolean firstLaunch;
    private static final Handler MAIN_THREAD_HANDLER;
    /**
     * Null means not computed yet; isDebugBuild fills it under the class lock.
     */
    private static Boolean debugBuild;
    private static Boolean firstLaunchOfVersion;
    private static final Set<String> DEBUG_CERTIFICATE_NAME_PARTS;
    /**
     * Filled by getCpuAbi on its first call.
     */
    private static String cpuAbi;
    /**
     * Guards the reflective lookup in findActivity. A caller on another thread that finds it held
     * gets null at once instead of waiting.
     */
    private static final ReentrantLock activityLookup = new ReentrantLock();

    static {
        // The string table is stored XOR-encoded with a repeating five-value key.
        String[] strings = {
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        // Each character at position pos is XORed with the key value chosen by pos % 5, so
        // positions 0, 5 and 10 share one key. The results are interned, so equal strings share
        // one instance.
        for (int index = 0; index < strings.length; index++) {
            char[] chars = strings[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 18;
                        break;
                    case 1:
                        key = 25;
                        break;
                    case 2:
                        key = 34;
                        break;
                    case 3:
                        key = 94;
                        break;
                    default:
                        key = 34;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            strings[index] = new String(chars).intern();
        }
        STRINGS = strings;
        TAG = AppUtils.class.getSimpleName();
        firstLaunch = null;
        firstLaunchOfVersion = null;
        // Built only after STRINGS is assigned, since it reads entries 51, 53 and 52 of the table.
        DEBUG_CERTIFICATE_NAME_PARTS = new HashSet<>(Arrays.asList(new String[]{STRINGS[51], STRINGS[53], STRINGS[52]}));
        // When there is no main Looper there is no handler, and runOnMainThread falls back to the
        // background executor.
        MAIN_THREAD_HANDLER = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;
        debugBuild = null;
        cpuAbi = null;
    }

    /**
     * Reads the id without an edit first. Only when none is stored does it run AnonIdWriter inside
     * an edit; the writer re-reads the key, creates a UUID if it is still absent, and leaves the
     * result in anonId, which is returned.
     */
    public static String getOrCreateAnonymousId(Context context, ApptimizeClient client) {
        final Context appContext = context.getApplicationContext();
        final AtomicReference anonId = new AtomicReference(null);
        try {
            anonId.set(PreferenceStore.getInstance().getString(appContext, STRINGS[33], null));
            if (anonId.get() == null) {
                PreferenceStore.getInstance().edit(appContext, new AnonIdWriter(anonId, STRINGS[33]));
            }
            return (String) anonId.get();
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    public static boolean isFirstLaunch(Context context, ApptimizeClient client) {
        try {
            // The first call to either this method or isFirstLaunchOfVersion computes both flags
            // together.
            if (firstLaunch == null) {
                updateFirstLaunchFlags(context, client);
            }
            return firstLaunch.booleanValue();
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    public static boolean isFirstLaunchOfVersion(Context context, ApptimizeClient client) {
        try {
            if (firstLaunchOfVersion == null) {
                updateFirstLaunchFlags(context, client);
            }
            return firstLaunchOfVersion.booleanValue();
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    static void updateFirstLaunchFlags(Context context, ApptimizeClient client) {
        // Both flags are set to false first, so a failed package lookup leaves them false rather
        // than null; a null flag would make the callers' booleanValue throw.
        firstLaunch = false;
        firstLaunchOfVersion = false;
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
            Log.error(TAG, STRINGS[48], ex);
            return;
        }
        // The version key joins name and code, for example "2.1 37", so a new build with an
        // unchanged version name still counts as a new version.
        String currentVersion = packageInfo.versionName + " " + packageInfo.versionCode;
        String storedVersion = PreferenceStore.getInstance().getString(context, STRINGS[50], null);
        // No stored version at all means the first launch ever, which also counts as the first
        // launch of this version.
        if (storedVersion == null) {
            firstLaunch = true;
        }
        // The preference is written only when the version differs, so launches of an unchanged
        // version write nothing.
        if (storedVersion == null || !currentVersion.equals(storedVersion)) {
            firstLaunchOfVersion = true;
            PreferenceStore.getInstance().putString(context, STRINGS[49], currentVersion);
        }
    }

    /**
     * Reads the string under one fixed preference key, or null when nothing is stored;
     * setStoredValue writes that key.
     */
    public static String getStoredValue(Context context) {
        return PreferenceStore.getInstance().getString(context, STRINGS[34], null);
    }

    public static void setStoredValue(Context context, final String value) {
        PreferenceStore.getInstance().putString(context, STRINGS[34], value);
    }

    /**
     * Returns false on a thread without a Looper, since myLooper then returns null.
     */
    public static boolean isMainThread() {
        try {
            return Looper.getMainLooper() == Looper.myLooper();
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    /**
     * Returns false when no Activity can be found for the context.
     */
    public static boolean hasWindowFocus(Context context) {
        Activity activity = findActivity(context);
        try {
            return activity != null && activity.hasWindowFocus();
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    /**
     * The cheap checks run first: the context itself, then the base context of a wrapper. The
     * reflective lookup runs only if both fail.
     */
    public static Activity findActivity(Context context) {
        boolean shortCircuit = Apptimize.flowFlag;
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            // Only one level of wrapping is undone; a wrapper around a wrapper falls through to
            // the reflective lookup.
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        // tryLock never blocks, so if another thread is already in the lookup, this call returns
        // null.
        if (activityLookup.tryLock()) {
            // Reflective fallback: returns the activity of the first tracked record whose flag field is false.
            try {
                // The holder object comes from a static no-argument method of the named class, and
                // its map field is then read with access forced.
                Class<?> recordHolderClass = Class.forName(STRINGS[22]);
                Object recordHolder = recordHolderClass.getMethod(STRINGS[17], new Class[0]).invoke(null, new Object[0]);
                Field recordsField = recordHolderClass.getDeclaredField(STRINGS[23]);
                recordsField.setAccessible(true);
                Object records = recordsField.get(recordHolder);
                if (records == null) {
                    return null;
                }
                // The map's iteration order decides which record wins when several have the flag
                // false.
                for (Object record : ((Map) records).values()) {
                    Class<?> recordClass = record.getClass();
                    Field flagField = recordClass.getDeclaredField(STRINGS[21]);
                    flagField.setAccessible(true);
                    if (!flagField.getBoolean(record)) {
                        Field activityField = recordClass.getDeclaredField(STRINGS[14]);
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(record);
                    } else if (shortCircuit) {
                        break;
                    }
                }
                return null;
            } catch (ClassNotFoundException ex) {
                Log.error(TAG, STRINGS[16], ex);
            } catch (IllegalAccessException ex) {
                Log.error(TAG, STRINGS[11], ex);
                return null;
            } catch (InvocationTargetException ex) {
                Log.error(TAG, STRINGS[19], ex);
                return null;
            } catch (NoSuchFieldException ex) {
                Log.error(TAG, STRINGS[18], ex);
                return null;
            } catch (NoSuchMethodException ex) {
                Log.error(TAG, STRINGS[12], ex);
                return null;
            } catch (ClassCastException ex) {
                Log.error(TAG, STRINGS[13], ex);
                return null;
            } catch (NullPointerException ex) {
                Log.error(TAG, STRINGS[20], ex);
                return null;
            } catch (Exception ex) {
                Log.error(TAG, STRINGS[15], ex);
                return null;
            } finally {
                // Runs on every path out of the try, so the lock is always released.
                activityLookup.unlock();
            }
        }
        return null;
    }

    /**
     * The answer is computed once and cached in debugBuild. Both the method and the inner block
     * lock on AppUtils.class, so concurrent first calls compute it only once.
     */
    public static synchronized boolean isDebugBuild(Context context, ApptimizeClient client) {
        boolean booleanValue;
        synchronized (AppUtils.class) {
            try {
                if (debugBuild == null) {
                    debugBuild = Boolean.valueOf(detectDebugBuild(context, client));
                }
                booleanValue = debugBuild.booleanValue();
            } catch (ClassCastException ex) {
                throw ex;
            }
        }
        return booleanValue;
    }

    /**
     * The debuggable flag in the app's info settles the answer at once. Otherwise each signing
     * certificate is parsed and its subject name tested against DEBUG_CERTIFICATE_NAME_PARTS.
     */
    private static boolean detectDebugBuild(Context context, ApptimizeClient client) {
        boolean shortCircuit = Apptimize.flowFlag;
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }
        PackageInfo packageInfo;
        try {
            // Missing package info or a missing certificate factory gives false, so a check that
            // cannot run counts as not debug.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException ex) {
            Log.warn(TAG, STRINGS[38], ex);
            return false;
        }
        CertificateFactory certificateFactory;
        try {
            certificateFactory = CertificateFactory.getInstance(STRINGS[36]);
        } catch (CertificateException ex) {
            Log.warn(TAG, STRINGS[35], ex);
            return false;
        }
        Signature[] signatureArr = packageInfo.signatures;
        int length = signatureArr.length;
        int i = 0;
        while (true) {
            if (i < length) {
                try {
                    X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(signatureArr[i].toByteArray()));
                    // A certificate matches when the set of pieces of its subject name contains
                    // every element of DEBUG_CERTIFICATE_NAME_PARTS.
                    if (new HashSet(Arrays.asList(x509Certificate.getSubjectX500Principal().getName().split(""))).containsAll(DEBUG_CERTIFICATE_NAME_PARTS)) {
                        return true;
                    }
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && client != null) {
                        client.getErrorReporter().report(DiagnosticType.DEBUG_CERTIFICATE, new CertificateParams(x509Certificate));
                    }
                } catch (CertificateException ex) {
                    // A certificate that fails to parse is logged and skipped, and the next one is
                    // still tried.
                    Log.warn(TAG, STRINGS[37], ex);
                }
                i++;
                // When Apptimize.flowFlag is set, only the first certificate is examined.
                if (shortCircuit) {
                    break;
                }
            } else {
                // All certificates were examined and none matched.
                return false;
            }
        }
        return false;
    }

    /**
     * An explicit device name in the options wins. Otherwise the result is the model plus the
     * first six characters of the anonymous id, for example "X1 1a2b3c". The id must then have at
     * least six characters, or substring throws StringIndexOutOfBoundsException.
     */
    public static String getDeviceName(ApptimizeOptions apptimizeOptions, String anonymousId) {
        try {
            if (apptimizeOptions.getDeviceName() != null) {
                return apptimizeOptions.getDeviceName();
            }
            return Build.MODEL + " " + anonymousId.substring(0, 6);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    /**
     * Holds five fields: two fixed values, the OS release, the flag z and the app version name.
     */
    public static JSONObject buildPlatformInfo(Context context, boolean z) {
        JSONObject info = new JSONObject();
        try {
            info.put(STRINGS[5], STRINGS[6]);
            info.put(STRINGS[1], STRINGS[0]);
            info.put(STRINGS[4], Build.VERSION.RELEASE);
            info.put(STRINGS[3], z);
            info.put(STRINGS[2], getAppVersionName(context));
        } catch (JSONException ex) {
            // rethrow never returns; the throw only tells Java that the method ends here, and the
            // JSONException reaches callers unchecked.
            throw rethrow(ex);
        }
        return info;
    }

    /**
     * Below API 21 the legacy CPU_ABI is used; from 21 on, the first entry of SUPPORTED_ABIS, the
     * device's preferred ABI. Either way the value is cached for later calls.
     */
    public static String getCpuAbi() {
        try {
            if (cpuAbi != null) {
                return cpuAbi;
            }
            if (Build.VERSION.SDK_INT < 21) {
                cpuAbi = Build.CPU_ABI;
                // When Apptimize.flowFlag is set, execution goes on to SUPPORTED_ABIS even below
                // API 21.
                if (!Apptimize.flowFlag) {
                    return cpuAbi;
                }
            }
            cpuAbi = Build.SUPPORTED_ABIS[0];
            return cpuAbi;
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    /**
     * True only when the ABI starts with one table prefix, is not equal to one excluded table
     * value, and is not an arm64 ABI.
     */
    public static boolean isArmV7Abi() {
        String cpuAbi = getCpuAbi();
        if (!cpuAbi.startsWith(STRINGS[9])) {
            return false;
        }
        if (cpuAbi.equals(STRINGS[10])) {
            return false;
        }
        return !isArm64Abi();
    }

    /**
     * This check and the two after it compare the cached ABI from getCpuAbi against fixed table
     * values.
     */
    public static boolean isArm64Abi() {
        String cpuAbi = getCpuAbi();
        return cpuAbi.equals(STRINGS[42]) || cpuAbi.startsWith(STRINGS[43]);
    }

    public static boolean is64BitAbi() {
        return getCpuAbi().endsWith(STRINGS[39]);
    }

    public static boolean isX86Abi() {
        return getCpuAbi().equals(STRINGS[41]);
    }

    /**
     * On the main thread the clipboard is read directly. From any other thread, a ClipboardReader
     * thread does the read and this call blocks in join until that thread finishes.
     */
    private static ClipData readPrimaryClip(Context context) {
        if (isMainThread()) {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(STRINGS[30]);
                if (clipboardManager == null) {
                    Log.warn(TAG, STRINGS[29]);
                    return null;
                }
                return clipboardManager.getPrimaryClip();
            } catch (SecurityException unused) {
                Log.warn(TAG, STRINGS[32]);
                return null;
            } catch (NullPointerException unused2) {
                return null;
            }
        }
        AtomicReference clipReference = new AtomicReference(null);
        Thread readerThread = new ClipboardReader(context, clipReference);
        readerThread.start();
        try {
            readerThread.join();
            return (ClipData) clipReference.get();
        } catch (InterruptedException unused3) {
            Log.warn(TAG, STRINGS[31]);
            Thread.interrupted();
            return null;
        }
    }

    /**
     * Only the first item's text is returned. No clip, an empty clip, or a first item without text
     * all give null.
     */
    public static String getClipboardText(Context context) {
        ClipData clipData = readPrimaryClip(context);
        if (clipData != null && clipData.getItemCount() != 0) {
            CharSequence text = clipData.getItemAt(0).getText();
            if (text == null) {
                return null;
            }
            return text.toString();
        }
        Log.debug(TAG, STRINGS[8]);
        return null;
    }

    /**
     * Compares the package's default process name with the name found for the current pid. When
     * the pid isn't found the name is empty, and the answer is false.
     */
    public static boolean isMainProcess(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.processName.equals(getCurrentProcessName(context));
        } catch (PackageManager.NameNotFoundException unused) {
            Log.error(TAG, STRINGS[7]);
            return false;
        }
    }

    /**
     * Flag 1 (GET_ACTIVITIES) asks for the activity list. The answer is true as soon as one
     * declared activity runs in a process other than the application's default one.
     */
    public static boolean hasActivityInOtherProcess(Context context) {
        boolean shortCircuit = Apptimize.flowFlag;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 1);
            ActivityInfo[] activityInfoArr = packageInfo.activities;
            int length = activityInfoArr.length;
            int i = 0;
            while (i < length) {
                if (!activityInfoArr[i].processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
                i++;
                // When Apptimize.flowFlag is set, only the first activity is checked.
                if (shortCircuit) {
                    return false;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException unused) {
            Log.error(TAG, STRINGS[40]);
            // A failed package lookup answers true, not false.
            return true;
        }
    }

    /**
     * Scans the running processes for this pid. It returns an empty string, not null, when the
     * list is null or has no match, so callers can call equals on the result.
     */
    public static String getCurrentProcessName(Context context) {
        boolean shortCircuit = Apptimize.flowFlag;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(STRINGS[27])).getRunningAppProcesses();
        try {
            if (runningAppProcesses == null) {
                Log.warn(TAG, STRINGS[26]);
                return "";
            }
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if (runningAppProcessInfo.pid == android.os.Process.myPid()) {
                    return runningAppProcessInfo.processName;
                }
                if (shortCircuit) {
                    break;
                }
            }
            Log.warn(TAG, STRINGS[28]);
            return "";
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    /**
     * Flag 4 (GET_SERVICES) asks for the service list. It returns the process of the service whose
     * class name equals serviceClassName. When none matches or the lookup fails, it logs and
     * returns an empty string.
     */
    public static String getServiceProcessName(Context context, String serviceClassName) {
        boolean shortCircuit = Apptimize.flowFlag;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 4);
            if (packageInfo != null && packageInfo.services != null) {
                ServiceInfo[] serviceInfoArr = packageInfo.services;
                int length = serviceInfoArr.length;
                int i = 0;
                while (i < length) {
                    ServiceInfo serviceInfo = serviceInfoArr[i];
                    if (serviceInfo.name != null && serviceInfo.name.equals(serviceClassName)) {
                        return serviceInfo.processName;
                    }
                    i++;
                    if (shortCircuit) {
                        break;
                    }
                }
            }
            Log.warn(TAG, STRINGS[46] + serviceClassName + STRINGS[45]);
            return "";
        } catch (PackageManager.NameNotFoundException unused) {
            Log.error(TAG, STRINGS[47]);
            return "";
        }
    }

    /**
     * Falls back to a fixed table string when the package can't be found.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.error(TAG, STRINGS[24], ex);
            return STRINGS[25];
        }
    }

    /**
     * Only the first letter is capitalised; for example, "acme" with model "X1" gives "Acme X1".
     * An empty manufacturer would make charAt throw.
     */
    public static String getManufacturerAndModel() {
        String manufacturer = Build.MANUFACTURER;
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }
        return manufacturer + " " + Build.MODEL;
    }

    public static String getApiLevel() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * A null activity gives false; otherwise the answer is whether its class carries the
     * ApptimizeExplicitlyEnabled annotation.
     */
    public static boolean isExplicitlyEnabled(Activity activity) {
        try {
            return activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    /**
     * Posts to the main-thread handler when one exists; without one, the task goes to
     * ExecutorHolder.background. When Apptimize.flowFlag is set, the task is both posted and
     * submitted.
     */
    public static void runOnMainThread(BaseRunnable runnable) {
        boolean shortCircuit = Apptimize.flowFlag;
        Runnable task = runnable;
        Handler handler = MAIN_THREAD_HANDLER;
        if (handler != null) {
            handler.post(task);
            if (!shortCircuit) {
                return;
            }
        }
        ExecutorHolder.background.submit(task);
    }

    /**
     * Relaxes the thread's StrictMode policy to allow disk writes around the directory lookup, and
     * restores the old policy in finally even if the lookup throws.
     */
    public static File getExternalStorageFile() {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            return new File(Environment.getExternalStorageDirectory(), STRINGS[44]);
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public static void tagThreadForTraffic() {
        boolean shortCircuit = Apptimize.flowFlag;
        // The thread id is cast to int and raised by 100 until it leaves the range. For example,
        // -200 becomes -100, then 0, which is used; an id already outside the range is used as is.
        int id = (int) Thread.currentThread().getId();
        // Moves the tag out of the reserved range -256..-1.
        while (true) {
            try {
                if (id < -256 || id > -1) {
                    break;
                }
                id += 100;
                if (shortCircuit) {
                    break;
                }
            } catch (ClassCastException ex) {
                throw ex;
            }
        }
        TrafficStats.setThreadStatsTag(id);
    }

    /**
     * A separator goes only between items: ["a", "b", "c"] with ", " gives "a, b, c", and an empty
     * collection gives "". With Apptimize.flowFlag set, it stops after the first separator and
     * gives "a, ".
     */
    public static String join(Collection<String> collection, String separator) {
        boolean shortCircuit = Apptimize.flowFlag;
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = collection.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (!it.hasNext()) {
                continue;
            } else {
                sb.append(separator);
                if (shortCircuit) {
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * millis must not be null, since unboxing a null Long throws NullPointerException.
     */
    public static Date toDate(Long millis) {
        return new Date(millis);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so at run time the original exception, such as the
        // JSONException from buildPlatformInfo, is thrown unchanged.
        throw (T) thrown;
    }
}
