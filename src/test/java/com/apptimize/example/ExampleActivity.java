/*
 * Starts the SDK from an Activity's onCreate with options built from the launching intent, then
 * makes each public call once through call, which prints the result or the exception, so one run
 * logs how every call behaves. Listeners for experiment runs, test runs, enrollment changes and
 * processed experiments are registered before setup and only print what they receive. In onStop
 * the processed listener is removed, the SDK is disabled and the customer id is read once more,
 * before the platform's onStop runs.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeTestInfo;
import com.apptimize.ApptimizeVar;
import com.apptimize.TrackingType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * An app screen that starts the SDK in onCreate and makes each public call once, printing what came back.
 * The intent carries the addresses of the backend: the editor link's URL and the metadata URL.
 */
public class ExampleActivity extends Activity {
    /**
     * Intent extra keys that ExampleRun fills. onCreate reads both, and a missing extra gives null
     * there.
     */
    public static final String EXTRA_SERVER_URL = "serverUrl";
    public static final String EXTRA_METADATA_URL = "metadataUrl";

    /** A code-block test: baseline() and one public method per variant. */
    public static class ButtonTest extends ApptimizeTest {
        @Override
        public void baseline() {
            print("ButtonTest", "baseline ran");
        }

        public void variation1() {
            print("ButtonTest", "variation1 ran");
        }
    }

    /**
     * Kept in a field because onStop must remove the same instance that onCreate added.
     */
    private Apptimize.OnExperimentsProcessedListener processed;

    static void print(String call, Object result) {
        // Every line starts with "example: ", the prefix ExampleRun's own lines use too, e.g.
        // "example: track -> returned".
        System.out.println("example: " + call + " -> " + result);
    }

    /** makes one call and prints its result, or what it threw */
    static void call(String name, Callable<?> call) {
        // Catching Exception covers checked and runtime failures, so a failed call is printed and
        // the next call still runs; Errors are not caught. Calls that return nothing are wrapped
        // in lambdas returning "returned", so a normal return prints that word.
        try {
            print(name, call.call());
        } catch (Exception e) {
            print(name, "threw " + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Properties properties = new Properties();
        // the SDK's property names are hidden strings, all ""; the server URL is read under that name
        properties.setProperty("", getIntent().getStringExtra(EXTRA_SERVER_URL));
        final ApptimizeOptions options = new ApptimizeOptions()
                .setProperties(properties)
                .setMetadataUrls(Collections.singletonList(getIntent().getStringExtra(EXTRA_METADATA_URL)))
                .setUpdateMetaDataTimeout(1000L)
                .setDeviceName("example device");

        Apptimize.setOnExperimentRunListener(new Apptimize.OnExperimentRunListener() {
            @Override
            public void onExperimentRun(String experimentName, String variantName, boolean firstRun) {
                print("onExperimentRun", experimentName + " / " + variantName + " / first " + firstRun);
            }
        });
        Apptimize.setOnTestRunListener(new Apptimize.OnTestRunListener() {
            @Override
            public void onTestRun(ApptimizeTestInfo info, Apptimize.IsFirstTestRun isFirstRun) {
                print("onTestRun", info.getTestName() + " / " + isFirstRun);
            }
        });
        Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(ApptimizeTestInfo info) {
                print("onEnrolledInTest", info.getTestName());
            }

            @Override
            public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                print("onUnenrolledInTest", info.getTestName() + " / " + reason);
            }
        });
        processed = new Apptimize.OnExperimentsProcessedListener() {
            @Override
            public void onExperimentsProcessed() {
                print("onExperimentsProcessed", "called");
            }
        };
        Apptimize.addOnExperimentsProcessedListener(processed);
        print("listeners", "set");


        call("setup", () -> {
            // The app key matches the last segment of the metadata URL that ExampleRun passes.
            // Every later call is made whether setup returned or threw.
            Apptimize.setup(this, "example-app-key", options);
            return "returned";
        });
        call("runTest", () -> {
            Apptimize.runTest("buttonTest", new ButtonTest());
            return "returned";
        });
        // Runs the same test again after forcing variation1, so the two printed lines can be
        // compared.
        call("forceTestVariant + runTest", () -> {
            Apptimize.forceTestVariant("buttonTest", "variation1");
            Apptimize.runTest("buttonTest", new ButtonTest());
            return "returned";
        });
        // Each variable is created with a default and read at once; the printed value is what the
        // SDK gives back for it.
        call("string variable", () -> ApptimizeVar.createString("greeting", "hello").value());
        call("int variable", () -> ApptimizeVar.createInteger("retries", 3).value());
        call("double variable", () -> ApptimizeVar.createDouble("price", 1.5).value());
        call("boolean variable", () -> ApptimizeVar.createBoolean("newLayout", false).value());
        call("isFeatureFlagOn", () -> Apptimize.isFeatureFlagOn("newCheckout"));
        call("track", () -> {
            Apptimize.track("opened");
            return "returned";
        });
        call("track with value", () -> {
            Apptimize.track("purchase", 9.99);
            return "returned";
        });
        call("recordValue", () -> {
            Apptimize.recordValue("loadTime", 120.0);
            return "returned";
        });
        call("typed track", () -> {
            Apptimize.track("checkout", TrackingType.CUSTOM, Collections.<String, Object>singletonMap("items", 2));
            return "returned";
        });
        call("setCustomerUserId", () -> {
            Apptimize.setCustomerUserId("customer-1");
            return "returned";
        });
        call("getCustomerUserId", Apptimize::getCustomerUserId);
        call("getApptimizeAnonUserId", Apptimize::getApptimizeAnonUserId);
        call("setUserAttribute", () -> {
            // One attribute for each overload: string, int, double and boolean.
            Apptimize.setUserAttribute("plan", "gold");
            Apptimize.setUserAttribute("age", 30);
            Apptimize.setUserAttribute("score", 4.5);
            Apptimize.setUserAttribute("beta", true);
            return "returned";
        });
        call("setUserAttributes", () -> {
            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("city", "Lyon");
            Apptimize.setUserAttributes(attributes);
            return "returned";
        });
        call("getUserAttribute(plan)", () -> Apptimize.getUserAttribute("plan"));
        call("getUserAttributes", Apptimize::getUserAttributes);
        call("removeAllUserAttributes", () -> {
            Apptimize.removeAllUserAttributes();
            // Returns the attributes after the removal, so the printed line shows what is left.
            return Apptimize.getUserAttributes();
        });
        call("getTestInfo", Apptimize::getTestInfo);
        call("getInstantUpdateAndWinnerInfo", Apptimize::getInstantUpdateAndWinnerInfo);
        call("getVariants", Apptimize::getVariants);
        call("forceVariant", () -> {
            // The same id, 42, is forced and then cleared by id, before all forced variants are
            // cleared.
            Apptimize.forceVariant(42L);
            return "returned";
        });
        call("clearForcedVariant", () -> {
            Apptimize.clearForcedVariant(42L);
            return "returned";
        });
        call("clearAllForcedVariants", () -> {
            Apptimize.clearAllForcedVariants();
            return "returned";
        });
    }

    @Override
    protected void onStop() {
        call("removeOnExperimentsProcessedListener", () -> {
            Apptimize.removeOnExperimentsProcessedListener(processed);
            return "returned";
        });
        call("disable", () -> {
            Apptimize.disable();
            return "returned";
        });
        // Read after disable to print what the call gives on a disabled SDK.
        call("getCustomerUserId after disable", Apptimize::getCustomerUserId);
        // The platform's onStop runs last, after the SDK calls.
        super.onStop();
    }
}
