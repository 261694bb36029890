package com.samsung.smartview.app;

import java.io.File;
import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a test against program B: its own manifest (src/program-b/AndroidManifest.xml, Application
 * CompanionApplication), its resource package (program-b/resources.ap_ next to program A's) and its R
 * package com.samsung.smartviewad. The paths are derived from the build-system properties Robolectric
 * finds on the test class path (program A's com/android/tools/test_config.properties).
 */
public class ProgramBTestRunner extends RobolectricTestRunner {

    public ProgramBTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties programA = super.getBuildSystemApiProperties();
        Properties programB = new Properties();
        File apk = new File(programA.getProperty("android_resource_apk"));
        programB.setProperty("android_resource_apk", new File(new File(apk.getParentFile(), "program-b"), apk.getName()).getPath());
        File manifest = new File(programA.getProperty("android_merged_manifest"));
        programB.setProperty("android_merged_manifest",
                new File(new File(manifest.getParentFile().getParentFile(), "program-b"), manifest.getName()).getPath());
        if (programA.getProperty("android_merged_assets") != null) {
            programB.setProperty("android_merged_assets", programA.getProperty("android_merged_assets"));
        }
        programB.setProperty("android_custom_package", "com.samsung.smartviewad");
        return programB;
    }
}
