package com.calsavia.xlhybird;

import com.tencent.tinker.loader.app.TinkerApplication;

/**
 * The delegate and loader are named as strings so they resolve at runtime through Tinker. 15 is
 * passed as the flags value.
 */
public class SampleApplication extends TinkerApplication {
    public SampleApplication() {
        super(15, "com.calsavia.xlhybird.SampleApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
