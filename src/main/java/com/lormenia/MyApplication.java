package com.lormenia;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口: 初始化 Fresco 和 Universal-Image-Loader
 */
public class MyApplication extends Application {

    /**
     * Both loaders are set up here, before any activity inflates a SimpleDraweeView or an adapter
     * calls ImageLoader.displayImage; both need initialising before first use.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Encoded images are pooled in Java buffers and transcoded in Java, so the pipeline
        // needs none of Fresco's native libraries.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build());
        // Universal-Image-Loader uses its default configuration; CommentAdapter sets its own
        // per-request DisplayImageOptions.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
