package com.calsavia.xlhybird;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * The delegate and loader are named as strings so they resolve at runtime through Tinker.
 */
public class SampleApplication extends TinkerApplication {
    public SampleApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.calsavia.xlhybird.SampleApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
