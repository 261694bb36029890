/*
 * Manages the client credential used for certificate-based TLS: an RSA key pair generated inside
 * the Android keystore, a PKCS#10 request built from it, and the certificate later handed back in
 * PEM form. getCsrBody takes the common name from DeviceInfoHelper, generates the key pair under
 * the unsigned alias and caches the PEM request. saveCertificate then stores the returned
 * certificate under the signed alias. getSSLContext pairs that certificate with the keystore
 * private key in a TLS key manager. isClientAuthCertValid and checkCertificates delete both
 * aliases so enrolment can start over, and the singleton itself keeps only the cached request text
 * while everything else lives in the keystore.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Log;

import com.samsung.multiscreen.msf20.SmartViewApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.security.auth.x500.X500Principal;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.ExtensionsGenerator;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.spongycastle.util.io.pem.PemObject;

public class CertificateHelper {
    private static final String TAG = "CertificateHelper";

    private static final String DEFAULT_SIGNATURE_ALGORITHM = "SHA256withRSA";
    /**
     * Subject DN template whose %s becomes the device common name, so the key pair's certificate
     * and the CSR carry the same DN.
     */
    private static final String CN_PATTERN = "O=Samsung Electronics,OU=SmartTV,CN=%s";
    /**
     * Provider name used both to open the keystore and to generate the key pair, so the private
     * key is created and kept by the Android keystore.
     */
    private static String KSTORE_PROVIDER = "AndroidKeyStore";
    /**
     * Alias of the generated key pair (private key plus its self-issued certificate); the TLS key
     * manager reads the private key from here.
     */
    public static final String KSTORE_UNSIGNED_CERT_ALIAS = "FrameUnsigned";
    /**
     * Alias of the certificate entry written by saveCertificate; the TLS key manager presents it
     * as the whole client chain.
     */
    public static final String KSTORE_SIGNED_CERT_ALIAS = "FrameSigned";
    private static final int KEY_SIZE = 2048;

    /**
     * Created by the first getInstance call; devInfoInst is bound to the Context of that first
     * call, and later Contexts are ignored.
     */
    private static CertificateHelper instance = null;
    private static DeviceInfoHelper devInfoInst = null;
    /**
     * PEM text of the last generated CSR, reused by getCsrBody until saveCertificate clears it, so
     * repeated requests return the same request without generating another key pair.
     */
    private String mCsrBody = null;

    private CertificateHelper() {
    }

    public static CertificateHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CertificateHelper();
            devInfoInst = DeviceInfoHelper.getInstance(context);
        }
        return instance;
    }

    /**
     * load(null) must run before any entry can be read or written. Any failure returns null, and
     * each caller checks for that.
     */
    private static KeyStore getKeyStore() {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(KSTORE_PROVIDER);
            keyStore.load(null);
        } catch (Exception e) {
            Log.e(TAG, "getKeyStore:Exception: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return keyStore;
    }

    /**
     * Deletes both the unsigned key-pair entry and the signed certificate. Returns true only when
     * the keystore opened and both lookups and deletions ran without an exception; a missing entry
     * is skipped rather than treated as an error.
     */
    public static boolean checkCertificates() {
        if (!certCleanupRequired()) {
            Log.d(TAG, "cleanupCertificates not required");
            return false;
        }

        Log.e(TAG, "cleanupCertificates required.");
        KeyStore kstore = getKeyStore();
        if (null == kstore) {
            Log.e(TAG, "cleanupCertificates failed");
            return false;
        }

        try {
            KeyStore.Entry cert = kstore.getEntry(KSTORE_UNSIGNED_CERT_ALIAS, null);
            if (cert != null) {
                Log.d(TAG, "cleanupCertificates: Unsigned cert exists. Removing Unsigned cert");
                kstore.deleteEntry(KSTORE_UNSIGNED_CERT_ALIAS);
            }

            cert = kstore.getEntry(KSTORE_SIGNED_CERT_ALIAS, null);
            if (cert != null) {
                Log.d(TAG, "cleanupCertificates: Signed cert exists. Removing signed cert");
                kstore.deleteEntry(KSTORE_SIGNED_CERT_ALIAS);
            }

            Log.e(TAG, "cleanupCertificates removed certs");
            return true;

        } catch (Exception e) {
            Log.e(TAG, "cleanupCertificates: Exception during cert delete : " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true unconditionally, so checkCertificates always goes on to the deletion step.
     */
    private static boolean certCleanupRequired() {
        boolean required = true;
        return required;
    }

    /**
     * Reports true only when both aliases hold a certificate. Otherwise it deletes whichever of
     * the two entries exists, so a half-finished enrolment (key pair without a signed certificate,
     * or the reverse) does not carry into the next attempt. A KeyStoreException while reading
     * counts as invalid and also triggers the deletion.
     */
    public boolean isClientAuthCertValid() {
        Certificate cert = null;
        boolean isClientCertValid = false;
        KeyStore ks = getKeyStore();
        if (null == ks) {
            Log.e(TAG, "isClientAuthCertValid failed");
            return false;
        }

        try {
            cert = ks.getCertificate(KSTORE_UNSIGNED_CERT_ALIAS);
            Certificate cert2 = ks.getCertificate(KSTORE_SIGNED_CERT_ALIAS);

            if (cert != null && cert2 != null) {
                Log.d(TAG, "Both certs available");
                isClientCertValid = true;
            }

        } catch (KeyStoreException e) {
            Log.e(TAG, "isClientAuthCertValid:Exception " + e.getMessage());
            e.printStackTrace();
        }
        Log.d(TAG, "isClientAuthCertValid: " + isClientCertValid);

        if (!isClientCertValid) {
            try {
                KeyStore.Entry kstEntry = ks.getEntry(KSTORE_UNSIGNED_CERT_ALIAS, null);
                if (kstEntry != null) {
                    Log.d(TAG, "isClientAuthCertValid: false. Unsigned exists. Remove and start over");
                    ks.deleteEntry(KSTORE_UNSIGNED_CERT_ALIAS);
                }

                kstEntry = ks.getEntry(KSTORE_SIGNED_CERT_ALIAS, null);
                if (kstEntry != null) {
                    Log.d(TAG, "isClientAuthCertValid: false. Signed exists. Remove and start over");
                    ks.deleteEntry(KSTORE_SIGNED_CERT_ALIAS);
                }
            } catch (Exception e) {
                Log.e(TAG, "isClientAuthCertValid: Exception during unsigned cert delete : " + e.getMessage());
                e.printStackTrace();
            }
        }

        return isClientCertValid;
    }

    /**
     * Generates a 2048-bit RSA key pair inside the Android keystore under the unsigned alias, with
     * a certificate whose subject is cn. Expects the full DN, not the bare common name. Returns
     * null if generation fails, but the spec is built before the try, so a cn that X500Principal
     * cannot parse throws out of this method instead; getCsrBody catches that.
     */
    public KeyPair getKeyPair(String cn) {

        KeyPair kp = null;
        Calendar end = GregorianCalendar.getInstance();
        // Validity runs from now to the same day and time three years on; a start in year N ends
        // in year N+3.
        end.roll(Calendar.YEAR, 3);

        Date startDate = new Date();
        Date endDate = end.getTime();

        Log.i(TAG, "Start time: " + startDate + ", End time: " + endDate);
        SmartViewApplication app = SmartViewApplication.getInstance();
        Context ctx = app.getApplicationContext();

        // The keystore issues the pair's certificate from this spec. Its serial number is the
        // constant 10 on every generation, and the Context comes from the application object
        // rather than from the caller.
        final KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(ctx)
                .setAlias(KSTORE_UNSIGNED_CERT_ALIAS)
                .setKeySize(KEY_SIZE)
                .setSubject(new X500Principal(cn))
                .setStartDate(startDate)
                .setEndDate(endDate)
                .setSerialNumber(BigInteger.TEN).build();
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", KSTORE_PROVIDER);
            kpg.initialize(spec, new SecureRandom());
            kp = kpg.generateKeyPair();
        } catch (Exception e) {
            Log.e(TAG, "getKeyPair  : Exception " + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return kp;
    }

    /**
     * Returns the PEM-encoded CSR as bytes in the platform default charset, building the key pair
     * and request only when no cached copy exists. Any failure returns null and leaves the cache
     * empty, so the next call retries from scratch.
     */
    public byte[] getCsrBody() {

        // Use cached CSR body
        if (mCsrBody != null)
            return mCsrBody.getBytes();

        try {
            String commonName = devInfoInst.getCertCommonName();
            Log.i(TAG, "getCsrBody: getCertCommonName : " + commonName);
            if (commonName == null) {
                Log.e(TAG, "getCsrBody: getCertCommonName failed");
                return null;
            }

            // getKeyPair receives the full formatted DN, while generateCSR receives the bare
            // common name and formats it itself; passing the formatted string to generateCSR would
            // nest the pattern inside CN.
            KeyPair keyPair = getKeyPair(String.format(CN_PATTERN, commonName));
            if (keyPair == null) {
                Log.e(TAG, "getCsrBody: getKeyPair failed");
                return null;
            }

            PKCS10CertificationRequest pkcsCsr = generateCSR(keyPair, commonName);
            // The type label produces the BEGIN/END CERTIFICATE REQUEST lines around the Base64
            // body.
            PemObject pemObject = new PemObject("CERTIFICATE REQUEST", pkcsCsr.getEncoded());

            StringWriter stringWriter = new StringWriter();
            JcaPEMWriter jcaPEMWriter = new JcaPEMWriter(stringWriter);
            jcaPEMWriter.writeObject(pemObject);
            // Closing flushes the PEM writer into the StringWriter; reading the string before this
            // could return incomplete text.
            jcaPEMWriter.close();
            stringWriter.close();

            mCsrBody = stringWriter.toString();

        } catch (Exception e) {
            Log.e(TAG, "getCsrBody:Exception " + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return mCsrBody.getBytes();
    }

    /**
     * Parses certPem as an X.509 certificate and stores it under the signed alias. Returns
     * AUTH_ERR_NONE on success, AUTH_ERR_UNEXPECTED_SERVER_DATA carrying the raw input if it
     * cannot be parsed, and AUTH_ERR_INTERNAL_ERROR if the keystore cannot be opened or written.
     * The cached CSR is cleared on every outcome, including the early return, because the clearing
     * sits in finally.
     */
    public FrameAuthError saveCertificate(String certPem) {
        FrameAuthError ret = FrameAuthError.AUTH_ERR_INTERNAL_ERROR;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate[] certArray = new Certificate[1];

            KeyStore keyStore = getKeyStore();
            if (null == keyStore) {
                Log.e(TAG, "saveCertificate : getKeyStore failed");
                return FrameAuthError.AUTH_ERR_INTERNAL_ERROR.setMsg("getKeyStore failed");
            }

            // certPem is converted with the platform default charset; CertificateFactory accepts
            // either PEM text or DER bytes here.
            certArray[0] = cf.generateCertificate(new ByteArrayInputStream(certPem.getBytes()));
            keyStore.setCertificateEntry(KSTORE_SIGNED_CERT_ALIAS, certArray[0]);

            ret = FrameAuthError.AUTH_ERR_NONE;

        } catch (CertificateException e) {
            Log.e(TAG, "saveCertificated:CertificateException: " + e.getMessage());
            e.printStackTrace();
            ret = FrameAuthError.AUTH_ERR_UNEXPECTED_SERVER_DATA.setMsg(certPem);
        } catch (KeyStoreException e) {
            Log.e(TAG, "saveCertificated:KeyStoreException: " + e.getMessage());
            e.printStackTrace();
            ret = FrameAuthError.AUTH_ERR_INTERNAL_ERROR;
        } finally {
            // Release csr so it gets regenerated next time we need it
            mCsrBody = null;
        }
        return ret;
    }

    /**
     * Builds a PKCS#10 request for the key pair with subject CN_PATTERN filled with cn. It asks
     * for a basic-constraints extension, marked critical and with the CA flag set, carried in the
     * extension-request attribute. Signing goes through JCESigner, so the keystore-held private
     * key is used via the standard Signature API.
     */
    public static PKCS10CertificationRequest generateCSR(KeyPair sKeyPair, String cn)
            throws IOException, OperatorCreationException {

        PKCS10CertificationRequest pkcs10Csr = null;
        ContentSigner signer;
        String subjectDn = String.format(CN_PATTERN, cn);
        signer = new JCESigner(sKeyPair.getPrivate(), DEFAULT_SIGNATURE_ALGORITHM);
        PKCS10CertificationRequestBuilder p10Builder = new JcaPKCS10CertificationRequestBuilder(
                new X500Name(subjectDn), sKeyPair.getPublic());

        ExtensionsGenerator extGen = new ExtensionsGenerator();
        extGen.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        p10Builder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extGen.generate());

        pkcs10Csr = p10Builder.build(signer);
        return pkcs10Csr;
    }

    /**
     * Builds a TLS context whose only key manager offers the private key from the unsigned alias
     * together with the signed certificate as the client chain. Both are read once here and
     * captured by the key manager, so a certificate saved later needs a new context. Null trust
     * managers and random source make SSLContext use the platform defaults. Returns null if the
     * keystore cannot be opened or any step throws, including a ClassCastException when an entry
     * has an unexpected type.
     */
    public static SSLContext getSSLContext(KeyManagerFactory kmf, String cn) {
        SSLContext context = null;
        try {
            KeyStore keystore = getKeyStore();
            if (null == keystore) {
                Log.e(TAG, "getSSLContext : getKeyStore failed");
                return null;
            }

            final java.security.cert.X509Certificate signedClientCertificate =
                    (X509Certificate) keystore.getCertificate(KSTORE_SIGNED_CERT_ALIAS);
            final KeyStore.PrivateKeyEntry privateKeyEntry =
                    (KeyStore.PrivateKeyEntry) keystore.getEntry(KSTORE_UNSIGNED_CERT_ALIAS, null);


            // Client-only key manager: the server-side methods return null, and every client
            // request resolves to the unsigned alias whatever key types or issuers the peer lists.
            X509ExtendedKeyManager km = new X509ExtendedKeyManager() {

                @Override
                public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
                    Log.i(TAG, "chooseClientAlias:Entry");
                    return "FrameUnsigned";
                }

                @Override
                public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
                    Log.i(TAG, "chooseServerAlias:Entry");
                    return null;
                }

                @Override
                public X509Certificate[] getCertificateChain(String alias) {

                    Log.i(TAG, "getCertificateChain:Entry");
                    // The chain holds exactly the signed certificate whatever alias is passed; if
                    // that certificate was missing at creation, the array holds null.
                    return new X509Certificate[]{signedClientCertificate};
                }

                @Override
                public String[] getClientAliases(String s, Principal[] principals) {
                    Log.i(TAG, "getClientAliases:Entry");
                    return new String[]{KSTORE_UNSIGNED_CERT_ALIAS};
                }

                @Override
                public String[] getServerAliases(String s, Principal[] principals) {
                    Log.i(TAG, "getServerAliases:Entry");
                    return null;
                }

                @Override
                public PrivateKey getPrivateKey(String alias) {
                    Log.i(TAG, "getPrivateKey:Entry");
                    // Only the unsigned alias yields a key; any other alias, or an entry that was
                    // missing at creation, gives null.
                    if (KSTORE_UNSIGNED_CERT_ALIAS.equals(alias)) {
                        if (privateKeyEntry != null) {
                            return privateKeyEntry.getPrivateKey();
                        } else {
                            Log.e(TAG, "privateKeyEntry is null");
                            return null;
                        }
                    } else {
                        Log.e(TAG, String.format("X509ExtendedKeyManager is asking for privateKey with unknown alias %s. Expecting it to ask for %s", alias, KSTORE_UNSIGNED_CERT_ALIAS));
                        return null;
                    }
                }
            };

            context = SSLContext.getInstance("TLS");
            KeyManager[] kmArray = new KeyManager[1];
            kmArray[0] = km;
            context.init(kmArray, null, null);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return context;
    }

    /**
     * Adapter that lets the spongycastle request builder sign through the standard Signature API.
     * The builder writes the to-be-signed bytes into getOutputStream and then calls getSignature,
     * which feeds the whole buffer to the Signature and signs it.
     */
    private static class JCESigner implements ContentSigner {
        /**
         * Maps lowercase algorithm names to the ASN.1 identifiers written into the request; only
         * the two names listed are supported.
         */
        private static Map<String, AlgorithmIdentifier> ALGOS =
                new HashMap<String, AlgorithmIdentifier>();

        static {
            ALGOS.put("SHA256withRSA".toLowerCase(),
                    new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.11")));
            ALGOS.put("SHA1withRSA".toLowerCase(),
                    new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.5")));

        }

        private String mAlgo;
        private Signature signature;
        private ByteArrayOutputStream outputStream;

        public JCESigner(PrivateKey privateKey, String algo) {
            // Lowercased so the ALGOS lookup matches whatever case the caller used; the original
            // string still goes to Signature.getInstance.
            mAlgo = algo.toLowerCase();
            try {
                outputStream = new ByteArrayOutputStream();
                signature = Signature.getInstance(algo);
                signature.initSign(privateKey);
            } catch (GeneralSecurityException e) {
                // Setup failures are rethrown unchecked, so generateCSR's caller sees a runtime
                // exception rather than a half-built signer.
                throw new IllegalArgumentException(e.getMessage());
            }
        }

        @Override
        public AlgorithmIdentifier getAlgorithmIdentifier() {

            // Throws for any algorithm not in ALGOS, which aborts the build; the default
            // SHA256withRSA is present.
            AlgorithmIdentifier algo = ALGOS.get(mAlgo);
            if (algo == null) {
                throw new IllegalArgumentException("Does not support algo: " + mAlgo);
            }

            return algo;
        }

        @Override
        public OutputStream getOutputStream() {
            return outputStream;
        }

        /**
         * The buffer is never reset, so each instance signs once; a second call would sign every
         * byte written so far. Returns null if signing fails.
         */
        @Override
        public byte[] getSignature() {
            try {
                signature.update(outputStream.toByteArray());
                return signature.sign();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

}
