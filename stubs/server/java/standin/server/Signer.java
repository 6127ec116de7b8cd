package standin.server;

import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Stand-in for the signing side of the eSign service: a CA made at start (an RSA key and a
 * self-signed certificate, one per server) issues each signature a new key and a short-lived
 * certificate in the name the signer's authentication proved, and signs with it: a detached PKCS#7
 * over a document digest (hash signing), or the PDF itself (OpenPDF). State.of(Signer.class,
 * Signer::new) gives the server's one signer.
 */
public final class Signer {

    /** A signature and the certificate it was made with. */
    public static final class Signed {
        public final byte[] bytes;
        public final X509Certificate certificate;

        Signed(byte[] bytes, X509Certificate certificate) {
            this.bytes = bytes;
            this.certificate = certificate;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final KeyPair ca;
    public final X509Certificate caCertificate;

    public Signer() {
        try {
            ca = keyPair();
            caCertificate = certificate("CN=eSign stand-in CA, O=Stand-in, C=IN", ca, ca, 3650);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot make the signing CA", e);
        }
    }

    /** A detached PKCS#7 (SHA-256 with RSA, signed attributes) over the SHA-256 digest of a document, in the signer's name. */
    public Signed signDigest(String signerName, byte[] digest) throws GeneralSecurityException {
        KeyPair keys = keyPair();
        X509Certificate certificate = certificate("CN=" + signerName + ", O=Aadhaar eSign (stand-in), C=IN", keys, ca, 1);
        PdfPKCS7 pkcs7 = new PdfPKCS7(keys.getPrivate(), new Certificate[]{certificate, caCertificate}, null, "SHA256", null, false);
        Calendar now = Calendar.getInstance();
        byte[] attributes = pkcs7.getAuthenticatedAttributeBytes(digest, now, null);
        pkcs7.update(attributes, 0, attributes.length);
        return new Signed(pkcs7.getEncodedPKCS7(digest, now), certificate);
    }

    /** The PDF with an invisible signature in the signer's name added. */
    public Signed signPdf(String signerName, byte[] pdf, String reason) throws Exception {
        KeyPair keys = keyPair();
        X509Certificate certificate = certificate("CN=" + signerName + ", O=Aadhaar eSign (stand-in), C=IN", keys, ca, 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfStamper stamper = PdfStamper.createSignature(new PdfReader(pdf), out, '\0');
        PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
        appearance.setCrypto(keys.getPrivate(), new Certificate[]{certificate, caCertificate}, null, PdfSignatureAppearance.WINCER_SIGNED);
        appearance.setReason(reason);
        stamper.close();
        return new Signed(out.toByteArray(), certificate);
    }

    /** A certificate for a new key in the subject's name, valid for that many days: a DSC the CA issues. */
    public X509Certificate issue(String subject, int days) throws GeneralSecurityException {
        return certificate(subject, keyPair(), ca, days);
    }

    private KeyPair keyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, random);
        return generator.generateKeyPair();
    }

    @SuppressWarnings("deprecation")
    private X509Certificate certificate(String subject, KeyPair keys, KeyPair issuer, int days) throws GeneralSecurityException {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(new BigInteger(64, random));
        generator.setIssuerDN(issuer == keys ? new X500Principal(subject) : caCertificate.getSubjectX500Principal());
        generator.setSubjectDN(new X500Principal(subject));
        generator.setNotBefore(new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5)));
        generator.setNotAfter(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days)));
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA256WithRSA");
        return generator.generate(issuer.getPrivate());
    }
}
