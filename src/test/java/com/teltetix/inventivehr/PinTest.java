/*
 * Tests PIN choice, PIN and fingerprint unlock, forgotten PIN and forgotten password against an
 * HrStubServer that StandIn starts before each test and that is stopped after it. PinActivity
 * shows the choose form (edt_enterpin) when the signed-in user has no PIN, and the unlock field
 * (otp_view) once emp01's server record carries one before sign-in, which is what unlockScreen
 * arranges. startedClass waits for the next launched activity and returns its class name.
 * KeyStoreDevice supplies an in-memory "AndroidKeyStore" JCA provider so that fingerprint key
 * generation can run on the JVM.
 */
package com.teltetix.inventivehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltetix.inventivehr.activities.ForgotPasswordActivity;
import com.teltetix.inventivehr.activities.HomeActivity;
import com.teltetix.inventivehr.activities.LoginActivity;
import com.teltetix.inventivehr.activities.PinActivity;
import com.teltetix.inventivehr.database.UserDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import hrstub.HrStubServer;

@RunWith(RobolectricTestRunner.class)
public class PinTest {
    private Application app;
    private HrStubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The returned server is kept, so tests can edit emp01's record and read back the stored
        // PIN and codes.
        server = StandIn.startServer(app);
        // Location permissions are granted for every test before any screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // Stopping the server ends each test's instance, so the next setUp starts from fresh data.
        server.stop();
    }

    private static String startedClass(android.app.Activity activity) {
        // Waits until the activity has started another one, because launches can follow a
        // background reply.
        Intent next = StandIn.await(() -> shadowOf(activity).getNextStartedActivity());
        return next.getComponent().getClassName();
    }

    /**
     * Setting the text directly fires the field's text listeners at once. The unlock field relies
     * on this: it checks the PIN without any button.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void choosePin() {
        StandIn.signIn(app, "emp01");
        PinActivity activity = Robolectric.buildActivity(PinActivity.class).setup().get();
        // The name comes from the user that signIn stored, so sign-in must come before the
        // activity is built.
        assertEquals("Ravi Kumar", ((TextView) activity.findViewById(R.id.txtName)).getText().toString());

        type(activity, R.id.edt_enterpin, "12345");
        // Both entries have five digits but differ, so the mismatch message is checked first.
        type(activity, R.id.edt_re_enterpin, "12346");
        activity.findViewById(R.id.button_pingenerate).performClick();
        assertTrue(StandIn.texts(activity).contains("Pin Mismatch"));
        type(activity, R.id.edt_enterpin, "123");
        // Matching but three-digit entries pass the mismatch check and fail on length, which must
        // be exactly five.
        type(activity, R.id.edt_re_enterpin, "123");
        activity.findViewById(R.id.button_pingenerate).performClick();
        assertTrue(StandIn.texts(activity).contains("Pin length should be 5 digits"));

        type(activity, R.id.edt_enterpin, "12345");
        type(activity, R.id.edt_re_enterpin, "12345");
        activity.findViewById(R.id.button_pingenerate).performClick();

        assertEquals(HomeActivity.class.getName(), startedClass(activity));
        // A chosen PIN is saved both in the local user record and on the server record.
        assertEquals("12345", UserDao.getInstance().getUser(app).getUserPin());
        assertEquals("12345", server.user("emp01").get("UserPinCode").getAsString());
    }

    private PinActivity unlockScreen() {
        // The PIN is set on the server record before signing in, so the stored user has one and
        // the activity opens in unlock mode.
        server.user("emp01").addProperty("UserPinCode", "24680");
        StandIn.signIn(app, "emp01");
        return Robolectric.buildActivity(PinActivity.class).setup().get();
    }

    @Test
    public void unlockWithPin() {
        PinActivity activity = unlockScreen();
        assertTrue(StandIn.texts(activity).contains("Ravi Kumar"));
        EditText otp = activity.findViewById(R.id.otp_view);

        otp.setText("11111");
        // A complete but wrong five-digit entry shows the error and clears the field for another
        // try.
        assertTrue(StandIn.texts(activity).contains("You have entered wrong Pin"));
        assertEquals("", otp.getText().toString());

        otp.setText("24680");
        assertEquals(HomeActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void unlockWithFingerprint() {
        // JCA lookups by provider name find "AndroidKeyStore" wherever it sits in the provider
        // list, so adding it at the lowest priority is enough.
        Security.addProvider(new KeyStoreDevice());
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        FingerprintManager fingerprints = app.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager device = Shadow.extract(fingerprints);
        device.setIsHardwareDetected(true);
        device.setDefaultFingerprints(1);
        ((ShadowKeyguardManager) Shadow.extract(app.getSystemService(KeyguardManager.class))).setIsKeyguardSecure(true);
        PinActivity activity = unlockScreen();
        // 0 is View.VISIBLE, which means the fingerprint option is offered.
        assertEquals(0, activity.findViewById(R.id.imgFingerPrint).getVisibility());

        // Fires the success callback on the shadow fingerprint manager, which unlocks just as a
        // correct PIN would.
        device.authenticationSucceeds();

        assertEquals(HomeActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void keystoreFailureLeavesThePinUnlock() {
        // Without an "AndroidKeyStore" provider, key setup for the fingerprint fails. The test
        // expects the PIN field to keep working.
        Security.removeProvider("AndroidKeyStore");
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager device = Shadow.extract(app.getSystemService(FingerprintManager.class));
        device.setIsHardwareDetected(true);
        device.setDefaultFingerprints(1);
        ((ShadowKeyguardManager) Shadow.extract(app.getSystemService(KeyguardManager.class))).setIsKeyguardSecure(true);
        PinActivity activity = unlockScreen();

        ((EditText) activity.findViewById(R.id.otp_view)).setText("24680");
        assertEquals(HomeActivity.class.getName(), startedClass(activity));
    }

    /** Leaves the screen (PinActivity finishes when paused) while its request runs, and lets the reply arrive. */
    private static void leaveAndLetTheReplyArrive(ActivityController<?> controller) {
        // Takes the activity to destroyed while its request is still in flight.
        controller.pause().stop().destroy();
        // The progress dialog closing is taken as the sign that the reply has been handled.
        StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The reply must not launch anything from a screen that is already gone.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void leavingWhileARequestRuns() {
        StandIn.signIn(app, "emp01");
        ActivityController<PinActivity> choose = Robolectric.buildActivity(PinActivity.class).setup();
        type(choose.get(), R.id.edt_enterpin, "12345");
        type(choose.get(), R.id.edt_re_enterpin, "12345");
        choose.get().findViewById(R.id.button_pingenerate).performClick();
        // Covers the choose-PIN request.
        leaveAndLetTheReplyArrive(choose);

        server.user("emp01").addProperty("UserPinCode", "24680");
        StandIn.signIn(app, "emp01");
        ActivityController<PinActivity> unlock = Robolectric.buildActivity(PinActivity.class).setup();
        unlock.get().findViewById(R.id.txt_forgetpin).performClick();
        assertTrue(StandIn.texts(unlock.get()).contains("Forgot PIN ?"));
        ((Button) unlock.get().findViewById(R.id.btnSubmit)).performClick();
        // Covers the forgot-PIN request, submitted from the dialog before leaving.
        leaveAndLetTheReplyArrive(unlock);

        ActivityController<ForgotPasswordActivity> forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        type(forgot.get(), R.id.edt_empid, "9999");
        forgot.get().findViewById(R.id.button_submit).performClick();
        // Covers the forgot-password request with employee ID 9999.
        leaveAndLetTheReplyArrive(forgot);
    }

    @Test
    public void forgotPinResetsAndLoginLeadsToChoosingANewOne() {
        PinActivity activity = unlockScreen();
        activity.findViewById(R.id.txt_forgetpin).performClick();
        assertTrue(StandIn.texts(activity).contains("Forgot PIN ?"));
        ((Button) activity.findViewById(R.id.btnSubmit)).performClick();

        // The forgot-PIN reply turns this same activity into a login form, so the test waits for
        // edtLoginId to appear in it.
        StandIn.await(() -> activity.findViewById(R.id.edtLoginId));
        // The reset empties the PIN on the server and in the local user record.
        assertEquals("", server.user("emp01").get("UserPinCode").getAsString());
        assertEquals("", UserDao.getInstance().getUser(app).getUserPin());

        type(activity, R.id.edtLoginId, "emp01");
        type(activity, R.id.edtPassword, "Emp@123");
        activity.findViewById(R.id.sign_in_button).performClick();
        // Logging in with an empty PIN leads back to PinActivity, which is built next and shows
        // the choose form.
        assertEquals(PinActivity.class.getName(), startedClass(activity));
        PinActivity next = Robolectric.buildActivity(PinActivity.class).setup().get();
        assertNotNull(next.findViewById(R.id.edt_enterpin));
    }

    @Test
    public void forgotPassword() {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        Button submit = activity.findViewById(R.id.button_submit);
        submit.performClick();
        // An empty employee ID is refused before any request is sent.
        assertTrue(StandIn.texts(activity).contains("Input Field Blank !!"));

        // The code is read below under "forgot:emp01", so the server maps the typed ID 1001 to
        // emp01.
        type(activity, R.id.edt_empid, "1001");
        submit.performClick();
        // The submit button's label shows the step: Verify OTP, then Change Password.
        StandIn.await(() -> submit.getText().toString().equals("Verify OTP"));
        String code = server.codes.get("forgot:emp01");
        // Appending a digit makes the entry sure to differ from the issued code.
        type(activity, R.id.edt_otp, code + "9");
        submit.performClick();
        StandIn.await(() -> StandIn.texts(activity).contains("Invalid OTP"));
        type(activity, R.id.edt_otp, code);
        submit.performClick();
        StandIn.await(() -> submit.getText().toString().equals("Change Password"));

        // The new password contains &, =, + and %, which are special in form and URL encoding.
        // Logging in with it afterwards shows it arrived intact.
        type(activity, R.id.edt_newpasssword, "New&2026=+%");
        type(activity, R.id.edt_confirmnewpassword, "Other@2026");
        submit.performClick();
        assertTrue(StandIn.texts(activity).contains("Password and new password mismatch"));
        type(activity, R.id.edt_confirmnewpassword, "New&2026=+%");
        submit.performClick();
        assertEquals(LoginActivity.class.getName(), startedClass(activity));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The old password must now be refused and the new one accepted.
        LoginTest.submit(login, "emp01", "Emp@123");
        StandIn.await(() -> StandIn.texts(login).contains("Invalid Login ID or Password"));
        LoginTest.submit(login, "emp01", "New&2026=+%");
        assertEquals(PinActivity.class.getName(), startedClass(login));
    }

    /**
     * The device's keystore ("AndroidKeyStore"), which a plain JVM lacks: AES keys generated for a
     * KeyGenParameterSpec alias and kept in memory.
     */
    public static class KeyStoreDevice extends Provider {
        /**
         * The map is static, so the Generator and Store instances that JCA creates reflectively
         * share one set of keys, and keys stay there across tests in the same JVM.
         */
        static final Map<String, Key> KEYS = new HashMap<>();

        public KeyStoreDevice() {
            // JCA finds this provider by the name "AndroidKeyStore", the name requested for both
            // the key store and the key generator.
            super("AndroidKeyStore", "1.0", "Robolectric keystore device");
            // JCA creates these service classes by name through a public no-argument constructor,
            // which is why they are public static nested classes.
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override
            protected void engineInit(SecureRandom random) {
            }

            @Override
            protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
                // Accepts only a KeyGenParameterSpec. The alias it carries names the key stored in
                // KEYS.
                alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
            }

            @Override
            protected void engineInit(int keysize, SecureRandom random) {
            }

            @Override
            protected SecretKey engineGenerateKey() {
                // 16 random bytes make a 128-bit AES key.
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                SecretKey key = new SecretKeySpec(bytes, "AES");
                // Stores the key under the alias from init, replacing any earlier key with that
                // alias. Store.engineGetKey then returns it.
                KEYS.put(alias, key);
                return key;
            }
        }

        public static class Store extends KeyStoreSpi {
            /**
             * The password is ignored. An unknown alias returns null.
             */
            @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            /**
             * Only entries given as Key objects are kept. Raw byte keys and certificates are
             * dropped.
             */
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { }
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            @Override public void engineStore(OutputStream stream, char[] password) { }
            /**
             * Loading does nothing, so the load call made before the store is used succeeds and
             * KEYS is left as it is.
             */
            @Override public void engineLoad(InputStream stream, char[] password) { }
        }
    }
}
