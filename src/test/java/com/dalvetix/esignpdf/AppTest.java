package com.dalvetix.esignpdf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.emvideorecordersdk.helper.webapi.RetrofitClient;
import com.dalvetix.esignpdf.helper.CryptoUtils;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.OtpLimitHelper;
import com.dalvetix.esignpdf.helper.PrefsHelper;
import com.dalvetix.esignpdf.postlogin.views.AadhaarConsent;
import com.dalvetix.esignpdf.postlogin.views.InitializeESign;
import com.dalvetix.esignpdf.postlogin.views.UploadDocuments;
import com.dalvetix.esignpdf.prelogin.views.SplashScreen;
import com.google.firebase.FirebaseApp;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.payu.payuui.Activity.PayUBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.Account;
import standin.server.Config;
import standin.server.StandInServer;
import standin.server.Transactions;

/**
 * Base of the tests that run the app against the server stand-in. The server runs once per test
 * JVM on the settings' port, the one the app's environment strings name; each test gets a fresh
 * application with empty preferences. Keep every test on the same Robolectric configuration, so
 * that one sandbox (and one load of the native credentials library) serves them all.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StandInServer server;

    protected Context context;

    static {
        // Retrofit picks its platform once, from java.vm.name: on a device ("Dalvik") it delivers
        // callbacks on the main thread, elsewhere on OkHttp's threads, where the screens' toasts
        // fail. Pick the device's platform, so that answers arrive on the main looper as there.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    @Before
    public void startServerAndEnvironment() throws Exception {
        if (server == null) {
            server = StandInServer.start(Config.load().port());
        }
        context = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots it made for the first test's files in a static cache: each test
        // has its own files, as a fresh device would, so it is cleared before the provider is made.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Android makes the manifest's content providers as the process starts (FirebaseInitProvider
        // starts Firebase there); Robolectric makes one only when it is first asked for.
        FirebaseApp.clearInstancesForTest();
        for (ProviderInfo provider : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            context.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        EsignUtils.initialize(context);
    }

    /**
     * The classes that keep the app's state in static fields. Robolectric makes a new Application for
     * each test but keeps the classes loaded, so a test would start with the fields the one before
     * left: after each test they go back to the values a fresh load of the class gives them, and
     * their static collections are emptied, as a new start of the app finds them.
     */
    private static final List<Class<?>> STATEFUL_CLASSES = List.of(eMudhraeSign.class, OtpLimitHelper.class,
            UploadDocuments.class, RetrofitClient.class, PayUBaseActivity.class, com.esign.text.pdf.PdfReader.class);
    private static final Map<Class<?>, Class<?>> FRESH_COPIES = new HashMap<>();

    @After
    public void resetStaticState() throws Exception {
        for (Class<?> type : STATEFUL_CLASSES) {
            Class<?> fresh = FRESH_COPIES.computeIfAbsent(type, AppTest::freshCopy);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    if (!Modifier.isFinal(field.getModifiers())) {
                        Field initial = fresh.getDeclaredField(field.getName());
                        initial.setAccessible(true);
                        field.set(null, initial.get(null));
                    } else if (field.get(null) instanceof Map) {
                        ((Map<?, ?>) field.get(null)).clear();
                    } else if (field.get(null) instanceof Collection) {
                        ((Collection<?>) field.get(null)).clear();
                    }
                }
            }
        }
    }

    /** The class loaded once more from its class file, beside the one in use: its statics as they start. */
    private static Class<?> freshCopy(Class<?> type) {
        try (InputStream in = type.getClassLoader().getResourceAsStream(type.getName().replace('.', '/') + ".class")) {
            byte[] code = in.readAllBytes();
            return Class.forName(type.getName(), true, new ClassLoader(type.getClassLoader()) {
                @Override
                protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    if (!name.equals(type.getName())) {
                        return super.loadClass(name, resolve);
                    }
                    synchronized (getClassLoadingLock(name)) {
                        Class<?> loaded = findLoadedClass(name);
                        return loaded != null ? loaded : defineClass(name, code, 0, code.length);
                    }
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new account on the server, signed in on the device as OTPVerification stores it. */
    protected Account signIn(String mobile, String name) {
        Account account = server.state().addAccount("91", mobile, name);
        String token = server.state().issueAccessToken(account.accountId);
        putEncrypted("__ACCOUNTID__", account.accountId);
        putEncrypted("__PRIMARYKYCID__", account.kycId);
        putEncrypted("__CURRENTKYCID__", account.kycId);
        putEncrypted("__ACCESSTOKEN__", token);
        putEncrypted("__MOBILE_NO__", "+91 " + mobile);
        putEncrypted("__NAME__", name);
        PrefsHelper.putString(context, "__ISUSERLOGGEDIN__", "1");
        return account;
    }

    /**
     * Starts the launcher, SplashScreen, and goes on at the step after its device checks (the
     * version check), as on a device that passes them; on this machine its start ends at
     * DeviceIncompatibleScreen, which is dropped here.
     */
    protected static SplashScreen startBehindTheChecks() {
        return startBehindTheChecks(null);
    }

    /** The same, started by the Intent (its extras) another app or a tapped push gives it. */
    protected static SplashScreen startBehindTheChecks(Intent intent) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        shadowOf(splash).getNextStartedActivity();
        splash.checkAppVersion();
        return splash;
    }

    /** InitializeESign as PreviewActivity starts it for the whole file of the given pages (password null for none). */
    protected Intent initializeIntent(File file, String password, int signingMode, int pages) {
        new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Signed PDF").mkdirs();
        new File(context.getExternalCacheDir(), "Temp PDF").mkdirs();
        return new Intent(context, InitializeESign.class).putExtra("documentPath", file.getPath()).putExtra("documentPathType", "Path")
                .putExtra("selectedSignType", 1).putExtra("pdfPassword", password == null ? "null" : password)
                .putExtra("documentName", file.getName()).putExtra("selectedSignTypeValue", "all").putExtra("totalNoPages", String.valueOf(pages))
                .putExtra("signingMode", signingMode).putExtra("signCoordinates", "50,69,175,129");
    }

    /** The server's signing transactions. */
    protected static Transactions transactions() {
        return server.state().of(Transactions.class, Transactions::new);
    }

    /** What a device's document picker answers for the file: a content Uri, here the app's FileProvider's. */
    protected Uri picked(File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    protected void putEncrypted(String key, String value) {
        PrefsHelper.putString(context, key, EsignUtils.encryptWithKeystore(context.getPackageName(), value));
    }

    protected String getDecrypted(String key) {
        return EsignUtils.decryptWithKeystore(context.getPackageName(), PrefsHelper.getString(context, key, ""));
    }

    /**
     * Robolectric's search service lists no global searchables (null, where a device's lists them, if
     * none); give the screen's SearchManager the device's answer, so its search menu can be made.
     */
    protected static void listGlobalSearchables(Activity screen) {
        try {
            Class<?> service = Class.forName("android.app.ISearchManager");
            ReflectionHelpers.setField(screen.getSystemService(Context.SEARCH_SERVICE), "mService",
                    Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                            (proxy, method, args) -> method.getName().equals("getSearchablesInGlobalSearch") ? new ArrayList<>() : null));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (where Retrofit delivers its answers) until the condition holds. */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }

    /** Lets the given time pass on the main looper (timers, postDelayed). */
    protected static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Starts a screen and lets it finish starting before the server answers: screens that act on an
     * answer only while their view is visible would otherwise miss a fast one.
     */
    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        server.hold();
        try {
            return Robolectric.buildActivity(screen, intent).setup().get();
        } finally {
            server.release();
        }
    }

    /** Waits for the next activity the app starts. */
    protected static Intent awaitStarted(Activity from) {
        Intent[] started = new Intent[1];
        await("an activity to start", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits until the latest toast is the given text. */
    protected static void awaitToast(String text) {
        await("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the activity's latest request for a result (a device's app, or a screen the test ran). */
    protected static void answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the AadhaarConsent screen the activity started for a result: waits for the consent text
     * it downloads, accepts it, and hands its result back to the activity.
     */
    protected static void giveAadhaarConsent(Activity activity) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        AadhaarConsent consent = Robolectric.buildActivity(AadhaarConsent.class, request).setup().get();
        await("the consent text", () -> ((TextView) consent.findViewById(R.id.tv_cac_consent_text)).getText().length() > 0);
        click(consent, R.id.btn_cac_accept_consent);
        answer(activity, shadowOf(consent).getResultCode(), shadowOf(consent).getResultIntent());
    }

    /** Waits for an alert in the app's alert layout showing the text, and presses its positive button. */
    protected static void confirmAlert(String text) {
        AlertDialog[] alert = new AlertDialog[1];
        await("alert \"" + text + "\"", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = dialog.findViewById(R.id.tv_alert_msg);
                if (dialog.isShowing() && message != null && text.equals(message.getText().toString())) {
                    alert[0] = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        });
        alert[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The items of the popup menu the app showed last, as offered to the user (hidden ones are left out). */
    protected static List<MenuItem> popupMenuItems() {
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((MenuItem) list.getAdapter().getItem(i));
        }
        return items;
    }

    /** Chooses the item of the popup menu the app showed last. */
    protected static void choosePopupMenuItem(int menuItemId) {
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<MenuItem> items = popupMenuItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemId() == menuItemId) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("the popup menu offers no item " + menuItemId);
    }

    /** The row at the position of a list, scrolled to and laid out as on a screen. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** Taps a view in the row at the position of a list on screen. */
    protected static void tapRow(RecyclerView list, int position, int target) {
        row(list, position).findViewById(target).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A capture device's PidData: the PID carries one biometric read (Bio type FID face, FMR
     * fingerprint), encrypted as a device does for the encryption certificate the app ships.
     */
    protected String pidData(String bioType, String read) throws Exception {
        String ts = CryptoUtils.currentIstTimestamp();
        byte[] pid = ("<Pid ts=\"" + ts + "\" ver=\"2.0\"><Bios><Bio type=\"" + bioType + "\" posh=\"UNKNOWN\">" + read + "</Bio></Bios></Pid>")
                .getBytes(StandardCharsets.UTF_8);
        byte[] key = CryptoUtils.generateAesKey();
        Base64.Encoder b64 = Base64.getEncoder();
        return "<PidData><Resp errCode=\"0\" errInfo=\"Success\"/>"
                + "<DeviceInfo dpId=\"STANDIN\" rdsId=\"STANDIN." + bioType + "\" rdsVer=\"1.0\" dc=\"dc-1\" mi=\"" + bioType + "\" mc=\"mc-1\"/>"
                + "<Skey ci=\"" + CryptoUtils.getCertExpiry(context, eMudhraeSign.encryptionCertificate) + "\">"
                + b64.encodeToString(CryptoUtils.encryptWithRsa(key, context, eMudhraeSign.encryptionCertificate)) + "</Skey>"
                + "<Hmac>" + b64.encodeToString(CryptoUtils.aesGcmProcess(true, key, CryptoUtils.trailingBytes12(ts),
                CryptoUtils.trailingBytes16(ts), CryptoUtils.sha256(pid))) + "</Hmac>"
                + "<Data type=\"X\">" + b64.encodeToString(CryptoUtils.encryptWithPrefix(pid, key, ts)) + "</Data></PidData>";
    }

    /** A one-page PDF with the text, to sign. */
    protected static byte[] pdf(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        com.lowagie.text.Document document = new com.lowagie.text.Document();
        PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph(text));
        document.close();
        return out.toByteArray();
    }
}
