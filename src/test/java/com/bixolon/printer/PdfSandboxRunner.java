/*
 * Runs tests in a Robolectric sandbox whose class loader also loads the com.sun.pdfview package,
 * so those classes and the library share one android.graphics.Bitmap. For each test method it
 * starts from the default configuration and adds one class to keep out. It then wraps the result
 * in a configuration that accepts every com.sun.pdfview name before asking the default rule.
 */
package com.bixolon.printer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads com.sun.* classes inside its sandbox, so the com.sun.pdfview replacement
 * would see another android.graphics.Bitmap than the library: this runner takes that one package in.
 */
public class PdfSandboxRunner extends RobolectricTestRunner {
    public PdfSandboxRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("com.sun.pdfview.OutsideTheSandbox");   // a sandbox of its own
        // Every builder field is passed to the constructor so the anonymous subclass keeps all
        // default settings plus the added exclusion.
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                return name.startsWith("com.sun.pdfview.") || super.shouldAcquire(name);
            }
        };
    }
}
