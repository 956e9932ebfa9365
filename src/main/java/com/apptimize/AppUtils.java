package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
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
    public static final String b;
    private static final String[] h;
    private static Boolean a;
    private static final Handler d;
    private static Boolean g;
    private static Boolean e;
    private static final Set<String> f;
    private static String c;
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
        h = strings;
        b = AppUtils.class.getSimpleName();
        a = null;
        e = null;
        f = new HashSet<>(Arrays.asList(new String[]{h[51], h[53], h[52]}));
        d = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;
        g = null;
        c = null;
    }

    public static String a(Context context, ApptimizeClient environment) {
        final Context context2 = context.getApplicationContext();
        final AtomicReference atomicReference = new AtomicReference(null);
        try {
            atomicReference.set(PreferenceStore.getInstance().getString(context2, h[33], null));
            if (atomicReference.get() == null) {
                PreferenceStore.getInstance().edit(context2, new AnonIdWriter(atomicReference, h[33]));
            }
            return (String) atomicReference.get();
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    public static boolean b(Context context, ApptimizeClient environment) {
        try {
            if (a == null) {
                c(context, environment);
            }
            return a.booleanValue();
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    public static boolean f(Context context, ApptimizeClient environment) {
        try {
            if (e == null) {
                c(context, environment);
            }
            return e.booleanValue();
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    static void c(Context context, ApptimizeClient environment) {
        a = false;
        e = false;
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
            Log.error(b, h[48], ex);
            return;
        }
        String str = packageInfo.versionName + " " + packageInfo.versionCode;
        String storedVersion = PreferenceStore.getInstance().getString(context, h[50], null);
        if (storedVersion == null) {
            a = true;
        }
        if (storedVersion == null || !str.equals(storedVersion)) {
            e = true;
            PreferenceStore.getInstance().putString(context, h[49], str);
        }
    }

    public static String a(Context context) {
        return PreferenceStore.getInstance().getString(context, h[34], null);
    }

    public static void a(Context context, final String str) {
        PreferenceStore.getInstance().putString(context, h[34], str);
    }

    public static boolean isMainThread() {
        try {
            return Looper.getMainLooper() == Looper.myLooper();
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    public static boolean i(Context context) {
        Activity findActivity = d(context);
        try {
            return findActivity != null && findActivity.hasWindowFocus();
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    public static Activity d(Context context) {
        boolean shortCircuit = Apptimize.n;
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        if (activityLookup.tryLock()) {
            // Reflective fallback: returns the activity of the first tracked record whose flag field is false.
            try {
                Class<?> recordHolderClass = Class.forName(h[22]);
                Object invoke = recordHolderClass.getMethod(h[17], new Class[0]).invoke(null, new Object[0]);
                Field recordsField = recordHolderClass.getDeclaredField(h[23]);
                recordsField.setAccessible(true);
                Object obj = recordsField.get(invoke);
                if (obj == null) {
                    return null;
                }
                for (Object record : ((Map) obj).values()) {
                    Class<?> recordClass = record.getClass();
                    Field flagField = recordClass.getDeclaredField(h[21]);
                    flagField.setAccessible(true);
                    if (!flagField.getBoolean(record)) {
                        Field activityField = recordClass.getDeclaredField(h[14]);
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(record);
                    } else if (shortCircuit) {
                        break;
                    }
                }
                return null;
            } catch (ClassNotFoundException ex) {
                Log.error(b, h[16], ex);
            } catch (IllegalAccessException ex) {
                Log.error(b, h[11], ex);
                return null;
            } catch (InvocationTargetException ex) {
                Log.error(b, h[19], ex);
                return null;
            } catch (NoSuchFieldException ex) {
                Log.error(b, h[18], ex);
                return null;
            } catch (NoSuchMethodException ex) {
                Log.error(b, h[12], ex);
                return null;
            } catch (ClassCastException ex) {
                Log.error(b, h[13], ex);
                return null;
            } catch (NullPointerException ex) {
                Log.error(b, h[20], ex);
                return null;
            } catch (Exception ex) {
                Log.error(b, h[15], ex);
                return null;
            } finally {
                activityLookup.unlock();
            }
        }
        return null;
    }

    public static synchronized boolean e(Context context, ApptimizeClient environment) {
        boolean booleanValue;
        synchronized (AppUtils.class) {
            try {
                if (g == null) {
                    g = Boolean.valueOf(d(context, environment));
                }
                booleanValue = g.booleanValue();
            } catch (ClassCastException ex) {
                throw ex;
            }
        }
        return booleanValue;
    }

    private static boolean d(Context context, ApptimizeClient environment) {
        boolean shortCircuit = Apptimize.n;
        if ((context.getApplicationInfo().flags & 2) != 0) {
            return true;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 64);
        } catch (PackageManager.NameNotFoundException ex) {
            Log.warn(b, h[38], ex);
            return false;
        }
        CertificateFactory certificateFactory;
        try {
            certificateFactory = CertificateFactory.getInstance(h[36]);
        } catch (CertificateException ex) {
            Log.warn(b, h[35], ex);
            return false;
        }
        Signature[] signatureArr = packageInfo.signatures;
        int length = signatureArr.length;
        int i = 0;
        while (true) {
            if (i < length) {
                try {
                    X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(signatureArr[i].toByteArray()));
                    if (new HashSet(Arrays.asList(x509Certificate.getSubjectX500Principal().getName().split(""))).containsAll(f)) {
                        return true;
                    }
                    if ((packageInfo.applicationInfo.flags & 2) != 0 && environment != null) {
                        environment.getErrorReporter().report(EventType2.DEBUG_CERTIFICATE, new CertificateParams(x509Certificate));
                    }
                } catch (CertificateException ex) {
                    Log.warn(b, h[37], ex);
                }
                i++;
                if (shortCircuit) {
                    break;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    public static String a(ApptimizeOptions apptimizeOptions, String str) {
        try {
            if (apptimizeOptions.getDeviceName() != null) {
                return apptimizeOptions.getDeviceName();
            }
            return Build.MODEL + " " + str.substring(0, 6);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    public static JSONObject a(Context context, boolean z) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put(h[5], h[6]);
            jSONObject.put(h[1], h[0]);
            jSONObject.put(h[4], Build.VERSION.RELEASE);
            jSONObject.put(h[3], z);
            jSONObject.put(h[2], f(context));
        } catch (JSONException ex) {
            throw rethrow(ex);
        }
        return jSONObject;
    }

    public static String g() {
        try {
            if (c != null) {
                return c;
            }
            if (Build.VERSION.SDK_INT < 21) {
                c = Build.CPU_ABI;
                if (!Apptimize.n) {
                    return c;
                }
            }
            c = Build.SUPPORTED_ABIS[0];
            return c;
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    public static boolean j() {
        String cpuAbi = g();
        if (!cpuAbi.startsWith(h[9])) {
            return false;
        }
        if (cpuAbi.equals(h[10])) {
            return false;
        }
        return !i();
    }

    public static boolean i() {
        String cpuAbi = g();
        return cpuAbi.equals(h[42]) || cpuAbi.startsWith(h[43]);
    }

    public static boolean c() {
        return g().endsWith(h[39]);
    }

    public static boolean b() {
        return g().equals(h[41]);
    }

    private static ClipData e(Context context) {
        if (isMainThread()) {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(h[30]);
                if (clipboardManager == null) {
                    Log.warn(b, h[29]);
                    return null;
                }
                return clipboardManager.getPrimaryClip();
            } catch (SecurityException unused) {
                Log.warn(b, h[32]);
                return null;
            } catch (NullPointerException unused2) {
                return null;
            }
        }
        AtomicReference atomicReference = new AtomicReference(null);
        Thread readerThread = new ClipboardReader(context, atomicReference);
        readerThread.start();
        try {
            readerThread.join();
            return (ClipData) atomicReference.get();
        } catch (InterruptedException unused3) {
            Log.warn(b, h[31]);
            Thread.interrupted();
            return null;
        }
    }

    public static String h(Context context) {
        ClipData clipData = e(context);
        if (clipData != null && clipData.getItemCount() != 0) {
            CharSequence text = clipData.getItemAt(0).getText();
            if (text == null) {
                return null;
            }
            return text.toString();
        }
        Log.debug(b, h[8]);
        return null;
    }

    public static boolean c(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.processName.equals(g(context));
        } catch (PackageManager.NameNotFoundException unused) {
            Log.error(b, h[7]);
            return false;
        }
    }

    public static boolean b(Context context) {
        boolean shortCircuit = Apptimize.n;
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
                if (shortCircuit) {
                    return false;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException unused) {
            Log.error(b, h[40]);
            return true;
        }
    }

    public static String g(Context context) {
        boolean shortCircuit = Apptimize.n;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(h[27])).getRunningAppProcesses();
        try {
            if (runningAppProcesses == null) {
                Log.warn(b, h[26]);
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
            Log.warn(b, h[28]);
            return "";
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    public static String b(Context context, String str) {
        boolean shortCircuit = Apptimize.n;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 4);
            if (packageInfo != null && packageInfo.services != null) {
                ServiceInfo[] serviceInfoArr = packageInfo.services;
                int length = serviceInfoArr.length;
                int i = 0;
                while (i < length) {
                    ServiceInfo serviceInfo = serviceInfoArr[i];
                    if (serviceInfo.name != null && serviceInfo.name.equals(str)) {
                        return serviceInfo.processName;
                    }
                    i++;
                    if (shortCircuit) {
                        break;
                    }
                }
            }
            Log.warn(b, h[46] + str + h[45]);
            return "";
        } catch (PackageManager.NameNotFoundException unused) {
            Log.error(b, h[47]);
            return "";
        }
    }

    public static String f(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.error(b, h[24], ex);
            return h[25];
        }
    }

    public static String e() {
        String str = Build.MANUFACTURER;
        if (Character.isLowerCase(str.charAt(0))) {
            str = Character.toUpperCase(str.charAt(0)) + str.substring(1);
        }
        return str + " " + Build.MODEL;
    }

    public static String a() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(Activity activity) {
        try {
            return activity != null && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    public static void runOnMainThread(Settings2 settings) {
        boolean shortCircuit = Apptimize.n;
        Runnable task = settings;
        Handler handler = d;
        if (handler != null) {
            handler.post(task);
            if (!shortCircuit) {
                return;
            }
        }
        ExecutorHolder.background.submit(task);
    }

    public static File d() {
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            return new File(Environment.getExternalStorageDirectory(), h[44]);
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    public static void tagThreadForTraffic() {
        boolean shortCircuit = Apptimize.n;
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

    public static String a(Collection<String> collection, String str) {
        boolean shortCircuit = Apptimize.n;
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = collection.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (!it.hasNext()) {
                continue;
            } else {
                sb.append(str);
                if (shortCircuit) {
                    break;
                }
            }
        }
        return sb.toString();
    }

    public static Date toDate(Long l) {
        return new Date(l);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
