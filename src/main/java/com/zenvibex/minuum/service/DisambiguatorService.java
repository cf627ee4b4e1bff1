/*
 * An Android service that hosts a native word engine for prediction, learning and backup. onCreate
 * loads the settings, creates the handler and starts an AssetInstaller thread. That thread runs
 * installData and then initEngine, which builds the engine on a second thread through
 * EngineInitializer. Until the engine field is set, each word method returns a fallback result: an
 * empty array, false, null or just the typed word. Bound clients reach the instance through
 * ServiceBinder. The synchronized instance methods share the service lock, while installData locks
 * on the class.
 */
package com.zenvibex.minuum.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.zenvibex.disambigtools.Disambiguator;
import com.zenvibex.disambigtools.DisambiguatorResults;
import com.zenvibex.disambigtools.IcuData;
import com.zenvibex.disambigtools.Version;
import com.zenvibex.minuum.KeyboardSettings;
import com.zenvibex.minuum.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class DisambiguatorService extends Service {

    /**
     * Deletes legacy files and moves an old user word list into place as main.db. It then
     * refreshes the copied reference data by comparing the reference.ver already on disk with the
     * bundled one. Example: if the ngram version on disk is 3 and the bundled one is 4, all four
     * ngram files are overwritten; if both are 4, only missing files are copied. Any IOException
     * is rethrown to the caller.
     */
    public static synchronized void installData(AssetManager assets, File filesDir) throws IOException{
        File mainVer = new File(filesDir,"main.ver");
        File mainDb = new File(filesDir,"main.db");
        File refVer = new File(filesDir,"reference.ver");
        File refDb = new File(filesDir,"reference.db");
        File ngrams = new File(filesDir,"ngrams");
        File oldLocalVersion = new File(filesDir, "localVersion");
        File oldVersion = new File(filesDir, "version");
        File oldStaticWordList = new File(filesDir, "staticwordlist.db");

        oldLocalVersion.delete();
        oldStaticWordList.delete();
        oldVersion.delete();

        File oldUserWordList = new File(filesDir, "mutablewordlist.db");
        // The rename only succeeds when the legacy file exists, and only then is main.ver written
        // with schema 1.
        if(oldUserWordList.renameTo(mainDb)) {
            Version v = new Version(mainVer.getAbsolutePath());
            v.setSchema(1);
            v.writeVersion(mainVer.getAbsolutePath());
        }

        // Version of the previously installed reference data, read before it is overwritten
        Version oldRefVersion = new Version(refVer.getAbsolutePath());
        // reference.ver is overwritten from the assets on every run. An IOException is rethrown so
        // AssetInstaller can report it, while any other exception is only printed and installation
        // continues.
        try (InputStream is = assets.open("disambigdata/en/reference.ver");
             FileOutputStream fos = new FileOutputStream(refVer)) {
            StringUtils.copyStream(is, fos);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }catch (Exception e) {
            e.printStackTrace();
        }
        Version refVersion = new Version(refVer.getAbsolutePath());
        try{
            boolean update = false;
            String[] ngramfiles = new String[]{
                    "ngramsngram", "ngramsbits", "ngramsbloom", "ngramshasher"
            };
            for (String f : ngramfiles) {
                // The flag is recomputed on every pass from the same two versions, so all four
                // ngram files share one decision.
                if(refVersion.getNgram()>oldRefVersion.getNgram()) update = true;
                else update = false;
                copyAsset(f,filesDir,assets,update);
            }
            // After the ngram files are copied, main.ver records the reference ngram version.
            Version mainVersion = new Version(mainVer.getAbsolutePath());
            mainVersion.setNgram(refVersion.getNgram());
            mainVersion.writeVersion(mainVer.getAbsolutePath());
            // reference.db is overwritten when either the vocab or the schema version went up. For
            // example, vocab 2→3 with the schema unchanged forces the copy.
            if(refVersion.getVocab() > oldRefVersion.getVocab()
                    || refVersion.getSchema() > oldRefVersion.getSchema()) {
                update = true;
            } else {
                update = false;
            }

            copyAsset("reference.db",filesDir,assets, update);

        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }


        try {
            File icuDir = new File(filesDir, "icu");
            // Only the presence of the icu directory decides whether the data file is copied. The
            // file inside it is not checked.
            if (!icuDir.exists()) {
                icuDir.mkdir();
                File icuData = new File(icuDir, "icudt50l.dat");
                try (FileOutputStream fos = new FileOutputStream(icuData);
                     InputStream is = assets.open("icudt50l.dat")) {
                    StringUtils.copyStream(is, fos);
                }
            }
            // The ICU data location is handed to the native library on every install run, not only
            // when the file is first copied.
            IcuData.setIcuDataDir(icuDir.getAbsolutePath());
        }  catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Copies assets/disambigdata/en/<s> to a file of the same name in f. It does this only when
     * the target is missing or force is true, and it prints, then rethrows, any IOException.
     */
    static void copyAsset(String s, File f, AssetManager assets, boolean force) throws IOException {
        try{
            File target = new File(f,s);
            if(!target.exists() || force) {
                try (InputStream is = assets.open("disambigdata/en/"+s);
                     FileOutputStream fos = new FileOutputStream(target)) {
                    StringUtils.copyStream(is, fos);
                }
            }
        }  catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    static {
        // The native libraries load once, when the class is initialized, before any engine object
        // can be made.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("WSicuuc");
        System.loadLibrary("WSicui18n");
        System.loadLibrary("disambigtools");
    }

    /**
     * Tries the files in order and returns the first one that restoreBackup imports. It returns
     * null when the engine is not loaded, the array is empty or every attempt fails.
     */
    public File importMutableWords(File[] files) {
        if(engine!=null) {
            for(File f : files) {
                if(restoreBackup(f)) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Each call starts a fresh thread. The lock is held only while the thread is started, not
     * while the engine is built.
     */
    public synchronized void initEngine() {
        (new Thread(new EngineInitializer(this))).start();
    }

    /**
     * The engine writes its learned words as a version file and a database file in the files
     * directory. The two are zipped into f as entries named after the files, and the temporary
     * copies are deleted afterwards whatever the outcome. The result is true only once both
     * entries have been written.
     */
    public synchronized boolean exportMutableWords(File f) {
        boolean ret = false;
        if (engine!=null) {
            File userBackupVer = new File(getFilesDir(), "minuum-backup.ver");
            File userBackupDb = new File(getFilesDir(), "minuum-backup.db");
            // Leftover copies are removed first so the export does not append to or mix with old
            // files.
            userBackupVer.delete();
            userBackupDb.delete();
            engine.exportMutable(userBackupVer.getAbsolutePath(), userBackupDb.getAbsolutePath());
            f.delete();

            FileOutputStream fos = null;
            ZipOutputStream zos = null;
            try {
                fos = new FileOutputStream(f);
                zos = new ZipOutputStream(fos);

                for(File toZip : new File[] {userBackupVer, userBackupDb}) {
                    try (FileInputStream fis = new FileInputStream(toZip.getAbsolutePath())) {
                        zos.putNextEntry(new ZipEntry(toZip.getName()));
                        StringUtils.copyStream(fis, zos);
                        zos.closeEntry();
                    }
                }
                ret = true;
            } catch(Exception e) {

            } finally {
                try {
                    zos.close();
                    fos.close();
                } catch(Exception e) {}
            }

            userBackupVer.delete();
            userBackupDb.delete();
        }
        return ret;
    }

    public boolean learnWord(String word, int type) {
        // Learning never forces the word, unlike a direct addWord call with force set to true.
        return addWord(word, type, false);
    }

    public synchronized boolean addWord(String word, int type, boolean force) {
        if(engine==null)
            return false;

        // A disabled learning setting rejects the word before it is cleaned or passed to the
        // engine.
        if(settings != null && !settings.isLearningEnabled()) {
            return false;
        }

        // Trims whitespace and then strips one trailing run of bracket or punctuation characters,
        // so "hello!)" becomes "hello". Leading punctuation is kept.
        word = word.trim().replaceAll("[_)}\\].,!?&\\-(\\[{]+$", "");
        return engine.learn(word, type, force);
    }

    /**
     * Returns the text of each engine result in the engine's order, or an empty array when there
     * is no engine or no match.
     */
    public synchronized String[] predict(String word) {
        String[] ret;
        if (engine == null) {
            ret = new String[0];
        }else {
            DisambiguatorResults results = engine.predict(word);
            int count = results.getCount();
            if(count>0) {
                ret = new String[count];
                for(int i = 0 ; i < count ; i++) {
                    ret[i] = results.getResult(i).getEntry().getText();
                }
            }
            else {
                ret = new String[0];
            }
        }
        return ret;
    }

    /**
     * context[0] goes in as previousWord and context[1] as wordBeforePrevious; an empty context
     * passes two nulls. The result always starts with the typed word, followed by at most 9 engine
     * words, so it holds at most 10 entries.
     */
    @Deprecated
    public synchronized String[] predict(String word, String[] context) {
        String[] ret;
        if(engine==null) {
            ret = new String[] {word};
        } else {
            String wordBeforePrevious = null;
            String previousWord = null;
            if(context.length == 1){
                previousWord = context[0];
            }
            else if(context.length>=2) {
                wordBeforePrevious = context[1];
                previousWord = context[0];
            }

            DisambiguatorResults results = engine.disambiguateWord(word, previousWord, wordBeforePrevious);
            int count = results.getCount();
            if(count>9) count = 9;
            ret = new String[count+1];
            ret[0] = word;
            for(int i = 0 ; i < count ; i++) {
                ret[i+1] = results.getResult(i).getEntry().getText();
                results.getResult(i).getScore();
            }
        }
        return ret;
    }

    public synchronized void resetMutableWords() {
        if(engine!=null)
            engine.resetMutable();
    }

    /**
     * Extracts only the two expected backup entries into a tmp folder under the files directory.
     * It imports them only if the archive was read without an exception and both files are
     * present. Every extracted file is then deleted.
     */
    public synchronized boolean restoreBackup(File f) {
        boolean ret = false;
        if(engine!=null) {
            File tmpDir = new File(getFilesDir(), "tmp");
            tmpDir.mkdirs();
            FileInputStream fis = null;
            ZipInputStream zis = null;
            File userBackupDb = new File(tmpDir, "minuum-backup.db");
            File userBackupVer = new File(tmpDir, "minuum-backup.ver");
            File[] validNames = new File[] {userBackupVer,userBackupDb};
            ArrayList<File> toDelete = new ArrayList<File>();
            try {
                fis = new FileInputStream(f.getAbsolutePath());
                zis = new ZipInputStream(fis);
                ZipEntry entry = null;
                while((entry = zis.getNextEntry()) != null) {
                    String name = entry.getName();
                    boolean validName = false;
                    for(File vn : validNames) {
                        // Names must match exactly, so an entry inside a folder in the archive,
                        // such as "x/minuum-backup.db", is ignored.
                        if(vn.getName().equals(name)) {
                            validName = true;
                            break;
                        }
                    }
                    if(validName) {
                        File newFile = new File(tmpDir, name);
                        try (FileOutputStream fos = new FileOutputStream(newFile)) {
                            // The file is queued for deletion before copying, so a partly written
                            // file is also removed afterwards.
                            toDelete.add(newFile);
                            StringUtils.copyStream(zis, fos);
                        }
                    }
                }
                ret = true;
            } catch(Exception e) {

            } finally {
                try {
                    zis.close();
                    fis.close();
                } catch(Exception e) {}
            }

            if(ret == true && userBackupVer.exists() && userBackupDb.exists()) {
                try {
                    engine.importMutable(userBackupVer.getAbsolutePath(), userBackupDb.getAbsolutePath());
                } catch(Exception e) {
                    ret = false;
                }
            } else {
                ret = false;
            }

            for(File d : toDelete) {
                d.delete();
            }

            // The tmp folder is removed only when nothing else is left in it.
            if(tmpDir.list().length == 0) {
                tmpDir.delete();
            }
        }
        return ret;
    }

    public synchronized boolean removeWord(String word) {
        if(engine == null)
            return false;
        // The result is whatever the engine's forget call reports.
        return engine.forget(word);
    }

    /**
     * started is set in onCreate and cleared in onDestroy. ready becomes true only when
     * EngineInitializer finishes building an engine.
     */
    protected boolean started = false;
    protected boolean ready = false;

    /**
     * The engine field is assigned by EngineInitializer and stays null until then. The handler is
     * created in onCreate so that background threads can post messages to it.
     */
    Disambiguator engine;
    Handler handler;

    public boolean isEngineLoaded() {
        return (engine !=null);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed.
     */
    private final int mode = START_STICKY;
    private final IBinder binder = new ServiceBinder(this);
    /**
     * The shared settings instance, loaded from the default preferences in onCreate before any
     * thread starts.
     */
    final KeyboardSettings settings = KeyboardSettings.getInstance();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        settings.load(PreferenceManager.getDefaultSharedPreferences(this));

        handler = new Handler(new ToastHandler(this));

        new Thread(
                new AssetInstaller(this)
        ).start();
        started = true;
    }

    @Override
    public void onDestroy() {
        // The native engine is released here. ready and started are both cleared.
        if (engine != null)
            engine.delete();
        ready = false;
        started = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return mode;
    }

}
