/*
 * Unpacks a plugin zip into app-private directories, then loads classes, native libraries and text
 * configs from them at runtime. zipFileForDir extracts a named zip from the op_tempzip directory
 * into the opp directory, and pulls matching native libraries out of any apk inside it.
 * loadConfigs then reads keyed sections of the .bin files there. loadJar builds a DexClassLoader
 * over a file there and constructs a class by reflection. Class loaders are kept in the shared
 * CacheRegistry under FLAG_C_loder plus the class name, so a later loadJar for the same class
 * reuses the first loader.
 */
package com.rennemex.jfpalpay.pos.plugin;

import android.content.Context;
import android.os.Build;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginLoader {

    protected static final String F_LINE = "/";
    protected static final String F_LUA = ".lua";
    protected static final String F_SO = ".so";
    protected static final String F_JAR = ".jar";
    protected static final String F_APK = ".apk";
    protected static final String F_ZIP = ".zip";
    protected static final String F_BIN = ".bin";

    protected static final String LIB = "lib";
    protected static final String OPP = "opp";
    protected static final String OP_DEX = "dex";
    protected static final String OP_TEMPZIP = "op_tempzip";

    /**
     * Prefix for the CacheRegistry keys of cached class loaders. The FLAG: values all begin with
     * FLAG, the prefix loadConfigs treats as the start of a new section, so they can serve as its
     * section keys.
     */
    protected static final String FLAG_C_loder = "classl";
    protected static final String FLAG_VERSION = "FLAG:version";
    protected static final String FLAG_DEVICES = "FLAG:deviceObject";
    public static final String FLAG_NFC_O = "FLAG:nfcObject";
    protected static final String FLAG_RES_STRING = "FLAG:string";

    private String cpuType = "armeabi";

    /**
     * cpuType starts as armeabi and is replaced here by the device's primary ABI, taken from
     * SUPPORTED_ABIS[0] on API 21 and later and from CPU_ABI before that.
     */
    public PluginLoader() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cpuType = Build.SUPPORTED_ABIS[0];
        } else
            cpuType = Build.CPU_ABI;
    }

    /**
     * Extracts native libraries from an archive into dir and drops their folder paths. On an
     * arm64-v8a device, for example, the entry lib/arm64-v8a/libfoo.so becomes dir/libfoo.so.
     * Other entries are ignored. Any failure is only printed, so some libraries may already have
     * been written when it stops.
     */
    private void addPluginConfigs(File jarFile, String dir) {
        try {
            String archivePath = jarFile.getAbsolutePath();

            if (archivePath.length() > 0) {
                ZipFile zipFile = new ZipFile(archivePath);
                Enumeration<?> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    if (!entry.isDirectory()) {// 忽略文件夹

                        String zipName = entry.getName();
                        // The ABI test is a substring match, so with cpuType armeabi an entry
                        // under lib/armeabi-v7a/ also matches.
                        if (zipName.endsWith(F_SO) && zipName.contains("lib/" + cpuType)) {
                            writeToDir(zipFile, entry, new File(dir, zipName.substring(zipName.lastIndexOf(F_LINE) + 1)));
                        }
                    }
                }
                zipFile.close();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * CacheRegistry.put ignores keys that are already present, so the first value stored under a
     * key stays until that key is removed.
     */
    protected void addCacheFunction(String k, Object v) {
        CacheRegistry.getInstance().put(k, v);
    }

    protected Object getCacheFunction(String key) {
        return CacheRegistry.getInstance().get(key);
    }

    private void removeFunction(Object key) {
        CacheRegistry.getInstance().remove(key);
    }

    /**
     * Scans each .bin file in the opp directory for a line exactly equal to key. It returns the
     * lines after that line, up to the next line starting with FLAG or the end of the file, joined
     * by /. For example, the lines FLAG:version, 1.0, 2, FLAG:string searched with key
     * FLAG:version give 1.0/2. A file with no match or an empty section makes substring(1) throw;
     * the exception is swallowed and the next file is tried. defaultString is returned when no
     * file yields a section.
     */
    protected String loadConfigs(Context context, String key, String defaultString) throws FileNotFoundException {
        StringBuffer sb = new StringBuffer();
        File file = new File(context.getDir(OPP, Context.MODE_PRIVATE).getAbsolutePath());

        File[] subFile = file.listFiles();
        for (File value : subFile) {
            if (value.getName().endsWith(F_BIN)) {
                // sb can only hold text here if an earlier file appended lines and then failed
                // partway through reading. In that case the search stops and returns
                // defaultString.
                if (sb.toString().length()>0) {
                    return defaultString;
                }

                String filePath = file.getAbsolutePath() + File.separator + value.getName();
                FileInputStream fi = new FileInputStream(filePath);
                InputStreamReader isr = new InputStreamReader(fi);
                BufferedReader br = new BufferedReader(isr);


                try {
                    boolean isRead = false;
                    String line;
                    while ((line = br.readLine()) != null) {

                        // The key line itself is not copied; collection starts on the line after
                        // it.
                        if (line.equals(key)) {
                            isRead = true;
                            continue;
                        }

                        // Once collection has started, any later line beginning with FLAG ends the
                        // section.
                        if (isRead && !line.equals(key) && line.startsWith("FLAG")) {
                            break;
                        }

                        if (isRead) {
                            // Each collected line gets a leading /, and substring(1) strips the
                            // one before the first line when the result is returned.
                            sb.append(F_LINE + line);
                        }
                    }
                    // 内容为空时抛出异常，继续查找下一个配置文件
                    return sb.toString().substring(1);
                } catch (Exception e) {

                } finally {
                    try {
                        br.close();
                        isr.close();
                        fi.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        return defaultString;
    }

    /**
     * Loads classStr from the file fileName in the opp directory and calls its declared
     * constructor, even a private one. pars is either null, for the no-argument constructor, or a
     * pair: pars[0] holds the Class<?>[] parameter types and pars[1] the Object[] arguments.
     * dexOpe chooses the native library search path: the lib directory when true, opp otherwise.
     * Any failure, including a bad cast of pars or of the cached object, is printed and null is
     * returned.
     */
    protected <T> T loadJar(Context context, String fileName, String classStr, Class<T> superClass, boolean dexOpe, Object[] pars) {
        try {
            DexClassLoader dexClassLoader = (DexClassLoader) getCacheFunction(FLAG_C_loder + classStr);

            // The loader is cached by class name, not by file, so a later call with the same
            // classStr reuses it even if fileName or dexOpe differ.
            if (dexClassLoader == null) {
                String pluginPath = context.getDir(OPP, Context.MODE_PRIVATE).getAbsolutePath() + File.separator + fileName;
                String dexCache = context.getDir(OP_DEX, Context.MODE_PRIVATE).getAbsolutePath();
                String libPath = dexOpe ? context.getDir(LIB, Context.MODE_PRIVATE).getAbsolutePath() : context.getDir(OPP, Context.MODE_PRIVATE).getAbsolutePath();

                dexClassLoader = new DexClassLoader(pluginPath, dexCache, libPath, context.getClassLoader());
                addCacheFunction(FLAG_C_loder + classStr, dexClassLoader);
            }

            // Passing true initializes the class, so its static initializers run the first time it
            // is loaded.
            Class<?> bean = Class.forName(classStr, true, dexClassLoader);

            if (bean != null) {
                Class<?>[] cls = pars == null ? new Class[]{} : (Class<?>[]) pars[0];
                Constructor con = bean.getDeclaredConstructor(cls);
                con.setAccessible(true);
                Object obj = con.newInstance(pars == null ? new Object[]{} : (Object[]) pars[1]);
                return (T) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Invokes a public method, inherited ones included, found by methodName and the parameter
     * types in pars[0], passing pars[1] as the arguments; null pars means a call with no
     * arguments. On any exception it prints the trace and returns Integer 1 in place of a result.
     */
    protected Object loadMethod(Object obj, String methodName, Object[] pars) {
        try {
            Class<?> clazz = obj.getClass();
            return clazz.getMethod(methodName, pars == null ? null : (Class<?>[]) pars[0]).invoke(obj, pars != null ? (Object[]) pars[1] : null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 1;
    }

    /**
     * Extracts the zip named targetName from the op_tempzip directory into the opp directory. It
     * keeps only entries ending in .bin, .jar, .apk or .so and drops their folder paths. Existing
     * files with the same name are overwritten. Afterwards it tries to delete every file in
     * op_tempzip and the directory itself, whether or not targetName was found. A missing
     * op_tempzip directory throws before anything is written.
     */
    protected void zipFileForDir(Context context, String targetName) throws Exception {
        File tempFile = new File(context.getDir(OP_TEMPZIP, Context.MODE_PRIVATE).getAbsolutePath());

        if (!tempFile.exists()) {
            throw new Exception("加载出错。");
        }

        File[] files = tempFile.listFiles();

        for (File file : files) {
            // Only the first file whose name equals targetName is unpacked. Because of the .zip
            // suffix test, targetName must itself end in .zip.
            if (file != null && file.getName().endsWith(F_ZIP) && file.getName().equals(targetName)) {

                ZipFile zipFile = new ZipFile(file.getAbsoluteFile());

                Enumeration<?> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    if (!entry.isDirectory()) {// 忽略文件夹

                        String zipName = entry.getName();
                        // Keeps only the part after the last separator, so plugin/core.jar becomes
                        // core.jar, and entries with the same name in different folders overwrite
                        // each other in opp.
                        String fileName = zipName.substring(zipName.lastIndexOf(File.separator) + 1);
                        String dir = context.getDir(OPP, Context.MODE_PRIVATE).getAbsolutePath();

                        //仍旧做后缀名筛选
                        if (zipName != null && zipName.length() > 0) {
                            int ls = zipName.lastIndexOf('.');
                            // Requires a dot that is not the last character. core.jar yields .jar,
                            // while core. or a name with no dot at all is skipped.
                            if (ls > -1 && ls < zipName.length() - 1) {
                                String hz = zipName.substring(ls);

                                // Names beginning with . or _ are skipped, as are extensions other
                                // than the four handled below.
                                if (fileName.length() > 0 && !fileName.startsWith(".") && !fileName.startsWith("_")) {
                                    File valueFile = null;
                                    if (hz.equals(F_BIN)) {//config
                                        valueFile = new File(dir, fileName);
                                    } else if (hz.equals(F_JAR)) {//jar
                                        valueFile = new File(dir, fileName);
                                    } else if (hz.equals(F_APK)) {// 加载apk
                                        valueFile = new File(dir, fileName);
                                        writeToDir(zipFile, entry, valueFile);

                                        addPluginConfigs(valueFile, dir);
                                        continue;
                                    } else if (hz.equals(F_SO)) {//库
                                        valueFile = new File(dir, fileName);
                                    } else
                                        continue;

                                    writeToDir(zipFile, entry, valueFile);
                                }
                            }
                        }
                    }
                }
                zipFile.close();
                break;
            }
        }

        //清除临时文件.
        for (File file : files) {
            // Runs once the search ends, whether or not targetName matched, and clears out the
            // temporary zips.
            file.delete();
        }
        tempFile.delete();
    }

    /**
     * Copies one zip entry into valueFile, replacing whatever it held. The buffer is sized by
     * available(), or 1024 bytes when that reports 0 or less. Reading continues until -1, so the
     * whole entry is copied whatever the first size estimate was.
     */
    private void writeToDir(ZipFile f, ZipEntry entry, File valueFile) throws IOException {
        InputStream in = f.getInputStream(entry);
        FileOutputStream out = new FileOutputStream(valueFile);

        BufferedInputStream bis = new BufferedInputStream(in);
        BufferedOutputStream bos = new BufferedOutputStream(out);

        int size = bis.available() <= 0 ? 1024 : bis.available();
        byte[] buffer = new byte[size];
        int len = 0;
        while ((len = bis.read(buffer, 0, size)) != -1) {
            bos.write(buffer, 0, len);
        }

        bos.flush();
        bos.close();
        bis.close();
        out.close();
        in.close();
    }
}
