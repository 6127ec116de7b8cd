package standin.server.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.server.Account;
import standin.server.Module;
import standin.server.Pid;
import standin.server.Reply;
import standin.server.Request;
import standin.server.Routes;
import standin.server.Signer;
import standin.server.StandInServer;
import standin.server.State;

/**
 * The video KYC server of the video module (com.dalvetix.emvideorecordersdk), under "video/" of the
 * base URL (Dsc.VIDEO_PATH) and without X-Auth, for the sessions the certificate hub opens
 * (v7_0/initVideoRecordingV7). GetResponseCodeInfo gives a session's recording setup: the
 * questions, instructions and durations of data/video-kyc.properties, and the application's details
 * as additional information. UploadVideoTXN keeps the recording on its session and answers its
 * video id and time stamp (which the hub's v4_0/saveVideoRecording then finds) sealed as the module's
 * helper.AesDecrypter opens them: AES-256-GCM under the SHA-256 of the shared secret (auth.secret).
 */
public class Video implements Module {

    /** The hook for tests and tries. */
    public static final class Data {
        private final State state;

        public Data(State state) {
            this.state = state;
        }

        /**
         * The applicant's steps before the video, done (the hook for tests and tries): the partner's
         * application applied for with the certificate type and validity, and its form signed.
         */
        public Dsc.Application signedApplication(Dsc.Application application, String certificateType, int years) throws Exception {
            Dsc.Certificate record = dsc(state).newCertificate(application.accountId, application.certificateClass, application.userType,
                    certificateType, years, application.partnerName, application.operatorId);
            application.certificateType = certificateType;
            application.certificateValidity = String.valueOf(years);
            application.dscApplicationId = record.applicationId;
            application.displayId = "QA" + record.applicationId;
            application.applicantName = Pid.identity(state, application.aadhaar).name;
            application.signedForm = state.of(Signer.class, Signer::new).signPdf(application.applicantName,
                    Dsc.form(application, Pid.identity(state, application.aadhaar)), "DSC application " + application.dscApplicationId).bytes;
            return application;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(Routes routes, State state) {
        Properties setup = new Properties();
        try (InputStream in = Files.newInputStream(state.config.dataFile("video-kyc.properties"))) {
            setup.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        routes.open(Dsc.VIDEO_PATH + "GetResponseCodeInfo", request -> responseCodeInfo(request, state, setup));
        routes.open(Dsc.VIDEO_PATH + "UploadVideoTXN", request -> upload(request, state));
    }

    private static Dsc.Data dsc(State state) {
        return state.of(Dsc.Data.class, () -> new Dsc.Data(state));
    }

    // Form transactionId, responseCode -> ResponseCodeInfo; an unknown or finished session has no setup.
    private static Reply responseCodeInfo(Request request, State state, Properties setup) {
        Map<String, String> form = request.form();
        Dsc.VideoSession session = dsc(state).videoSession(form.get("transactionId"), form.get("responseCode"));
        if (session == null || session.videoId != null) {
            return Reply.error(404, "No open video session for this transaction.");
        }
        JsonArray questions = new JsonArray();
        for (int i = 1; setup.getProperty("question." + i) != null; i++) {
            questions.add(setup.getProperty("question." + i));
        }
        JsonObject info = new JsonObject();
        info.addProperty("questions", Base64.getEncoder().encodeToString(questions.toString().getBytes(StandardCharsets.UTF_8)));
        info.addProperty("instructions", setup.getProperty("instructions"));
        info.addProperty("maxDuration", setup.getProperty("maxDuration"));
        info.addProperty("minDuration", setup.getProperty("minDuration"));
        JsonArray additional = new JsonArray();
        Dsc.Application application = application(state, session);
        if (application != null) {
            additional.add(entry("Application ID", application.displayId));
            additional.add(entry("Applicant Name", application.applicantName));
            additional.add(entry("Certificate", application.certificateClass + " " + application.userType));
        }
        info.add("additionalInfo", additional);
        return Reply.json(info);
    }

    // Multipart transactionId, responseCode, videoFile -> {"x": sealed {status, errorMessage, videoID, timeStamp}}.
    private static Reply upload(Request request, State state) throws Exception {
        Map<String, Request.Part> parts = request.parts();
        Request.Part transactionId = parts.get("transactionId"), responseCode = parts.get("responseCode"), video = parts.get("videoFile");
        Dsc.VideoSession session = transactionId == null || responseCode == null ? null
                : dsc(state).videoSession(transactionId.text(), responseCode.text());
        String failure = session == null ? "No open video session for this transaction."
                : session.videoId != null ? "The video of this transaction is already uploaded."
                : video == null || video.body.length == 0 ? "The video file is missing." : null;
        JsonObject result = new JsonObject();
        result.addProperty("status", failure == null ? 1 : 0);
        result.addProperty("errorMessage", failure == null ? "" : failure);
        if (failure == null) {
            session.video = video.body;
            session.timeStamp = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
            session.videoId = "VID" + state.hex(6).toUpperCase();
            StandInServer.log("video " + session.videoId + " (" + video.body.length + " bytes) recorded for " + session.transactionId);
        }
        result.addProperty("videoID", failure == null ? session.videoId : "");
        result.addProperty("timeStamp", failure == null ? session.timeStamp : "");
        JsonObject reply = new JsonObject();
        reply.addProperty("x", seal(state, result.toString()));
        return Reply.json(reply);
    }

    /** The DSC application of the session, or null. */
    private static Dsc.Application application(State state, Dsc.VideoSession session) {
        for (Account account : state.accounts()) {
            Dsc.Application application = dsc(state).applied(account.accountId, session.dscApplicationId);
            if (application != null) {
                return application;
            }
        }
        return null;
    }

    private static JsonObject entry(String key, String value) {
        JsonObject entry = new JsonObject();
        entry.addProperty("Key", key);
        entry.addProperty("Value", value);
        return entry;
    }

    /** Base64 of a 12-byte IV and the AES-256-GCM ciphertext with its tag, keyed by SHA-256 of the shared secret. */
    private static String seal(State state, String text) throws Exception {
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(state.config.secret().getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }
}
