/*
 * Application class for the Robolectric run. It puts SoLoader in test mode, runs BaseApp's setup,
 * then initialises Fresco with buffer memory chunks and the Java transcoder.
 */
package com.fm1031.app;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.fm1031.app.abase.BaseApp;

/** The Robolectric host's part: Fresco without native code, as no native library loads here. */
public class TestApp extends BaseApp {
    @Override
    public void onCreate() {
        // Set before super.onCreate so it is already in effect for everything BaseApp's setup
        // does.
        SoLoader.setInTestMode();
        super.onCreate();
        ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
        // The switch is set on the builder before build, because the built config is what Fresco
        // receives.
        config.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, config.build());
    }
}
