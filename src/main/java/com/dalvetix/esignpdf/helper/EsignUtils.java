package com.dalvetix.esignpdf.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.webapi.ApiClient;
import com.google.gson.GsonBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;

/**
 * Shared utilities: request ids and timestamps, version texts, JSON and XML text, hashing,
 * encryption of stored values with a key in the Android keystore, PBE encryption of OTPs, the
 * environment settings, validators, messages and a few view, image and file helpers.
 */
public class EsignUtils {

    public static final String version1Text = "1.0";
    public static final String version4Text = "4.0";
    public static final String version5Text = "5.0";

    // Request codes for the consent, device check, lighting check and face capture screens
    public static final int codeNumber1 = 1;
    public static final int codeNumber8 = 8;
    public static final int codeNumber9 = 9;
    public static final int codeNumber10 = 10;

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String AES_MODE = "AES/GCM/NoPadding";
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_BITS = 128;

    // Keys for a JVM with no AndroidKeyStore provider (the Robolectric host). Every Android device
    // has the provider, so this map stays empty there. The keys live in memory only.
    private static final Map<String, SecretKey> softwareKeys = new HashMap<>();

    // Preferences that outlive a session: the chosen environment, the push token and the
    // walk-through flag.
    private static final List<String> DEVICE_PREFERENCES = Arrays.asList("__APIURL__", "__APIURLTYPE__", "__PUSHNOTIFICATIONTOKEN__", "__ISFIRSTTIMELAUNCH__");

    //<editor-fold desc="Ids, timestamps, JSON, hashes">
    public static String generateRequestId() {
        return UUID.randomUUID().toString();
    }

