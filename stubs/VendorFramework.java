/*
 * Stand-in for the device vendor's framework, which these machines lack. Run by the build before
 * compiling: copies android-all and adds to it the vendor classes and members that this project
 * calls, each a plain working stand-in. javac compiles against the copy and Robolectric runs on it.
 *
 *   java -cp javassist.jar stubs/VendorFramework.java <android-all.jar> <out.jar>
 *
 * The copy is skipped while the output jar is newer than the input jar and this file.
 */
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.CtNewConstructor;
import javassist.CtNewMethod;
import javassist.Modifier;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

public class VendorFramework {

    public static void main(String[] args) throws Exception {
        File in = new File(args[0]);
        File out = new File(args[1]);
        File self = new File("stubs/VendorFramework.java");
        if (out.lastModified() > Math.max(in.lastModified(), self.lastModified())) {
            System.out.println("Vendor framework up to date: " + out);
            return;
        }
        ClassPool pool = new ClassPool(true);
        pool.appendClassPath(in.getPath());
        Map<String, byte[]> classes = new LinkedHashMap<>();

        // android.util.secutil.Log: the vendor's secure log, forwarded to android.util.Log.
        CtClass log = pool.makeClass("android.util.secutil.Log");
        String[][] logMethods = {{"d", "d"}, {"w", "w"}, {"secD", "d"}, {"secE", "e"}};
        for (String[] method : logMethods) {
            log.addMethod(CtNewMethod.make("public static int " + method[0] + "(String tag, String msg)"
                    + " { return android.util.Log." + method[1] + "($1, $2); }", log));
        }
        classes.put(log.getName(), log.toBytecode());

        // com.sec.android.app.CscFeature: each feature is read from the system property of its
        // name, "" and false when unset, so a test can set one with SystemProperties.set.
        CtClass csc = pool.makeClass("com.sec.android.app.CscFeature");
        csc.addField(CtField.make("private static com.sec.android.app.CscFeature instance;", csc));
        csc.addConstructor(CtNewConstructor.defaultConstructor(csc));
        csc.addMethod(CtNewMethod.make("public static synchronized com.sec.android.app.CscFeature getInstance() {"
                + " if (instance == null) instance = new com.sec.android.app.CscFeature();"
                + " return instance; }", csc));
        csc.addMethod(CtNewMethod.make("public String getString(String tag) {"
                + " return android.os.SystemProperties.get(tag, \"\"); }", csc));
        csc.addMethod(CtNewMethod.make("public boolean getEnableStatus(String tag) {"
                + " return android.os.SystemProperties.getBoolean(tag, false); }", csc));
        classes.put(csc.getName(), csc.toBytecode());

        // com.sec.android.touchwiz.widget.TwNumberPicker: the vendor's number picker, a plain
        // NumberPicker here.
        CtClass picker = pool.makeClass("com.sec.android.touchwiz.widget.TwNumberPicker",
                pool.get("android.widget.NumberPicker"));
        picker.addConstructor(CtNewConstructor.make("public TwNumberPicker(android.content.Context c) { super(c); }", picker));
        picker.addConstructor(CtNewConstructor.make("public TwNumberPicker(android.content.Context c,"
                + " android.util.AttributeSet a) { super(c, a); }", picker));
        classes.put(picker.getName(), picker.toBytecode());

        // Typeface.getFontPathFlipFont: the current flip font, read from the system property
        // "flipfont.path", "default" when unset.
        addMethods(pool, classes, "android.graphics.Typeface",
                "public static String getFontPathFlipFont(android.content.Context context, int type) {"
                + " return android.os.SystemProperties.get(\"flipfont.path\", \"default\"); }");

        // RemoteViews text effects are drawn by the vendor's renderer; here they change nothing.
        addMethods(pool, classes, "android.widget.RemoteViews",
                "public void addOuterGlowTextEffect(int viewId, float size, int color, float alpha) { }",
                "public void addOuterShadowTextEffect(int viewId, float angle, float interval,"
                + " float size, int color, float alpha) { }");

        // PackageManager.isPermissionRevokedByUserFixed: true when the permission's flags hold
        // FLAG_PERMISSION_USER_FIXED for the current user.
        addMethods(pool, classes, "android.content.pm.PackageManager",
                "public boolean isPermissionRevokedByUserFixed(String permName, String packageName) {"
                + " return (getPermissionFlags(permName, packageName, android.os.Process.myUserHandle())"
                + " & FLAG_PERMISSION_USER_FIXED) != 0; }");

        // PhoneNumberUtils: the contacts match length is the framework's minimum match, and a
        // special number is a short code, one with fewer digits than that.
        addMethods(pool, classes, "android.telephony.PhoneNumberUtils",
                "public static int getLTNContactsMatchLength(android.content.Context context) {"
                + " return getMinMatch(); }",
                "public static boolean isLTNSpecialNumber(String number) {"
                + " String digits = stripSeparators(number);"
                + " return digits != null && digits.length() > 0 && digits.length() < getMinMatch(); }");

        // StorageVolume.getSubSystem: "sd" for a removable volume, "fuse" for built-in storage.
        addMethods(pool, classes, "android.os.storage.StorageVolume",
                "public String getSubSystem() { return isRemovable() ? \"sd\" : \"fuse\"; }");

        // TelephonyManager: the line-1 number of a subscription, SDN available with a ready SIM,
        // and the vendor's process-wide select-telecom-DF flag.
        CtClass telephony = pool.get("android.telephony.TelephonyManager");
        telephony.addField(CtField.make("public static boolean isSelecttelecomDF;", telephony));
        addMethods(pool, classes, telephony.getName(),
                "public String getLine1NumberForSubscriber(int subId) {"
                + " return createForSubscriptionId(subId).getLine1Number(); }",
                "public boolean getSdnAvailable() { return getSimState() == SIM_STATE_READY; }");

        // Telephony.Threads: the vendor's five-argument form hands on to the framework's.
        addMethods(pool, classes, "android.provider.Telephony$Threads",
                "public static long getOrCreateThreadId(android.content.Context context,"
                + " java.util.Set recipients, boolean allowQuery, int slotId, int silentMode) {"
                + " return getOrCreateThreadId($1, $2); }");

        // UserInfo.isBMode: the vendor's business mode, a managed profile here.
        addMethods(pool, classes, "android.content.pm.UserInfo",
                "public boolean isBMode() { return isManagedProfile(); }");

        // TextView.getTextForAccessibility is public on the device.
        CtClass textView = pool.get("android.widget.TextView");
        CtMethod accessibleText = textView.getDeclaredMethod("getTextForAccessibility");
        accessibleText.setModifiers(Modifier.setPublic(accessibleText.getModifiers()));
        classes.put(textView.getName(), textView.toBytecode());

        out.getParentFile().mkdirs();
        File tmp = new File(out.getPath() + ".tmp");
        try (JarFile jar = new JarFile(in);
                JarOutputStream jos = new JarOutputStream(Files.newOutputStream(tmp.toPath()))) {
            for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                String name = entry.getName();
                String className = name.endsWith(".class")
                        ? name.substring(0, name.length() - 6).replace('/', '.') : null;
                jos.putNextEntry(new JarEntry(name));
                if (className != null && classes.containsKey(className)) {
                    jos.write(classes.remove(className));
                } else {
                    try (InputStream is = jar.getInputStream(entry)) {
                        is.transferTo(jos);
                    }
                }
                jos.closeEntry();
            }
            for (Map.Entry<String, byte[]> added : classes.entrySet()) {
                jos.putNextEntry(new JarEntry(added.getKey().replace('.', '/') + ".class"));
                jos.write(added.getValue());
                jos.closeEntry();
            }
        }
        Files.move(tmp.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.out.println("Vendor framework written: " + out);
    }

    /** Adds the methods, given as source, to the framework class and keeps its new bytecode. */
    private static void addMethods(ClassPool pool, Map<String, byte[]> classes, String className,
            String... methods) throws Exception {
        CtClass cc = pool.get(className);
        for (String method : methods) {
            cc.addMethod(CtNewMethod.make(method, cc));
        }
        classes.put(className, cc.toBytecode());
    }
}