    public static String generateTransactionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // For example 2024-05-01T14:03:27
    public static String timestampIso() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    // For example 20240501140327123
    public static String timestampCompact() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    // For example 01-May-2024 14:03:27
    public static String timestampDisplay() {
        return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US).format(new Date());
    }

    // The text Retrofit's Gson converter sends: ' < > & = as they are, not \u0027...
    public static String toJson(Object request) {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(request);
    }

    // Lower-case hex of the SHA-256 digest of the UTF-8 text
    public static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
    //</editor-fold>

    //<editor-fold desc="XML">
    // The text starts with the declaration that some callers strip.
    public static String documentToString(Document document) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + writer;
    }

    // Returns null when the text is not well-formed XML.
    public static Document parseXml(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String evaluateXPath(XPath xPath, String expression, Document document) {
        try {
            return xPath.evaluate(expression, document);
        } catch (Exception e) {
            return "";
        }
    }

    // The first element with this tag name, written out whole with its attributes, or "" when
    // there is none.
    public static String nodeToString(Document document, String tagName) {
        try {
            NodeList nodes = document.getElementsByTagName(tagName);
            if (nodes.getLength() == 0) {
                return "";
            }
            Node node = nodes.item(0);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            return "";
        }
    }
    //</editor-fold>

    //<editor-fold desc="Keystore">
    /**
     * Below Android M the keystore holds no AES keys, so an RSA key pair is made under the alias.
     */
    public static void setupKeyStore(String alias, Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            if (!keyStore.containsAlias(alias)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 25);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias)
                        .setSubject(new X500Principal("CN=" + alias))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);
                generator.initialize(spec);
                generator.generateKeyPair();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Makes the AES key under the alias in the Android keystore if it is missing, and reports
     * whether the keystore keeps it inside secure hardware (TEE or StrongBox). Without the Android
     * keystore there is no such hardware, so the answer is false.
     */
    @SuppressLint("NewApi")
    public static boolean setupHardwareKeyStore(String alias, Context context) {
        try {
            SecretKey key = androidKeyStoreKey(alias);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(key.getAlgorithm(), ANDROID_KEY_STORE);
            KeyInfo keyInfo = (KeyInfo) factory.getKeySpec(key, KeyInfo.class);
            return keyInfo.isInsideSecureHardware();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Encrypts with AES/GCM under the alias's keystore key. The result is Base64 of IV followed by
     * the ciphertext. Returns "" when the value cannot be encrypted.
     */
    public static String encryptWithKeystore(String alias, String value) {
        try {
            byte[] plain = value.getBytes(StandardCharsets.UTF_8);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
                keyStore.load(null);
                Cipher cipher = Cipher.getInstance(RSA_MODE);
                cipher.init(Cipher.ENCRYPT_MODE, keyStore.getCertificate(alias).getPublicKey());
                return Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
            }
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(alias));
            byte[] encrypted = cipher.doFinal(plain);
            return Base64.encodeToString(ByteBuffer.allocate(cipher.getIV().length + encrypted.length)
                    .put(cipher.getIV()).put(encrypted).array(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reverses encryptWithKeystore. An empty value, or one that does not decrypt under the alias's
     * key, gives "".
     */
    public static String decryptWithKeystore(String alias, String value) {
        try {
            if (value == null || value.isEmpty()) {
                return "";
            }
            byte[] data = Base64.decode(value, Base64.NO_WRAP);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
                keyStore.load(null);
                Cipher cipher = Cipher.getInstance(RSA_MODE);
                cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey(alias, null));
                return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
            }
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(alias), new GCMParameterSpec(GCM_TAG_BITS, data, 0, GCM_IV_LENGTH));
            return new String(cipher.doFinal(data, GCM_IV_LENGTH, data.length - GCM_IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    // The Android keystore's key when the provider exists (always on a device), otherwise a key
    // held in memory for this process.
    private static SecretKey secretKey(String alias) throws Exception {
        if (Security.getProvider(ANDROID_KEY_STORE) != null) {
            return androidKeyStoreKey(alias);
        }
        synchronized (softwareKeys) {
            SecretKey key = softwareKeys.get(alias);
            if (key == null) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                key = generator.generateKey();
                softwareKeys.put(alias, key);
            }
            return key;
        }
    }

    @SuppressLint("NewApi")
    private static SecretKey androidKeyStoreKey(String alias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
        if (!keyStore.containsAlias(alias)) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
            generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build());
            return generator.generateKey();
        }
        return (SecretKey) keyStore.getKey(alias, null);
    }

    /**
     * Encrypts an OTP for the server: AES/GCM under a key derived with PBKDF2 (HMAC-SHA1, 10000
     * rounds, 256 bits) from the shared secret the native library returns and a random salt. The
     * result is Base64 of salt (16 bytes), IV (12 bytes) and ciphertext.
     */
    public static String encryptPbe(String value) {
        try {
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[16];
            byte[] iv = new byte[GCM_IV_LENGTH];
            random.nextBytes(salt);
            random.nextBytes(iv);
            PBEKeySpec keySpec = new PBEKeySpec(ApiClient.getAuthInfo().toCharArray(), salt, 10000, 256);
            byte[] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(keySpec).getEncoded();
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(GCM_TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(ByteBuffer.allocate(salt.length + iv.length + encrypted.length)
                    .put(salt).put(iv).put(encrypted).array(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
    //</editor-fold>

    //<editor-fold desc="App checks">
    // Lower-case hex SHA-256 of the first certificate the app is signed with, or "" when none can
    // be read.
    @SuppressLint("PackageManagerGetSignatures")
    public static String getSignatureHash(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A cloned copy runs under another package name, or keeps its data inside another app's
     * folder. The genuine app runs as its own package with its data in /data/data/<package> or
     * /data/user/<user>/<package>.
     */
    public static boolean isAppGenuine(Context context) {
        try {
            String packageName = context.getPackageName();
            String dataDir = context.getApplicationInfo().dataDir;
            return "com.dalvetix.esignpdf".equals(packageName) && dataDir != null
                    && dataDir.matches("/data/(data|user(_de)?/\\d+)/" + Pattern.quote(packageName));
        } catch (Exception e) {
            return false;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Environment and session">
    // Sets the default environment when none has been chosen, so the first call has a base URL.
    public static void initialize(Context context) {
        if (PrefsHelper.getString(context, "__APIURL__", "").isEmpty()) {
            setProdConfig(context);
        }
    }

    // Returns false, and changes nothing, when no production address is configured.
    public static boolean setProdConfig(Context context) {
        return setEnvironment(context, R.string.env_production_url, R.string.env_production_type);
    }

    public static void setUatConfig(Context context) {
        setEnvironment(context, R.string.env_uat_url, R.string.env_uat_type);
    }

    public static void setQaConfig(Context context) {
        setEnvironment(context, R.string.env_qa_url, R.string.env_qa_type);
    }

    private static boolean setEnvironment(Context context, int urlId, int typeId) {
        String url = context.getString(urlId);
        if (url.isEmpty()) {
            return false;
        }
        PrefsHelper.putString(context, "__APIURL__", url);
        PrefsHelper.putString(context, "__APIURLTYPE__", context.getString(typeId));
        return true;
    }

    // Removes every stored value of the signed-in account. The environment, push token and
    // walk-through flag stay.
    public static void clearSessionData(Context context) {
        SharedPreferences preferences = PrefsHelper.getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (!DEVICE_PREFERENCES.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
    //</editor-fold>

    //<editor-fold desc="Validators">
    public static boolean isValidName(String name) {
        return name != null && name.matches("[A-Za-z][A-Za-z .']*");
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPan(String pan) {
        return pan != null && pan.toUpperCase(Locale.ROOT).matches("[A-Z]{5}[0-9]{4}[A-Z]");
    }

    // A ten-digit Indian mobile number
    public static boolean isValidMobile(String mobile) {
        return mobile != null && mobile.matches("[6-9][0-9]{9}");
    }

    public static boolean isAlphanumeric(String text) {
        return text != null && text.matches("[A-Za-z0-9]+");
    }
    //</editor-fold>

    //<editor-fold desc="Messages and views">
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showDarkToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    // A message in the app's alert layout with an OK button. Falls back to a toast when no dialog
    // can be shown.
    public static void showAlertDialog(Context context, String message) {
        try {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_alert_message, null);
            AppCompatTextView messageView = dialogView.findViewById(R.id.tv_alert_msg);
            messageView.setText(message);
            new AlertDialog.Builder(context)
                    .setView(dialogView)
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
        } catch (Exception e) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void setViewsVisible(boolean visible, View... views) {
        for (View view : views) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setGroupsVisible(boolean visible, ViewGroup... groups) {
        for (ViewGroup group : groups) {
            group.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // Selects the first item whose text matches, ignoring case. No match leaves the selection.
    public static void selectSpinnerItem(Spinner spinner, String value) {
        if (spinner.getAdapter() == null || value == null) {
            return;
        }
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (String.valueOf(spinner.getAdapter().getItem(i)).equalsIgnoreCase(value)) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    // For example "₹ 1,180.00" in the given colour resource
    public static CharSequence formatPriceSpan(Context context, double amount, int colorId) {
        SpannableString price = new SpannableString("\u20B9 " + String.format(Locale.US, "%,.2f", amount));
        price.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorId)), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return price;
    }

    // "gstAmount" is amount * rate / 100 and "finalPrice" the amount with it, both with two
    // decimals. The state does not change the total.
    public static HashMap<String, String> calculateGst(int amount, float rate, String state) {
        double gst = amount * rate / 100.0;
        HashMap<String, String> priceDetails = new HashMap<>();
        priceDetails.put("gstAmount", String.format(Locale.US, "%.2f", gst));
        priceDetails.put("finalPrice", String.format(Locale.US, "%.2f", amount + gst));
        return priceDetails;
    }
    //</editor-fold>

    //<editor-fold desc="Network, files and images">
    // The first non-loopback address of this device, IPv4 or IPv6, or "" when there is none.
    public static String getLocalIpAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        String host = address.getHostAddress();
                        int zone = host.indexOf('%');
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = inputStream.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }

    public static String toBase64String(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    // The display name the content provider gives, else the last path segment, else "".
    public static String getFileName(Uri uri, Context context) {
        String name = "";
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    name = cursor.getString(0);
                }
            } catch (Exception ignored) {
            }
        }
        if (name.isEmpty() && uri.getLastPathSegment() != null) {
            name = uri.getLastPathSegment();
        }
        return name;
    }

    // A new empty JPEG file for the camera in the app's pictures folder.
    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    // A new PDF file under "Temp PDF" in the external cache.
    public static File createTempPdfFile(Context context) throws IOException {
        File folder = new File(context.getExternalCacheDir(), "Temp PDF");
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile("PDF_" + timeStamp + "_", ".pdf", folder);
    }

    // Clockwise degrees (0, 90, 180 or 270) from the image's EXIF orientation.
    public static int getImageRotation(Context context, Uri uri) {
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            int orientation = new ExifInterface(inputStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Writes the image at the path as a JPEG of at most 1280 pixels on its longer side into the
     * external cache and returns the new path. An image that cannot be decoded keeps its path.
     */
    public static String compressImage(Context context, String path) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > 1280) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File output = new File(context.getExternalCacheDir(), "IMG_" + timestampCompact() + ".jpg");
        try (FileOutputStream outputStream = new FileOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        }
        return output.getAbsolutePath();
    }
    //</editor-fold>
}
